/*
 * Checks the home browse screen: a row per feed category, a favourites row read from the local
 * database, a settings row, the PIN-locked adult row, and what happens when the server answers
 * with errors. Before each test the session's PIN state is reset, the categories are fetched from
 * the stub and the user logs in. open then builds HomeActivity and waits for cards in the rows it
 * checks. click hands an item straight to the fragment's click listener, drains the main looper
 * and returns the next started intent. answer500 redirects requests to a local server that always
 * fails, and the @After method stops that server.
 */
package com.calmeto.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.FrameLayout;

import androidx.leanback.widget.ArrayObjectAdapter;
import androidx.leanback.widget.ListRow;
import androidx.leanback.widget.Presenter;

import com.calmeto.R;
import com.calmeto.StubServerTest;
import com.calmeto.activity.HomeActivity;
import com.calmeto.activity.LoginActivity;
import com.calmeto.activity.MediaDetailsActivity;
import com.calmeto.activity.MediaSubCategoriesActivity;
import com.calmeto.activity.SeriesDetailActivity;
import com.calmeto.db.MediaItemDbHelper;
import com.calmeto.modal.CategoryData;
import com.calmeto.modal.MediaData;
import com.calmeto.presenter.MediaPresenter;
import com.calmeto.utility.Constants;
import com.calmeto.utility.CurrentSession;
import com.goodiebag.pinview.Pinview;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import com.sun.net.httpserver.HttpServer;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.time.Duration;
import java.util.List;

public class HomeFragmentTest extends StubServerTest {
    private HomeActivity activity;
    private HomeFragment fragment;
    /**
     * The stub's category list, fetched before logIn. Rows are looked up by these names.
     */
    private List<CategoryData> categories;
    /**
     * Set only by answer500 and null otherwise, which stopFailingServer checks.
     */
    private HttpServer failing;

    @Before
    public void startHome() throws Exception {
        // PIN state lives in the shared session and is reset so each test starts locked.
        CurrentSession.i().isPinEntered = false;
        CurrentSession.i().lastPinEnteredTime = 0;
        categories = CurrentSession.i().apiInterface.getCategory().execute().body().getCategory();
        logIn();
    }

    private void open() throws Exception {
        activity = Robolectric.buildActivity(HomeActivity.class).setup().get();
        fragment = (HomeFragment) activity.getFragmentManager().findFragmentById(R.id.main_browse_fragment);
        // Each of the rows from the fifth-last to the second-last must have at least one card; the
        // last row is not checked.
        waitFor(() -> fragment.getAdapter() != null && row(rows() - 2).getAdapter().size() > 0
                && row(rows() - 3).getAdapter().size() > 0 && row(rows() - 4).getAdapter().size() > 0
                && row(rows() - 5).getAdapter().size() > 0);
    }

    private int rows() {
        return fragment.getAdapter().size();
    }

    private ListRow row(int index) {
        return (ListRow) fragment.getAdapter().get(index);
    }

    private ListRow rowNamed(String name) {
        // Returns the first row whose header matches, and fails the test with the name if none
        // does.
        for (int i = 0; i < rows(); i++) {
            if (row(i).getHeaderItem().getName().equals(name)) return row(i);
        }
        throw new AssertionError("no row " + name);
    }

