/*
 * Exercises the category browse, media details and series details screens in a landscape
 * television configuration against the stub server. The open helpers fetch feed data through the
 * session's apiInterface and place it where the screens read it, either an intent extra or the
 * session's detail items, before building the activity. shown picks the browse or details
 * fragment, and rows and actions turn what it holds into text. click waits for a row and item view
 * to be laid out, clicks the item and returns the started intent. tick advances the clock and
 * collects garbage between checks, so delayed work and image deliveries run. Picasso's singleton
 * is cleared before each test.
 */
package com.calmeto.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.SystemClock;
import android.view.ContextThemeWrapper;
import android.widget.FrameLayout;

import androidx.leanback.app.BackgroundManager;
import androidx.leanback.app.BrowseFragment;
import androidx.leanback.app.DetailsFragment;
import androidx.leanback.app.RowsFragment;
import androidx.leanback.graphics.CompositeDrawable;
import androidx.leanback.graphics.FitWidthBitmapDrawable;
import androidx.leanback.widget.Action;
import androidx.leanback.widget.DetailsOverviewRow;
import androidx.leanback.widget.FullWidthDetailsOverviewRowPresenter;
import androidx.leanback.widget.ItemBridgeAdapter;
import androidx.leanback.widget.ListRow;
import androidx.leanback.widget.ListRowPresenter;
import androidx.leanback.widget.ObjectAdapter;
import androidx.recyclerview.widget.RecyclerView;

import com.calmeto.R;
import com.calmeto.StubServerTest;
import com.calmeto.ViewHolder.MyImageCardView;
import com.calmeto.activity.HomeActivity;
import com.calmeto.activity.MediaDetailsActivity;
import com.calmeto.activity.MediaSubCategoriesActivity;
import com.calmeto.activity.SearchActivity;
import com.calmeto.activity.SeriesDetailActivity;
import com.calmeto.db.MediaItemDbHelper;
import com.calmeto.modal.CategoryData;
import com.calmeto.modal.ChannelData;
import com.calmeto.modal.MediaData;
import com.calmeto.modal.MovieData;
import com.calmeto.modal.SeriesData;
import com.calmeto.presenter.MediaPresenter;
import com.calmeto.test.ExoPlayerActivityNew;
import com.calmeto.utility.Constants;
import com.calmeto.utility.CurrentSession;
import com.calmeto.utility.VlcHelper;
import com.squareup.picasso.Picasso;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

/** Category browse, media details and series details, opened with the extras their callers put. */
@Config(qualifiers = "w960dp-h540dp-land-television")
public class BrowseAndDetailsTest extends StubServerTest {
    /**
     * An image url that fails to load. The last image test waits for Picasso's failure listener to
     * report it.
     */
    private static final String MISSING = "http://media.example/img/none"; // 404

    /** A new Picasso for each test's application: images load anew instead of from the last test's cache. */
    @Before
    public void newPicasso() throws Exception {
        // Picasso keeps its instance in a private static field. Setting it to null by reflection
        // lets the next use build a fresh instance. It also lets setSingletonInstance, which
        // refuses once an instance exists, install a custom one.
        Field singleton = Picasso.class.getDeclaredField("singleton");
        singleton.setAccessible(true);
        singleton.set(null, null);
    }

    /** Category browse on the first card of the Home row of this tipo, fetched as HomeFragment fetches it. */
    private static Activity openHomeCard(String tipo) throws Exception {
        // Walks the categories from getCategory to the first one whose tipo matches, and fails
        // with the tipo if none does.
        for (CategoryData c : CurrentSession.i().apiInterface.getCategory().execute().body().getCategory()) {
            if (!c.getTipo().equals(tipo)) continue;
            // adultos uses the fixed adult sub-category url instead of the category's own feed.
            String url = tipo.equals("adultos") ? Constants.URL_ADULT_SUB_CATEGORIES : c.getFeed();
            // getSubCategory takes a path relative to the base url, as in openDetails, so the
            // BASE_URL prefix is removed from a full url.
            CategoryData card = CurrentSession.i().apiInterface.getSubCategory(url.replace(Constants.BASE_URL, ""), USER)
                    .execute().body().getCategory().get(0);
            // The first sub-category card becomes the data extra, as a Home card click hands it
            // over.
            Activity activity = Robolectric.buildActivity(MediaSubCategoriesActivity.class,
                    new Intent().putExtra("data", card)).setup().get();
            // A non-empty header text means at least one row has loaded.
            waitFor(() -> !rows(shown(activity)).isEmpty());
            return activity;
        }
        throw new AssertionError(tipo);
    }

