/*
 * Follows the app-update download from start to finish. `startUpdate` serves copies of the stub
 * data with the version code raised by one, so `MainActivity` finds a newer version and starts
 * `MyService`. The test then runs that service, optionally against a closed port so the download
 * fails. One test checks the success path: the APK is saved, the content view reports completion,
 * and the dialog's install intent is sent. Another checks the failure path, where there is no
 * dialog, a toast appears and the app goes on to `LoginActivity`. A third drives
 * `UploadFileResourceService` directly and waits for its completion broadcast.
 */
package com.calmeto.utility.downloadutils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.widget.TextView;

import com.calmeto.BuildConfig;
import com.calmeto.R;
import com.calmeto.StubServerTest;
import com.calmeto.activity.LoginActivity;
import com.calmeto.activity.MainActivity;
import com.calmeto.utility.Constants;
import com.calmeto.utility.downloadutils.serviceUtils.MyService;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.concurrent.Callable;

import server.StubServer;

/** The update download, from MainActivity's version check to the install offer, or on when it fails. */
public class UpdateDownloadTest extends StubServerTest {
    @Rule
    public TemporaryFolder temp = new TemporaryFolder();

    private StubServer newer;
    /**
     * The folder both services save the APK into, under external storage.
     */
    private final File updateDir = new File(Environment.getExternalStorageDirectory(), Constants.getVideoFileStorageFolderName());

    /** As waitFor, with the main looper's clock moving too (the code's Handler delays). */
    private static void waitAdvancing(Callable<Boolean> cond) throws Exception {
        waitFor(() -> {
            // Each poll moves the main looper 100 ms forward, so `Handler` posts with delays
            // become due while the test waits.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            return cond.call();
        });
    }

    /**
     * Starts MainActivity against a server that serves a newer version, then the update service it
     * asks for; unless answered, no server answers the download.
     */
    private MainActivity startUpdate(boolean answered) throws Exception {
        File data = temp.newFolder();
        for (String name : new String[]{"users.properties", "catalogue.xml"}) {
            String text = new String(Files.readAllBytes(new File("stubs/server/data", name).toPath()), StandardCharsets.UTF_8);
            // Only the version attribute equal to the current `VERSION_CODE` is rewritten, so the
            // server reports a version exactly one higher.
            text = text.replace("version=\"" + BuildConfig.VERSION_CODE + "\"", "version=\"" + (BuildConfig.VERSION_CODE + 1) + "\"");
            Files.write(new File(data, name).toPath(), text.getBytes(StandardCharsets.UTF_8));
        }
        // Port 0 lets the server take any free port, which is then handed to the proxy setting.
        newer = StubServer.start(0, data);
        useProxyPort(String.valueOf(newer.port()));
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        Intent[] started = new Intent[1];
        // The assignment inside the condition keeps the first service intent that `MainActivity`
        // starts.
        waitFor(() -> (started[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null);
        assertEquals(MyService.class.getName(), started[0].getComponent().getClassName());
        // The switch happens after the version check and before the service runs, so only the
        // download itself meets a closed port.
        if (!answered) useClosedPort();
        // Runs `onStartCommand` with flags 0 and start id 1, as the system would for a first
        // start.
        Robolectric.buildService(MyService.class, started[0]).create().startCommand(0, 1);
        return activity;
    }

    /** Leaves in the update folder a file whose name holds name, as an older download might. */
    private void leaveOlder(String name) throws Exception {
        updateDir.mkdirs();
        // An earlier download's file whose name contains the new file's name, placed before the
        // run to check that it does not disturb the new file.
        new File(updateDir, "old " + name + ".apk").createNewFile();
    }

    /** Hands UploadFileResourceService a request for "update" from url. */
    private static void requestUpload(String url) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), UploadFileResourceService.class)
                .putExtra(Constants.KEY_TITLE, "update").putExtra(Constants.KEY_URL, url)
                .putExtra(Constants.KEY_SELECTED_GROUP, "").putExtra(Constants.KEY_SELECTED_FOLDER, "");
        Robolectric.buildIntentService(UploadFileResourceService.class, intent).create().handleIntent();
    }

    @After
    public void stopNewerServer() throws Exception {
        // `newer` stays null in the upload test, which starts no server of its own.
        if (newer != null) newer.stop();
    }

    @Test
    public void newerServedVersionIsDownloadedAndOfferedForInstall() throws Exception {
        // The older file is named after the app, the same name the update is saved under.
        leaveOlder(RuntimeEnvironment.getApplication().getString(R.string.app_name));
        MainActivity activity = startUpdate(true);
        waitAdvancing(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        File apk = new File(updateDir, activity.getString(R.string.app_name) + ".apk");
        // 4096 bytes is the size the stub server serves for the update.
        assertEquals(4096, apk.length());
        assertEquals(activity.getString(R.string.download_completed),
                ((TextView) shadowOf(activity).getContentView()).getText().toString());
        ((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent install = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals(apk.getName(), install.getData().getLastPathSegment());
        // The install intent opens the saved file by name with the APK MIME type.
        assertEquals("application/vnd.android.package-archive", install.getType());
    }

    @Test
    public void failedUpdateDownloadOffersNoInstallAndGoesOn() throws Exception {
        MainActivity activity = startUpdate(false);
        // On failure the activity finishes instead of waiting on a dialog.
        waitAdvancing(activity::isFinishing);
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        assertEquals(LoginActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertEquals(activity.getString(R.string.download_failed), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void uploadServiceDownloadsFromItsIntent() throws Exception {
        // The service reads this static context, so it is set before any request is handled.
        UploadFileResourceService.context = RuntimeEnvironment.getApplication();
        leaveOlder("update");
        // A breaking server first, so the toast from that failure shows the service goes on to
        // handle a second request.
        requestUpload(breakingServer() + "update.apk");
        waitAdvancing(() -> ShadowToast.shownToastCount() > 0);
        requestUpload(BuildConfig.UPDATE_APP_URL);

        Intent[] done = new Intent[1];
        waitAdvancing(() -> {
            for (Intent i : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
                // Broadcasts without the completed flag are skipped; the last completed one is
                // kept.
                if (MainActivity.downloadUpdate.equals(i.getAction())
                        && i.getBooleanExtra(MainActivity.downloadUpdateIsCompletedKey, false)) done[0] = i;
            }
            return done[0] != null;
        });
        File apk = new File(updateDir, "update.apk");
        // The broadcast carries the absolute path of the saved APK.
        assertEquals(apk.getAbsolutePath(), done[0].getStringExtra(MainActivity.downloadUpdateFilePathKey));
        assertEquals(4096, apk.length());
    }
}
