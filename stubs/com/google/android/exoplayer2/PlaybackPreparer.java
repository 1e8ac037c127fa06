/* Stand-in for ExoPlayer 2 (com.google.android.exoplayer2, not served by any registry): no decoding. */
package com.google.android.exoplayer2;

/** Asked by the player view to prepare again (retry). */
public interface PlaybackPreparer {
    void preparePlayback();
}
