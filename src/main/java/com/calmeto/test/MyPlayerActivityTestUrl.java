/*
 * Shows a full-screen BetterVideoPlayer screen that plays a fixed stream address with SubRip
 * captions and reports buffering progress. onCreate binds the views and registers the activity as
 * the player's callback. onResume either restarts a prepared player or loads the source through
 * startPlayer. Remote keys drive seeking and play/pause, while the callbacks hide the info bar
 * once playback starts and show it again on pause. onBuffering and onCompletion share
 * bufferPercent, so completion closes the screen only when the last reported buffer level reached
 * 99 or more.
 */
package com.calmeto.test;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import androidx.appcompat.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.calmeto.R;
import com.calmeto.activity.LoginActivity;
import com.calmeto.utility.Constants;
import com.calmeto.utility.Utils;
import com.halilibo.bettervideoplayer.BetterVideoCallback;
import com.halilibo.bettervideoplayer.BetterVideoPlayer;
import com.halilibo.bettervideoplayer.subtitle.CaptionsView;

public class MyPlayerActivityTestUrl extends AppCompatActivity  implements BetterVideoCallback {

    private static String TEST_URL = "";
    private BetterVideoPlayer player;
    private TextView tvTitle;
    private TextView tvDescription;
    private ImageView ivImage;
    private RelativeLayout infoBar;
    private int bufferPercent = 0 ;
    private boolean isAccountVerified = false;
    private long bufferTime = 0 ;

    String subtitleUrl = "http://203.0.113.20:1935/vod/_definst_/vod/Movies/Movies%20SD%20HDRip/Death%20Note%20(2017)/Death.Note.2017.HDRip.XviD.AC3-EVO.srt";
    String url  =  "http://203.0.113.20:1935/vod/_definst_/vod/Movies/Movies%20SD%20HDRip/Death%20Note%20(2017)/Death.Note.2017.HDRip.XviD.AC3-EVO.mp4/playlist.m3u8";

    @Override
    protected void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        View decorView = getWindow().getDecorView();
        // Hides the status bar while this window is shown.
        int uiOptions = View.SYSTEM_UI_FLAG_FULLSCREEN;
        decorView.setSystemUiVisibility(uiOptions);

        setContentView(R.layout.activity_my_player);
        player = findViewById(R.id.player);
        tvTitle = findViewById(R.id.tv_title);
        tvDescription = findViewById(R.id.tv_description);
        ivImage = findViewById(R.id.iv_video);
        infoBar = findViewById(R.id.info_bar);
        // Registers this activity so the player's state changes reach the BetterVideoCallback
        // methods below.
        player.setCallback(this);
        player.setAutoPlay(true);
        player.setHideControlsOnPlay(true);

    }

    @Override
    protected void onResume() {
        super.onResume();

        // A player that is already prepared, for example after returning from onPause, only needs
        // start; otherwise startPlayer loads the source and captions first.
        if (player.isPrepared())
            player.start();
        else
            startPlayer();

    }

    private void startPlayer() {
        player.setSource(Uri.parse(url));

        // Captions are attached only when a subtitle address is set, and they are parsed as
        // SubRip.
        if (!TextUtils.isEmpty(subtitleUrl)) {
            Uri subtitle = Uri.parse(subtitleUrl);
            player.setCaptions(subtitle, CaptionsView.CMime.SUBRIP);
        }
        player.start();
    }
    private void openLoginScreen() {
        Intent intent = new Intent(this, LoginActivity.class);
        Utils.makeIntentAsClearHistory(intent);
        startActivity(intent);
        finish();
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only ACTION_DOWN events are handled here, and every branch still hands the key to the
        // superclass so default key handling keeps working.
        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            switch (keyCode) {
                case KeyEvent.KEYCODE_DPAD_LEFT:
                    backwardVideo();
                    return super.onKeyDown(keyCode, event);
                case KeyEvent.KEYCODE_DPAD_RIGHT:
                    forwardVideo();
                  return super.onKeyDown(keyCode, event);
                // DPAD centre and play/pause share one play/pause toggle; afterwards control falls
                // through to the default branch, which passes the key on.
                case KeyEvent.KEYCODE_DPAD_CENTER:
                    /**DPAD CENTER**/
                case KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE:
                    if (player.isPlaying()) {
                        player.pause();
                        player.showControls();
                    } else {
                        player.start();
                    }
                case KeyEvent.KEYCODE_DPAD_UP:
                case KeyEvent.KEYCODE_DPAD_DOWN:
                default:
                   return super.onKeyDown(keyCode, event);
            }
        }
        return super.onKeyDown(keyCode, event);
    }
    private void backwardVideo() {
        int currentPosition = player.getCurrentPosition();
        // Steps back by TIME_SEEK_FORWARD and stops at the start. From position 100000, 100000 -
        // 150000 is negative, so it seeks to 0.
        if ((currentPosition - Constants.TIME_SEEK_FORWARD) > 0) {
            player.seekTo(currentPosition - Constants.TIME_SEEK_FORWARD);
        } else {
            player.seekTo(0);
        }
        // After a seek, the controls are toggled only when they are hidden, so a visible control
        // bar is left as it is.
        if (!player.isControlsShown()) {
            player.toggleControls();
        }

    }
    private void forwardVideo() {

        int currentPosition = player.getCurrentPosition();
        // Stops at the end. At position 200000 with duration 300000, 200000 + 150000 = 350000 is
        // past the duration, so it seeks to the duration itself.
        if ((currentPosition + Constants.TIME_SEEK_FORWARD) <= player
                .getDuration()) {

            player.seekTo(currentPosition + Constants.TIME_SEEK_FORWARD);

        } else {
            player.seekTo(player.getDuration());
        }
        if (!player.isControlsShown()) {
            player.toggleControls();
        }
    }




    @Override
    public void onPause() {
        super.onPause();
        player.pause();
    }


    @Override
    public void onStarted(BetterVideoPlayer player) {
        // Once playback starts, the info bar disappears after 500 ms and the controls hide at
        // once.
        infoBar.postDelayed(new Runnable() {
            @Override
            public void run() {
                infoBar.setVisibility(View.GONE);
            }
        }, 500);
        player.hideControls();
    }

    @Override
    public void onPaused(BetterVideoPlayer player) {
        // Shows the info bar again 250 ms after a pause.
        infoBar.postDelayed(new Runnable() {
            @Override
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
        // A report of 0 marks when buffering began. Each later increase shows how much was added
        // since the previous report and the whole seconds elapsed, then restarts the timer. Going
        // from 20 to 35 after 3400 ms reports 15% in 3 seconds. An equal or lower value shows
        // nothing and keeps the old timer.
        if(percent == 0){
            bufferTime = System.currentTimeMillis();
        }else{
            if(percent - bufferPercent > 0){
                int seconds = (int) ((System.currentTimeMillis() - bufferTime)/1000);
                Toast.makeText(this , ((percent - bufferPercent) + "% buffered in  "+seconds+"sec" ), Toast.LENGTH_SHORT).show();
                bufferTime = System.currentTimeMillis();
            }
        }
        // Kept for the next delta and for onCompletion.
        bufferPercent = percent;
        Log.i("TAG", "Buffering "+ percent);
    }

    @Override
    public void onError(BetterVideoPlayer player, Exception e) {

    }

    @Override
    public void onCompletion(BetterVideoPlayer player) {
        // Closes the screen only when the last buffer report was at least 99; a completion with
        // less buffered leaves the player open.
        if(bufferPercent >= 99){
            finish();
        }
    }

    @Override
    public void onToggleControls(BetterVideoPlayer player, boolean isShowing) {

    }
}
