/*
 * Checks the com.calmeto.test players against the stub server. `screen` fetches a catalogue movie
 * and builds an `ExoPlayerActivityNew` intent carrying it. `play` drives that screen past its
 * account check and its delayed player build, then reads the `SimpleExoPlayer` from the
 * `PlayerView`. The tests check which media sources the player is given, that the position is
 * stored in `PrefHelper` under the video URL when the screen pauses, and that a stored position
 * brings up a resume prompt. They also check that the Ijk and BetterVideoPlayer URL screens play
 * their URL and keep their position across stop and restart.
 */
package com.calmeto.test;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;

import com.calmeto.R;
import com.calmeto.StubServerTest;
import com.calmeto.activity.PlayerActivitiesTest;
import com.calmeto.db.MediaItemDbHelper;
import com.calmeto.modal.MediaData;
import com.calmeto.utility.CurrentSession;
import com.calmeto.utility.PrefHelper;
import com.fenlato.AdvancedIjkPlayer;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.source.ExtractorMediaSource;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.MergingMediaSource;
import com.google.android.exoplayer2.source.SingleSampleMediaSource;
import com.google.android.exoplayer2.source.hls.HlsMediaSource;
import com.google.android.exoplayer2.ui.PlayerView;
import com.halilibo.bettervideoplayer.BetterVideoPlayer;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.time.Duration;

import tv.danmaku.ijk.media.player.IjkMediaPlayer;

/** The players of com.calmeto.test: ExoPlayerActivityNew behind the subscription check, and the URL players. */
public class TestPackagePlayersTest extends StubServerTest {

    /** Starts the screen behind the check (verified before resume) and runs its 4 s delay. */
    private static SimpleExoPlayer play(ActivityController<ExoPlayerActivityNew> c) {
        // The flag can only be set on the instance that `create` made, and it is set before
        // `start` and `resume` so those steps see the account as verified.
        c.create().get().isAccountVerified = true;
        c.start().resume();
        // The player is read from the view only after this idle, so the idle has to cover the
        // whole delay or `getPlayer` would be read before the build has run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        return (SimpleExoPlayer) ((PlayerView) c.get().findViewById(R.id.player)).getPlayer();
    }

