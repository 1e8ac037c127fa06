/*
 * Shows one category's contents as rows of cards on a TV browse screen. The feed path and the tipo
 * of that category decide which endpoint is called, which presenter draws the cards and where a
 * click leads. The category arrives in onCreateView. onResume then calls fetchItems once, and
 * again only after onActivityResult reports RESULT_OK. Each request callback hands its category
 * list to loadItems, which rebuilds mRowsAdapter and restores the focus position recorded by
 * onItemSelect and onItemClick. A click opens the player, the details screen or the series screen,
 * or nests a new instance of this fragment for a series that carries its own feed.
 */
package com.calmeto.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import androidx.leanback.widget.ArrayObjectAdapter;
import androidx.leanback.widget.HeaderItem;
import androidx.leanback.widget.ListRow;
import androidx.leanback.widget.ListRowPresenter;
import androidx.leanback.widget.Presenter;
import androidx.leanback.widget.Row;
import androidx.leanback.widget.RowPresenter;
import androidx.core.app.ActivityOptionsCompat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.calmeto.R;
import com.calmeto.ViewHolder.MyImageCardView;
import com.calmeto.activity.MediaDetailsActivity;
import com.calmeto.activity.SearchActivity;
import com.calmeto.activity.SeriesDetailActivity;
import com.calmeto.modal.CategoriesResponse;
import com.calmeto.modal.CategoryData;
import com.calmeto.modal.CategoryResponse;
import com.calmeto.modal.ChannelData;
import com.calmeto.modal.EpisodeData;
import com.calmeto.modal.MediaData;
import com.calmeto.modal.MovieData;
import com.calmeto.modal.MoviesResponse;
import com.calmeto.modal.SeriesData;
import com.calmeto.modal.SeriesResponse;
import com.calmeto.presenter.ChannelPresenter;
import com.calmeto.presenter.MoviePresenter;
import com.calmeto.presenter.SeriesPresenter;
import com.calmeto.presenter.SubCategoryPresenter;
import com.calmeto.test.ExoPlayerActivityNew;
import com.calmeto.utility.Constants;
import com.calmeto.utility.CurrentSession;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class MediaSubCategoriesFragment extends BaseBrowseFragment {
    private static final String TAG = "MoviesFragment";

    protected List<CategoryData> items;
    /**
     * Row adapter for the whole screen. It is created anew in each onCreateView, and loadItems
     * clears and refills it.
     */
    protected ArrayObjectAdapter mRowsAdapter;
    /**
     * The category shown here. Its feed is the request path and its tipo picks the endpoint, the
     * presenters and the click target.
     */
    protected CategoryData data;
    /**
     * Index of the clicked card within its row. setSelectedItem uses it to restore focus after a
     * reload.
     */
    private int selectedItem;
    /**
     * Row index of the last selected or clicked card, used together with selectedItem to restore
     * focus.
     */
    private int selectedRow;
    /**
     * Starts true so that the first onResume fetches. onActivityResult sets it again so the next
     * resume refetches.
     */
    private boolean isFetchData = true;

    /**
     * Passed to SearchActivity. It stays MEDIA_TYPE_ALL until fetchItems has mapped the tipo.
     */
    private int searchType = Constants.MEDIA_TYPE_ALL;

    public MediaSubCategoriesFragment() {

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mRowsAdapter = new ArrayObjectAdapter(new ListRowPresenter());
        // Arguments take precedence over the intent. Nested instances created in onItemClick
        // receive the category this way, while a top-level instance reads the "data" extra of its
        // activity.
        if (getArguments() != null) {
            data = (CategoryData) getArguments().getSerializable("data");
        } else if (getActivity().getIntent().getExtras() != null && getActivity().getIntent().getExtras().containsKey("data")) {
            data = (CategoryData) getActivity().getIntent().getExtras().get("data");
        }

        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Fetching only when flagged means that coming back from another screen normally keeps the
        // rows already built.
        if (isFetchData) {
            fetchItems();
        }
        isFetchData = false;
    }

    @Override
    protected void onItemSelect(Presenter.ViewHolder itemViewHolder, Object item, RowPresenter.ViewHolder rowViewHolder, Row row) {
        // Only media cards change the background image. Selection updates selectedRow, but
        // selectedItem is updated only on click.
        if (item instanceof MediaData) {
            selectedRow = mRowsAdapter.indexOf(row);
            mBackgroundUri = ((MediaData) item).getImagen();
            startBackgroundTimer();
        }

    }

    @Override
    protected void onItemClick(Presenter.ViewHolder itemViewHolder, Object item, RowPresenter.ViewHolder rowViewHolder, Row row) {
        Log.d(TAG, "Item: " + item.toString());
        // The cast holds because loadItems puts only ListRows backed by ArrayObjectAdapter into
        // the rows adapter.
        ArrayObjectAdapter adapter = (ArrayObjectAdapter) ((ListRow) row).getAdapter();
        selectedItem = adapter.indexOf(item);
        selectedRow = mRowsAdapter.indexOf(row);
        Log.d(TAG, "selectedItem = " + selectedItem + " selectedRow = " + selectedRow);

        if (item instanceof MovieData || item instanceof EpisodeData || item instanceof ChannelData) {
            // The whole row is stored in CurrentSession, and the "index" extra below points into
            // that list, so the details screen can move between items of this row.
            List<MediaData> items = adapter.<MediaData>unmodifiableList();
            CurrentSession.i().updateDetailItems(items);

            MediaData current = (MediaData) item;

            // Adult content skips the details screen and plays at once.
            if (data.getTipo().equals("adultos")) {
                Intent intent = new Intent(getActivity(), ExoPlayerActivityNew.class);
                intent.putExtra("data", current);
                startActivity(intent);
            } else {
                Intent intent = new Intent(getActivity(), MediaDetailsActivity.class);
                intent.putExtra("index", adapter.indexOf(item));
                MyImageCardView myImageCardView = (MyImageCardView) itemViewHolder.view;
                // Shared-element transition named "hero" on the card image. The card view must be
                // a MyImageCardView for this cast.
                Bundle bundle = ActivityOptionsCompat.makeSceneTransitionAnimation(getActivity(), myImageCardView.getMainImageView(), "hero").toBundle();
                startActivity(intent, bundle);
             }

        } else if (item instanceof SeriesData) {
            SeriesData series = (SeriesData) item;
            // A series with its own URL acts as a subcategory. For example, a tvshows series with
            // a url opens a new fragment that calls getSeries with that url minus BASE_URL. The
            // new screen replaces this one on the back stack, so Back returns here.
            if (series.getUrl() != null) {

                CategoryData data = new CategoryData();
                data.setFeed(series.getUrl());
                // The tipo is copied from this screen so the nested screen picks the same endpoint
                // and presenters.
                data.setTipo(this.data.getTipo());

                MediaSubCategoriesFragment mediaSubCategoriesFragment = new MediaSubCategoriesFragment();
                Bundle bundle = new Bundle();
                bundle.putSerializable("data", data);

                mediaSubCategoriesFragment.setArguments(bundle);
                getActivity().getFragmentManager().beginTransaction().replace(R.id.main_browse_fragment, mediaSubCategoriesFragment).addToBackStack(null).commit();
            } else {
                Intent intent = new Intent(getActivity(), SeriesDetailActivity.class);
                intent.putExtra("data", series);
                startActivity(intent);
            }
        }
    }

    @Override
    protected void onSearchClick() {
        Intent intent = new Intent(getActivity(), SearchActivity.class);
        // The type reflects the most recent fetchItems, so the search screen queries the matching
        // endpoint.
        intent.putExtra("type", searchType);
        startActivity(intent);
    }

    protected void fetchItems() {
        // Every branch below hides this loader again: the adultos branch at once, the others in
        // their callbacks if the fragment is still attached.
        showLoader();
        // Strip the server prefix so only the relative feed path is sent
        String feedString = data.getFeed() != null ? data.getFeed().replace(Constants.BASE_URL, "") : "";

        String tipo = data.getTipo();

        // tvshows and canales have their own endpoints, adultos needs no request at all, and any
        // other tipo loads movies.
        switch (tipo) {
            case "tvshows":
                searchType = Constants.MEDIA_TYPE_SERIES;
                // The feed path and the session user name go together into every list request.
                CurrentSession.i().apiInterface.getSeries(feedString, CurrentSession.i().getUserName()).enqueue(new Callback<SeriesResponse>() {
                    @Override
                    public void onResponse(Call<SeriesResponse> call, Response<SeriesResponse> response) {
                        // Responses arriving after the fragment is detached are dropped, because
                        // getActivity() would be null there. A null body hides the loader and
                        // says so.
                        if (response == null || !isAdded())
                            return;

                        hideLoader();
                        if (response.body() == null) {
                            Toast.makeText(getActivity(), R.string.something_went_wrong, Toast.LENGTH_SHORT).show();
                            return;
                        }
                        loadItems(response.body().getCategory());
                    }

                    @Override
                    public void onFailure(Call<SeriesResponse> call, Throwable t) {
                        if (isAdded()) {
                            hideLoader();
                            Toast.makeText(getActivity(), t.getMessage(), Toast.LENGTH_SHORT).show();
                        } else {
                            Log.d(TAG, "onFailure() called with: call = [" + call + "], t = [" + t + "]");
                        }

                    }
                });
                break;

            case "canales":
                searchType = Constants.MEDIA_TYPE_CHANNEL;
                // Channel feeds return a CategoriesResponse, which loadItems consumes like the
                // other responses.
                CurrentSession.i().apiInterface.getCanales(feedString, CurrentSession.i().getUserName()).enqueue(new Callback<CategoriesResponse>() {
                    @Override
                    public void onResponse(Call<CategoriesResponse> call, Response<CategoriesResponse> response) {
                        if (response == null || !isAdded())
                            return;

                        hideLoader();
                        if (response.body() == null) {
                            Toast.makeText(getActivity(), R.string.something_went_wrong, Toast.LENGTH_SHORT).show();
                            return;
                        }
                        loadItems(response.body().getCategory());
                    }

                    @Override
                    public void onFailure(Call<CategoriesResponse> call, Throwable t) {
                        // A failure toasts the exception message only when attached, because
                        // getActivity() is needed for the Toast.
                        if (isAdded()) {
                            hideLoader();
                            Toast.makeText(getActivity(), t.getMessage(), Toast.LENGTH_SHORT).show();
                        } else {
                            Log.d(TAG, "onFailure() called with: call = [" + call + "], t = [" + t + "]");
                        }

                    }
                });
                break;

            case "adultos":
                searchType = Constants.MEDIA_TYPE_MOVIES;

                hideLoader();

                // The adultos category already holds its items, so it becomes the only list entry
                // and loadItems draws its movies with the channel presenter.
                List<CategoryData> lists = new ArrayList<>();
                lists.add(data);
                loadItems(lists);

                break;

            default:
                searchType = Constants.MEDIA_TYPE_MOVIES;
                CurrentSession.i().apiInterface.getMovies(feedString, CurrentSession.i().getUserName()).enqueue(new Callback<MoviesResponse>() {
                    @Override
                    public void onResponse(Call<MoviesResponse> call, Response<MoviesResponse> response) {
                        // The movie branch also drops responses while the fragment is being
                        // removed. Its try block logs any exception thrown while building rows
                        // rather than letting it escape the callback.
                        if (response == null || !isAdded() || isRemoving())
                            return;
                        try {
                            hideLoader();
                            if (response.body() == null) {
                                Toast.makeText(getActivity(), R.string.something_went_wrong, Toast.LENGTH_SHORT).show();
                                return;
                            }
                            loadItems(response.body().getCategory());
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    }

                    @Override
                    public void onFailure(Call<MoviesResponse> call, Throwable t) {
                        if (isAdded()) {
                            hideLoader();
                            Toast.makeText(getActivity(), t.getMessage(), Toast.LENGTH_SHORT).show();
                        } else {
                            Log.d(TAG, "onFailure() called with: call = [" + call + "], t = [" + t + "]");
                        }

                    }
                });
                break;
        }
    }

    /**
     * Builds the rows for each category. The first non-empty member among movie list, series list
     * and leaf categories wins, in that order. For example, a category with both movies and series
     * shows only its movies.
     */
    protected void loadItems(List<CategoryData> list) {
        items = list;

        mRowsAdapter.clear();

        MoviePresenter moviePresenter = new MoviePresenter();
        SeriesPresenter seriesPresenter = new SeriesPresenter();
        ChannelPresenter channelPresenter = new ChannelPresenter();
        SubCategoryPresenter subCategoryPresenter = new SubCategoryPresenter();

        for (int i = 0; i < list.size(); i++) {
            ArrayObjectAdapter listRowAdapter = null;

            if (list.get(i).getMovie() != null && list.get(i).getMovie().size() > 0) {
                // Adult movies are drawn with the channel presenter. Movies of any other tipo use
                // the movie presenter.
                if (data.getTipo().equals("adultos")) {
                    listRowAdapter = new ArrayObjectAdapter(channelPresenter);
                } else {
                    listRowAdapter = new ArrayObjectAdapter(moviePresenter);
                }
                listRowAdapter.addAll(0, list.get(i).getMovie());
            } else if (list.get(i).getSeriesList() != null && list.get(i).getSeriesList().size() > 0) {
                // Series lists use SeriesPresenter only on tvshows screens. Elsewhere they are
                // drawn as subcategory cards.
                if (data.getTipo().equals("tvshows")) {
                    listRowAdapter = new ArrayObjectAdapter(seriesPresenter);
                } else {
                    listRowAdapter = new ArrayObjectAdapter(subCategoryPresenter);
                }
                listRowAdapter.addAll(0, list.get(i).getSeriesList());
            } else if (list.get(i).getCategoryLeaf() != null && list.get(i).getCategoryLeaf().size() > 0) {
                // Each leaf category becomes its own row
                int itemId = 0;
                // Every leaf row of one category shares header id i, and row ids restart at 0 for
                // each category. For example, the category at index 2 with three leaves gives rows
                // with header id 2 and row ids 0, 1 and 2.
                for (CategoryResponse row : list.get(i).getCategoryLeaf()) {
                    listRowAdapter = new ArrayObjectAdapter(channelPresenter);
                    listRowAdapter.addAll(0, row.getItem());

                    // The header text is built from the leaf title and its item count.
                    HeaderItem headerItem = new HeaderItem(i, CurrentSession.i().getHeaderWithCount(row.getTitle(), listRowAdapter.size()));
                    ListRow listRow = new ListRow(headerItem, listRowAdapter);
                    listRow.setId(itemId++);
                    mRowsAdapter.add(listRow);
                }

                // The leaf rows are already added, so the single-row step below must be skipped.
                continue;
            }

            // A category with nothing to show adds no row. Row positions can therefore fall behind
            // list indices, while header and row ids keep the list index i.
            if (listRowAdapter != null) {
                HeaderItem headerItem = new HeaderItem(i, CurrentSession.i().getHeaderWithCount(list.get(i).getName(), listRowAdapter.size()));
                ListRow listRow = new ListRow(headerItem, listRowAdapter);
                listRow.setId(i);
                mRowsAdapter.add(listRow);
            }

        }

        // The adapter is set only after it is filled. Focus is then restored to the remembered row
        // and card.
        setAdapter(mRowsAdapter);
        setSelectedItem();
    }

    private void setSelectedItem() {
        if (getRowsFragment() != null)
            getRowsFragment().setSelectedPosition(selectedRow, false, new ListRowPresenter.SelectItemViewHolderTask(selectedItem));
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The fetch itself waits for the next onResume, which follows this callback when returning
        // from the started screen.
        if (resultCode == Activity.RESULT_OK) isFetchData = true;
        super.onActivityResult(requestCode, resultCode, data);
    }
}
