/*
 * Shows a Leanback details screen for one media item, picked from the session's detail list by the
 * "index" intent extra: an overview row with artwork and actions, followed by a row holding every
 * item of that list. onCreate builds the adapter in a fixed order (overview row, its presenter,
 * related row), then sets the adapter, loads the background, attaches the card click listener and
 * starts a network detail fetch. Fetched details are merged into the same currentItem object, and
 * the rows are redrawn through notifyArrayItemRangeChanged. Action clicks open the in-app player,
 * open VLC for the trailer or, after a server check, for a channel, or toggle the favourite flag
 * stored through MediaItemDbHelper. A RESULT_OK from the player makes the screen finish on its
 * next resume.
 */
package com.calmeto.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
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
import android.widget.Toast;

import com.calmeto.MyApplication;
import com.calmeto.R;
import com.calmeto.ViewHolder.MyImageCardView;
import com.calmeto.activity.HomeActivity;
import com.calmeto.activity.LoginActivity;
import com.calmeto.activity.MediaDetailsActivity;
import com.calmeto.db.MediaItemDbHelper;
import com.calmeto.modal.ChannelData;
import com.calmeto.modal.ChannelResponse;
import com.calmeto.modal.ContentValidationResponse;
import com.calmeto.modal.MediaData;
import com.calmeto.modal.MovieData;
import com.calmeto.modal.MovieResponse;
import com.calmeto.modal.UserData;
import com.calmeto.presenter.DetailsDescriptionPresenter;
import com.calmeto.presenter.MediaPresenter;
import com.calmeto.test.ExoPlayerActivityNew;
import com.calmeto.utility.CurrentSession;
import com.calmeto.utility.Utils;
import com.calmeto.utility.VlcHelper;
import com.calmeto.utility.dialogs.DialogPositiveButtonListener;
import com.calmeto.utility.dialogs.SampleDialogs;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class MediaDetailsFragment extends DetailsFragment {
    private static final String TAG = "VideoDetailsFragment";

    /**
     * Action ids matched in the action-click listener; they must stay distinct, or one branch
     * would shadow another.
     */
    private static final int ACTION_WATCH = 1;
    private static final int ACTION_SHORTLIST = 2;
    private static final int ACTION_WATCH_VLC = 3;
    private static final int ACTION_TRAILER = 4;

    private static final int DETAIL_THUMB_WIDTH = 180;
    private static final int DETAIL_THUMB_HEIGHT = 270;
    private static final int NUM_COLS = 10;

    /**
     * Taken straight from the session list, so update() and shortlist changes alter that list's
     * element as well.
     */
    private MediaData currentItem;
    private DetailsFragmentBackgroundController mDetailsBackground;
    private ArrayObjectAdapter mAdapter;
    private ClassPresenterSelector mPresenterSelector;
    private int mSelectedIndex;
    /**
     * Gates the Watch action; it starts true and the fetch callbacks only ever set it to true.
     */
    private boolean isDetailFetch = true;
    private Action shortListAction;
    /**
     * Set by onActivityResult and read in onResume; Android delivers the result before resuming,
     * so the screen finishes right after returning from a successful playback.
     */
    private boolean isCloseActivity = false;
    // Picasso holds a Target weakly; these fields keep them until they are delivered.
    private Target backgroundTarget, imageTarget;

    @Override
    public void onCreate(Bundle savedInstanceState) {

        Log.d(TAG, "onCreate DetailsFragment");
        super.onCreate(savedInstanceState);

        mDetailsBackground = new DetailsFragmentBackgroundController(this);

        // A missing extra yields 0, which selects the first session item.
        mSelectedIndex = getActivity().getIntent().getIntExtra("index", 0);

        // The index must be below the list size; an empty list (size 0, index 0) sends the user to
        // HomeActivity instead.
        if (CurrentSession.i().getDetailItems().size() > mSelectedIndex) {
            currentItem = CurrentSession.i().getDetailItems().get(mSelectedIndex);

            // A stored row wins for the shortlist flag and play time; on a first visit the item is
            // inserted, so later updateEntry calls have a row to change.
            MediaData mediaData = MediaItemDbHelper.i.getEntry(currentItem.getContentId());
            if (mediaData != null) {
                currentItem.setShortList(mediaData.getShortList());
                currentItem.setPlayTime(mediaData.getPlayTime());
            } else {
                MediaItemDbHelper.i.addEntryInTable(currentItem);
            }

            // The selector and adapter must exist before the setup methods add rows and register
            // presenters; the overview row goes in first, at position 0, and the related row
            // second.
            mPresenterSelector = new ClassPresenterSelector();
            mAdapter = new ArrayObjectAdapter(mPresenterSelector);
            setupDetailsOverviewRow();
            setupDetailsOverviewRowPresenter();
            setupRelatedMovieListRow();
            setAdapter(mAdapter);
            initializeBackground();
            setOnItemViewClickedListener(new ItemViewClickedListener());
            // Started last, so the callbacks always find the adapter already attached.
            fetchMediaDetail();
        } else {
            Intent intent = new Intent(getActivity(), HomeActivity.class);
            startActivity(intent);
            getActivity().finish();
        }
    }


    @Override
    public void onResume() {
        super.onResume();

        // the player reported success, so this screen is closed on return
        if (isCloseActivity)
            getActivity().finish();
    }

    /**
     * The bundled sample bitmap is the cover until a remote image replaces it; an empty image URL
     * leaves it in place.
     */
    private void initializeBackground()
    {
        mDetailsBackground.enableParallax();

        Bitmap bmp = BitmapFactory.decodeResource(getResources(), R.drawable.sample_background);
        mDetailsBackground.setCoverBitmap(bmp);

        String backgroundUrl = currentItem.getImage();
        if (!TextUtils.isEmpty(backgroundUrl)) loadBackgroundImage(backgroundUrl);
    }

    private void loadBackgroundImage(String backgroundUrl) {
        // A successful load swaps the cover; a failed load keeps the sample bitmap.
        Picasso.with(getActivity().getApplicationContext()).load(backgroundUrl).into(backgroundTarget = new Target() {
            @Override
            public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
                mDetailsBackground.setCoverBitmap(bitmap);
            }

            @Override
            public void onBitmapFailed(Drawable errorDrawable) {

            }

            @Override
            public void onPrepareLoad(Drawable placeHolderDrawable) {

            }
        });

    }


    private void setupDetailsOverviewRow() {

        Log.d(TAG, "doInBackground: " + mSelectedIndex);

        final DetailsOverviewRow row = new DetailsOverviewRow(currentItem);


        // Placeholder while the poster loads; the load result or the dummy poster replaces it.
        row.setImageDrawable(ContextCompat.getDrawable(getActivity(), R.drawable.default_background));

        String imageUrl = currentItem.getImage();
        if(!TextUtils.isEmpty(imageUrl)) {
            loadImage(imageUrl, row);
        }else{
            row.setImageDrawable(getResources().getDrawable(R.drawable.dummy_poster_image));
        }

        // Watch is always added, Trailer only when a trailer URL is present, Watch VLC only when
        // tipo equals "canales", and the favourite toggle always last. A channel with no trailer
        // gets Watch, Watch VLC, Favourite.
        ArrayObjectAdapter adapter = new ArrayObjectAdapter();
        adapter.add(new Action(ACTION_WATCH, getResources().getString(R.string.watch)));
        if (!TextUtils.isEmpty(currentItem.getTrailer()))
            adapter.add(new Action(ACTION_TRAILER, getResources().getString(R.string.trailer)));

        if (currentItem.getTipo() != null && currentItem.getTipo().equals("canales"))
            adapter.add(new Action(ACTION_WATCH_VLC, getResources().getString(R.string.watch_vlc)));

        // Kept in a field so the click handler can relabel this same Action when the flag flips.
        shortListAction = new Action(ACTION_SHORTLIST,getResources()
                .getString(currentItem.getIsShortList() ? R.string.remove : R.string.favourite));
        adapter.add(shortListAction);
        row.setActionsAdapter(adapter);

        mAdapter.add(row);
    }

    private void loadImage(String imageUrl, final DetailsOverviewRow row) {
        Picasso.with(getActivity().getApplicationContext()).load(imageUrl).into(imageTarget = new Target() {
            @Override
            public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
                row.setImageDrawable(new BitmapDrawable(bitmap));
                // The row object has not changed, so the adapter is notified to rebind and draw
                // the new bitmap.
                mAdapter.notifyArrayItemRangeChanged(0, mAdapter.size());
            }

            @Override
            public void onBitmapFailed(Drawable errorDrawable) {
                // getResources needs an attached fragment, so the fallback is skipped after
                // detach.
                if (isAdded()) row.setImageDrawable(getResources().getDrawable(R.drawable.dummy_poster_image));
                Log.d(TAG, "onBitmapFailed() called with: errorDrawable = [" + errorDrawable + "]");
            }

            @Override
            public void onPrepareLoad(Drawable placeHolderDrawable) {

            }
        });
    }

    private void fetchMediaDetail() {
        // Dispatch by runtime type; any other MediaData subtype fetches nothing and keeps the list
        // data.
        if (currentItem instanceof MovieData){
            Call<MovieResponse> responseCall = CurrentSession.i().apiInterface.getMovieDetail(currentItem.getContentId());
            responseCall.enqueue(new Callback<MovieResponse>() {
                @Override
                public void onResponse(Call<MovieResponse> call, Response<MovieResponse> response) {
                    Log.d(TAG, "onResponse() called with: call = [" + call + "], response = [" + response + "]");
                    if (response.body() != null){
                        // Sets the app-wide isLiveTV flag: false after a movie fetch, true after a
                        // channel fetch.
                        isDetailFetch = true;
                        MyApplication.isLiveTV = false;
                        // Fields are merged into the shared currentItem; the redraw happens only
                        // if the fragment is still attached.
                        currentItem.update(response.body().getMovie());
                        if (isAdded()) {
                            onDetailFetch();
                        }
                    }
                }

                @Override
                public void onFailure(Call<MovieResponse> call, Throwable t) {
                    Log.d(TAG, "onFailure() called with: call = [" + call + "], t = [" + t + "]");
                }
            });
        }else if (currentItem instanceof ChannelData){
            UserData userData = CurrentSession.i().localData.getUserData();
            if (userData != null){
                // The user name and the password are each passed twice, matching the API method's
                // parameter list.
                Call<ChannelResponse> call = CurrentSession.i().apiInterface.getChannelDetail(currentItem.getContentId(),
                        userData.getUserName(), userData.getUserName(), userData.getPassword(), userData.getPassword());
                call.enqueue(new Callback<ChannelResponse>() {
                    @Override
                    public void onResponse(Call<ChannelResponse> call, Response<ChannelResponse> response) {
                        if (response.body() != null) {
                            isDetailFetch = true;
                            MyApplication.isLiveTV = true;

                            // An empty or missing channel list throws here; the exception is
                            // logged and the rows are still refreshed, showing the list data
                            // unchanged.
                            try {
                                currentItem.update(response.body().getChannelData().get(0));
                            }catch (Exception e){
                                e.printStackTrace();
                            }

                            if (isAdded()) {
                                onDetailFetch();
                            }
                        } else if (isAdded()) {
                            showInvalidAccountDialog(response.body());
                        }
                    }

                    @Override
                    public void onFailure(Call<ChannelResponse> call, Throwable t) {
                        Log.d(TAG, "onFailure: " + t);
                    }
                });
            }else {
                openLoginScreen();
            }
        }
    }

    /**
     * Replaces this screen with the login screen and finishes the current activity.
     */
    private void openLoginScreen() {
        Intent intent = new Intent(getActivity(), LoginActivity.class);
        Utils.makeIntentAsClearHistory(intent);
        startActivity(intent);
        getActivity().finish();
    }

    private void showInvalidAccountDialog(ChannelResponse content){
        String message = getResources().getString(R.string.account_expired);
        // Dismissing with OK is the only path from this dialog to the login screen.
        SampleDialogs.getOkDialog(getActivity(), "", message, new DialogPositiveButtonListener() {
            @Override
            public void onPositiveButtonClick(DialogInterface dialog, int which) {
                openLoginScreen();
            }
        }).show();
    }

    private void onDetailFetch() {
        // The rows hold currentItem itself, so a change notification over every position is enough
        // to show the merged fields.
        mAdapter.notifyArrayItemRangeChanged(0, mAdapter.size());
    }

    private void setupDetailsOverviewRowPresenter() {


        // The description presenter renders the text area; the "hero" name must match the
        // transition name used in ItemViewClickedListener.
        FullWidthDetailsOverviewRowPresenter detailsOverviewRowPresenter = new FullWidthDetailsOverviewRowPresenter(
                new DetailsDescriptionPresenter());
        detailsOverviewRowPresenter.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.selected_background));

        FullWidthDetailsOverviewSharedElementHelper helper = new FullWidthDetailsOverviewSharedElementHelper();
        helper.setSharedElementEnterTransition(getActivity(), "hero");
        detailsOverviewRowPresenter.setListener(helper);
        detailsOverviewRowPresenter.setParticipatingEntranceTransition(true);

        detailsOverviewRowPresenter.setOnActionClickedListener(new OnActionClickedListener() {
            @Override
            public void onActionClicked(Action action) {


                if (action.getId() == ACTION_WATCH) {
                    if (isDetailFetch) {
                        Log.d("", "Activtiy-->" + currentItem.getVideoPlayer());

                        // currentItem is sent as the "data" extra with request code 2; the outcome
                        // comes back in onActivityResult.
                        Intent intent = new Intent(getActivity(), ExoPlayerActivityNew.class);


                        intent.putExtra("data", currentItem);
                        startActivityForResult(intent, 2);
                    } else {
                        Toast.makeText(getActivity(), getString(R.string.fetching_info), Toast.LENGTH_SHORT).show();
                    }
                }else if (action.getId() == ACTION_WATCH_VLC){
                    // Channel playback in VLC waits for the server check in validateContent.
                    validateContent();
                }else if (action.getId() == ACTION_TRAILER){
                    // The trailer opens in VLC right away, with no validation or detail fetch.
                    VlcHelper.openVlcPlayer(getActivity(),currentItem.getTrailer());

                } else if (action.getId() == ACTION_SHORTLIST) {
                    // Steps run in order: flip the flag, toast, relabel, persist, refresh; the
                    // relabel must come before the refresh so the new label is drawn.
                    currentItem.setIsShortList(!currentItem.getIsShortList());

                    if (currentItem.getIsShortList())
                        Toast.makeText(getActivity(),getString(R.string.item_shortlisted,currentItem.getTitle()), Toast.LENGTH_SHORT).show();
                    else
                        Toast.makeText(getActivity(),getString(R.string.item_removed,currentItem.getTitle()), Toast.LENGTH_SHORT).show();

                    shortListAction.setLabel1(getResources()
                            .getString(currentItem.getIsShortList() ? R.string.remove : R.string.favourite));

                    MediaItemDbHelper.i.updateEntry(currentItem.getContentId(), currentItem);

                    mAdapter.notifyArrayItemRangeChanged(0, mAdapter.size());
                } else {
                    Toast.makeText(getActivity(), action.toString(), Toast.LENGTH_SHORT).show();
                }
            }
        });
        mPresenterSelector.addClassPresenter(DetailsOverviewRow.class, detailsOverviewRowPresenter);
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // The request code is not checked: any RESULT_OK is forwarded to the hosting activity's
        // result and marks this screen to close.
        if (resultCode == Activity.RESULT_OK){
            getActivity().setResult(Activity.RESULT_OK);
            isCloseActivity = true;
        }
    }

    private void setupRelatedMovieListRow() {

        // The related row lists the whole session list, current item included, in the same order,
        // so a position in this row equals an index in the session list.
        List<MediaData> movies = CurrentSession.i().getDetailItems();
        ArrayObjectAdapter listRowAdapter = new ArrayObjectAdapter(new MediaPresenter());

        // Adding at 0 into an empty adapter keeps list order, which the "index" extra in
        // ItemViewClickedListener relies on.
        listRowAdapter.addAll(0, movies);
        HeaderItem header = new HeaderItem(0, getString(R.string.related_movies));
        mAdapter.add(new ListRow(header, listRowAdapter));
        mPresenterSelector.addClassPresenter(ListRow.class, new ListRowPresenter());

    }

    /**
     * Multiplies dp by the display density and rounds: 180 dp at density 2.0 gives 360 px; 15 dp
     * at density 1.5 gives 22.5, which rounds to 23.
     */
    public int convertDpToPixel(Context context, int dp) {
        float density = context.getResources().getDisplayMetrics().density;
        return Math.round(dp * density);
    }

    private final class ItemViewClickedListener implements OnItemViewClickedListener {
        @Override
        public void onItemClicked(Presenter.ViewHolder itemViewHolder, Object item,
                                  RowPresenter.ViewHolder rowViewHolder, Row row) {

            // Cards in the related row are the only expected source here, so row is cast to
            // ListRow below.
            if (item instanceof MediaData || item instanceof ChannelData) {

                ArrayObjectAdapter arrayObjectAdapter = (ArrayObjectAdapter) ((ListRow) row).getAdapter();
                Intent intent = new Intent(getActivity(), MediaDetailsActivity.class);
                Utils.makeIntentAsClearHistory(intent);
                // The card's position in the row adapter becomes the new activity's "index" and,
                // by the ordering above, selects the same session item.
                intent.putExtra("index", arrayObjectAdapter.indexOf(item));

                // The clicked card's image is the shared element named "hero", which the overview
                // presenter picks up on entry; the cast requires cards to be MyImageCardView
                // views.
                Bundle bundle = ActivityOptionsCompat.makeSceneTransitionAnimation(
                        getActivity(),
                        ((MyImageCardView) itemViewHolder.view).getMainImageView(),
                        "hero").toBundle();

                getActivity().startActivity(intent, bundle);

                // Finishing replaces this details screen instead of stacking a new one on top of
                // it.
                getActivity().finish();
            }
        }
    }

    /**
     * Sends the device id, the credentials (each twice), the content id and the type; an "OK"
     * token opens the channel's video URL in VLC and any other token shows the expired-account
     * dialog. A null body, a network failure or absent user data leaves the screen unchanged.
     */
    private void validateContent(){
        UserData userData = CurrentSession.i().localData.getUserData();
        if (userData != null) {
            Call<ContentValidationResponse> call = CurrentSession.i().apiInterface.validateContent(userData.getDeviceId(),
                    userData.getUserName(),userData.getUserName(),userData.getPassword(), userData.getPassword(),
                    currentItem.getContentId(), currentItem.getContentType() );
            call.enqueue(new Callback<ContentValidationResponse>() {
                @Override
                public void onResponse(Call<ContentValidationResponse> call, Response<ContentValidationResponse> response) {
                    // Dropped if the fragment detached while waiting, since both outcomes need the
                    // activity.
                    if (isAdded()){
                        if (response.body() != null){
                            if (response.body().getToken().equals("OK")){
                                VlcHelper.openVlcPlayer(getActivity(), currentItem.getVideoUrl());
                            }else {
                                showInvalidAccountDialog(null);
                            }
                        }
                    }
                }

                @Override
                public void onFailure(Call<ContentValidationResponse> call, Throwable t) {

                }
            });
        }
    }
}
