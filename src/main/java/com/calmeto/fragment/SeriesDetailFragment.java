/*
 * Shows a series as browse rows, one per season, each holding that season's episodes. The series
 * comes from the fragment arguments, or else from the hosting activity's intent, under the key
 * "data". Its name is sent to the series-detail API once the activity exists, and the rows are
 * built from the reply. Clicking an episode hands that season's list to CurrentSession and opens
 * the media details screen at the clicked position.
 */
package com.calmeto.fragment;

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
import android.widget.Toast;

import com.calmeto.MyApplication;
import com.calmeto.R;
import com.calmeto.ViewHolder.MyImageCardView;
import com.calmeto.activity.MediaDetailsActivity;
import com.calmeto.modal.EpisodeData;
import com.calmeto.modal.MovieData;
import com.calmeto.modal.SeriesData;
import com.calmeto.presenter.EpisodePresenter;
import com.calmeto.utility.CurrentSession;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class SeriesDetailFragment extends BaseBrowseFragment {

    private static final String TAG = "SeriesDetailFragment";
    private SeriesData data;
    private ArrayObjectAdapter mRowsAdapter;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Fragment arguments take priority over the activity intent; if neither supplies "data",
        // the field stays null, and fetchDetail needs it because the series name is the lookup
        // key.
        if (getArguments()!=null){
            data= (SeriesData) getArguments().getSerializable("data");
        } else {
            if (getActivity().getIntent().getExtras().containsKey("data")) {
                data = (SeriesData) getActivity().getIntent().getExtras().get("data");
            }
        }
        fetchDetail();
    }

    @Override
    protected void onItemSelect(Presenter.ViewHolder itemViewHolder, Object item, RowPresenter.ViewHolder rowViewHolder, Row row) {
        if (item instanceof MovieData) {
            mBackgroundUri = ((MovieData) item).getImagen();
            startBackgroundTimer();
        }
    }

    @Override
    protected void onItemClick(Presenter.ViewHolder itemViewHolder, Object item, RowPresenter.ViewHolder rowViewHolder, Row row) {
        Log.d(TAG, "Item: " + item.toString());
        // The row adapter is that season's episode list, so the index sent below is a position
        // within the list just stored in CurrentSession; clicking the third episode of a season
        // sends index 2.
        ArrayObjectAdapter selectedAdapter = (ArrayObjectAdapter) ((ListRow) row).getAdapter();
        if (item instanceof EpisodeData) {
            CurrentSession.i().updateDetailItems(selectedAdapter.unmodifiableList());
            Intent intent = new Intent(getActivity(), MediaDetailsActivity.class);
            intent.putExtra("index", selectedAdapter.indexOf(item));
            Bundle bundle =
                    ActivityOptionsCompat.makeSceneTransitionAnimation(
                            getActivity(),
                            ((MyImageCardView) itemViewHolder.view).getMainImageView(),
                            "hero")
                            .toBundle();
            getActivity().startActivity(intent, bundle);
        } else {
            // Any clicked item that is not an episode only shows a short notice and opens nothing.
            Toast.makeText(getActivity(), R.string.no_information_found, Toast.LENGTH_SHORT).show();
        }
    }

    private void fetchDetail() {
        // The loader stays visible until one of the callbacks below hides it, so every attached
        // outcome must call hideLoader.
        showLoader();
        CurrentSession.i().apiInterface.getSeriesDetailByName(data.getName()).enqueue(new Callback<SeriesData>() {
            @Override
            public void
            onResponse(Call<SeriesData> call, Response<SeriesData> response) {
                // A response that arrives after the fragment is detached is dropped. One with no
                // body hides the loader and says so.
                if (response != null && response.body() != null && isAdded()) {
                    hideLoader();
                    MyApplication.isLiveTV = false;
                    loadItems(response.body());
                } else if (isAdded()) {
                    hideLoader();
                    Toast.makeText(getActivity(), R.string.something_went_wrong, Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(Call<SeriesData> call, Throwable t) {
                if (isAdded()){
                    hideLoader();
                    // On a network failure the exception's own message is shown, not a fixed
                    // string.
                    Toast.makeText(getActivity(), t.getMessage(), Toast.LENGTH_SHORT).show();
                } else {
                    Log.d(TAG, "onFailure() called with: call = [" + call + "], t = [" + t + "]");
                }
            }
        });
    }

    private void loadItems(SeriesData series) {
        // A new top-level adapter is built on every load and replaces whatever rows were set
        // before.
        mRowsAdapter = new ArrayObjectAdapter(new ListRowPresenter());
        EpisodePresenter episodePresenter = new EpisodePresenter();

        for (int i = 0; i < series.getSeasons().size(); i++) {
            ArrayObjectAdapter listRowAdapter = new ArrayObjectAdapter(episodePresenter);
                // Each row adapter starts empty, so adding at position 0 keeps the episodes in the
                // order the API returned them.
                listRowAdapter.addAll(0, series.getSeasons().get(i).getEpisodes());
            // The header id is the season's position in the reply, and its title comes from
            // CurrentSession, built from the season name and that season's episode count.
            HeaderItem header = new HeaderItem(i, CurrentSession.i().getHeaderWithCount(series.getSeasons().get(i).getName(), series.getSeasons().get(i).getEpisodes().size()));
            mRowsAdapter.add(new ListRow(header, listRowAdapter));
        }
        setAdapter(mRowsAdapter);
    }
}
