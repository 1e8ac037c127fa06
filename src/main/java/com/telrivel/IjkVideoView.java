/*
 * Keeps two states: currentState follows the player through the lifecycle, and targetState holds
 * what the caller last asked for. start and pause act on the player only in a playback state
 * (prepared, playing, paused or completed); otherwise they only set the target, which the prepared
 * callback honours by starting. Completion and error set both states, so a finished or failed
 * video is not restarted by an old target. Outside a playback state the getters answer -1 for the
 * duration and 0 for the position without touching the player.
 */
package com.telrivel;

import android.content.Context;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import tv.danmaku.ijk.media.player.IMediaPlayer;
import tv.danmaku.ijk.media.player.IjkMediaPlayer;

/**
 * Video view over ijkplayer, run like android.widget.VideoView: setVideoURI opens and prepares
 * the player at once (the surface is attached whenever it exists), start/pause before preparation
 * are remembered as the target state and applied when it ends.
 */
public class IjkVideoView extends SurfaceView {
    private static final int STATE_ERROR = -1, STATE_IDLE = 0, STATE_PREPARING = 1, STATE_PREPARED = 2,
            STATE_PLAYING = 3, STATE_PAUSED = 4, STATE_COMPLETED = 5;
    /**
     * currentState is what the player is doing; targetState survives reopening, so a start()
     * issued early still takes effect once preparation ends.
     */
    private int currentState = STATE_IDLE, targetState = STATE_IDLE;
    private IjkMediaPlayer mediaPlayer;
    private SurfaceHolder surfaceHolder;
    private Uri uri;
    private IMediaPlayer.OnPreparedListener onPreparedListener;
    private IMediaPlayer.OnErrorListener onErrorListener;

    public IjkVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Focusable, so the view itself can take focus.
        setFocusable(true);
        getHolder().addCallback(new SurfaceHolder.Callback() {
            @Override
            public void surfaceCreated(SurfaceHolder holder) {
                surfaceHolder = holder;
                // A player opened before the surface existed gets its display here.
                if (mediaPlayer != null) mediaPlayer.setDisplay(holder);
            }

            @Override
            public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
                // The player scales to the surface by itself.
            }

            @Override
            public void surfaceDestroyed(SurfaceHolder holder) {
                surfaceHolder = null;
                if (mediaPlayer != null) mediaPlayer.setDisplay(null);
            }
        });
    }

    public void setOnPreparedListener(IMediaPlayer.OnPreparedListener listener) {
        onPreparedListener = listener;
    }

    public void setOnErrorListener(IMediaPlayer.OnErrorListener listener) {
        onErrorListener = listener;
    }

    public void setVideoURI(Uri uri) {
        this.uri = uri;
        openVideo();
    }

    private void openVideo() {
        // Without a Uri nothing is opened and any existing player stays as it is.
        if (uri == null) return;
        // release(false) keeps targetState, so a start() made before setVideoURI is still honoured
        // on prepare.
        release(false);
        mediaPlayer = new IjkMediaPlayer();
        mediaPlayer.setOnPreparedListener(mp -> {
            currentState = STATE_PREPARED;
            if (onPreparedListener != null) onPreparedListener.onPrepared(mp);
            // Started only if the caller asked to play before preparation ended.
            if (targetState == STATE_PLAYING) start();
        });
        // Both states become completed, so an earlier PLAYING target cannot restart the video.
        mediaPlayer.setOnCompletionListener(mp -> currentState = targetState = STATE_COMPLETED);
        mediaPlayer.setOnErrorListener((mp, what, extra) -> {
            currentState = targetState = STATE_ERROR;
            // With no listener the error counts as handled.
            return onErrorListener == null || onErrorListener.onError(mp, what, extra);
        });
        mediaPlayer.setDisplay(surfaceHolder);
        mediaPlayer.setDataSource(getContext(), uri, null);
        mediaPlayer.prepareAsync();
        currentState = STATE_PREPARING;
    }

    /** Stops and releases the player; the view stays idle until the next setVideoURI. */
    public void stopPlayback() {
        if (mediaPlayer != null) {
            mediaPlayer.stop();
            mediaPlayer.release();
            mediaPlayer = null;
            // Only reset when a player existed; with none, targetState is left as it was.
            currentState = targetState = STATE_IDLE;
        }
    }

    /** Releases the player; with clearTargetState a pending start is forgotten too. */
    public void release(boolean clearTargetState) {
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
            currentState = STATE_IDLE;
        }
        if (clearTargetState) targetState = STATE_IDLE;
    }

    private boolean isInPlaybackState() {
        // Completed counts as a playback state, so start() after the end calls the player's start
        // again.
        return mediaPlayer != null && currentState != STATE_ERROR && currentState != STATE_IDLE
                && currentState != STATE_PREPARING;
    }

    public void start() {
        if (isInPlaybackState()) {
            mediaPlayer.start();
            currentState = STATE_PLAYING;
        }
        targetState = STATE_PLAYING;
    }

    public void pause() {
        // The player is paused only while it plays, but targetState becomes PAUSED anyway, so a
        // pending start is cancelled.
        if (isInPlaybackState() && mediaPlayer.isPlaying()) {
            mediaPlayer.pause();
            currentState = STATE_PAUSED;
        }
        targetState = STATE_PAUSED;
    }

    public int getDuration() {
        // -1 marks an unknown duration while preparing, idle or in error.
        return isInPlaybackState() ? (int) mediaPlayer.getDuration() : -1;
    }

    public int getCurrentPosition() {
        return isInPlaybackState() ? (int) mediaPlayer.getCurrentPosition() : 0;
    }

    public boolean isPlaying() {
        return isInPlaybackState() && mediaPlayer.isPlaying();
    }
}
