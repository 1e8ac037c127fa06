/*
 * Fills `MediaItemDbHelper` with seven movies, five of them shortlisted, each with a last-watched
 * time that falls as the id rises. `DbItemListManager` then pages through the matching rows in
 * turns until all are fetched. The listener rebuilds its list from `getItems` after each page, so
 * `got` shows everything fetched so far. A last test reads a limited number of rows and then
 * truncates the table through a new handler.
 */
package com.garrolin.utils.db.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.calmeto.StubServerTest;
import com.calmeto.db.MediaItemDbHelper;
import com.calmeto.modal.MediaData;
import com.calmeto.modal.MovieData;
import com.garrolin.utils.db.BaseDataBaseHandler;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

/** Paging the matching rows of MediaItemDbHelper from the last one backwards. */
public class DbItemListManagerTest extends StubServerTest {

    @Test
    public void pagesTheMatchingRowsFromTheLastBackwards() throws Exception {
        addMovies();
        DbItemListManager<MediaData, String> manager = new DbItemListManager<>(MediaData.class, MediaItemDbHelper.i, true);
        // The filter keeps rows whose shortlist field equals "1", which leaves m3 and m6 out.
        manager.itemByField = MediaItemDbHelper.FIELD_IS_SHORTLIST;
        manager.itemByFieldValue = "1";
        // Paging runs backwards from the highest last-watched time, so m1 (99) comes first and m7
        // (93) last.
        manager.sortField = MediaItemDbHelper.FIELD_LAST_WATCHED_TIME;
        List<String> got = new ArrayList<>();
        DbItemListListener listener = new DbItemListListener() {
            @Override
            public void onListUpdate(DbItemListManager m) {
                // `getItems` holds every page fetched so far, so the list is cleared and refilled
                // instead of appended to.
                got.clear();
                for (Object item : m.getItems()) got.add(((MediaData) item).getContentId());
            }

            @Override
            public void onFailure(DbItemListManager m) {
                got.add("failed");
            }
        };
        manager.addListListener(listener);

        manager.fetchListFromStart(2);
        waitFor(() -> !manager.isFetching());
        assertEquals(List.of("m1", "m2"), got);
        manager.fetchMoreItems(2);
        waitFor(() -> !manager.isFetching());
        assertEquals(List.of("m1", "m2", "m4", "m5"), got);
        // Four of the five matches are in and the page was full, so more may remain.
        assertFalse(manager.isAllItemFetched());
        manager.fetchMoreItems(2);
        waitFor(() -> !manager.isFetching());
        // The third page asked for 2 rows but got only m7, and the manager then counts the list as
        // complete.
        assertEquals(List.of("m1", "m2", "m4", "m5", "m7"), got);
        assertTrue(manager.isAllItemFetched());
    }

    @Test
    public void withNoFilterTheWholeTableIsListed() throws Exception {
        addMovies();
        DbItemListManager<MediaData, String> manager = new DbItemListManager<>(MediaData.class, MediaItemDbHelper.i, true);
        manager.fetchListFromStart(10);
        waitFor(() -> !manager.isFetching());
        List<String> got = new ArrayList<>();
        for (MediaData item : manager.getItems()) got.add(item.getContentId());
        // With no filter or sort field set, the seven rows come in id order.
        assertEquals(List.of("m1", "m2", "m3", "m4", "m5", "m6", "m7"), got);
        assertTrue(manager.isAllItemFetched());
    }

    @Test
    public void limitedReadAndTruncate() throws Exception {
        addMovies();
        // Five rows match, and the limit of 3 caps the result at 3.
        assertEquals(3, MediaItemDbHelper.i.getEntriesForField(MediaItemDbHelper.FIELD_IS_SHORTLIST, 1, 3).size());
        resetApp();  // a new handler over the existing file, as at the next start
        BaseDataBaseHandler.getInstance().truncateDataBase();
        assertEquals(0, MediaItemDbHelper.i.getNumberOfEntries());
    }

    private static void addMovies() {
        for (int i = 1; i <= 7; i++) {
            MovieData movie = new MovieData();
            movie.setContentId("m" + i);
            movie.setIsShortList(i != 3 && i != 6);  // m3 and m6 do not match
            movie.setLastWatchTime(100 - i);         // the sort order is the reverse of the ids
            MediaItemDbHelper.i.addEntryInTable(movie);
        }
    }
}
