/*
 * Drives the four player screens with the stub server's movie and channel data. The first test
 * expects the account check to be refused: each screen shows a dialog naming an expiry date, and
 * its OK button opens login and finishes the screen. The second marks the account verified and
 * calls startPlayer directly, then uses DPAD keys to check seeking, pause and play, the saved play
 * time and resuming after a restart. The channel screen must neither seek nor save. Reflection
 * reads private fields of the player views to check their data source and captions.
 */
package com.calmeto.activity;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.KeyEvent;
import android.widget.TextView;

import com.calmeto.R;
import com.calmeto.StubServerTest;
import com.calmeto.db.MediaItemDbHelper;
import com.calmeto.modal.MediaData;
import com.calmeto.test.ExoPlayerActivityNew;
import com.calmeto.utility.CurrentSession;
import com.fenlato.AdvancedIjkPlayer;
import com.halilibo.bettervideoplayer.BetterVideoPlayer;
import com.telrivel.IjkVideoView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.lang.reflect.Field;
import java.util.concurrent.Callable;

import tv.danmaku.ijk.media.player.IjkMediaPlayer;

/** The player screens: the refused subscription check, and playback behind it. */
public class PlayerActivitiesTest extends StubServerTest {

    private static MediaData movie(String id) throws Exception {
        // A blocking request to the stub server; the movie it answers is what the screens receive
        // as their "data" extra.
        return CurrentSession.i().apiInterface.getMovieDetail(id).execute().body().getMovie();
    }

    @Test
    public void refusedValidationShowsExpiryAndOpensLogin() throws Exception {
        logIn();
        MediaData m1 = movie("m1");
        for (Class<? extends Activity> screen : new Class[]{ExoPlayerActivityNew.class, MyPlayerActivity.class,
                IjkPlayerActivity.class, ChannelPlayerActivity.class}) {
            Intent intent = new Intent(RuntimeEnvironment.getApplication(), screen).putExtra("data", m1);
            Activity activity = Robolectric.buildActivity(screen, intent).setup().get();
            waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
            AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
            // The expiry date comes from the stub server's validation answer.
            assertTrue(shadowOf(dialog).getMessage().toString().contains("2024-01-31"));
            dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            shadowOf(getMainLooper()).idle();
            Intent next = shadowOf(activity).getNextStartedActivity();
            // The screen's name is the assertion message, so a failure shows which of the four
            // screens went wrong.
            assertEquals(screen.getSimpleName(), LoginActivity.class.getName(), next == null ? null : next.getComponent().getClassName());
            assertTrue(activity.isFinishing());
            // Reset so the next screen's wait sees only its own dialog and not this one.
            ShadowAlertDialog.reset();
        }
    }

    /** Starts the screen past the check, as its OK answer would: verified, then startPlayer(). */
    private static <T extends BasePlayerActivity> ActivityController<T> behindTheCheck(Class<T> screen, MediaData data) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), screen).putExtra("data", data);
        ActivityController<T> c = Robolectric.buildActivity(screen, intent).create();
        // Set after create() and before start() and resume(), so those lifecycle steps already see
        // a verified account.
        c.get().isAccountVerified = true;
        c.start().resume().visible().get().startPlayer();
        return c;
    }

    private static void key(Activity a, int code) {
        // A down and up pair, as a remote key press; idling the looper then runs whatever the
        // press posted.
        a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, code));
        a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, code));
        shadowOf(getMainLooper()).idle();
    }

    /** DPAD right twice and left once move 150 s on; centre pauses and plays; pause saves the play time; back on the screen it plays on from there. */
    private static void seekToggleAndPause(ActivityController<? extends BasePlayerActivity> c, Callable<Boolean> playing) throws Exception {
        BasePlayerActivity a = c.get();
        int at = (int) a.getPlayerCurrentPosition() + 150000;
        key(a, KeyEvent.KEYCODE_DPAD_RIGHT);
        key(a, KeyEvent.KEYCODE_DPAD_RIGHT);
        key(a, KeyEvent.KEYCODE_DPAD_LEFT);
        // Delta 0: the position must be exactly the expected one.
        assertEquals(at, a.getPlayerCurrentPosition(), 0);
        key(a, KeyEvent.KEYCODE_DPAD_CENTER);
        assertFalse(playing.call());
        key(a, KeyEvent.KEYCODE_DPAD_CENTER);
        assertTrue(playing.call());
        c.pause();
        // Pausing the screen must store the position in the media database under the content id.
        assertEquals(at, MediaItemDbHelper.i.getEntry(a.data.getContentId()).getPlayTime());
        // A full stop and restart cycle checks that playback resumes from the saved time.
        c.stop().restart().resume();
        waitFor(playing);
        assertEquals(at, a.getPlayerCurrentPosition(), 0);
    }

    @Test
    public void startPlayerPlaysWithCaptionsSeeksTogglesAndSaves() throws Exception {
        logIn();
        MediaData m1 = movie("m1"), m2 = movie("m2");
        ActivityController<MyPlayerActivity> my = behindTheCheck(MyPlayerActivity.class, m1);
        BetterVideoPlayer better = my.get().findViewById(R.id.player);
        waitFor(better::isPlaying);
        assertEquals(m1.getVideoUrl(), better.getSource().toString());
        assertEquals(m1.getSubtitleUrl(), better.getCaptions().toString());
        seekToggleAndPause(my, better::isPlaying);

        ActivityController<IjkPlayerActivity> ijk = behindTheCheck(IjkPlayerActivity.class, m2);
        AdvancedIjkPlayer advanced = ijk.get().findViewById(R.id.video_view);
        waitFor(advanced::isPlaying);
        assertEquals(m2.getVideoUrl(), ((IjkMediaPlayer) field(advanced, "mediaPlayer")).getDataSource().toString());
        // Seeks to 6 s, where the stub's m2 captions show the text "m2.srt".
        advanced.seekTo(6000);
        TextView caption = (TextView) field(advanced, "captionView");
        waitFor(() -> caption.getText().toString().equals("m2.srt"));
        seekToggleAndPause(ijk, advanced::isPlaying);

        // Channels: the stream plays once prepared; centre toggles it; no seeking and nothing saved.
        MediaData c1 = CurrentSession.i().apiInterface.getChannelDetail("c1", USER, USER, PASSWORD, PASSWORD)
                .execute().body().getChannelData().get(0);
        ActivityController<ChannelPlayerActivity> live = behindTheCheck(ChannelPlayerActivity.class, c1);
        IjkVideoView video = live.get().findViewById(R.id.video_view);
        waitFor(video::isPlaying);
        assertEquals(c1.getVideoUrl(), ((IjkMediaPlayer) field(video, "mediaPlayer")).getDataSource().toString());
        key(live.get(), KeyEvent.KEYCODE_DPAD_RIGHT);
        // DPAD right must not move the live stream's position.
        assertEquals(0, video.getCurrentPosition());
        key(live.get(), KeyEvent.KEYCODE_DPAD_CENTER);
        assertFalse(video.isPlaying());
        key(live.get(), KeyEvent.KEYCODE_DPAD_CENTER);
        assertTrue(video.isPlaying());
        live.pause();
        // Pausing a channel must leave no saved entry.
        assertNull(MediaItemDbHelper.i.getEntry("c1"));
        live.stop().restart().resume();
        waitFor(video::isPlaying);
    }

    /** A private field of a player view (its media player, its caption view). */
    public static Object field(Object o, String name) throws Exception {
        // getDeclaredField only finds fields declared on the object's own class, not on its
        // superclasses.
        Field f = o.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f.get(o);
    }
}
