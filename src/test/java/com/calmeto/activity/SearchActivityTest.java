/*
 * Drives the search screen under Robolectric against the stub server. Each test opens
 * SearchActivity with an optional type extra, types a query into the leanback search field, waits
 * until the result rows match an expected text, and checks which activity a clicked card starts.
 * rows flattens the results adapter into one string so a whole result set is compared at once.
 * card finds a card by title in the view tree, and click combines it with the next started intent.
 * The second test puts a relaying socket in front of the stub so one answer can be held back; the
 * held and release latches, shared by the test and relay threads, make that answer arrive after a
 * newer one.
 */
package com.calmeto.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import static java.nio.charset.StandardCharsets.ISO_8859_1;
import static java.util.concurrent.TimeUnit.SECONDS;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.leanback.widget.ListRow;
import androidx.leanback.widget.ObjectAdapter;

import com.calmeto.R;
import com.calmeto.StubServerTest;
import com.calmeto.ViewHolder.MyImageCardView;
import com.calmeto.fragment.MySearchFragment;
import com.calmeto.modal.MediaData;
import com.calmeto.test.ExoPlayerActivityNew;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.concurrent.CountDownLatch;


public class SearchActivityTest extends StubServerTest {
    /**
     * Set by each open call and read by type and click, so those helpers always act on the screen
     * opened last.
     */
    private SearchActivity activity;

