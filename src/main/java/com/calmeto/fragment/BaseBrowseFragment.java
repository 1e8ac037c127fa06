/*
 * Base for Leanback browse screens. Once the activity exists, it sets the badge, title, headers
 * and colors, attaches the activity's BackgroundManager to its window, and routes search, click
 * and selection events to onSearchClick, onItemClick and onItemSelect, which do nothing here.
 * showLoader and hideLoader add or remove a spinner fragment in main_browse_fragment, tracked by
 * isSpinnerAdded. Background changes are debounced: startBackgroundTimer replaces any pending
 * timer with one that fires after BACKGROUND_UPDATE_DELAY. That timer posts
 * updateBackground(mBackgroundUri) to the main thread, where Picasso loads the image into the
 * BackgroundManager.
 */
package com.calmeto.fragment;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import androidx.leanback.app.BackgroundManager;
import androidx.leanback.app.BrowseFragment;
import androidx.leanback.widget.OnItemViewClickedListener;
import androidx.leanback.widget.OnItemViewSelectedListener;
import androidx.leanback.widget.Presenter;
import androidx.leanback.widget.Row;
import androidx.leanback.widget.RowPresenter;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;

import com.calmeto.R;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import java.util.Timer;
import java.util.TimerTask;

public class BaseBrowseFragment extends BrowseFragment {
    protected static final String TAG = "MainFragment";
    /**
     * Bound to the looper of the thread that creates the fragment; it moves timer work back onto
     * that thread.
     */
    protected final Handler mHandler = new Handler();
    protected BackgroundManager mBackgroundManager;
    protected Drawable mDefaultBackground;
    protected Timer mBackgroundTimer;
    protected DisplayMetrics mMetrics;
    /**
     * Read only when the timer fires, so the last value set before then is the one loaded.
     */
    protected String mBackgroundUri;
    // Picasso holds a Target weakly; this field keeps the background's until it is delivered.
    private Target mBackgroundTarget;

    /**
     * Debounce delay in milliseconds before a background change is loaded.
     */
    protected static final int BACKGROUND_UPDATE_DELAY = 300;
    protected static final int GRID_ITEM_WIDTH = 200;
    protected static final int GRID_ITEM_HEIGHT = 200;