    /** The screen for a catalogue movie, with "data" as MediaDetailsFragment's Watch puts it. */
    private static ActivityController<ExoPlayerActivityNew> screen(String id) throws Exception {
        // The session is logged in before the movie details are requested from the stub server.
        logIn();
        // The subtitle's HEAD check runs at once, so it is done before the 4 s delay, as on a device.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        // `execute` is the synchronous Retrofit call, so the `MediaData` is ready before the
        // intent is built.
        MediaData data = CurrentSession.i().apiInterface.getMovieDetail(id).execute().body().getMovie();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ExoPlayerActivityNew.class).putExtra("data", data);
        return Robolectric.buildActivity(ExoPlayerActivityNew.class, intent);
    }

    @Test
    public void verifiedAccountPlaysHlsWithSubtitleAndSavesOnPause() throws Exception {
        ActivityController<ExoPlayerActivityNew> c = screen("m1");
        SimpleExoPlayer player = play(c);
        // The video and the subtitle are merged, with the video first and the subtitle second.
        MediaSource[] sources = ((MergingMediaSource) player.getMediaSource()).getMediaSources();
        // The .m3u8 URL of m1 gives an `HlsMediaSource`, while the .mp4 URL of m2 in the next test
        // gives an `ExtractorMediaSource`.
        assertEquals("http://vod.example/m1/playlist.m3u8", ((HlsMediaSource) sources[0]).getUri().toString());
        assertEquals("http://vod.example/sub/m1.srt", ((SingleSampleMediaSource) sources[1]).getUri().toString());
        // With no stored position the player starts at once.
        assertTrue(player.getPlayWhenReady());
        player.seekTo(120000);
        // Pausing stores the position under the video URL and marks the movie watched in
        // `MediaItemDbHelper`.
        c.pause();
        assertEquals(120000, PrefHelper.i().readLong("http://vod.example/m1/playlist.m3u8"));
        assertTrue(MediaItemDbHelper.i.getEntry("m1").getIsWatched());
    }

    @Test
    public void progressiveSourceAndSavedPositionPromptsToResume() throws Exception {
        ActivityController<ExoPlayerActivityNew> c = screen("m2");
        // The position is stored before the screen starts, under the same URL key that the pause
        // in the first test writes to.
        PrefHelper.i().writeLong("http://vod.example/m2/m2.mp4", 120000);
        SimpleExoPlayer player = play(c);
        MediaSource[] sources = ((MergingMediaSource) player.getMediaSource()).getMediaSources();
        assertEquals("http://vod.example/m2/m2.mp4", ((ExtractorMediaSource) sources[0]).getUri().toString());
        // A stored position holds playback back until the dialog is answered.
        assertFalse(player.getPlayWhenReady());
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs the seek and start that the click posted to the main looper.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(120000, player.getCurrentPosition());
        assertTrue(player.getPlayWhenReady());
    }

    @Test
    public void urlPlayersPlayTheirUrl() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), IjkPlayerActivity.class)
                .putExtra("url", "http://live.example/c2/stream.ts");
        ActivityController<IjkPlayerActivity> ic = Robolectric.buildActivity(IjkPlayerActivity.class, intent).setup();
        AdvancedIjkPlayer ijk = ic.get().findViewById(R.id.video_view);
        // Playback starts asynchronously, so the test polls for it before reading the data source.
        waitFor(ijk::isPlaying);
        assertEquals("http://live.example/c2/stream.ts",
                ((IjkMediaPlayer) PlayerActivitiesTest.field(ijk, "mediaPlayer")).getDataSource().toString());
        // Leaving the screen and coming back plays on from the same position.
        ijk.seekTo(6000);
        // A full trip away and back; the position of 6000 ms has to survive it.
        ic.pause().stop().restart().resume();
        waitFor(ijk::isPlaying);
        assertEquals(6000, ijk.getCurrentPosition());

        // This screen is built without an intent, and the test compares against its own `url`
        // field.
        ActivityController<MyPlayerActivityTestUrl> mc = Robolectric.buildActivity(MyPlayerActivityTestUrl.class).setup();
        BetterVideoPlayer better = mc.get().findViewById(R.id.player);
        waitFor(better::isPlaying);
        assertEquals(mc.get().url, better.getSource().toString());
        better.seekTo(6000);
        mc.pause().stop().restart().resume();
        waitFor(better::isPlaying);
        assertEquals(6000, better.getCurrentPosition());
    }

    @Test
    public void urlOnlyKeepsItsPositionAndLeavingBeforeTheDelayBuildsNoPlayer() throws Exception {
        String url = "http://vod.example/m2/m2.mp4";
        ActivityController<ExoPlayerActivityNew> c = Robolectric.buildActivity(ExoPlayerActivityNew.class,
                new Intent(RuntimeEnvironment.getApplication(), ExoPlayerActivityNew.class).putExtra("url", url));
        // A URL-only intent has no data extra and no login, and the URL itself is the key for the
        // stored position.
        SimpleExoPlayer player = play(c);
        player.seekTo(120000);
        c.pause().stop();
        assertEquals(120000, PrefHelper.i().readLong(url));
        // Back and away again within the 4 s: no player is built while the screen is away.
        c.restart().resume().pause().stop();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        PlayerView view = c.get().findViewById(R.id.player);
        // The player from before is still in the view, so that build did not replace it.
        assertSame(player, view.getPlayer());
        c.restart().resume();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        // Without a subtitle the source is a plain `ExtractorMediaSource`, not merged, which is
        // why it is cast directly.
        assertEquals(url, ((ExtractorMediaSource) ((SimpleExoPlayer) view.getPlayer()).getMediaSource()).getUri().toString());
    }
}
