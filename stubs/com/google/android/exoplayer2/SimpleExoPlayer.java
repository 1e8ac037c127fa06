/* Stand-in for ExoPlayer 2 (com.google.android.exoplayer2, not served by any registry): no decoding. */
package com.google.android.exoplayer2;

import android.os.Handler;
import android.os.Looper;

import com.google.android.exoplayer2.source.MediaSource;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps the prepared source, the state, playWhenReady and the position. Preparing moves to
 * BUFFERING, then READY on the main looper, with a fake one-hour duration; listeners hear each
 * state change on the main looper. Seeking to the end ends playback.
 */
public class SimpleExoPlayer implements Player {
    private static final long FAKE_DURATION_MS = 3600000L;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<EventListener> listeners = new ArrayList<>();
    private MediaSource source;
    private int state = STATE_IDLE;
    private boolean playWhenReady;
    private long position;

    SimpleExoPlayer() {
    }

    public void addListener(EventListener listener) {
        listeners.add(listener);
    }

    public void prepare(MediaSource mediaSource) {
        prepare(mediaSource, true, true);
    }

    public void prepare(MediaSource mediaSource, boolean resetPosition, boolean resetState) {
        source = mediaSource;
        if (resetPosition) position = 0;
        setState(STATE_BUFFERING);
        handler.post(() -> {
            if (source == mediaSource && state == STATE_BUFFERING) setState(STATE_READY);
        });
    }

    /** Prepares the last source again after an error or a stop. */
    public void retry() {
        if (source != null && state == STATE_IDLE) prepare(source, false, false);
    }

    public MediaSource getMediaSource() {
        return source;
    }

    public void setPlayWhenReady(boolean playWhenReady) {
        if (this.playWhenReady == playWhenReady) return;
        this.playWhenReady = playWhenReady;
        notifyState();
    }

    public boolean getPlayWhenReady() {
        return playWhenReady;
    }

    public void seekTo(long positionMs) {
        long duration = getDuration();
        position = Math.max(0, duration == C.TIME_UNSET ? positionMs : Math.min(positionMs, duration));
        if (duration != C.TIME_UNSET && position == duration) setState(STATE_ENDED);
        else if (state == STATE_ENDED) setState(STATE_READY);
    }

    public long getCurrentPosition() {
        return position;
    }

    /** The fake duration once prepared, else {@link C#TIME_UNSET}. */
    public long getDuration() {
        return state == STATE_READY || state == STATE_ENDED ? FAKE_DURATION_MS : C.TIME_UNSET;
    }

    public void release() {
        listeners.clear();
        source = null;
        state = STATE_IDLE;
        playWhenReady = false;
    }

    private void setState(int newState) {
        if (state == newState) return;
        state = newState;
        notifyState();
    }

    private void notifyState() {
        final boolean ready = playWhenReady;
        final int st = state;
        handler.post(() -> {
            for (EventListener l : new ArrayList<>(listeners)) l.onPlayerStateChanged(ready, st);
        });
    }
}
