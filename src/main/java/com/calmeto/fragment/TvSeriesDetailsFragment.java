/*
 * Builds a Leanback details screen for a series, with an overview row on top and a row for each
 * season below it. The series comes from the fragment arguments, or else from the hosting
 * activity's intent, and its favourite flag is synced with a local database before the screen is
 * built. onCreateView adds the overview row first, so it sits at position 0, then registers its
 * presenter and asks the API for the seasons, which are appended below it when they arrive. The
 * overview row carries a Watch action, which scrolls to the seasons, and a favourite toggle, which
 * saves to the database and relabels itself. Clicking an episode opens the media details screen at
 * that episode.
 */
package com.calmeto.fragment;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import androidx.leanback.app.DetailsFragment;
import androidx.leanback.app.DetailsFragmentBackgroundController;
import androidx.leanback.widget.Action;
import androidx.leanback.widget.ArrayObjectAdapter;
import androidx.leanback.widget.ClassPresenterSelector;
import androidx.leanback.widget.DetailsOverviewRow;
import androidx.leanback.widget.FullWidthDetailsOverviewRowPresenter;
import androidx.leanback.widget.FullWidthDetailsOverviewSharedElementHelper;
import androidx.leanback.widget.HeaderItem;
import androidx.leanback.widget.ListRow;
import androidx.leanback.widget.ListRowPresenter;
import androidx.leanback.widget.OnActionClickedListener;
import androidx.leanback.widget.OnItemViewClickedListener;
import androidx.leanback.widget.Presenter;
import androidx.leanback.widget.Row;
import androidx.leanback.widget.RowPresenter;
import androidx.core.app.ActivityOptionsCompat;
import androidx.core.content.ContextCompat;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.calmeto.MyApplication;
import com.calmeto.R;
import com.calmeto.ViewHolder.MyImageCardView;
import com.calmeto.activity.MediaDetailsActivity;
import com.calmeto.db.MediaItemDbHelper;
import com.calmeto.modal.EpisodeData;
import com.calmeto.modal.MediaData;
import com.calmeto.modal.SeriesData;
import com.calmeto.presenter.DetailsDescriptionPresenter;
import com.calmeto.presenter.EpisodePresenter;
import com.calmeto.utility.CurrentSession;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class TvSeriesDetailsFragment extends DetailsFragment {

    private static final String TAG = "VideoDetailsFragment";

    /**
     * Ids for the two overview-row actions; the click listener in setupDetailsOverviewRowPresenter
     * tells them apart by these values.
     */
    private static final int ACTION_SERIES = 1;
    private static final int ACTION_SHORTLIST = 2;
    private MediaData data;
    private ArrayObjectAdapter mAdapter;
    private ClassPresenterSelector mPresenterSelector;
    private DetailsFragmentBackgroundController mDetailsBackground;
    private Action shortListAction;
    // Picasso holds a Target weakly; this field keeps the poster's until it is delivered.
    private Target imageTarget;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        Log.d(TAG, "onCreate DetailsFragment");
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The background controller must be created before initializeBackground enables parallax
        // on it below.
        mDetailsBackground = new DetailsFragmentBackgroundController(this);
        if (getArguments() != null) {
            data = (MediaData) getArguments().getSerializable("data");
        } else {
            if (getActivity().getIntent().getExtras().containsKey("data")) {
                data = (MediaData) getActivity().getIntent().getExtras().get("data");
            }
        }
        // A stored copy of the item wins for the favourite flag, so a toggle saved earlier
        // survives a fresh copy from the intent; an item seen for the first time is inserted
        // instead.
        MediaData localData = MediaItemDbHelper.i.getEntry(data.getContentId());
        if (localData != null) {
            data.setShortList(localData.getShortList());
        } else {
            MediaItemDbHelper.i.addEntryInTable(data);
        }
        // The selector and adapter must exist before setupDetailsOverviewRow adds to the adapter
        // and setupDetailsOverviewRowPresenter registers on the selector.
        mPresenterSelector = new ClassPresenterSelector();
        mAdapter = new ArrayObjectAdapter(mPresenterSelector);
        setupDetailsOverviewRow();
        setupDetailsOverviewRowPresenter();
        setAdapter(mAdapter);
        initializeBackground();
        setOnItemViewClickedListener(new ItemViewClickedListener());
        // The request starts before the view is returned, so the season rows arrive later and are
        // appended after the overview row.
        fetchDetail();
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    private void fetchDetail() {
        CurrentSession.i().apiInterface.getSeriesDetailByName(data.getName()).enqueue(new Callback<SeriesData>() {
            @Override
            public void
            onResponse(Call<SeriesData> call, Response<SeriesData> response) {
                // A reply with no body, or one that lands after the fragment is detached, is
                // dropped without any message, and the screen keeps only the overview row.
                if (response != null && response.body() != null && isAdded()) {
                    MyApplication.isLiveTV = false;
                    loadItems(response.body());
                }
            }

            @Override
            public void onFailure(Call<SeriesData> call, Throwable t) {
                if (isAdded()) {
                    Toast.makeText(getActivity(), t.getMessage(), Toast.LENGTH_SHORT).show();
                } else {
                    Log.d(TAG, "onFailure() called with: call = [" + call + "], t = [" + t + "]");
                }
            }
        });
    }

    private void loadItems(SeriesData series) {
        EpisodePresenter episodePresenter = new EpisodePresenter();

        for (int i = 0; i < series.getSeasons().size(); i++) {
            ArrayObjectAdapter listRowAdapter = new ArrayObjectAdapter(episodePresenter);
            // Each row adapter starts empty, so adding at position 0 keeps the API's episode
            // order.
            listRowAdapter.addAll(0, series.getSeasons().get(i).getEpisodes());
            // The header id is the season's position in the reply, and its title is the bare
            // season name.
            HeaderItem header = new HeaderItem(i, series.getSeasons().get(i).getName());
            mAdapter.add(new ListRow(header, listRowAdapter));
        }
        // The ListRow presenter is registered only once season data has arrived, so until then the
        // selector knows only the overview row's presenter.
        mPresenterSelector.addClassPresenter(ListRow.class, new ListRowPresenter());
    }

    private void initializeBackground() {
        mDetailsBackground.enableParallax();
    }

    private void setupDetailsOverviewRow() {
        final DetailsOverviewRow row = new DetailsOverviewRow(data);
        // A plain colour fills the image slot first, so the row has a drawable while the poster
        // loads; a missing URL swaps in the bundled placeholder poster instead.
        row.setImageDrawable(ContextCompat.getDrawable(getActivity(), R.color.selected_background));
        String imageUrl = data.getImage();
        if (TextUtils.isEmpty(imageUrl))
            row.setImageDrawable(getResources().getDrawable(R.drawable.dummy_poster_image));
        else {
            loadImage(imageUrl, row);
        }
        ArrayObjectAdapter adapter = new ArrayObjectAdapter();
        adapter.add(new Action(ACTION_SERIES, getResources().getString(R.string.watch)));
        // The label follows the stored flag: an item that is already a favourite offers "remove",
        // otherwise "favourite".
        shortListAction = new Action(ACTION_SHORTLIST, getResources().getString(data.getIsShortList() ? R.string.remove : R.string.favourite));
        adapter.add(shortListAction);
        row.setActionsAdapter(adapter);
        mAdapter.add(row);
    }

    private void loadImage(String imageUrl, final DetailsOverviewRow row) {
        Picasso.with(getActivity().getApplicationContext())
                .load(imageUrl)
                .into(imageTarget = new Target() {
                    @Override
                    public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
                        row.setImageDrawable(new BitmapDrawable(bitmap));
                        // The whole adapter range is notified so the overview row at position 0 is
                        // rebound and shows the new bitmap.
                        mAdapter.notifyArrayItemRangeChanged(0, mAdapter.size());
                    }

                    @Override
                    public void onBitmapFailed(Drawable errorDrawable) {
                        // getResources needs an attached fragment, so a failure that arrives after
                        // detaching leaves the row's image as it was.
                        if (isAdded())
                            row.setImageDrawable(getResources().getDrawable(R.drawable.dummy_poster_image));
                    }

                    @Override
                    public void onPrepareLoad(Drawable placeHolderDrawable) {

                    }
                });
    }


    private void setupDetailsOverviewRowPresenter() {
        // Set detail background and style.
        FullWidthDetailsOverviewRowPresenter detailsPresenter =
                new FullWidthDetailsOverviewRowPresenter(new DetailsDescriptionPresenter());
        detailsPresenter.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.selected_background));
        // STATE_SMALL starts the overview row in its compact layout rather than half or full
        // height.
        detailsPresenter.setInitialState(FullWidthDetailsOverviewRowPresenter.STATE_SMALL);
        // Hook up transition element.
        FullWidthDetailsOverviewSharedElementHelper helper = new FullWidthDetailsOverviewSharedElementHelper();
        // "hero" matches the shared-element name used when an episode card is clicked, so the
        // poster animates between the two screens.
        helper.setSharedElementEnterTransition(getActivity(), "hero");
        detailsPresenter.setListener(helper);
        detailsPresenter.setParticipatingEntranceTransition(true);

        detailsPresenter.setOnActionClickedListener(new OnActionClickedListener() {
            @Override
            public void onActionClicked(Action action) {
                if (action.getId() == ACTION_SERIES) {
                    scrollToSeasonList();
                } else if (action.getId() == ACTION_SHORTLIST) {
                    // The flag flips first, and the toast, label and saved entry all read the new
                    // value; for example, a false flag becomes true, the toast says shortlisted,
                    // the label becomes "remove", and that state is written to the database.
                    data.setIsShortList(!data.getIsShortList());
                    if (data.getIsShortList())
                        Toast.makeText(getActivity(), getString(R.string.item_shortlisted, data.getTitle()), Toast.LENGTH_SHORT).show();
                    else
                        Toast.makeText(getActivity(), getString(R.string.item_removed, data.getTitle()), Toast.LENGTH_SHORT).show();
                    shortListAction.setLabel1(getResources().getString(data.getIsShortList() ? R.string.remove : R.string.favourite));
                    MediaItemDbHelper.i.updateEntry(data.getContentId(), data);
                    // Changing an Action's label does not redraw it alone, so the adapter is
                    // notified to rebind the overview row.
                    mAdapter.notifyArrayItemRangeChanged(0, mAdapter.size());
                } else {
                    Toast.makeText(getActivity(), action.toString(), Toast.LENGTH_SHORT).show();
                }
            }
        });
        mPresenterSelector.addClassPresenter(DetailsOverviewRow.class, detailsPresenter);
    }

    private void scrollToSeasonList() {
        // Position 1 is the first season row, because the overview row always occupies position 0;
        // before the seasons load there is no row at 1.
        setSelectedPosition(1, true);
    }

    /**
     * Only episode clicks are handled here; any other item is logged and ignored.
     */
    private final class ItemViewClickedListener implements OnItemViewClickedListener {
        @Override
        public void onItemClicked(Presenter.ViewHolder itemViewHolder, Object item, RowPresenter.ViewHolder rowViewHolder, Row row) {
            Log.d(TAG, "Item: " + item);

            if (item instanceof EpisodeData) {
                ArrayObjectAdapter selectedAdapter = (ArrayObjectAdapter) ((ListRow) row).getAdapter();
                CurrentSession.i().updateDetailItems(selectedAdapter.unmodifiableList());
                Intent intent = new Intent(getActivity(), MediaDetailsActivity.class);
                // The index is the episode's position in its own season's row, the same list just
                // passed to CurrentSession.
                intent.putExtra("index", selectedAdapter.indexOf(item));
                Bundle bundle =
                        ActivityOptionsCompat.makeSceneTransitionAnimation(
                                getActivity(),
                                ((MyImageCardView) itemViewHolder.view).getMainImageView(),
                                "hero")
                                .toBundle();
                getActivity().startActivity(intent, bundle);
            }
        }
    }


}