    /**
     * Adds the type extra only when type is non-null; the null case searches without a type. The
     * fragment in main_browse_fragment is returned cast to MySearchFragment.
     */
    private MySearchFragment open(Integer type) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SearchActivity.class);
        if (type != null) intent.putExtra("type", type);
        // setup() takes the activity through its lifecycle to resumed, so the fragment exists when
        // it is looked up below.
        activity = Robolectric.buildActivity(SearchActivity.class, intent).setup().get();
        return (MySearchFragment) activity.getFragmentManager().findFragmentById(R.id.main_browse_fragment);
    }

    /** Moves to the search bar's text field and types the text, as the user does. */
    private void type(String text) {
        EditText editor = activity.findViewById(R.id.lb_search_text_editor);
        editor.requestFocus();
        // setText replaces the field's whole text, so each call starts a new query instead of
        // appending to the last one.
        editor.setText(text);
    }

    /** The result rows as "header: title, title | ...". */
    private static String rows(MySearchFragment fragment) {
        // Example: one row headed Acción holding Ruta Roja and Puerto Norte gives "Acción: Ruta
        // Roja, Puerto Norte", and a second row is joined after " | ". An empty results adapter
        // gives the empty string.
        StringBuilder sb = new StringBuilder();
        ObjectAdapter rows = fragment.getResultsAdapter();
        for (int i = 0; i < rows.size(); i++) {
            // Each row must be a ListRow and each item a MediaData, or the casts throw.
            ListRow row = (ListRow) rows.get(i);
            // The separator goes only before rows after the first; the first title then gets a
            // leading space and later titles a comma.
            sb.append(i > 0 ? " | " : "").append(row.getHeaderItem().getName()).append(":");
            for (int j = 0; j < row.getAdapter().size(); j++) {
                sb.append(j > 0 ? ", " : " ").append(((MediaData) row.getAdapter().get(j)).getTitle());
            }
        }
        return sb.toString();
    }

    /**
     * Depth-first search for the first MyImageCardView whose title text equals title. It returns
     * null when no view in the subtree matches.
     */
    private MyImageCardView card(View view, String title) {
        if (view instanceof MyImageCardView && title.equals(((MyImageCardView) view).getTitleText())) {
            return (MyImageCardView) view;
        }
        // The instanceof check in the loop condition ends the loop at once for views that are not
        // groups.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            MyImageCardView found = card(((ViewGroup) view).getChildAt(i), title);
            if (found != null) return found;
        }
        return null;
    }

    /** Clicks the card with the title and returns the activity class it starts. */
    private String click(String title) throws Exception {
        // Cards are bound after the results arrive, so this waits until a card with the title is
        // in the tree, then searches again to click it.
        waitFor(() -> card(activity.getWindow().getDecorView(), title) != null);
        card(activity.getWindow().getDecorView(), title).performClick();
        // getNextStartedActivity hands over the intent the click started and removes it from the
        // queue, so each click reads only its own intent.
        return shadowOf(activity).getNextStartedActivity().getComponent().getClassName();
    }

    @Test
    public void typedTextSearchesItsTypeAndClicksOpenTheItem() throws Exception {
        // With type 1, each new query replaces the rows, so after "tres" only the matching comedy
        // is shown.
        MySearchFragment movies = open(1);
        type("ruta");
        waitFor(() -> rows(movies).equals("Acción: Ruta Roja"));
        type("tres");
        waitFor(() -> rows(movies).equals("Comedia: Tres Tíos"));
        // Within this result set, Tres Tíos starts the player while Ruta Roja starts the media
        // details screen.
        assertEquals(ExoPlayerActivityNew.class.getName(), click("Tres Tíos"));
        type("o");
        // The one-letter query matches titles in two genres, giving two rows in the order written
        // here.
        waitFor(() -> rows(movies).equals("Acción: Ruta Roja, Puerto Norte | Comedia: La Boda de Marta, Tres Tíos"));
        assertEquals(MediaDetailsActivity.class.getName(), click("Ruta Roja"));

        // open replaces the activity field, so type and click now act on the series screen.
        MySearchFragment series = open(4);
        type("a");
        waitFor(() -> rows(series).equals("Drama: Casa del Faro | Clásicas: El Vigía"));
        assertEquals(SeriesDetailActivity.class.getName(), click("Casa del Faro"));

        // With no type extra, one query returns rows under several genre headers.
        MySearchFragment all = open(null);
        type("de");
        waitFor(() -> rows(all).equals("Comedia: La Boda de Marta | Drama: Casa del Faro | Deportes: Deportes Uno"));
    }

    @Test
    public void anOlderAnswerArrivingAfterANewerOneIsDropped() throws Exception {
        MySearchFragment movies = open(1);
        // The stub's port is read before useProxyPort replaces the property, so the forwarder can
        // still reach the stub.
        String stubPort = System.getProperty("http.proxyPort");
        // A proxy in front of the stub server that holds the request for "ruta" until released.
        ServerSocket forwarder = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
        // Each accepted connection is handed to relay. The loop ends only when forwarder.close()
        // makes accept throw, and that exception is swallowed.
        Thread accept = new Thread(() -> {
            try {
                while (true) relay(forwarder.accept(), Integer.parseInt(stubPort), "genero=ruta");
            } catch (IOException closed) {
            }
        });
        // A daemon thread does not keep the JVM running if the test ends without closing the
        // socket.
        accept.setDaemon(true);
        accept.start();
        // From here on, the app's requests go to the forwarder's port.
        useProxyPort(String.valueOf(forwarder.getLocalPort()));
        try {
            type("ruta");
            // Waits until the "ruta" request has reached a relay thread and is being held, so it
            // was sent before "tres".
            waitFor(() -> held.getCount() == 0);
            type("tres");
            // The newer query's answer is shown while the older one is still held.
            waitFor(() -> rows(movies).equals("Comedia: Tres Tíos"));
            // Releasing lets the "ruta" answer through, so it arrives after the newer one.
            release.countDown();
            // A Retrofit call runs on a thread named "OkHttp <url>" until its answer is posted.
            waitFor(() -> Thread.getAllStackTraces().keySet().stream().noneMatch(t -> t.getName().startsWith("OkHttp http")));
            // Idling the main looper runs any callback the late answer posted before the assertion
            // reads the rows.
            shadowOf(Looper.getMainLooper()).idle();
            // The rows still hold only the newer result, so the late "ruta" answer was not
            // applied.
            assertEquals("Comedia: Tres Tíos", rows(movies));
        } finally {
            // In finally, so the accept thread ends even when a wait fails.
            forwarder.close();
        }
    }

    /**
     * JUnit creates a new test instance for each test method, so each test gets fresh latches. A
     * relay thread counts down held when the request arrives, and the test counts down release to
     * let it through.
     */
    private final CountDownLatch held = new CountDownLatch(1), release = new CountDownLatch(1);

    /** Relays one request to the stub server on its own thread; one that contains hold waits for release. */
    private void relay(Socket client, int stubPort, String hold) {
        Thread thread = new Thread(() -> {
            try (Socket c = client; Socket stub = new Socket(InetAddress.getLoopbackAddress(), stubPort)) {
                ByteArrayOutputStream head = new ByteArrayOutputStream();
                InputStream in = c.getInputStream();
                // Reads one byte at a time until the buffer ends with the blank line after the
                // headers, or the stream ends, so no byte past the header block is consumed.
                for (int b; !head.toString(ISO_8859_1).endsWith("\r\n\r\n") && (b = in.read()) >= 0; ) head.write(b);
                String request = head.toString(ISO_8859_1);
                // hold is matched against the raw header text, which includes the request line
                // with its query, such as genero=ruta.
                if (request.contains(hold)) {
                    held.countDown();
                    // The wait is capped at 10 seconds; after that the request is forwarded even
                    // without a release.
                    release.await(10, SECONDS);
                }
                // Keep-alive is rewritten to close, ignoring case, so the stub closes its side
                // after one answer and the copy below reaches end of stream.
                stub.getOutputStream().write(request.replaceAll("(?i)keep-alive", "close").getBytes(ISO_8859_1));
                // Copies the stub's answer back until the stub closes. Try-with-resources then
                // closes both sockets.
                stub.getInputStream().transferTo(c.getOutputStream());
            } catch (Exception e) {
                // The exception is rethrown on the relay thread, so it does not reach the test
                // thread.
                throw new RuntimeException(e);
            }
        });
        // Daemon for the same reason as the accept thread: a relay thread left waiting does not
        // keep the JVM alive.
        thread.setDaemon(true);
        thread.start();
    }
}
