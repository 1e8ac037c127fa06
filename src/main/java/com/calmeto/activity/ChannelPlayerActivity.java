/*
 * Live channel player built on IjkVideoView. It loads the native player libraries, streams the
 * item's URL once the base class has verified the account, and starts playback as soon as the
 * stream is prepared. Seeking and resume-to-position do nothing here, so only the play/pause keys
 * act. A bottom control frame and the shared info bar fade in when shown and fade out when hidden,
 * and a Handler posts the hide after mHideControlsDuration milliseconds. Playback is paused on
 * pause and stopped on stop, and the player is released on destroy.
 */
package com.calmeto.activity;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.net.Uri;
import android.os.Handler;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.calmeto.R;
import com.calmeto.utility.Utils;
import com.telrivel.IjkVideoView;

import tv.danmaku.ijk.media.player.IMediaPlayer;
import tv.danmaku.ijk.media.player.IjkMediaPlayer;

public class ChannelPlayerActivity extends BasePlayerActivity {

    private IjkVideoView player;
    /**
     * Delay in milliseconds before the controls are hidden again, used with Handler.postDelayed.
     */
    private int mHideControlsDuration = 2000;

    private View mControlsFrame;

    private ImageButton playPauseButton;
    private ProgressBar progressBar;

    /**
     * Created in onStart and null before that; toggleControls posts to it from onResume, which
     * runs after onStart.
     */
    private Handler mHandler;

