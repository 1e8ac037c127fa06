/*
 * On-demand video player built on AdvancedIjkPlayer, which plays automatically and hides its own
 * controls on play. Once the base class has verified the account, it sets the media source and any
 * SubRip captions and starts playback. The saved position is applied right away if the player is
 * prepared, or kept as the start position if not. The left and right remote keys seek by
 * Constants.TIME_SEEK_FORWARD, held within 0 and the duration, and the player callbacks hide the
 * info bar after playback starts and show it again after a pause.
 */
package com.calmeto.activity;

import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;

import com.calmeto.R;
import com.calmeto.utility.Constants;
import com.calmeto.utility.CurrentSession;
import com.calmeto.utility.Utils;
import com.fenlato.AdvancedIjkPlayer;
import com.fenlato.AdvancedIjkPlayerCallback;
import com.fenlato.CaptionView;

public class IjkPlayerActivity extends BasePlayerActivity implements AdvancedIjkPlayerCallback {

    private AdvancedIjkPlayer player;
    /**
     * Last buffering percentage reported; onCompletion closes the screen only when it reached 99
     * or more.
     */
    private int bufferPercent;
    private long bufferTime = 0L;

    @Override
    protected void initViews() {
        Utils.hideStatusbar(this);
        setContentView(R.layout.activity_ijk_player_advanced);
        player = findViewById(R.id.video_view);
        player.setCallback(this);
        player.setAutoPlay(true);
        player.setHideControlsOnPlay(true);
    }

    @Override
    protected void onResume() {
        super.onResume();
        if(player != null) {
            // The player surface background is set to black on every resume.
            player.getSurfaceFrame().setBackgroundColor(getResources().getColor(R.color.black));
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        player.stop();
    }

    @Override
    protected void resumeVideoToLastPlayedTime() {
        // If the player is not prepared yet, the saved time is stored as its initial position;
        // otherwise it seeks there at once.
        if(player != null) {
            if (!player.isPrepared())
                player.setInitialPosition(data.getPlayTime());
            else
                player.seekTo(data.getPlayTime());
        }
    }

    @Override
    protected void startPlayer() {
        // A null URL closes the screen. Both token branches set the same source, and a non-empty
        // subtitle URL is attached as SubRip captions before start.
        if (data.getVideoUrl() != null) {
            if (TextUtils.isEmpty(CurrentSession.i().getToken())) {
                player.setSource(Uri.parse(data.getVideoUrl()));
            } else {
                player.setSource(Uri.parse(data.getVideoUrl()));
            }
            if (!TextUtils.isEmpty(data.getSubtitleUrl())) {
                Uri uri = Uri.parse(data.getSubtitleUrl());
                player.setCaptions(uri, CaptionView.CMime.SUBRIP);
            }
            player.start();
        } else {
            finish();
        }
    }

    @Override
    protected void backwardVideo() {
        // Steps back by Constants.TIME_SEEK_FORWARD; when that would not leave a position above 0
        // it seeks to 0. Hidden controls are toggled so the new position shows.
        int currentPosition = (int) player.getCurrentPosition();
        if (currentPosition - Constants.TIME_SEEK_FORWARD > 0) player.seekTo(currentPosition - Constants.TIME_SEEK_FORWARD);
        else player.seekTo(0);
        if(!player.isControlsShown())
            player.toggleControls();
    }

    @Override
    protected void forwardVideo() {
        int currentPosition = (int) player.getCurrentPosition();
        // Steps forward by the same amount and seeks to the duration when the step would pass it.
        if (currentPosition + Constants.TIME_SEEK_FORWARD <= player.getDuration() )player.seekTo(currentPosition + Constants.TIME_SEEK_FORWARD);
        else player.seekTo((int) player.getDuration());
        if(!player.isControlsShown())
            player.toggleControls();
    }

    @Override
    protected void changePlayState() {
        // Pausing also shows the controls; resuming leaves hiding to the player, which is set to
        // hide them on play.
        if (player.isPlaying()) {
            player.pause();
            player.showControls();
        } else {
            player.start();
        }
    }

    @Override
    public void onPause() {
        // The base onPause runs first, so the position is saved before the player pauses.
        super.onPause();
        player.pause();
    }

    @Override
    protected double getPlayerCurrentPosition() {
        return player.getCurrentPosition();
    }

    @Override
    protected int getMediaDuration() {
        return (int) player.getDuration();
    }


    /********
     *
     * AdvancedIjkPlayer Callbacks
     *
     ********/
    @Override
    public void onStarted(AdvancedIjkPlayer player) {
        // The info bar hides 500 ms after playback starts, and the player's controls hide at once.
        infoBar.postDelayed(new Runnable() {
            @Override
            public void run() {
                infoBar.setVisibility(View.GONE);
            }
        }, 500);
        player.hideControls();
    }

    @Override
    public void onPaused(AdvancedIjkPlayer player) {
        // The info bar comes back 250 ms after a pause.
        infoBar.postDelayed(new Runnable() {
            @Override
            public void run() {
                infoBar.setVisibility(View.VISIBLE);
            }
        }, 250);
    }

    @Override
    public void onPreparing(AdvancedIjkPlayer player) {
        Log.i("tag", "Preparing");
    }

    @Override
    public void onPrepared(AdvancedIjkPlayer player) {
        Log.i("TAG", "Prepared");
    }

    @Override
    public void onBuffering(int percent) {
        // A 0 percent report marks the start of a buffering run.
        if(percent == 0) {
            bufferTime = System.currentTimeMillis();
        }
        this.bufferPercent = percent;
        Log.i("TAG", "Buffering " + percent);
    }

    @Override
    public void onError(AdvancedIjkPlayer player, Exception e) {
    }

    @Override
    public void onCompletion(AdvancedIjkPlayer player) {
        // Completion finishes the screen only when buffering last reported at least 99 percent;
        // after a lower report the screen stays open.
        if(bufferPercent >= 99 )
            finish();
    }

    @Override
    public void onToggleControls(AdvancedIjkPlayer player, boolean isShowing) {

    }

}
