/*
 * Runs `DownloadFile.downloadFile` from a fresh activity against the stub server and reads the
 * result back through its listener. `download` waits for either callback and turns it into one
 * string: the saved path, or "failed: " followed by the message. One case saves the file and
 * reports its path, another covers a missing file and a breaking server as failures, and a third
 * checks that cancelling the progress dialog releases the wake lock.
 */
package com.calmeto.utility;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.os.Environment;

import com.calmeto.StubServerTest;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowPowerManager;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/** DownloadFile saves the served file and hands its path to the listener, or reports a failure. */
public class DownloadFileTest extends StubServerTest {

    /** Downloads url as a subtitle; answers the path given to onComplete, or "failed: " and onFailure's message. */
    private static String download(String url) throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        FileDownload subtitle = new FileDownload();
        subtitle.setUrl(url);
        // A one-element array, so the anonymous listener can store into a variable captured by the
        // lambda.
        String[] result = new String[1];
        DownloadFile.downloadFile(activity, subtitle, new DownloadFile.OnFileDownloadCompleteListener() {
            @Override
            public void onComplete(String p) {
                result[0] = p;
            }

            @Override
            public void onFailure(String errorMesg) {
                result[0] = "failed: " + errorMesg;
            }
        }, "srt");
        // The download runs off the calling thread, so the test polls until one of the callbacks
        // has filled the slot.
        waitFor(() -> result[0] != null);
        return result[0];
    }

    @Test
    public void servedSubtitleIsSavedAndItsPathReported() throws Exception {
        String path = download("http://vod.example/sub/m1.srt");
        File file = new File(path);
        assertTrue(path, file.getPath().endsWith(".srt"));
        assertTrue(path, file.getPath().startsWith(Environment.getExternalStorageDirectory().getPath()));
        String text = new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
        assertTrue(text, text.startsWith("1\n00:00:01,000 --> 00:00:04,000\n") && text.contains("m1.srt"));
    }

    @Test
    public void unservedFileIsReportedAsAFailure() throws Exception {
        // A 404 gives `onFailure` an empty message, so the result is just the prefix, while the
        // HTTP status reaches the user only as a toast.
        assertEquals("failed: ", download("http://vod.example/sub/m1.txt"));
        assertEquals("Download error: Server returned HTTP 404 Not Found", ShadowToast.getTextOfLatestToast());
        // A broken connection ends the same way, with an empty failure message.
        assertEquals("failed: ", download(breakingServer() + "m1.srt"));
    }

    @Test
    public void cancelledDownloadReleasesTheWakeLock() throws Exception {
        // The listener is null and the `FileDownload` has no URL; only the progress dialog and the
        // wake lock matter here.
        DownloadFile.downloadFile(Robolectric.buildActivity(Activity.class).setup().get(), new FileDownload(), null, "srt");
        DownloadFile.mProgressDialog.cancel();
        waitFor(() -> !ShadowPowerManager.getLatestWakeLock().isHeld());
    }
}
