/*
 * Plays one stream in an AdvancedIjkPlayer view and ties it to the activity lifecycle: an optional
 * "url" intent extra replaces the default address, playback starts in onCreate and onResume,
 * pauses in onPause and stops in onStop.
 */
package com.calmeto.test;

import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;

import com.calmeto.R;
import com.fenlato.AdvancedIjkPlayer;

public class IjkPlayerActivity extends Activity {
    private AdvancedIjkPlayer mVideoView;
    private String url = "http://stream.example:8080/live/user1/pass1/978.ts";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ijk_player_advanced);

        if (getIntent().hasExtra("url")) {
            url = getIntent().getStringExtra("url");
        }


        mVideoView = findViewById(R.id.video_view);
        mVideoView.setSource(Uri.parse(url));
        mVideoView.start();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // This runs after onCreate's own start on first launch, and it restarts playback after a
        // pause or a stop.
        mVideoView.start();
    }

    @Override
    protected void onPause() {
        super.onPause();
        mVideoView.pause();
    }

    @Override
    protected void onStop() {
        super.onStop();
        mVideoView.stop();
    }
}
