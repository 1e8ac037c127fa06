/*
 * Builds a black frame holding a video surface, a caption overlay and a bottom bar with elapsed
 * and total time and a progress bar scaled 0 to 1000, and drives one IjkMediaPlayer through open,
 * prepare, play, pause and release. setSource releases any old player, opens a new one and
 * prepares it asynchronously. onPrepared then seeks to the remembered initial position and plays
 * if autoPlay is set or an earlier start() asked for it. While playing, a main-thread ticker
 * pushes the position to the captions and the bar every 250 ms. The prepared flag guards the
 * getters and seekTo, and before preparation a seek is kept in initialPosition instead.
 */
package com.fenlato;

import android.content.Context;
import android.graphics.Color;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.util.Locale;
import java.util.Map;

import tv.danmaku.ijk.media.player.IMediaPlayer;
import tv.danmaku.ijk.media.player.IjkMediaPlayer;

/**
 * Player view over ijkplayer: a video surface, a caption line and a bottom bar with the time and
 * progress. Reports its lifecycle to an {@link AdvancedIjkPlayerCallback}. A tap toggles the bar.
 */
public class AdvancedIjkPlayer extends FrameLayout implements SurfaceHolder.Callback,
        IMediaPlayer.OnPreparedListener, IMediaPlayer.OnBufferingUpdateListener,
        IMediaPlayer.OnCompletionListener, IMediaPlayer.OnErrorListener {
    /**
     * Ticker period in ms, so while playing the captions, time and bar trail the real position by
     * up to about this much.
     */
    private static final int TICK_MS = 250;
    /**
     * Bound to the main looper, so the ticker always runs on the UI thread where it may touch the
     * views.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final FrameLayout surfaceFrame;
    private final CaptionView captionView;
    private final LinearLayout controls;
    private final TextView timeView;
    private final ProgressBar progressBar;
    /**
     * Null before the first setSource and after stop(); a non-null player is not necessarily
     * prepared yet, which is what the prepared flag tracks.
     */
    private IjkMediaPlayer mediaPlayer;
    /**
     * Kept so a player opened before the surface exists can be given it later in surfaceCreated,
     * and a newly opened player gets the current one; it may be null.
     */
    private SurfaceHolder surfaceHolder;
    private AdvancedIjkPlayerCallback callback;
    private Uri source;
    private Map<String, String> headers;
    /**
     * startWanted is set by start() before preparation and cleared by pause() and stop(), so
     * onPrepared knows whether to play even without autoPlay.
     */
    private boolean autoPlay, hideControlsOnPlay, prepared, startWanted;
    /**
     * Position in ms applied in onPrepared and then reset to 0; while not prepared it is also what
     * getCurrentPosition reports.
     */
    private int initialPosition;

    /** While playing: moves the captions and the bar along with the position. */
    private final Runnable ticker = new Runnable() {
        @Override
        public void run() {
            updatePosition();
            // Reposts itself; start() removes any pending copy before posting, so only one loop
            // runs at a time.
            handler.postDelayed(this, TICK_MS);
        }
    };

    public AdvancedIjkPlayer(Context context, AttributeSet attrs) {
        super(context, attrs);
        setBackgroundColor(Color.BLACK);
        surfaceFrame = new FrameLayout(context);
        SurfaceView surface = new SurfaceView(context);
        surface.getHolder().addCallback(this);
        surfaceFrame.addView(surface, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, Gravity.CENTER));
        addView(surfaceFrame, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        // 12 dp in pixels: at density 2.0 this is 24 px, and the captions sit 5 × 24 = 120 px
        // above the bottom, clear of the control bar.
        int pad = (int) (12 * getResources().getDisplayMetrics().density);
        captionView = new CaptionView(context);
        LayoutParams captionParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.BOTTOM);
        captionParams.bottomMargin = pad * 5;
        addView(captionView, captionParams);

        controls = new LinearLayout(context);
        controls.setGravity(Gravity.CENTER_VERTICAL);
        controls.setBackgroundColor(0x99000000);
        controls.setPadding(pad, pad, pad, pad);
        timeView = new TextView(context);
        timeView.setTextColor(Color.WHITE);
        timeView.setPadding(0, 0, pad, 0);
        controls.addView(timeView);
        progressBar = new ProgressBar(context, null, android.R.attr.progressBarStyleHorizontal);
        // Progress is in thousandths of the duration, so the bar's resolution does not depend on
        // the media length.
        progressBar.setMax(1000);
        controls.addView(progressBar, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1f));
        addView(controls, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
        // Not prepared yet, so this shows 0:00:00 / 0:00:00 with an empty bar.
        updatePosition();

        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleControls();
            }
        });
        // Not focusable: a focused clickable view would take DPAD centre as a tap, and the screen's
        // remote keys (play/pause, seek) would not reach the activity.
        setFocusable(false);
    }

    public void setCallback(AdvancedIjkPlayerCallback callback) {
        this.callback = callback;
    }

    public void setAutoPlay(boolean autoPlay) {
        this.autoPlay = autoPlay;
    }

    public void setHideControlsOnPlay(boolean hide) {
        hideControlsOnPlay = hide;
    }

    /** The frame that holds the video surface. */
    public FrameLayout getSurfaceFrame() {
        return surfaceFrame;
    }

    public void setSource(Uri source) {
        setSource(source, null);
    }

    /** Opens the source (with optional HTTP headers) and starts preparing it. */
    public void setSource(Uri source, Map<String, String> headers) {
        this.source = source;
        this.headers = headers;
        openPlayer();
    }

    public void setCaptions(Uri uri, CaptionView.CMime mime) {
        captionView.setCaptionsSource(uri, mime);
    }

    public boolean isPrepared() {
        return prepared;
    }

    /** Position (ms) to seek to once prepared. */
    public void setInitialPosition(int position) {
        initialPosition = position;
    }

    /** Plays now when prepared, else as soon as preparation ends (reopening a stopped source). */
    public void start() {
        // Before preparation only the wish is recorded; if stop() released the player, the last
        // source is reopened so onPrepared can start it.
        if (!prepared) {
            startWanted = true;
            if (mediaPlayer == null && source != null) openPlayer();
            return;
        }
        // Already playing: returning here keeps onStarted from being reported twice.
        if (mediaPlayer.isPlaying()) return;
        mediaPlayer.start();
        // Remove before post, so a repeated start never leaves two tickers running.
        handler.removeCallbacks(ticker);
        handler.post(ticker);
        if (callback != null) callback.onStarted(this);
        if (hideControlsOnPlay) hideControls();
    }

    public void pause() {
        // Cleared even when not yet prepared, so a preparation in progress does not start playback
        // unless autoPlay is set.
        startWanted = false;
        if (!isPlaying()) return;
        mediaPlayer.pause();
        handler.removeCallbacks(ticker);
        if (callback != null) callback.onPaused(this);
    }

    /** Releases the player; the position is kept for the next start. */
    public void stop() {
        // Saved before the release clears prepared; the next start() reopens the source and
        // onPrepared seeks back here.
        if (prepared) initialPosition = (int) getCurrentPosition();
        startWanted = false;
        releasePlayer();
    }

    public void seekTo(int position) {
        // Not prepared: the position is stored for onPrepared and reported by getCurrentPosition
        // until then.
        if (!prepared) {
            initialPosition = position;
            return;
        }
        mediaPlayer.seekTo(position);
        // Refreshes at once, so captions and bar follow a seek even while paused, when no ticker
        // runs.
        updatePosition();
    }

    public long getCurrentPosition() {
        return prepared ? mediaPlayer.getCurrentPosition() : initialPosition;
    }

    public long getDuration() {
        return prepared ? mediaPlayer.getDuration() : 0;
    }

    public boolean isPlaying() {
        return prepared && mediaPlayer.isPlaying();
    }

    public boolean isControlsShown() {
        return controls.getVisibility() == VISIBLE;
    }

    public void showControls() {
        setControlsShown(true);
    }

    public void hideControls() {
        setControlsShown(false);
    }

    public void toggleControls() {
        setControlsShown(!isControlsShown());
    }

    private void setControlsShown(boolean shown) {
        // Returns early when nothing changes, so onToggleControls is only reported for a real
        // change.
        if (shown == isControlsShown()) return;
        controls.setVisibility(shown ? VISIBLE : GONE);
        updatePosition();
        if (callback != null) callback.onToggleControls(this, shown);
    }

    private void openPlayer() {
        // Also clears prepared and stops the ticker, so nothing reads the old player while the new
        // one prepares.
        releasePlayer();
        mediaPlayer = new IjkMediaPlayer();
        mediaPlayer.setOnPreparedListener(this);
        mediaPlayer.setOnBufferingUpdateListener(this);
        mediaPlayer.setOnCompletionListener(this);
        mediaPlayer.setOnErrorListener(this);
        // surfaceHolder may still be null here; surfaceCreated hands the surface over once it
        // exists.
        mediaPlayer.setDisplay(surfaceHolder);
        mediaPlayer.setDataSource(getContext(), source, headers);
        mediaPlayer.prepareAsync();
        if (callback != null) {
            callback.onPreparing(this);
            // A buffering report of 0 is sent before the player sends any of its own.
            callback.onBuffering(0);
        }
    }

    private void releasePlayer() {
        handler.removeCallbacks(ticker);
        // Cleared before the release so the getters stop calling into a player that is going away.
        prepared = false;
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }

    private void updatePosition() {
        long pos = getCurrentPosition(), duration = getDuration();
        captionView.setPlayerPosition(pos);
        timeView.setText(format(pos) + " / " + format(duration));
        // Long arithmetic: at 90000 ms of 360000 ms this gives 90000 × 1000 / 360000 = 250, a
        // quarter of the bar; duration 0 shows 0 instead of dividing by it.
        progressBar.setProgress(duration > 0 ? (int) (pos * 1000 / duration) : 0);
    }

    private static String format(long ms) {
        // Negative input counts as 0; 3725000 ms gives s = 3725 and the text "1:02:05".
        long s = Math.max(0, ms) / 1000;
        return String.format(Locale.US, "%d:%02d:%02d", s / 3600, s / 60 % 60, s % 60);
    }

    @Override
    public void onPrepared(IMediaPlayer mp) {
        prepared = true;
        // Only a positive position is sought to; the reset after it means a later reopen starts
        // from 0 unless stop() or seekTo stores a new one.
        if (initialPosition > 0) mp.seekTo(initialPosition);
        initialPosition = 0;
        updatePosition();
        if (callback != null) callback.onPrepared(this);
        // prepared is already true here, so start() plays at once instead of recording the wish
        // again.
        if (autoPlay || startWanted) start();
    }

    @Override
    public void onBufferingUpdate(IMediaPlayer mp, int percent) {
        if (callback != null) callback.onBuffering(percent);
    }

    @Override
    public void onCompletion(IMediaPlayer mp) {
        // At the end the ticker stops, the final position is drawn once and the bar is shown.
        handler.removeCallbacks(ticker);
        updatePosition();
        showControls();
        if (callback != null) callback.onCompletion(this);
    }

    @Override
    public boolean onError(IMediaPlayer mp, int what, int extra) {
        handler.removeCallbacks(ticker);
        if (callback != null) callback.onError(this, new Exception("Playback error " + what + " (" + extra + ")"));
        // Returns true, marking the error as handled by this view.
        return true;
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        surfaceHolder = holder;
        if (mediaPlayer != null) mediaPlayer.setDisplay(holder);
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        // The player scales to the surface by itself.
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        surfaceHolder = null;
        // Only the display is detached; the player keeps its state and gets the next surface in
        // surfaceCreated.
        if (mediaPlayer != null) mediaPlayer.setDisplay(null);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Stops the ticker after detach; the player itself is not released here.
        handler.removeCallbacks(ticker);
    }
}