    @Override
    protected void initViews() {
        // Keeps the screen awake while the stream plays.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        Utils.hideStatusbar(this);
        setContentView(R.layout.activity_ijk_player);
        // The native libraries are loaded before the player view is used; any exception here is
        // ignored.
        try {
            IjkMediaPlayer.loadLibrariesOnce(null);
            IjkMediaPlayer.native_profileBegin("libijkplayer.so");
        } catch (Exception ignore) {
        }

        player = findViewById(R.id.video_view);

        // Playback starts as soon as preparation finishes, and the progress bar is hidden.
        player.setOnPreparedListener(new IMediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(IMediaPlayer mp) {
                player.start();
                progressBar.setVisibility(View.GONE);
            }
        });
        // An error hides the progress bar and shows a short toast.
        player.setOnErrorListener(new IMediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(IMediaPlayer mp, int what, int extra) {
                progressBar.setVisibility(View.GONE);
                Toast.makeText(ChannelPlayerActivity.this, R.string.something_went_wrong, Toast.LENGTH_SHORT).show();
                return false;
            }
        });

        mControlsFrame = findViewById(R.id.lyt_controls);
        playPauseButton = findViewById(R.id.btn_play_pause);
        progressBar = findViewById(R.id.progress_bar);

        initViewWithData();
    }


    /**
     * Chooses the button image from player.isPlaying(). It is called after each state change and
     * lifecycle step so the icon keeps up with the player.
     */
    private void initViewWithData() {

        if (player.isPlaying()) {
            playPauseButton.setImageResource(R.drawable.ic_play_circle_outline_white_36dp);
        } else {
            playPauseButton.setImageResource(R.drawable.ic_pause_circle_outline_white_36dp);
        }
    }

    @Override
    protected void startPlayer() {
        // Only sets the URI; playback begins later in the prepared listener set up in initViews.
        playVideo();
    }

    @Override
    protected double getPlayerCurrentPosition() {
        return player.getCurrentPosition();
    }

    @Override
    protected int getMediaDuration() {
        return player.getDuration();
    }

    @Override
    protected void backwardVideo() {
        // Seeking is not supported for channels
    }

    @Override
    protected void forwardVideo() {
        // Seeking is not supported for channels
    }

    /**
     * Errors while parsing or setting the source are printed and swallowed.
     */
    private void playVideo() {
        try {
            player.setVideoURI(Uri.parse(data.getVideoUrl()
            ));

        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }


    @Override
    protected void onStart() {
        super.onStart();
        // The Handler is created once and kept across stop/start cycles.
        if (mHandler == null)
            mHandler = new Handler();
    }

    @Override
    protected void onResume() {
        // The base onResume runs first and may start the stream; the controls are then shown or
        // given a fresh hide timer, and RESULT_OK is set on every resume.
        super.onResume();
        initViewWithData();
        toggleControls();
        setResult(RESULT_OK);
    }

    @Override
    protected void resumeVideoToLastPlayedTime() {
        // No need
    }


    @Override
    public void onPause() {
        // The base onPause runs first, so the position is saved before the player pauses. Pending
        // hides are cleared only if the player was playing.
        super.onPause();
        if (player == null) return;
        if (player.isPlaying()) {
            player.pause();
            if (mHandler == null) return;
            mHandler.removeCallbacks(hideControlsRunnable);
            initViewWithData();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        if (player == null) return;
        // Errors from stopPlayback are ignored so the rest of the cleanup still runs.
        try {
            player.stopPlayback();
        } catch (Throwable ignore) {
        }
        if (mHandler == null) return;
        mHandler.removeCallbacks(hideControlsRunnable);
        initViewWithData();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops and releases the native player when the screen is destroyed.
        if (player != null) {
            player.stopPlayback();
            player.release(true);
        }
    }

    @Override
    protected void changePlayState() {
        // Pausing also brings the controls up so the paused state is visible; starting leaves them
        // as they are.
        if (!player.isPlaying()) {
            player.start();
        } else {
            player.pause();
            showControls();
        }
        initViewWithData();
    }

    /**
     * Posted by toggleControls and removed on pause and stop, so no hide runs after the screen has
     * gone.
     */
    Runnable hideControlsRunnable = new Runnable() {
        public void run() {
            ChannelPlayerActivity.this.hideControls();
        }
    };

    /**
     * Fades the control frame and info bar from transparent to opaque and slides the controls back
     * to translationY 0. setListener(null) drops any hide listener, so a hide already under way
     * cannot set the views GONE after they are shown again.
     */
    public void showControls() {
        if (isControlsShown()) {
            return;
        }

        mControlsFrame.animate().cancel();
        mControlsFrame.setAlpha(0f);
        mControlsFrame.setVisibility(View.VISIBLE);

        mControlsFrame
                .animate()
                .alpha(1f)
                .translationY(0)
                .setListener(null)
                .setInterpolator(new DecelerateInterpolator())
                .start();

        infoBar.animate().cancel();
        infoBar.setAlpha(0f);
        infoBar.setVisibility(View.VISIBLE);

        infoBar.animate()
                .alpha(1f)
                .setListener(null)
                .setInterpolator(new DecelerateInterpolator())
                .start();

    }

    /**
     * Reverses showControls: both views fade to alpha 0, the controls slide down by their own
     * height, and each is set GONE when its fade ends.
     */
    public void hideControls() {
        if (!isControlsShown()) {
            return;
        }

        mControlsFrame.animate().cancel();
        mControlsFrame.setAlpha(1f);
        mControlsFrame.setTranslationY(0);
        mControlsFrame.setVisibility(View.VISIBLE);

        mControlsFrame
                .animate()
                .alpha(0f)
                .translationY(mControlsFrame.getHeight())
                .setInterpolator(new DecelerateInterpolator())
                .setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        if (mControlsFrame != null) {
                            mControlsFrame.setVisibility(View.GONE);
                        }
                    }
                })
                .start();

        infoBar.animate().cancel();
        infoBar.setAlpha(1f);
        infoBar.setVisibility(View.VISIBLE);

        infoBar
                .animate()
                .alpha(0f)
                .setInterpolator(new DecelerateInterpolator())
                .setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        if (infoBar != null) {
                            infoBar.setVisibility(View.GONE);
                        }
                    }
                })
                .start();
    }

    public boolean isControlsShown() {
        // Visibility is judged by alpha above 0.5, not by the visibility flag, so a view part-way
        // through a fade counts by its current alpha.
        return mControlsFrame != null && mControlsFrame.getAlpha() > 0.5f;
    }


    /**
     * When the controls are visible, restarts the hide timer so they go 2000 ms
     * (mHideControlsDuration) from now; when hidden, shows them without scheduling a hide.
     */
    public void toggleControls() {
        if (isControlsShown()) {
            mHandler.removeCallbacks(hideControlsRunnable);
            mHandler.postDelayed(hideControlsRunnable, mHideControlsDuration);
        } else {
            showControls();
        }
    }

}
