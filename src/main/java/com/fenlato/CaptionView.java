/*
 * Holds a list of timed cues and shows the text of the first cue that covers the position it is
 * told. setCaptionsSource clears the cues, then a background thread opens the Uri (http or https
 * with 15 s timeouts, a plain or file path, or else the content resolver), parses it as SubRip and
 * posts the list to the main thread. The posted list is only taken if the source is still the same
 * Uri object, so a slow earlier load cannot replace newer captions. It then replays the last known
 * position, so the right caption appears without waiting for the next position update.
 */
package com.fenlato;

import android.content.Context;
import android.graphics.Color;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.Gravity;
import android.widget.TextView;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Shows the caption for the playing position. Captions are SubRip (.srt) text, read on a
 * background thread from an http(s), file or content Uri.
 */
public class CaptionView extends TextView {
    /** Caption formats this view reads. */
    public enum CMime {
        SUBRIP
    }

    /**
     * Matches "h:m:s,ms --> h:m:s,ms" with a comma or a dot before the milliseconds; groups 1 to 4
     * are the start, 5 to 8 the end, and find() lets it match anywhere in a line.
     */
    private static final Pattern TIMES = Pattern.compile(
            "(\\d+):(\\d+):(\\d+)[,.](\\d+)\\s*-->\\s*(\\d+):(\\d+):(\\d+)[,.](\\d+)");
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private List<Cue> cues = Collections.emptyList();
    private Uri source;
    /**
     * Last position given, replayed when parsed cues arrive so the caption shows at once.
     */
    private long position;

    public CaptionView(Context context) {
        super(context);
        setTextColor(Color.WHITE);
        setTextSize(22);
        setGravity(Gravity.CENTER);
        setShadowLayer(4, 1, 1, Color.BLACK);
    }

    /** Drops the current captions and loads new ones; a null Uri only clears them. */
    public void setCaptionsSource(final Uri uri, CMime mime) {
        source = uri;
        // Cleared at once so old captions never show while new ones load; if loading fails the
        // view stays empty.
        cues = Collections.emptyList();
        setText(null);
        if (uri == null) return;
        new Thread(new Runnable() {
            @Override
            public void run() {
                List<Cue> parsed;
                try (InputStream in = open(uri)) {
                    parsed = parseSubRip(new BufferedReader(new InputStreamReader(in, StandardCharsets.UTF_8)));
                } catch (IOException | RuntimeException e) {
                    Log.w("CaptionView", "Captions not loaded from " + uri, e);
                    return;
                }
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Identity check: a newer setCaptionsSource call has replaced source, so
                        // this older result is dropped.
                        if (source != uri) return;
                        cues = parsed;
                        setPlayerPosition(position);
                    }
                });
            }
        }, "captions").start();
    }

    /** Shows the caption for this position (ms), or nothing between captions. */
    public void setPlayerPosition(long positionMs) {
        position = positionMs;
        String text = "";
        for (Cue cue : cues) {
            // Start is inclusive and end exclusive, so at 5000 a cue 2000 to 5000 no longer shows;
            // with overlapping cues the first in file order wins.
            if (positionMs >= cue.start && positionMs < cue.end) {
                text = cue.text;
                break;
            }
        }
        // setText only on a change, so the view is not relaid every tick while one caption stays.
        if (!text.contentEquals(getText())) setText(text);
    }

    private InputStream open(Uri uri) throws IOException {
        String scheme = uri.getScheme();
        if ("http".equals(scheme) || "https".equals(scheme)) {
            HttpURLConnection con = (HttpURLConnection) new URL(uri.toString()).openConnection();
            con.setConnectTimeout(15000);
            con.setReadTimeout(15000);
            if (con.getResponseCode() != HttpURLConnection.HTTP_OK)
                throw new IOException("HTTP " + con.getResponseCode());
            return con.getInputStream();
        }
        // A Uri with no scheme is read as a file path.
        if (scheme == null || "file".equals(scheme)) return new FileInputStream(uri.getPath());
        InputStream in = getContext().getContentResolver().openInputStream(uri);
        // The resolver can answer null; turning that into an IOException lets the loader thread
        // log it like other failures.
        if (in == null) throw new IOException("No stream for " + uri);
        return in;
    }

    /** Reads "index / start --> end / text lines / blank line" blocks; markup tags are dropped. */
    static List<Cue> parseSubRip(BufferedReader reader) throws IOException {
        List<Cue> result = new ArrayList<>();
        Cue cue = null;
        String line;
        while ((line = reader.readLine()) != null) {
            // Strips the byte order mark, which the UTF-8 reader keeps at the start of the first
            // line and which would otherwise spoil that line's match.
            line = line.replace("\uFEFF", "").trim();
            Matcher m = TIMES.matcher(line);
            if (m.find()) {
                // Each cue begins at a time line; the index line before it is skipped because cue
                // is null after a blank line or at the start.
                cue = new Cue(millis(m, 1), millis(m, 5));
                result.add(cue);
            } else if (line.isEmpty()) {
                // A blank line ends the cue, so stray text after it is not added to the previous
                // caption.
                cue = null;
            } else if (cue != null) {
                // Removes tags in angle brackets and brace blocks that start with a backslash;
                // several text lines are joined with a newline.
                String text = line.replaceAll("<[^>]*>|\\{\\\\[^}]*\\}", "");
                cue.text = cue.text.isEmpty() ? text : cue.text + "\n" + text;
            }
        }
        return result;
    }

    private static long millis(Matcher m, int group) {
        // 01:02:03,456 gives ((1 × 60 + 2) × 60 + 3) × 1000 + 456 = 3723456 ms; the millisecond
        // digits are read as a plain number, so ",5" counts as 5 ms.
        return ((Long.parseLong(m.group(group)) * 60 + Long.parseLong(m.group(group + 1))) * 60
                + Long.parseLong(m.group(group + 2))) * 1000 + Long.parseLong(m.group(group + 3));
    }

    static final class Cue {
        final long start, end;
        /**
         * Filled line by line after construction while the parser reads the cue's text.
         */
        String text = "";

        Cue(long start, long end) {
            this.start = start;
            this.end = end;
        }
    }
}
