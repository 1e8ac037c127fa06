/*
 * Plays the video described by `data` in a BetterVideoPlayer and fills in the playback hooks of
 * BasePlayerActivity: seeking, pausing, and position and duration queries. initViews builds the
 * player and registers this activity as its callback. startPlayer then sets the source, adds
 * optional SubRip captions and starts playback, or closes the screen when there is no URL. The
 * player's callbacks hide or show infoBar on start and pause. The percentage stored by onBuffering
 * decides whether onCompletion finishes the activity.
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
import com.halilibo.bettervideoplayer.BetterVideoCallback;
import com.halilibo.bettervideoplayer.BetterVideoPlayer;
import com.halilibo.bettervideoplayer.subtitle.CaptionsView;

public class MyPlayerActivity extends BasePlayerActivity implements BetterVideoCallback {

    private BetterVideoPlayer player;
    /**
     * Last percentage reported by onBuffering; onCompletion finishes the activity only when it is
     * 99 or more.
     */
    private int bufferPercent;
    /**
     * Wall-clock time of the most recent buffering report of 0 percent.
     */
    private long bufferTime = 0;

    @Override
    protected void initViews() {
        Utils.hideStatusbar(this);
        setContentView(R.layout.activity_my_player);
        player = findViewById(R.id.player);
        // Routes onStarted, onPaused, onBuffering and onCompletion below to this activity.
        player.setCallback(this);
        player.setAutoPlay(true);
        player.setHideControlsOnPlay(true);
    }

    @Override
    protected void resumeVideoToLastPlayedTime() {
        if(player != null) {
            // An unprepared player cannot seek yet, so the saved time is handed over as the start
            // position; once prepared, it seeks directly.
            if (!player.isPrepared())
                player.setInitialPosition(data.getPlayTime());
            else {
                player.seekTo(data.getPlayTime());
            }
        }
    }

    @Override
    protected void startPlayer() {
        if(data.getVideoUrl() != null) {
            if (TextUtils.isEmpty(CurrentSession.i().getToken())) {
                player.setSource(Uri.parse(data.getVideoUrl()));
            } else {
                player.setSource(Uri.parse(data.getVideoUrl()));
            }

            String subtitleUrl = data.getSubtitleUrl();
            // Captions are attached only when the URL is longer than 10 characters and parses with
            // a scheme, so "subs.srt" (8 characters) is skipped. They are always read as SubRip.
            if (!TextUtils.isEmpty(subtitleUrl) && subtitleUrl.length() > 10) {
                Uri subtitleUri = Uri.parse(data.getSubtitleUrl());
                if (subtitleUri.getScheme() != null) {
                    player.setCaptions(subtitleUri, CaptionsView.CMime.SUBRIP);
                }
            }

            player.start();
        }
        else{
            // With no video URL there is nothing to play, so the screen closes.
            finish();
        }
    }

    @Override
    protected void backwardVideo() {
        int currentPos = player.getCurrentPosition();
        // Steps back by TIME_SEEK_FORWARD and clamps at 0. With a step of 10000 at position 4000,
        // it seeks to 0 rather than -6000.
        if (currentPos - Constants.TIME_SEEK_FORWARD > 0) {
            player.seekTo(currentPos - Constants.TIME_SEEK_FORWARD);
        } else {
            player.seekTo(0);
        }
        // toggleControls is called only while the controls are hidden, so a seek always leaves
        // them visible and never hides them.
        if (!player.isControlsShown()) {
            player.toggleControls();
        }
    }

    @Override
    protected void forwardVideo() {
        int currentPos = player.getCurrentPosition();
        // Steps forward and clamps at the duration. With a step of 10000 at 95000 of 100000, it
        // seeks to 100000.
        if (currentPos + Constants.TIME_SEEK_FORWARD <= player.getDuration()) {
            player.seekTo(currentPos + Constants.TIME_SEEK_FORWARD);
        } else {
            player.seekTo(player.getDuration());
        }
        if (!player.isControlsShown()) {
            player.toggleControls();
        }
    }

    @Override
    protected void changePlayState() {
        // Pausing also shows the controls; when playback starts, onStarted hides them again.
        if (player.isPlaying()) {
            player.pause();
            player.showControls();
        } else {
            player.start();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        player.pause();
    }

    @Override
    protected double getPlayerCurrentPosition() {
        return player.getCurrentPosition();
    }

    @Override
    protected int getMediaDuration() {
        return  player.getDuration();
    }

    @Override
    public void onStarted(BetterVideoPlayer player) {
        // Hides the info bar 500 ms after playback starts. The `player` parameter shadows the
        // field here.
        infoBar.postDelayed(new Runnable() {
            public void run() {
                infoBar.setVisibility(View.GONE);
            }
        }, 500);
        player.hideControls();
    }

    @Override
    public void onPaused(BetterVideoPlayer player) {
        infoBar.postDelayed(new Runnable() {
            public void run() {
                infoBar.setVisibility(View.VISIBLE);
            }
        }, 250);
    }

    @Override
    public void onPreparing(BetterVideoPlayer player) {
    }

    @Override
    public void onPrepared(BetterVideoPlayer player) {
        Log.i("TAG", "Prepared");
    }

    @Override
    public void onBuffering(int percent) {
        // A report of 0 percent marks the start of buffering, so its time is recorded.
        if(percent == 0){
            bufferTime = System.currentTimeMillis();
        }
        bufferPercent = percent;

        Log.i("TAG", "Buffering " + percent);
    }

    @Override
    public void onError(BetterVideoPlayer player, Exception e) {
    }

    @Override
    public void onCompletion(BetterVideoPlayer player) {
        // Only close when the stream was fully buffered
        if(bufferPercent >= 99) {
            finish();
        }
    }

    @Override
    public void onToggleControls(BetterVideoPlayer player, boolean isShowing) {

    }
}
