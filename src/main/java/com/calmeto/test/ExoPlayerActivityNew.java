/*
 * Plays one video stream in a full-screen player, with an optional side-loaded subtitle track,
 * after a server check that the signed-in user may watch the content. onCreate reads the stream
 * address and media details from the intent and starts a background HEAD request on the subtitle
 * address. onResume calls validateContent, whose successful reply sets isAccountVerified and calls
 * initializePlayer. initializePlayer waits 4000 ms, builds the player, starts from the position
 * stored under the stream address, and attaches a listener that drives the info bar and the
 * screen-on flag. onPause and onStop release the player, which writes the current position back to
 * preferences, so a later start can resume there.
 */
package com.calmeto.test;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import androidx.appcompat.app.AppCompatActivity;
import androidx.lifecycle.Lifecycle;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.calmeto.MyApplication;
import com.calmeto.R;
import com.calmeto.activity.LoginActivity;
import com.calmeto.db.MediaItemDbHelper;
import com.calmeto.modal.ContentValidationResponse;
import com.calmeto.modal.MediaData;
import com.calmeto.modal.UserData;
import com.calmeto.utility.CurrentSession;
import com.calmeto.utility.PrefHelper;
import com.calmeto.utility.Utils;
import com.calmeto.utility.dialogs.DialogBuilderUtils;
import com.calmeto.utility.dialogs.DialogPositiveButtonListener;
import com.calmeto.utility.dialogs.SampleDialogs;
import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.DefaultLoadControl;
import com.google.android.exoplayer2.DefaultRenderersFactory;
import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.ExoPlayerFactory;
import com.google.android.exoplayer2.Format;
import com.google.android.exoplayer2.LoadControl;
import com.google.android.exoplayer2.PlaybackParameters;
import com.google.android.exoplayer2.PlaybackPreparer;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.RenderersFactory;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.Timeline;
import com.google.android.exoplayer2.audio.AudioCapabilities;
import com.google.android.exoplayer2.audio.AudioCapabilitiesReceiver;
import com.google.android.exoplayer2.extractor.DefaultExtractorsFactory;
import com.google.android.exoplayer2.source.ExtractorMediaSource;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.MergingMediaSource;
import com.google.android.exoplayer2.source.SingleSampleMediaSource;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.source.hls.DefaultHlsExtractorFactory;
import com.google.android.exoplayer2.source.hls.HlsMediaSource;
import com.google.android.exoplayer2.trackselection.AdaptiveTrackSelection;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.trackselection.TrackSelection;
import com.google.android.exoplayer2.trackselection.TrackSelectionArray;
import com.google.android.exoplayer2.trackselection.TrackSelector;
import com.google.android.exoplayer2.ui.PlayerView;
import com.google.android.exoplayer2.upstream.BandwidthMeter;
import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter;
import com.google.android.exoplayer2.upstream.DefaultHttpDataSourceFactory;
import com.google.android.exoplayer2.util.Util;
import com.squareup.picasso.Picasso;

import java.net.HttpURLConnection;
import java.net.URL;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Also serves as the player view's retry hook and as an audio capabilities listener; the rebuild
 * path releases the player and then calls validateContent or initializePlayer.
 */
