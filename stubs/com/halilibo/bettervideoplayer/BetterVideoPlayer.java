/* Stand-in for BetterVideoPlayer (com.halilibo.bettervideoplayer, not served by any registry): no decoding. */
package com.halilibo.bettervideoplayer;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.View;

import com.halilibo.bettervideoplayer.subtitle.CaptionsView;

import java.util.Map;

/**
 * A player view that draws nothing. Keeps source, captions, state, position and the
 * controls' visibility. setSource reports preparing, then on the main looper prepared (fake
 * one-hour duration) and 100% buffered, and starts when auto play or start() asked for it.
 * Seeking to the end while playing completes playback.
 */
public class BetterVideoPlayer extends View {
    public static final int FAKE_DURATION_MS = 3600000;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private BetterVideoCallback callback;
    private Uri source, captions;
    private boolean autoPlay, hideControlsOnPlay, prepared, playing, startWanted, controlsShown = true;
    private int initialPosition, position;

    public BetterVideoPlayer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setCallback(BetterVideoCallback callback) {
        this.callback = callback;
    }

    public void setAutoPlay(boolean autoPlay) {
        this.autoPlay = autoPlay;
    }

    public void setHideControlsOnPlay(boolean hide) {
        hideControlsOnPlay = hide;
    }

    public void setSource(Uri source) {
        setSource(source, null);
    }

    /**
     * The headers are ignored and nothing is loaded; the library opens the stream with them.
     */
    public void setSource(final Uri source, Map<String, String> headers) {
        this.source = source;
        prepared = playing = false;
        position = 0;
        if (callback != null) callback.onPreparing(this);
        handler.post(() -> {
            if (this.source != source) return;
            prepared = true;
            if (initialPosition > 0) seekTo(initialPosition);
            if (callback != null) {
                callback.onPrepared(this);
                callback.onBuffering(100);
            }
            if (autoPlay || startWanted) start();
        });
    }

    public Uri getSource() {
        return source;
    }

    /**
     * The mime is ignored and the captions are only stored; the library loads them and shows them
     * in its captions view.
     */
    public void setCaptions(Uri captions, CaptionsView.CMime mime) {
        this.captions = captions;
    }

    public Uri getCaptions() {
        return captions;
    }

    public boolean isPrepared() {
        return prepared;
    }

    public void setInitialPosition(int pos) {
        initialPosition = pos;
    }

    public void start() {
        if (!prepared) {
            startWanted = true;
            return;
        }
        if (playing) return;
        playing = true;
        if (callback != null) callback.onStarted(this);
        if (hideControlsOnPlay) hideControls();
    }

    public void pause() {
        startWanted = false;
        if (!playing) return;
        playing = false;
        if (callback != null) callback.onPaused(this);
    }

    public boolean isPlaying() {
        return playing;
    }

    public void seekTo(int pos) {
        if (!prepared) return;
        position = Math.max(0, Math.min(pos, FAKE_DURATION_MS));
        if (position == FAKE_DURATION_MS && playing) {
            playing = false;
            if (callback != null) callback.onCompletion(this);
        }
    }

    public int getCurrentPosition() {
        return position;
    }

    public int getDuration() {
        return prepared ? FAKE_DURATION_MS : -1;
    }

    public boolean isControlsShown() {
        return controlsShown;
    }

    public void showControls() {
        setControlsShown(true);
    }

    public void hideControls() {
        setControlsShown(false);
    }

    public void toggleControls() {
        setControlsShown(!controlsShown);
    }

    private void setControlsShown(boolean shown) {
        if (controlsShown == shown) return;
        controlsShown = shown;
        if (callback != null) callback.onToggleControls(this, shown);
    }
}
