package com.calmeto.utility;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.os.Environment;

import com.calmeto.StubServerTest;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/** J15: DownloadFile saves the served file and hands its path to the listener. */
public class DownloadFileTest extends StubServerTest {

    @Test
    public void servedSubtitleIsSavedAndItsPathReported() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        FileDownload subtitle = new FileDownload();
        subtitle.setUrl("http://vod.example/sub/m1.srt");
        String[] path = new String[1];
        DownloadFile.DownloadFile(activity, subtitle, new DownloadFile.OnFileDownloadCompleteListener() {
            @Override
            public void onComplete(String p) {
                path[0] = p;
            }

            @Override
            public void onFailure(String errorMesg) {
                path[0] = "failed";
            }
        }, "srt");
        waitFor(() -> path[0] != null);

        File file = new File(path[0]);
        assertTrue(path[0], file.getPath().endsWith(".srt"));
        assertTrue(path[0], file.getPath().startsWith(Environment.getExternalStorageDirectory().getPath()));
        String text = new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
        assertTrue(text, text.startsWith("1\n00:00:01,000 --> 00:00:04,000\n") && text.contains("m1.srt"));
    }
}