public class ExoPlayerActivityNew extends AppCompatActivity implements
        PlaybackPreparer, AudioCapabilitiesReceiver.Listener {

    /**
     * Null whenever no playback is set up; the delayed setup builds a new player only while this
     * is null, and releasePlayer sets it back to null.
     */
    private SimpleExoPlayer player;
    /**
     * Bound to the main looper so the delayed player setup runs on the UI thread; onPause clears
     * every pending message on it.
     */
    private final Handler initHandler = new Handler(Looper.getMainLooper());
    private PlayerView playerView;
    /**
     * Playback position in milliseconds to start from; loaded from preferences keyed by the stream
     * address for non-live content, and set to 1 when the user declines to resume.
     */
    protected Long currentPosition = 0L;
    /**
     * Empty unless the intent data supplies one; an empty or null value skips the subtitle track.
     */
    protected String subtitleUrl = "";
    /**
     * Gates player creation: until a validation reply with token "OK" sets it, onResume and the
     * rebuild paths call validateContent instead of initializePlayer.
     */
    protected boolean isAccountVerified = false;
    private MediaData data;
    /**
     * Written by CheckFileExistTask and read once when the delayed setup runs, so a check that
     * finishes after that point has no effect on the current player.
     */
    private Boolean isSubTitleUrlValid = false;
    /**
     * Used as-is when the intent carries neither a "url" nor a "data" extra; also the preference
     * key for the saved position.
     */
    private String url = "https://bitdash-a.akamaihd.net/content/sintel/hls/playlist.m3u8";
    protected TextView tvTitle, tvDescription;
    protected ImageView ivImage;
    protected RelativeLayout infoBar;
    protected ProgressBar pbProgress;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_exo_player);
        playerView = findViewById(R.id.player);

        tvTitle = findViewById(R.id.tv_title);
        tvDescription = findViewById(R.id.tv_description);
        ivImage = findViewById(R.id.iv_video);
        infoBar = findViewById(R.id.info_bar);
        pbProgress = findViewById(R.id.pbProgress);

        // A "url" extra wins over "data"; in that case data stays null, so no poster, title or
        // subtitle is set and saveVideoDetails does nothing.
        if (getIntent().hasExtra("url")) {
            url = getIntent().getStringExtra("url");
        } else if (getIntent().hasExtra("data")) {
            data = (MediaData) getIntent().getSerializableExtra("data");
            url = data.getVideoUrl();
            Log.e("Video url", "Video url:" + url);
            subtitleUrl = data.getSubtitleUrl();
            // Runs in the background and reports through isSubTitleUrlValid; initializePlayer's
            // 4000 ms delay gives it time to finish.
            new CheckFileExistTask().execute(subtitleUrl);

            // The poster image URL. An empty value falls back to the bundled poster.
            String imageUrl = data.getImage();
            if (TextUtils.isEmpty(imageUrl))
                ivImage.setImageDrawable(getDrawable(R.drawable.dummy_poster_image));
            else
                Picasso.with(this)
                        .load(imageUrl)
                        .into(ivImage);
            tvTitle.setText(data.getTitle());
            tvDescription.setText(data.getDescription());
        }
        // Lets the player view's retry control call preparePlayback.
        playerView.setPlaybackPreparer(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        // Calling releasePlayer again after onPause does nothing, because it returns at once when
        // player is already null.
        releasePlayer();
    }

    /**
     * Schedules the setup rather than building the player at once; it is reached from onResume,
     * from the validation callback, or from a rebuild after release.
     */
    private void initializePlayer() {
        // Everything below runs 4000 ms after the call, on the main thread, unless onPause removes it
        // first. That gives the subtitle check started in onCreate time to set its flag.
        initHandler.postDelayed(new Runnable() {
            public void run() {

                if (player == null) {
                    // Live TV skips the stored position and keeps whatever currentPosition holds,
                    // which starts at 0.
                    if (!MyApplication.isLiveTV) {

                        currentPosition = PrefHelper.i().readLong(url);
                    }

                    BandwidthMeter bandwidthMeter = new DefaultBandwidthMeter();

                    // Adaptive track selection uses the bandwidth estimate to switch between the
                    // stream's quality levels.
                    TrackSelection.Factory videoTrackSelectionFactory = new AdaptiveTrackSelection.Factory(bandwidthMeter);

                    TrackSelector trackSelector = new DefaultTrackSelector(videoTrackSelectionFactory);

                    LoadControl loadControl = new DefaultLoadControl();
                    RenderersFactory renderersFactory = new DefaultRenderersFactory(getApplicationContext());
                    player = ExoPlayerFactory.newSimpleInstance(getApplicationContext(), renderersFactory, trackSelector, loadControl);
                    playerView.setPlayer(player);
                    MergingMediaSource mergedSource = null;
                    // The subtitle is side-loaded only when an address was given and the HEAD
                    // check returned 200; otherwise the plain branch below prepares the video
                    // alone.
                    if (!TextUtils.isEmpty(subtitleUrl) && isSubTitleUrlValid) {
                        String userAgent = Util.getUserAgent(getApplicationContext(), getString(R.string.app_name));
                        DefaultHttpDataSourceFactory defaultHttpDataSourceFactory = new DefaultHttpDataSourceFactory(userAgent);
                        MediaSource mediaSource = null;
                        ExtractorMediaSource extractorMediaSource = null;
                        // Any address containing ".m3u8" is treated as HLS, even when a query
                        // string follows it; everything else goes through the progressive
                        // extractors.
                        if (url.contains(".m3u8")) {
                            Log.e("-->", "Formate.m3u8");
                            mediaSource = new HlsMediaSource.Factory(
                                    defaultHttpDataSourceFactory)
                                    .setExtractorFactory(new DefaultHlsExtractorFactory())
                                    .createMediaSource(Uri.parse(url));
                            player.prepare(mediaSource);
                        } else {
                            extractorMediaSource = new ExtractorMediaSource.Factory(defaultHttpDataSourceFactory)
                                    .setExtractorsFactory(new DefaultExtractorsFactory())
                                    .createMediaSource(Uri.parse(url));
                            player.prepare(extractorMediaSource);
                        }

                        Uri subtitleUri = Uri.parse(subtitleUrl);
                        Log.e("SubTitle", "Subtitle url::" + subtitleUrl);

                        // Declares the side-loaded text track with a MIME type derived from the
                        // subtitle address, the default selection flag and language "en", so it is
                        // selected without user action.
                        Format subtitleFormat = Format.createTextSampleFormat(null, Utils.getMimeType
                                        (subtitleUrl, getApplicationContext()),
                                C.SELECTION_FLAG_DEFAULT, "en");
                        String subtitleUserAgent = Util.getUserAgent(
                                getApplicationContext(), getString(R.string.app_name));
                        DefaultHttpDataSourceFactory subtitledSourceFactory = new DefaultHttpDataSourceFactory(subtitleUserAgent);
                        // C.TIME_UNSET leaves the subtitle's duration unknown; the merged source
                        // reports the video's timeline.
                        MediaSource singleSampleMediaSource = new SingleSampleMediaSource.Factory(subtitledSourceFactory).createMediaSource(
                                subtitleUri, subtitleFormat, C.TIME_UNSET);
                        // Only one of the two sources was built, depending on the HLS test above,
                        // and that one is merged with the subtitle.
                        if (mediaSource != null)
                            mergedSource =
                                    new MergingMediaSource(mediaSource, singleSampleMediaSource);
                        else if (extractorMediaSource != null)
                            mergedSource =
                                    new MergingMediaSource(extractorMediaSource, singleSampleMediaSource);
                        // Prepares again with video and subtitle merged, replacing the video-only
                        // source prepared just above; the two false arguments keep the position
                        // and state instead of resetting them.
                        player.prepare(mergedSource, false, false);
                    } else {
                        String userAgent = Util.getUserAgent(getApplicationContext(), getString(R.string.app_name));
                        DefaultHttpDataSourceFactory defaultHttpDataSourceFactory = new DefaultHttpDataSourceFactory(userAgent);
                        if (url.contains(".m3u8")) {
                            Log.e("-->", "Formate.m3u8");
                            MediaSource mediaSource = new HlsMediaSource.Factory(
                                    defaultHttpDataSourceFactory)
                                    .setExtractorFactory(new DefaultHlsExtractorFactory())
                                    .createMediaSource(Uri.parse(url));
                            player.prepare(mediaSource);
                        } else {
                            MediaSource mediaSource = new ExtractorMediaSource.Factory(defaultHttpDataSourceFactory)
                                    .setExtractorsFactory(new DefaultExtractorsFactory())
                                    .createMediaSource(Uri.parse(url));
                            player.prepare(mediaSource);
                        }
                    }

                    // A stored position of at most 1 ms, such as 0 on a first viewing, starts
                    // playback at once; a larger one, say 754000, first asks whether to resume.
                    if (currentPosition <= 1) {
                        player.seekTo(currentPosition);
                        player.setPlayWhenReady(true);
                        // Hides the title and description bar half a second after playback is
                        // requested.
                        infoBar.postDelayed(new Runnable() {
                            public void run() {

                                infoBar.setVisibility(View.GONE);
                            }
                        }, 500);

                        // Live TV turns the on-screen controls off entirely.
                        if (MyApplication.isLiveTV) {
                            playerView.hideController();
                            playerView.setUseController(false);
                        }
                    } else {
                        if (MyApplication.isLiveTV) {
                            playerView.hideController();
                            playerView.setUseController(false);
                        } else {
                            // The positive button resumes at the stored position and the negative
                            // one restarts at 1 ms; play-when-ready stays at the player's default
                            // of false until one is chosen.
                            AlertDialog dialog = (AlertDialog) DialogBuilderUtils.getDialog(ExoPlayerActivityNew.this, new DialogPositiveButtonListener() {
                                @Override
                                public void onPositiveButtonClick(DialogInterface dialogInterface, int i) {

                                    player.seekTo(currentPosition);
                                    player.setPlayWhenReady(true);
                                    infoBar.postDelayed(new Runnable() {
                                        public void run() {
                                            infoBar.setVisibility(View.GONE);
                                        }
                                    }, 500);
                                }

                                @Override
                                public void onNegativeButtonClick(DialogInterface dialogInterface, int i) {

                                    // Restarting near the beginning: 1 ms also falls in the
                                    // no-resume range tested above.
                                    currentPosition = 1L;
                                    player.seekTo(currentPosition);
                                    player.setPlayWhenReady(true);
                                    infoBar.postDelayed(new Runnable() {
                                        public void run() {
                                            infoBar.setVisibility(View.GONE);
                                        }
                                    }, 500);
                                }
                            }, R.string.resume_video, R.string.resume_video_message, R.string.resume, R.string.cancel);
                            dialog.show();
                        }
                    }
                    player.addListener(new Player.EventListener() {

                        @Override
                        public void onTimelineChanged(Timeline timeline, Object manifest, int reason) {

                            Log.v("addListener", "onTimelineChanged...");
                        }

                        @Override
                        public void onTracksChanged(TrackGroupArray trackGroups, TrackSelectionArray trackSelections) {

                            Log.v("addListener", "onTracksChanged...");
                        }

                        @Override
                        public void onLoadingChanged(boolean isLoading) {
                            Log.v("addListener", "Listener-onLoadingChanged...isLoading:" + isLoading);
                            // Routed through setProgressBarVisible, which keeps the bar hidden.
                            setProgressBarVisible(isLoading);
                        }

                        @Override
                        public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
                            Log.v("addListener", "Listener-onPlayerStateChanged..." + playbackState);
                            // The screen stays on only while the player is buffering or ready and
                            // set to play.
                            if ((playbackState == Player.STATE_IDLE) || (playbackState == Player.STATE_ENDED) || (!playWhenReady)) {
                                playerView.setKeepScreenOn(false);
                            } else { // STATE_READY, STATE_BUFFERING, and not ended and will start playing when ready
                                playerView.setKeepScreenOn(true);
                            }

                            // Each time the player becomes ready, whether playing or paused, the
                            // info bar is shown and then hidden again 6000 ms later.
                            if (playbackState == SimpleExoPlayer.STATE_READY) {
                                Log.v("playWhenReady", "playWhenReady=>" + playWhenReady);
                                Long status = playWhenReady ? 4L : 2L;
                                Log.v("status", "status=>" + status);
                                if (status == 4L || status == 2L) {

                                    infoBar.setVisibility(View.VISIBLE);
                                    Log.v("infoBar", "infoBar VISIBLE");
                                    infoBar.postDelayed(new Runnable() {

                                        public void run() {

                                            Log.v("infoBar", "infoBar GONE");
                                            infoBar.setVisibility(View.GONE);
                                        }
                                    }, 6000);
                                }
                            } else if (playbackState == SimpleExoPlayer.STATE_ENDED) {
                                // The screen closes 2000 ms after playback ends; onPause then
                                // saves details and releases the player, storing the final
                                // position.
                                Log.v("addListener", "STATE_ENDED");
                                infoBar.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {

                                        finish();
                                    }
                                }, 2000);
                            } else if (playbackState == SimpleExoPlayer.STATE_BUFFERING) {
                                Log.v("addListener", "STATE BUFFERING");
                                setProgressBarVisible(true);
                            } else {
                                setProgressBarVisible(false);
                            }
                        }

                        @Override
                        public void onRepeatModeChanged(int repeatMode) {

                            Log.v("addListener", "onRepeatModeChanged...");
                        }

                        @Override
                        public void onShuffleModeEnabledChanged(boolean shuffleModeEnabled) {

                            Log.v("addListener", "onShuffleModeEnabledChanged...");
                        }

                        @Override
                        public void onPlayerError(ExoPlaybackException e) {

                            Log.v("addListener", "onPlayerError...");
                        }

                        @Override
                        public void onPositionDiscontinuity(int reason) {

                            Log.v("addListener", "onPositionDiscontinuity...");
                        }

                        @Override
                        public void onPlaybackParametersChanged(PlaybackParameters playbackParameters) {

                            Log.v("addListener", "onPlaybackParametersChanged...");
                        }

                        @Override
                        public void onSeekProcessed() {

                            Log.v("addListener", "onSeekProcessed...");
                        }
                    });
                } else {
                    // Reached when a player already existed when the delayed task ran: it is
                    // released, which saves its position, and a fresh attempt is posted that
                    // validates again or rebuilds.
                    releasePlayer();
                    Handler handler = new Handler(Looper.getMainLooper());
                    handler.post(new Runnable() {

                        @Override
                        public void run() {

                            // After the release above, player is null, so a verified session
                            // rebuilds here.
                            if (!isAccountVerified)
                                validateContent();
                            else if (Util.SDK_INT <= 23 || player == null) {
                                Log.e("player null", "player null initializePlayer");
                                initializePlayer();
                            }
                        }
                    });
                }
            }
        }, 4000);
    }

    /**
     * Called from the listener on loading and buffering changes.
     */
    private void setProgressBarVisible(boolean visible) {

        // The progress bar is kept hidden in either case.
        if (pbProgress != null) {
            if (visible)
                pbProgress.setVisibility(View.GONE);
            else
                pbProgress.setVisibility(View.GONE);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Saves watched details and the playback position, then cancels any setup still waiting in
        // initHandler so that it cannot build a player for a paused screen.
        saveVideoDetails();
        releasePlayer();
        initHandler.removeCallbacksAndMessages(null);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Validation runs on each resume until it succeeds once. After that, the player is rebuilt
        // whenever it is null, and on API 23 and below even when it is not; in that case the
        // delayed task releases the existing player and rebuilds it.
        if (!isAccountVerified)
            validateContent();
        else if (Util.SDK_INT <= 23 || player == null) {
            Log.e("onResume", "onResume initializePlayer");
            initializePlayer();
        }
    }

    private void releasePlayer() {
        if (player != null) {
            // The position in milliseconds is stored under the stream address, so each address
            // keeps its own resume point for the next initializePlayer.
            PrefHelper.i().writeLong(url, player.getCurrentPosition());
            player.release();
            player = null;
        }
    }

    @Override
    public void preparePlayback() {
        // Called by the player view's retry control after an error; retries preparing the current
        // source.
        player.retry();
    }

    @Override
    public void onAudioCapabilitiesChanged(AudioCapabilities audioCapabilities) {
        Log.d("TAG", "onAudioCapabilitiesChanged(), rebuild pipeline. Caps = " + audioCapabilities);
        // Follows the same rebuild sequence as the delayed task uses when a player already exists:
        // release now, then validate or rebuild on a later main-thread turn.
        releasePlayer();
        Handler handler = new Handler(Looper.getMainLooper());
        handler.post(new Runnable() {

            @Override
            public void run() {

                if (!isAccountVerified)
                    validateContent();
                else if (Util.SDK_INT <= 23 || player == null) {
                    Log.e("onAudio", "onAudioCapabilitiesChanged initializePlayer");
                    initializePlayer();
                }
            }
        });
    }


    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {

        // The player view gets each key first, so remote or keyboard keys control playback; only
        // keys it does not consume reach the activity.
        return playerView.dispatchKeyEvent(event) || super.dispatchKeyEvent(event);
    }

    /**
     * Checks with the server that the stored account may play this content. With no stored user,
     * it opens the login screen. A reply with token "OK" marks the session verified, any other
     * token shows an expiry dialog, and a network failure offers a retry that calls this method
     * again.
     */
    private void validateContent() {
        UserData userData = CurrentSession.i().localData.getUserData();
        if (userData != null) {
            Log.e("validateContent", "data=>" + data);
            Log.e("validateContent", "data=>" + data.toString());
            // Sends the device id, the user name twice, the password twice, then the content id
            // and type from the intent data.
            Call<ContentValidationResponse> call = CurrentSession.i().apiInterface.validateContent(
                    userData.getDeviceId(), userData.getUserName(), userData.getUserName(), userData.getPassword(),
                    userData.getPassword(), data.getContentId(), data.getContentType());
            call.enqueue(new Callback<ContentValidationResponse>() {
                @Override
                public void onResponse(Call<ContentValidationResponse> call, Response<ContentValidationResponse> response) {
                    // Replies that arrive after the screen started finishing are ignored, so no
                    // dialog or player appears on a closing activity; a reply without a body is
                    // also ignored, leaving validation to the next resume.
                    if (!isFinishing()) {
                        if (response.body() != null) {
                            if (response.body().getToken().equals("OK")) {
                                isAccountVerified = true;
                                Log.e("validateContent", "validateContent initializePlayer");
                                // A screen left meanwhile builds its player when it resumes.
                                if (getLifecycle().getCurrentState().isAtLeast(Lifecycle.State.RESUMED))
                                    initializePlayer();
                            } else
                                showInvalidAccountDialog(response.body());
                        }
                    }
                }

                @Override
                public void onFailure(Call<ContentValidationResponse> call, Throwable t) {
                    if (!isFinishing()) {
                        SampleDialogs.getTryAgainDialog(ExoPlayerActivityNew.this, R.string.something_went_wrong, false, new DialogPositiveButtonListener() {
                            @Override
                            public void onPositiveButtonClick(DialogInterface dialog, int which) {
                                validateContent();
                            }
                        }).show();
                    }
                }
            });
        } else
            openLoginScreen();
    }

    private void showInvalidAccountDialog(ContentValidationResponse body) {
        // The server's token is appended to the account-expired text, so the user sees whatever
        // status the server returned.
        String message = getResources().getString(R.string.account_expired) + " " + body.getToken();
        SampleDialogs.getOkDialog(ExoPlayerActivityNew.this, "", message, new DialogPositiveButtonListener() {
            @Override
            public void onPositiveButtonClick(DialogInterface dialog, int which) {
                openLoginScreen();
            }
        }).show();
    }

    private void openLoginScreen() {
        Intent intent = new Intent(ExoPlayerActivityNew.this, LoginActivity.class);
        // This screen finishes right after starting login, so going back from login does not
        // return to playback.
        Utils.makeIntentAsClearHistory(intent);
        startActivity(intent);
        finish();
    }

    /**
     * Runs on each pause, but only for content flagged to save play details. It marks the item
     * watched, adds it to the session's watched list once, stamps the current time, and inserts or
     * updates its database row by content id.
     */
    private void saveVideoDetails() {
        if (data != null && data.isSaveVideoPlayDetail()) {
            data.setIsWatched(true);
            // contains relies on MediaData equality, so an item that is already present is not
            // added a second time.
            if (!CurrentSession.i().getWatchedItems().contains(data))
                CurrentSession.i().getWatchedItems().add(data);
            // RESULT_OK tells the launching screen that the watch details changed.
            setResult(RESULT_OK);
            data.setLastWatchTime(System.currentTimeMillis());
            MediaData entry = MediaItemDbHelper.i.getEntry(data.getContentId());
            if (entry != null)
                MediaItemDbHelper.i.updateEntry(data.getContentId(), data);
            else
                MediaItemDbHelper.i.addEntryInTable(data);
        }
    }

    /**
     * Sends a HEAD request to the subtitle address and treats only HTTP 200 as present. Redirects
     * are not followed, so a 301 or 302 counts as missing, as does any exception, such as one from
     * a null or malformed address.
     */
    private class CheckFileExistTask extends AsyncTask<String, Void, Boolean> {
        @Override
        protected Boolean doInBackground(String... stringUrls) {

            try {
                // setFollowRedirects is static, so this setting applies to every HttpURLConnection
                // created afterwards in the process, not just this one.
                HttpURLConnection.setFollowRedirects(false);

                URL url = new URL(stringUrls[0]);
                HttpURLConnection con = (HttpURLConnection) url.openConnection();

                con.setRequestMethod("HEAD");
                con.connect();
                boolean found = (con.getResponseCode() == HttpURLConnection.HTTP_OK);
                con.disconnect();
                return found;
            } catch (Exception e) {
                e.printStackTrace();
                isSubTitleUrlValid = false;
                return false;
            }
        }

        @Override
        protected void onPostExecute(Boolean result) {

            // Applied on the main thread, where initializePlayer's delayed task reads it.
            isSubTitleUrlValid = result;
            Log.e("SubTitleUrlValid", "isSubTitleUrlValid:" + isSubTitleUrlValid);
        }
    }
}