    /** Media details on the first item of the feed's first row, put in the session as a browse click does. */
    private static DetailsFragment openDetails(String feed) throws Exception {
        // The first row's movie list is used. When it is empty, the items of its first category
        // leaf are used instead. Either list becomes the session's detail items, and index 0 opens
        // its first entry.
        CategoryData row = CurrentSession.i().apiInterface.getSubCategory(feed, USER).execute().body().getCategory().get(0);
        List<MediaData> items = new ArrayList<>(row.getMovie());
        if (items.isEmpty()) items.addAll(row.getCategoryLeaf().get(0).getItem());
        CurrentSession.i().updateDetailItems(items);
        return (DetailsFragment) shown(Robolectric.buildActivity(MediaDetailsActivity.class,
                new Intent().putExtra("index", 0)).setup().get());
    }

    private static DetailsFragment openSeries(MediaData series) throws Exception {
        // The series goes in the data extra. The wait requires the adapter to hold more than the
        // overview row, that is, at least one season row.
        DetailsFragment f = (DetailsFragment) shown(Robolectric.buildActivity(SeriesDetailActivity.class,
                new Intent().putExtra("data", series)).setup().get());
        waitFor(() -> f.getAdapter().size() > 1);
        return f;
    }

    /** The browse or details level shown last (the spinner shares its container). */
    @SuppressWarnings("unchecked")
    private static <T extends Fragment> T shown(Activity activity) {
        // Keeps the last BrowseFragment or DetailsFragment in getFragments order, so after a
        // nested level replaces one, the newer level is returned. Returns null if there is none.
        // The unchecked cast means a wrong target type fails at the caller.
        Fragment shown = null;
        for (Fragment f : activity.getFragmentManager().getFragments()) {
            if (f instanceof BrowseFragment || f instanceof DetailsFragment) shown = f;
        }
        return (T) shown;
    }

    /** Row headers, with the row sizes from "from" on. */
    private static String rows(Fragment f, int from) {
        // On details screens row 0 is the overview row, not a ListRow, so callers pass from 1.
        // Example: a related row of two items gives "Related movies:2 ". With from 0 the sizes are
        // left out, as in "Acción(2) ". A null adapter gives the empty string.
        StringBuilder names = new StringBuilder();
        ObjectAdapter rows = f instanceof BrowseFragment ? ((BrowseFragment) f).getAdapter() : ((DetailsFragment) f).getAdapter();
        for (int i = from; rows != null && i < rows.size(); i++) {
            ListRow row = (ListRow) rows.get(i);
            names.append(row.getHeaderItem().getName()).append(from > 0 ? ":" + row.getAdapter().size() : "").append(' ');
        }
        return names.toString();
    }

    private static String rows(Fragment f) {
        return rows(f, 0);
    }

    private static String actions(DetailsFragment f) {
        StringBuilder labels = new StringBuilder();
        // Joins each action's first label with ", ", including after the last one, so three
        // actions give "Watch, Trailer, Favourite, ".
        ObjectAdapter actions = ((DetailsOverviewRow) f.getAdapter().get(0)).getActionsAdapter();
        for (int i = 0; i < actions.size(); i++) labels.append(((Action) actions.get(i)).getLabel1()).append(", ");
        return labels.toString();
    }

    /** Advances the clock (Picasso batches its deliveries 200 ms apart) and collects garbage, as a device would. */
    private static boolean tick() {
        // Advances the clock by 50 ms. Returning true lets tick lead a && condition, so every
        // waitFor check moves time on before testing its real condition.
        SystemClock.sleep(50);
        // Collecting garbage lets weakly held image targets be cleared between checks.
        System.gc();
        return true;
    }

