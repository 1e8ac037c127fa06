/*
 * Runs the TV search screen, sending query text to a movie, series or combined search endpoint
 * chosen by the "type" intent extra. Results are shown as rows in one adapter that
 * getResultsAdapter hands to the search framework. Both text changes and submits go through
 * fetchResultsForText, which skips repeated text and numbers each request. Callbacks drop
 * out-of-order answers before onSearchResultFound rebuilds the rows. Voice input is turned off by
 * an empty recognition callback, an empty startRecognition and a stop on every resume. A click
 * opens the player, the details screen or the series screen depending on the item type.
 */
package com.calmeto.fragment;

import android.content.Intent;
import android.os.Bundle;
import androidx.leanback.app.SearchFragment;
import androidx.leanback.widget.ArrayObjectAdapter;
import androidx.leanback.widget.HeaderItem;
import androidx.leanback.widget.ListRow;
import androidx.leanback.widget.ListRowPresenter;
import androidx.leanback.widget.ObjectAdapter;
import androidx.leanback.widget.OnItemViewClickedListener;
import androidx.leanback.widget.Presenter;
import androidx.leanback.widget.Row;
import androidx.leanback.widget.RowPresenter;
import androidx.leanback.widget.SearchBar;
import androidx.leanback.widget.SpeechRecognitionCallback;
import androidx.core.app.ActivityOptionsCompat;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.calmeto.R;
import com.calmeto.ViewHolder.MyImageCardView;
import com.calmeto.activity.MediaDetailsActivity;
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
import com.calmeto.presenter.MoviePresenter;
import com.calmeto.presenter.SeriesPresenter;
import com.calmeto.test.ExoPlayerActivityNew;
import com.calmeto.utility.Constants;
import com.calmeto.utility.CurrentSession;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class MySearchFragment extends SearchFragment implements SearchFragment.SearchResultProvider, OnItemViewClickedListener {

    private static final String TAG = MySearchFragment.class.getSimpleName();

    /**
     * The single results adapter. It is rebuilt in place, so the instance returned by
     * getResultsAdapter stays valid.
     */
    private ArrayObjectAdapter mRowsAdapter;
    private List<CategoryData> items = new ArrayList<>();
    /**
     * Last query sent. Because it starts empty, an initial empty query sends no request.
     */
    private String mQuery = "";

    private static final int REQUEST_SPEECH = 0x00000010;
    private SearchBar searchBar;

    /**
     * Number given to the newest request, raised before each call.
     */
    private int currentSearchCount = 0;
    /**
     * Number of the newest request whose answer has been shown.
     */
    private int lastHandledSearchCount = 0;

    private int searchType = Constants.MEDIA_TYPE_ALL;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // With a speech callback set, the search fragment calls it instead of launching its own
        // recognizer. This one does nothing.
        setSpeechRecognitionCallback(new SpeechRecognitionCallback() {
            @Override
            public void recognizeSpeech() {
            }
        });

        mRowsAdapter = new ArrayObjectAdapter(new ListRowPresenter());
        setSearchResultProvider(this);
        setOnItemViewClickedListener(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The caller passes its media type here, for example
        // MediaSubCategoriesFragment.onSearchClick. Without the extra the combined search is used.
        if (getActivity().getIntent() != null && getActivity().getIntent().hasExtra("type")) {
            searchType = getActivity().getIntent().getIntExtra("type", Constants.MEDIA_TYPE_ALL);
        }

        View root = super.onCreateView(inflater, container, savedInstanceState);
        // Kept so that onResume can stop the search bar's voice recognition.
        searchBar = root.findViewById(R.id.lb_search_bar);
        return root;
    }

    @Override
    public void startRecognition() {
        // Speech recognition is disabled
    }

    @Override
    public void onResume() {
        super.onResume();
        searchBar.stopRecognition();
    }

    @Override
    public ObjectAdapter getResultsAdapter() {
        Log.d(TAG, "getResultsAdapter");
        return mRowsAdapter;
    }

    @Override
    public boolean onQueryTextChange(String newQuery) {
        // Every keystroke can start a request. Submitting the same text afterwards is ignored by
        // the check in fetchResultsForText.
        fetchResultsForText(newQuery);
        return true;
    }

    @Override
    public boolean onQueryTextSubmit(final String query) {
        fetchResultsForText(query);
        return true;
    }

    private void fetchResultsForText(String query) {
        // Identical text sends no new request, so a change followed by a submit of the same query
        // costs one call.
        if (mQuery.equals(query))
            return;
        mQuery = query;

        // Responses from searches older than the last handled one are ignored
        final int searchCount = ++currentSearchCount;

        // Movies and series have their own endpoints. Every other type, channels included, uses
        // the combined search.
        switch (searchType) {
            case Constants.MEDIA_TYPE_MOVIES:
                CurrentSession.i().apiInterface.searchMovies(query).enqueue(new Callback<MoviesResponse>() {
                    @Override
                    public void onResponse(Call<MoviesResponse> call, Response<MoviesResponse> response) {

                        // A null body is dropped silently. This screen shows no loader or error
                        // for it.
                        if (!isAdded() || (searchCount < lastHandledSearchCount) || response.body() == null) return;

                        lastHandledSearchCount = searchCount;

                        // The MoviesResponse is passed where a CategoriesResponse is expected, so
                        // it is handled by the same row-building code.
                        onSearchResultFound(response.body());
                    }

                    @Override
                    public void onFailure(Call<MoviesResponse> call, Throwable t) {
                        if (isAdded()) {
                            Toast.makeText(getActivity(), t.getMessage(), Toast.LENGTH_SHORT).show();
                        } else {
                            Log.d(TAG, "onFailure() called with: call = [" + call + "], t = [" + t + "]");
                        }

                    }
                });
                break;

            case Constants.MEDIA_TYPE_SERIES:
                CurrentSession.i().apiInterface.searchSeries(query).enqueue(new Callback<CategoriesResponse>() {
                    @Override
                    public void onResponse(Call<CategoriesResponse> call, Response<CategoriesResponse> response) {
                        if (!isAdded() || (searchCount < lastHandledSearchCount) || response.body() == null) return;
                        lastHandledSearchCount = searchCount;
                        onSearchResultFound(response.body());
                    }

                    @Override
                    public void onFailure(Call<CategoriesResponse> call, Throwable t) {
                        // Series and combined search failures are only logged and show no toast.
                        Log.d(TAG, "onFailure: " + t);
                    }
                });
                break;

            default:
                CurrentSession.i().apiInterface.searchAll(query).enqueue(new Callback<CategoriesResponse>() {
                    @Override
                    public void onResponse(Call<CategoriesResponse> call, Response<CategoriesResponse> response) {
                        if (!isAdded() || (searchCount < lastHandledSearchCount) || response.body() == null) return;
                        lastHandledSearchCount = searchCount;
                        onSearchResultFound(response.body());
                    }

                    @Override
                    public void onFailure(Call<CategoriesResponse> call, Throwable t) {
                        Log.d(TAG, "onFailure: " + t);
                    }
                });
                break;
        }
    }

    /**
     * Rebuilds all result rows using the same precedence as the browse screen: movies first, then
     * series, then leaf categories. Series and leaf rows always use SeriesPresenter, and headers
     * show plain names without counts.
     */
    private void onSearchResultFound(CategoriesResponse body) {
        List<CategoryData> list = body.getCategory();

        items = body.getCategory();

        mRowsAdapter.clear();

        loadRows();

        MoviePresenter moviePresenter = new MoviePresenter();
        SeriesPresenter seriesPresenter = new SeriesPresenter();

        for (int i = 0; i < list.size(); i++) {
            ArrayObjectAdapter listRowAdapter = null;

            if (list.get(i).getMovie() != null && list.get(i).getMovie().size() > 0) {
                listRowAdapter = new ArrayObjectAdapter(moviePresenter);
                listRowAdapter.addAll(0, list.get(i).getMovie());
            } else if (list.get(i).getSeriesList() != null && list.get(i).getSeriesList().size() > 0) {
                listRowAdapter = new ArrayObjectAdapter(seriesPresenter);
                listRowAdapter.addAll(0, list.get(i).getSeriesList());
            } else if (list.get(i).getCategoryLeaf() != null && list.get(i).getCategoryLeaf().size() > 0) {
                int itemId = 0;
                for (CategoryResponse row : list.get(i).getCategoryLeaf()) {
                    listRowAdapter = new ArrayObjectAdapter(seriesPresenter);
                    listRowAdapter.addAll(0, row.getItem());

                    // Leaf rows of one category share header id i, and their row ids restart at 0
                    // for each category.
                    HeaderItem headerItem = new HeaderItem(i, row.getTitle());
                    ListRow listRow = new ListRow(headerItem, listRowAdapter);
                    listRow.setId(itemId++);
                    mRowsAdapter.add(listRow);
                }

                continue;
            }

            // Categories with no items add no row.
            if (listRowAdapter != null) {
                HeaderItem headerItem = new HeaderItem(i, list.get(i).getName());
                ListRow listRow = new ListRow(headerItem, listRowAdapter);
                listRow.setId(i);
                mRowsAdapter.add(listRow);
            }
        }

        // Tells the observers that every row in the adapter changed, so the results view
        // refreshes.
        mRowsAdapter.notifyArrayItemRangeChanged(0, mRowsAdapter.size());
    }


    private void loadRows() {

    }

    @Override
    public void onItemClicked(Presenter.ViewHolder itemViewHolder, Object item, RowPresenter.ViewHolder rowViewHolder, Row row) {

        Log.d(TAG, "Item: " + item.toString());
        ArrayObjectAdapter adapter = (ArrayObjectAdapter) ((ListRow) row).getAdapter();

        // Movies and episodes store the whole row in CurrentSession for the details screen. An
        // empty star rating plays the item at once, otherwise the details screen opens at the
        // card's index.
        if ((item instanceof MovieData) || item instanceof EpisodeData) {
            List<MediaData> items = adapter.<MediaData>unmodifiableList();
            CurrentSession.i().updateDetailItems(items);

            MediaData mediaInfo = (MediaData) item;
            if (TextUtils.isEmpty(mediaInfo.getStarRating())) {
                Intent intent = new Intent(getActivity(), ExoPlayerActivityNew.class);
                intent.putExtra("data", mediaInfo);
                getActivity().startActivity(intent);
            } else {
                Intent intent = new Intent(getActivity(), MediaDetailsActivity.class);
                intent.putExtra("index", adapter.indexOf(item));
                MyImageCardView myImageCardView = (MyImageCardView) itemViewHolder.view;

                Bundle bundle = ActivityOptionsCompat.makeSceneTransitionAnimation(getActivity(), myImageCardView.getMainImageView(), "hero").toBundle();
                getActivity().startActivity(intent, bundle);
            }
        } else if (item instanceof SeriesData) {
            SeriesData series = (SeriesData) item;
            Intent intent = new Intent(getActivity(), SeriesDetailActivity.class);
            intent.putExtra("data", series);
            getActivity().startActivity(intent);
        } else if (item instanceof ChannelData) {
            // A channel whose tipo is exactly "Serie" opens the series screen, and any other
            // channel goes to the player.
            if (((ChannelData) item).getTipo().equals("Serie")) {
                Intent intent = new Intent(getActivity(), SeriesDetailActivity.class);
                intent.putExtra("data", (ChannelData) item);
                getActivity().startActivity(intent);
            } else {
                ChannelData channelMediaInfo = (ChannelData) item;
                Intent intent = new Intent(getActivity(), ExoPlayerActivityNew.class);
                intent.putExtra("data", channelMediaInfo);
                getActivity().startActivity(intent);
            }
        }
    }
}