    private Intent click(Object item, ListRow row) {
        // A MediaPresenter view holder is built only to satisfy the listener's signature, and the
        // row view holder argument is null.
        Presenter.ViewHolder holder = new MediaPresenter().onCreateViewHolder(new FrameLayout(activity));
        fragment.getOnItemViewClickedListener().onItemClicked(holder, item, null, row);
        // Idling runs the work the click posted to the main looper before the started intent is
        // read; the result is null if none was started.
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void rowsFromFeedsAndDatabaseOpenTheirScreens() throws Exception {
        // Full detail records of a movie and a series are marked short-listed and written to the
        // database before Home opens, so the favourites row holds both.
        MediaData movie = CurrentSession.i().apiInterface.getMovieDetail("m1").execute().body().getMovie();
        MediaData series = CurrentSession.i().apiInterface.getSeriesDetailByName("Casa del Faro").execute().body();
        movie.setIsShortList(true);
        series.setIsShortList(true);
        MediaItemDbHelper.i.addEntryInTable(movie);
        MediaItemDbHelper.i.addEntryInTable(series);
        open();

        // One row per category plus two more, favourites and settings.
        assertEquals(categories.size() + 2, rows());
        ListRow favourites = rowNamed(activity.getString(R.string.favourite));
        assertEquals(2, favourites.getAdapter().size());
        for (CategoryData category : categories) {
            Object card = rowNamed(category.getName()).getAdapter().get(0);
            // Each category row starts with a CategoryData card.
            assertTrue(card instanceof CategoryData);
        }
        assertEquals(2, rowNamed(activity.getString(R.string.setting)).getAdapter().size());

        ListRow movies = rowNamed(categories.get(0).getName());
        Intent intent = click(movies.getAdapter().get(0), movies);
        assertEquals(MediaSubCategoriesActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(((CategoryData) movies.getAdapter().get(0)).getName(),
                ((CategoryData) intent.getSerializableExtra("data")).getName());

        // The favourites order is not assumed. indexOf finds the movie, and 1 - movieIndex then
        // finds the series, since the row holds exactly two cards.
        int movieIndex = ((ArrayObjectAdapter) favourites.getAdapter()).indexOf(movie);
        intent = click(favourites.getAdapter().get(movieIndex), favourites);
        assertEquals(MediaDetailsActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(movie, CurrentSession.i().getDetailItems().get(intent.getIntExtra("index", -1)));

        intent = click(favourites.getAdapter().get(1 - movieIndex), favourites);
        assertEquals(SeriesDetailActivity.class.getName(), intent.getComponent().getClassName());
    }

    @Test
    public void settingsShowAccountInfoAndChangeAccount() throws Exception {
        open();
        ListRow settings = rowNamed(activity.getString(R.string.setting));
        // Settings cards are plain strings, so the item passed is the label itself.
        click(activity.getString(R.string.account_info), settings);
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        String message = shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
        // The message is also the assertion message, so a failure shows what the dialog said.
        assertTrue(message, message.contains("Bienvenido a la cuenta de prueba."));

        Intent intent = click(activity.getString(R.string.change_account), settings);
        assertEquals(LoginActivity.class.getName(), intent.getComponent().getClassName());
    }

    private Pinview enterPin(ListRow adult, String pin) {
        // Clicking the adult card opens the PIN dialog, and each digit then goes into its own
        // Pinview child box. The pin must not be longer than the number of boxes.
        click(adult.getAdapter().get(0), adult);
        Dialog dialog = ShadowDialog.getLatestDialog();
        Pinview pinview = dialog.findViewById(R.id.pinview);
        for (int i = 0; i < pin.length(); i++) {
            ((EditText) pinview.getChildAt(i)).setText(pin.substring(i, i + 1));
        }
        return pinview;
    }

    @Test
    public void adultRowUnlocksWithThePinForFiveMinutes() throws Exception {
        open();
        // The adult category is the last one in the stub's list.
        CategoryData adultCategory = categories.get(categories.size() - 1);
        assertEquals("adultos", adultCategory.getTipo());
        ListRow adult = rowNamed(adultCategory.getName());
        assertEquals(adultCategory.getName(), ((CategoryData) adult.getAdapter().get(0)).getName());

        // A wrong PIN shows a toast and clears the entered value.
        Pinview wrong = enterPin(adult, "9999");
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals(activity.getString(R.string.wrong_password), ShadowToast.getTextOfLatestToast());
        assertEquals("", wrong.getValue());

        // With the right PIN, the adult row's first card becomes the first sub-category from
        // index_adult_apk.php.
        enterPin(adult, "1234");
        waitFor(() -> CurrentSession.i().isPinEntered);
        List<CategoryData> unlocked = CurrentSession.i().apiInterface
                .getSubCategory("index_adult_apk.php", USER).execute().body().getCategory();
        assertEquals(unlocked.get(0).getName(), ((CategoryData) adult.getAdapter().get(0)).getName());

        // Five minutes pass: the session's clock is the real one, the looper's the test's.
        CurrentSession.i().lastPinEnteredTime -= Constants.TIME_RE_ENTER_PIN;
        // lastPinEnteredTime is moved back by the re-entry period, and then five minutes of looper
        // time are run. Afterwards the first card is the locked category again.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(5));
        assertEquals(adultCategory.getName(), ((CategoryData) adult.getAdapter().get(0)).getName());
    }

    /** Sends the app's requests to a server that answers each with status 500. */
    private void answer500() throws Exception {
        // Port 0 takes a free port on the loopback address; backlog 0 uses the system default.
        failing = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        failing.createContext("/", exchange -> {
            // A length of -1 sends the status with no body.
            exchange.sendResponseHeaders(500, -1);
            exchange.close();
        });
        failing.start();
        useProxyPort(String.valueOf(failing.getAddress().getPort()));
    }

    @After
    public void stopFailingServer() {
        // Stops with no delay; it is skipped in tests that never called answer500.
        if (failing != null) failing.stop(0);
    }

    @Test
    public void errorStatusesForPinAndCategoriesTakeTheFailurePath() throws Exception {
        open();
        ListRow adult = rowNamed(categories.get(categories.size() - 1).getName());
        // From here on every request gets status 500, so the PIN check fails.
        answer500();
        enterPin(adult, "1234");
        // The failure is logged under the MainFragment tag with the HTTP 500 status, and the PIN
        // stays unentered.
        waitFor(() -> ShadowLog.getLogsForTag("MainFragment").stream().anyMatch(log -> log.msg.contains("HTTP 500")));
        assertFalse(CurrentSession.i().isPinEntered);

        // A new Home screen gets 500 for its own requests and shows the something-went-wrong
        // toast.
        Robolectric.buildActivity(HomeActivity.class).setup();
        waitFor(() -> activity.getString(R.string.something_went_wrong).equals(ShadowToast.getTextOfLatestToast()));
    }
}