    protected SpinnerFragment spinnerFragment;
    /**
     * Keeps the same spinner fragment from being added twice or removed when it is not present.
     */
    protected boolean isSpinnerAdded = false;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // prepareBackgroundManager must run here, because onResume, which comes later in the
        // lifecycle, uses mBackgroundManager.
        setupUIElements();
        prepareBackgroundManager();
        setupEventListeners();
    }

    public void showLoader(){
        // Without a host activity there is no fragment manager to add the spinner to.
        if (getActivity() == null || !isAdded()) {
            return;
        }

        if (spinnerFragment == null)
            spinnerFragment = new SpinnerFragment();

        if(!isSpinnerAdded) {
            // The spinner goes into the activity's main_browse_fragment container, above the
            // browse content.
            getActivity().getFragmentManager().beginTransaction().add(R.id.main_browse_fragment, spinnerFragment).commit();
            isSpinnerAdded = true;
        }
    }

    public void hideLoader(){
        if (isSpinnerAdded && getActivity() != null && isAdded()) {
            getActivity().getFragmentManager().beginTransaction().remove(spinnerFragment).commit();
            isSpinnerAdded = false;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Each resume resets the background to the default color; an earlier bitmap stays replaced
        // until the next update.
        mBackgroundManager.setColor(getActivity().getResources().getColor(R.color.default_background));
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops a pending update so it cannot run after the fragment is destroyed.
        if (null != mBackgroundTimer) {
            Log.d(TAG, "onDestroy: " + mBackgroundTimer.toString());
            mBackgroundTimer.cancel();
        }
    }


    protected void prepareBackgroundManager() {

        mBackgroundManager = BackgroundManager.getInstance(getActivity());
        // BackgroundManager.getInstance returns one instance per activity, and attaching it a
        // second time would throw.
        if(!mBackgroundManager.isAttached()) {
            mBackgroundManager.attach(getActivity().getWindow());
        }
        mDefaultBackground = getResources().getDrawable(R.drawable.default_background);
        mMetrics = new DisplayMetrics();
        // Fills mMetrics with the size of the default display.
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(mMetrics);
    }

    protected void setupUIElements() {
        setBadgeDrawable(getActivity().getResources().getDrawable(
                R.drawable.logo));
        setTitle(getString(R.string.browse_title)); // Badge, when set, takes precedent
        // over title
        setHeadersState(HEADERS_ENABLED);
        setHeadersTransitionOnBackEnabled(true);


        // set fastLane (or headers) background color
        setBrandColor(getResources().getColor(R.color.fastlane_background));
        // set search icon color
        setSearchAffordanceColor(getResources().getColor(R.color.search_opaque));
    }



    protected void setupEventListeners() {
        setOnSearchClickedListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                onSearchClick();
            }
        });

        setOnItemViewClickedListener(new OnItemViewClickedListener() {

            @Override
            public void onItemClicked(Presenter.ViewHolder itemViewHolder, Object item,
                                      RowPresenter.ViewHolder rowViewHolder, Row row) {
                onItemClick(itemViewHolder, item, rowViewHolder, row);

            }

        });

        setOnItemViewSelectedListener(new OnItemViewSelectedListener() {
            @Override
            public void onItemSelected(Presenter.ViewHolder itemViewHolder, Object item,
                                       RowPresenter.ViewHolder rowViewHolder, Row row) {
                onItemSelect(itemViewHolder, item, rowViewHolder, row);

            }

        });
    }

    protected void onItemSelect(Presenter.ViewHolder itemViewHolder, Object item, RowPresenter.ViewHolder rowViewHolder, Row row) {
    }

    protected void onItemClick(Presenter.ViewHolder itemViewHolder, Object item, RowPresenter.ViewHolder rowViewHolder, Row row) {

    }

    protected void onSearchClick() {

    }

    private class UpdateBackgroundTask extends TimerTask {

        @Override
        public void run() {
            // TimerTask runs on the Timer's own thread, so the update is posted through mHandler
            // to reach the main thread.
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    updateBackground(mBackgroundUri);
                }
            });
        }
    }

    protected void updateBackground(String uri) {
        // A null or empty URI skips loading, but the timer is still cancelled below.
        if(!TextUtils.isEmpty(uri)) {
            Picasso.with(getActivity().getApplicationContext())
                    .load(uri)
                    .into(mBackgroundTarget = new Target() {
                        @Override public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
                            // A load can finish after the fragment is detached, when getResources
                            // and the background would no longer apply.
                            if(isAdded())
                                mBackgroundManager.setBitmap(bitmap);
                        }

                        @Override public void onBitmapFailed(Drawable errorDrawable) {
                            if(isAdded())
                                mBackgroundManager.setColor(getResources().getColor(R.color.default_background));
                        }

                        @Override public void onPrepareLoad(Drawable placeHolderDrawable) {
                            mBackgroundManager.setColor(getResources().getColor(R.color.default_background));
                        }
                    });
        }
        // Each timer runs one task; cancelling it ends its thread, and startBackgroundTimer makes
        // a new one.
        mBackgroundTimer.cancel();
    }

    protected void startBackgroundTimer() {
        // Replacing the pending timer means only the last rapid selection loads. If A is selected
        // and B follows 100 ms later, A's timer is cancelled and only B loads, 300 ms after B.
        if (null != mBackgroundTimer) {
            mBackgroundTimer.cancel();
        }
        mBackgroundTimer = new Timer();
        mBackgroundTimer.schedule(new UpdateBackgroundTask(), BACKGROUND_UPDATE_DELAY);
    }
}