    /** Clicks item of row once both are laid out; row 0 of a details screen is its actions. */
    private static Intent click(Fragment f, int row, int item) throws Exception {
        // Row view holders and item views exist only after the RowsFragment and the row's grid are
        // laid out, so each is waited for in turn.
        RowsFragment rows = f instanceof BrowseFragment ? ((BrowseFragment) f).getRowsFragment() : ((DetailsFragment) f).getRowsFragment();
        waitFor(() -> tick() && rows.getRowViewHolder(row) != null);
        Object holder = rows.getRowViewHolder(row);
        // A list row keeps its items in its grid view. The full-width details overview row keeps
        // its actions in its actions row.
        RecyclerView grid = (RecyclerView) (holder instanceof ListRowPresenter.ViewHolder ? ((ListRowPresenter.ViewHolder) holder).getGridView()
                : ((FullWidthDetailsOverviewRowPresenter.ViewHolder) holder).getActionsRow());
        waitFor(() -> tick() && grid.findViewHolderForAdapterPosition(item) != null);
        ((ItemBridgeAdapter.ViewHolder) grid.findViewHolderForAdapterPosition(item)).getViewHolder().view.performClick();
        // Returns null when the click started no activity; one test relies on this to check a
        // refused action.
        return shadowOf(f.getActivity()).getNextStartedActivity();
    }

    private static void assertOpens(Class<?> screen, Intent intent) {
        assertEquals(screen.getName(), intent.getComponent().getClassName());
    }

    /**
     * Checks for an ACTION_VIEW intent aimed at the VLC package with the url as its data, rather
     * than for an explicit component.
     */
    private static void assertOpensVlc(String url, Intent intent) {
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals(VlcHelper.VLC_PACKAGE, intent.getPackage());
        assertEquals(url, intent.getDataString());
    }

    @Test
    public void categoryBrowseBuildsTheRowsOfEachTipo() throws Exception {
        logIn();
        // Each entry holds a tipo, its expected row headers, and the type extra the search orb
        // passes. For example, tvshows opens search with type 4.
        String[][] expected = {{"movies", "Acción(2) ", "1"}, {"tvshows", "Drama(2) ", "4"},
                {"canales", "Noticias(1) Deportes(1) ", "3"}, {"adultos", "Noche(2) ", "1"}};
        for (String[] e : expected) {
            Activity activity = openHomeCard(e[0]);
            // The tipo is the assertion message, so a failure names the category.
            assertEquals(e[0], e[1], rows(shown(activity)));
            // The title orb on the browse screen starts SearchActivity. getIntExtra gives -1 when
            // the type extra is absent.
            activity.findViewById(androidx.leanback.R.id.title_orb).performClick();
            Intent search = shadowOf(activity).getNextStartedActivity();
            assertOpens(SearchActivity.class, search);
            assertEquals(e[0], Integer.parseInt(e[2]), search.getIntExtra("type", -1));
        }
    }

    @Test
    public void categoryCardsMoveTheBackgroundAndOpenTheirScreens() throws Exception {
        logIn();
        Activity movies = openHomeCard("movies");
        MediaSubCategoriesFragment f = shown(movies);
        BackgroundManager background = BackgroundManager.getInstance(movies);
        Drawable[] first = new Drawable[1];
        // Waits until the first card's image replaces the plain color background. first is a
        // one-element array so the lambda can assign it.
        waitFor(() -> tick() && (first[0] = background.getDrawable()) != null && !(first[0] instanceof ColorDrawable));
        // Selecting item 1 of row 0 moves the background. The test waits for a different drawable
        // and checks that mBackgroundUri is the second item's image.
        f.setSelectedPosition(0, false, new ListRowPresenter.SelectItemViewHolderTask(1));
        waitFor(() -> tick() && background.getDrawable() != first[0]);
        MediaData second = (MediaData) ((ListRow) f.getAdapter().get(0)).getAdapter().get(1);
        assertEquals(second.getImagen(), f.mBackgroundUri);
        Intent details = click(f, 0, 1);
        assertOpens(MediaDetailsActivity.class, details);
        // The index extra must point at the clicked item within the session's detail items.
        assertEquals(second, CurrentSession.i().getDetailItems().get(details.getIntExtra("index", -1)));

        Activity series = openHomeCard("tvshows");
        // In the tvshows browse, item 0 opens series details directly.
        assertOpens(SeriesDetailActivity.class, click(shown(series), 0, 0));
        click(shown(series), 0, 1); // a series with a url: the nested level replaces this one
        // Waits for the nested level's row, then checks that it sits in main_browse_fragment.
        waitFor(() -> rows(shown(series)).equals("Clásicas(1) "));
        assertEquals(R.id.main_browse_fragment, shown(series).getId());

        Activity adult = openHomeCard("adultos");
        // An adult item starts the player directly, with the item itself as the data extra.
        Intent player = click(shown(adult), 0, 0);
        assertOpens(ExoPlayerActivityNew.class, player);
        assertEquals("a1", ((MediaData) player.getSerializableExtra("data")).getContentId());
    }

