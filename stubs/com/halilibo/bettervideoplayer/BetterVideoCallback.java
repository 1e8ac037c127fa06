/* Stand-in for BetterVideoPlayer (com.halilibo.bettervideoplayer, not served by any registry): no decoding. */
package com.halilibo.bettervideoplayer;

/** Player lifecycle events. */
public interface BetterVideoCallback {
    void onStarted(BetterVideoPlayer player);

    void onPaused(BetterVideoPlayer player);

    void onPreparing(BetterVideoPlayer player);

    void onPrepared(BetterVideoPlayer player);

    void onBuffering(int percent);

    void onError(BetterVideoPlayer player, Exception e);

    void onCompletion(BetterVideoPlayer player);

    void onToggleControls(BetterVideoPlayer player, boolean isShowing);
}