    @Test
    public void movieDetailsFavouriteWatchAndTrailer() throws Exception {
        logIn();
        DetailsFragment f = openDetails("feed/movies/accion");
        MediaData movie = CurrentSession.i().getDetailItems().get(0);
        // The overview row shows the session's item 0, its actions start with Favourite, and one
        // related row of two items follows.
        assertEquals(movie, ((DetailsOverviewRow) f.getAdapter().get(0)).getItem());
        assertEquals("Watch, Trailer, Favourite, ", actions(f));
        assertEquals("Related movies:2 ", rows(f, 1));
        // getmovie.php gives the playable feed; the background moves from the sample to the item's image.
        FitWidthBitmapDrawable cover = (FitWidthBitmapDrawable) ((CompositeDrawable) f.getActivity()
                .findViewById(androidx.leanback.R.id.details_background_view).getBackground()).getChildAt(0).getDrawable();
        // Waits for both the feed fetched for the item and a background bitmap that was not
        // decoded from the sample resource.
        waitFor(() -> tick() && "http://vod.example/m1/playlist.m3u8".equals(movie.getFeed())
                && shadowOf(cover.getBitmap()).getCreatedFromResId() != R.drawable.sample_background);

        // The third action adds the item to favourites. The item is stored as short-listed under
        // its id, and the action is relabelled Remove.
        click(f, 0, 2);
        assertEquals("Watch, Trailer, Remove, ", actions(f));
        assertTrue(MediaItemDbHelper.i.getEntry("m1").getIsShortList());
        // A freshly built Home screen shows the favourite as its first row, holding this movie.
        BrowseFragment home = shown(Robolectric.buildActivity(HomeActivity.class).setup().get());
        waitFor(() -> home.getAdapter() != null);
        ListRow favourites = (ListRow) home.getAdapter().get(0);
        assertEquals("Favourite", favourites.getHeaderItem().getName());
        assertEquals(movie, favourites.getAdapter().get(0));

        // Watch starts the player with the movie as data, and Trailer hands the trailer url to
        // VLC.
        Intent watch = click(f, 0, 0);
        assertOpens(ExoPlayerActivityNew.class, watch);
        assertEquals(movie, watch.getSerializableExtra("data"));
        assertOpensVlc("http://vod.example/trailer/m1.mp4", click(f, 0, 1));
    }

    @Test
    public void channelDetailsAreFetchedAndWatchInVlcIsValidated() throws Exception {
        logIn();
        DetailsFragment f = openDetails("feed/canales/nacionales");
        ChannelData channel = (ChannelData) CurrentSession.i().getDetailItems().get(0);
        // Channels offer Watch in VLC as the second action instead of Trailer.
        assertEquals("Watch, Watch in VLC, Favourite, ", actions(f));
        waitFor(() -> "http://live.example/c1/playlist.m3u8".equals(channel.getUrl())); // from getchannel.php
        assertNull(click(f, 0, 1)); // the stub refuses: no VLC
        // The refusal shows the account-expired alert, and no activity is started afterwards
        // either.
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        assertEquals(f.getString(R.string.account_expired), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        assertNull(shadowOf(f.getActivity()).getNextStartedActivity());
    }

    @Test
    public void failedFeedsHideTheLoader() throws Exception {
        logIn();
        CategoryData c = new CategoryData();
        c.setTipo("tvshows");
        c.setFeed("none"); // 404
        // First failing case: a feed url that answers 404.
        hidesLoader(c);
        c.setTipo("movies");
        // Second failing case: the same category opened as movies after useClosedPort and a fresh
        // logIn.
        useClosedPort();
        logIn();
        hidesLoader(c);
    }

    private static void hidesLoader(CategoryData c) throws Exception {
        MediaSubCategoriesFragment f = shown(Robolectric.buildActivity(MediaSubCategoriesActivity.class, new Intent().putExtra("data", c)).setup().get());
        // Passes once the spinner is gone, whatever the load's outcome.
        waitFor(() -> !f.isSpinnerAdded);
    }

    @Test
    public void imagesFailingAfterTheScreenIsLeftAreDropped() throws Exception {
        logIn();
        List<String> failed = new ArrayList<>();
        // The @Before reset allows this builder's Picasso to become the singleton. Its listener
        // records each failed uri as a string.
        Picasso.setSingletonInstance(new Picasso.Builder(RuntimeEnvironment.getApplication()).listener((p, uri, e) -> failed.add(uri + "")).build());
        MediaSubCategoriesFragment browse = shown(openHomeCard("movies"));
        // Waits for the card's background timer to exist before starting the failing load.
        waitFor(() -> browse.mBackgroundTimer != null);
        browse.updateBackground(MISSING); // and cancels the card's timer
        leave(browse, failed);
        SeriesData series = new SeriesData();
        series.setName("Casa del Faro");
        series.setImagen(MISSING);
        // A series whose image is MISSING. Its activity is only created, not taken further through
        // its lifecycle.
        leave(shown(Robolectric.buildActivity(SeriesDetailActivity.class, new Intent().putExtra("data", series)).create().get()), failed);
    }

    private static void leave(Fragment f, List<String> failed) throws Exception {
        // commitNow removes the fragment at once. The wait needs both that it is detached and that
        // the MISSING failure was reported. remove consumes that entry, so each call needs its own
        // report.
        f.getFragmentManager().beginTransaction().remove(f).commitNow();
        waitFor(() -> tick() && !f.isAdded() && failed.remove(MISSING));
    }

    @Test
    public void aReboundCardKeepsItsNewImage() throws Exception {
        // Needs no server data: the presenter binds two MovieData objects with different image
        // urls.
        MediaPresenter p = new MediaPresenter();
        MediaPresenter.ViewHolder card = p.onCreateViewHolder(new FrameLayout(
                new ContextThemeWrapper(RuntimeEnvironment.getApplication(), androidx.leanback.R.style.Theme_Leanback)));
        MyImageCardView v = (MyImageCardView) card.view;
        MovieData a = new MovieData(), b = new MovieData();
        a.setImagen("http://media.example/img/a.png");
        b.setImagen("http://media.example/img/b.png");
        p.onBindViewHolder(card, b);
        // b's image is loaded once, so it is cached before the rebinding.
        waitFor(() -> tick() && v.getMainImage() != null);
        // Binding a starts a's load. Rebinding b right after shows b from the cache, so a's
        // pending load must not replace it later.
        p.onBindViewHolder(card, a);
        p.onBindViewHolder(card, b); // cached: shown at once
        Drawable shown = v.getMainImage();
        long end = SystemClock.uptimeMillis() + 2000; // no gc, which could drop a's target
        // Lets two seconds pass in 50 ms steps, long enough for any pending delivery of a's image
        // to run.
        waitFor(() -> {
            SystemClock.sleep(50);
            return SystemClock.uptimeMillis() > end;
        });
        // The same drawable instance shows that nothing replaced b's image.
        assertTrue(shown == v.getMainImage());
    }

    @Test
    public void seriesDetailsShowSeasonsAndAnEpisodeOpensDetails() throws Exception {
        logIn();
        // The first series in the first row of the drama series feed.
        MediaData series = CurrentSession.i().apiInterface.getSeries("feed/series/drama", USER).execute()
                .body().getCategory().get(0).getSeriesList().get(0);
        DetailsFragment f = openSeries(series);
        // After the overview row come two seasons of two episodes each.
        assertEquals("Temporada 1:2 Temporada 2:2 ", rows(f, 1));
        click(f, 0, 0); // Watch scrolls to the seasons
        // Item 1 of row 1 is the second episode of the first season. Its intent is replayed into a
        // new MediaDetailsActivity, which must show e2.
        Intent episode = click(f, 1, 1);
        DetailsFragment details = shown(Robolectric.buildActivity(MediaDetailsActivity.class, episode).setup().get());
        assertEquals("e2", ((MediaData) ((DetailsOverviewRow) details.getAdapter().get(0)).getItem()).getContentId());

        ChannelData found = new ChannelData(); // as search hands a series over
        found.setContentId("s1");
        found.setName("Casa del Faro");
        // Only the content id and name are set, yet the same seasons load.
        assertEquals("Temporada 1:2 Temporada 2:2 ", rows(openSeries(found), 1));
    }
}
