/*
 * Builds a leanback TV browse screen whose rows come from a server category list, with an optional
 * favourites row from the local database on top and a settings row at the bottom.
 * onActivityCreated creates the rows adapter, loads favourites and watched items, then requests
 * categories; each category response creates one row per category and starts an asynchronous feed
 * request that later fills that row. Category index i sits at row position i, or at i + 1 while
 * the favourites row exists, and every row refresh applies that offset. Adult rows show a
 * placeholder card until a PIN is validated by the server, and they are rebuilt on resume, on
 * broadcast and after the PIN check. Selecting a category card changes the screen background after
 * a short debounce.
 */
package com.calmeto.fragment;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.Drawable;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import androidx.leanback.app.BackgroundManager;
import androidx.leanback.app.BrowseFragment;
import androidx.leanback.widget.ArrayObjectAdapter;
import androidx.leanback.widget.HeaderItem;
import androidx.leanback.widget.ListRow;
import androidx.leanback.widget.ListRowPresenter;
import androidx.leanback.widget.OnItemViewClickedListener;
import androidx.leanback.widget.OnItemViewSelectedListener;
import androidx.leanback.widget.Presenter;
import androidx.leanback.widget.Row;
import androidx.leanback.widget.RowPresenter;
import androidx.core.app.ActivityOptionsCompat;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.calmeto.R;
import com.calmeto.ViewHolder.MyImageCardView;
import com.calmeto.activity.BrowseErrorActivity;
import com.calmeto.activity.LoginActivity;
import com.calmeto.activity.MediaDetailsActivity;
import com.calmeto.activity.MediaSubCategoriesActivity;
import com.calmeto.activity.SearchActivity;
import com.calmeto.activity.SeriesDetailActivity;
import com.calmeto.db.MediaItemDbHelper;
import com.calmeto.modal.AccountMessageData;
import com.calmeto.modal.CategoriesResponse;
import com.calmeto.modal.CategoryData;
import com.calmeto.modal.LoginResponse;
import com.calmeto.modal.MediaData;
import com.calmeto.modal.SeriesData;
import com.calmeto.presenter.MediaPresenter;
import com.calmeto.presenter.SettingItemPresenter;
import com.calmeto.presenter.SubCategoryPresenter;
import com.calmeto.utility.Constants;
import com.calmeto.utility.CurrentSession;
import com.calmeto.utility.PrefHelper;
import com.calmeto.utility.Utils;
import com.goodiebag.pinview.Pinview;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.HttpException;
import retrofit2.Response;

public class HomeFragment extends BrowseFragment {
    private static final String TAG = "MainFragment";

    /**
     * Delay in milliseconds between selecting a category card and loading its image as the
     * background; each new selection restarts it.
     */
    private static final int BACKGROUND_UPDATE_DELAY = 300;

    /**
     * Created with the fragment; timer tasks post through it so the Glide and BackgroundManager
     * calls run on this handler's thread rather than on the Timer thread.
     */
    private final Handler mHandler = new Handler();
    private BackgroundManager mBackgroundManager;
    private Drawable mDefaultBackground;
    private DisplayMetrics mMetrics;
    private Timer mBackgroundTimer;
    /**
     * URI of the most recently selected category image, read only when the timer fires, so only
     * the last selection within the delay gets loaded.
     */
    private String mBackgroundUri;
    private ArrayObjectAdapter mRowsAdapter;
    private WifiManager manager;
    /**
     * One adapter per category, added in category-list order, so entry i here matches category i
     * and entry i of the sub-category list in localData.
     */
    private List<ArrayObjectAdapter> subcategoryAdapters = new ArrayList<>();
    /**
     * Null means there is no favourites row; when set, row 0 of mRowsAdapter is favourites and
     * every category row is shifted down by one.
     */
    ArrayObjectAdapter shortlistAdapter;
    
    /**
     * Created in onActivityCreated and registered only between onResume and onPause.
     */
    private BroadcastReceiver receiver;
    private String user;
    private TextView btnSubmit;
    private TextView btnClose;
    View v;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {   	
        super.onActivityCreated(savedInstanceState);
        
        // Must run before loadShortListItem, because that method returns early while mRowsAdapter
        // is still null.
        setupUIElements();
        prepareBackgroundManager();
        setupEventListeners();
        loadShortListItem();
        fetchWatchedItems();
        // Asynchronous; rows are attached only when the response arrives, so the favourites row
        // added above is already at position 0 when category rows are appended.
        fetchCategory();
        CurrentSession.i().fetchToken();

        //broadcast receiver code
        receiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				updateAdultItems();
			}
		};
        	
        
    }
    
    @Override
    public void onResume() {
    	super.onResume();
    	// Reloaded on every resume so shortlist changes made elsewhere appear on return.
    	loadShortListItem();
		// Re-checks the PIN time window, so the adult row can switch between placeholder and
		// content on resume.
		updateAdultItems();

        // Broadcast received for updating the Adult List items.
		getActivity().registerReceiver(receiver, new IntentFilter(Constants.ACTION_UPDATE_ADULT_SECTION));
	}

    @Override
	public void onPause(){
    	super.onPause();
    	Utils.hideKeyboard(getActivity());
    	
    	//unregister Broadcast receiver
    	getActivity().unregisterReceiver(receiver);
    }
    
    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancelling stops a pending background update from running after the fragment is
        // destroyed.
        if (mBackgroundTimer != null) {
            Log.d(TAG, "onDestroy: " + mBackgroundTimer.toString());
            mBackgroundTimer.cancel();
        }
    }

    private void prepareBackgroundManager() {
        mBackgroundManager = BackgroundManager.getInstance(getActivity());
        mBackgroundManager.attach(getActivity().getWindow());
        mDefaultBackground = getResources().getDrawable(R.drawable.bg_main);

        mMetrics = new DisplayMetrics();
        // These metrics give Glide its target size in updateBackground, so this must run before
        // any card can be selected.
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(mMetrics);
    }

    private void setupUIElements() {
        setBadgeDrawable(getActivity().getResources().getDrawable(
                R.drawable.logo));
        setTitle(getString(R.string.browse_title));
        setHeadersState(HEADERS_ENABLED);
        setHeadersTransitionOnBackEnabled(true);

        // set fastLane (or headers) background color
        setBrandColor(getResources().getColor(R.color.fastlane_background));
        // set search icon color
        setSearchAffordanceColor(getResources().getColor(R.color.search_opaque));

        // Rows are appended to this adapter but shown only once loadCategories calls setAdapter.
        mRowsAdapter = new ArrayObjectAdapter(new ListRowPresenter());
    }

    private void setupEventListeners() {
        setOnSearchClickedListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
				//Search online items
				Intent intent = new Intent(getActivity(), SearchActivity.class);
				startActivity(intent);
            }
        });

        setOnItemViewClickedListener(new ItemViewClickedListener());
        setOnItemViewSelectedListener(new ItemViewSelectedListener());
    }

    protected void updateBackground(String uri) {
        // The image is requested at full screen size, e.g. 1920 by 1080 pixels on such a display.
        int width = mMetrics.widthPixels;
        int height = mMetrics.heightPixels;
        Glide.with(getActivity())
                .load(uri)
                .into(new SimpleTarget<Drawable>(width, height) {
                    @Override
                    public void onResourceReady(Drawable resource, Transition<? super Drawable> transition) {
                        mBackgroundManager.setDrawable(resource);
                    }
                });
        // The timer holds a single task, so cancelling it here ends its thread once the update has
        // been posted.
        mBackgroundTimer.cancel();
    }

    private void startBackgroundTimer() {
        // Cancelling the pending timer first debounces rapid selection: with cards selected 100 ms
        // apart, only the last one loads, 300 ms after it.
        if (null != mBackgroundTimer) {
            mBackgroundTimer.cancel();
        }
        mBackgroundTimer = new Timer();
        mBackgroundTimer.schedule(new UpdateBackgroundTask(), BACKGROUND_UPDATE_DELAY);
    }

    private final class ItemViewClickedListener implements OnItemViewClickedListener {
        @Override
        public void onItemClicked(Presenter.ViewHolder itemViewHolder, Object item,
                                  RowPresenter.ViewHolder rowViewHolder, Row row) {

            if (item instanceof CategoryData) {
                CategoryData subCategory = (CategoryData) item;
                Intent intent = new Intent(getActivity(), MediaSubCategoriesActivity.class);
                intent.putExtra("data", subCategory);

                // Position in mRowsAdapter, turned into a category index next; with favourites
                // present, the row at adapter position 3 is category 2.
                int index = mRowsAdapter.indexOf(row);

                //check for the favourite row
				if (shortlistAdapter != null) index--;

                // check if it's adult item and whether the pin has been entered
                if (!CurrentSession.i().isPinEntered && subCategory.getTipo()!= null && subCategory.getTipo().equals("adultos")) {
                    openPinDialogBox();
                    return;
                } else if (CurrentSession.i().getCategories().getCategory().get(index).getTipo().equals("adultos")) {
                    subCategory.setTipo("adultos");
                }

                getActivity().startActivity(intent);

            } else if (item instanceof SeriesData) {
                //get the row's adapter without removing items
                ArrayObjectAdapter adapter = (ArrayObjectAdapter) ((ListRow) row).getAdapter();
                List<MediaData> items = adapter.unmodifiableList();
                CurrentSession.i().updateDetailItems(items);

                Intent intent = new Intent(getActivity(), SeriesDetailActivity.class);
                intent.putExtra("data", (MediaData) item);

                // The card's main image is the shared element for the transition, under the name
                // "hero".
                Bundle bundle = ActivityOptionsCompat.makeSceneTransitionAnimation(
                        getActivity(),
                        ((MyImageCardView) itemViewHolder.view).getMainImageView(),
                        "hero").toBundle();
                getActivity().startActivity(intent, bundle);

            } else if (item instanceof MediaData) {

                //get the row's adapter without removing items
                ArrayObjectAdapter adapter = (ArrayObjectAdapter) ((ListRow) row).getAdapter();
                List<MediaData> items = adapter.unmodifiableList();
                CurrentSession.i().updateDetailItems(items);

                Intent intent = new Intent(getActivity(), MediaDetailsActivity.class);
                // Only the item's position within the list stored just above is sent, e.g. 4 for
                // the fifth card in the row.
                intent.putExtra("index", adapter.indexOf(item));

                Bundle bundle =
                        ActivityOptionsCompat.makeSceneTransitionAnimation(
                                getActivity(),
                                ((MyImageCardView) itemViewHolder.view).getMainImageView(),
                                "hero")
                                .toBundle();
                getActivity().startActivity(intent, bundle);

            } else if (item instanceof String) {
                // Strings come from the settings row; titles are matched with contains against
                // string resources, and an unmatched title is only shown as a toast.
                String title = (String) item;

                if (title.contains(getString(R.string.error_fragment))) {
                    Intent intent = new Intent(getActivity(), BrowseErrorActivity.class);
                    startActivity(intent);

                    //Fetch Account info
                } else if (title.contains(getString(R.string.account_info))) {
                    fetchAccountInfoDialog();

                    //Change account
                } else if (title.contains(getString(R.string.change_account))) {
                    openLoginScreen();

                    //Enter pin
                } else if (title.contains(getString(R.string.enter_pin))) {
                    openPinDialogBox();

                } else {
                    Toast.makeText(getActivity(), title, Toast.LENGTH_SHORT).show();
                }
            }
        }
    }

    private final class ItemViewSelectedListener implements OnItemViewSelectedListener {
        @Override
        public void onItemSelected(Presenter.ViewHolder itemViewHolder, Object item,
                                   RowPresenter.ViewHolder rowViewHolder, Row row) {
            // Only category cards change the background; selecting any other item leaves the
            // current one in place.
            if (item instanceof CategoryData) {
                mBackgroundUri = ((CategoryData) item).getImage();
                startBackgroundTimer();
            }
        }
    }

    private class UpdateBackgroundTask extends TimerTask {

        @Override
        public void run() {
            // TimerTask.run executes on the Timer's thread, so the actual update is posted to
            // mHandler.
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    updateBackground(mBackgroundUri);
                }
            });

        }
    }

    /**
     * Category index of the adult row; it stays -1 until that row's feed has arrived, which keeps
     * updateAdultItems from touching any row before then.
     */
    private int adultItemsIndex = -1;
    private void openPinDialogBox() {

        final Dialog dialog = new Dialog(getActivity());
        LayoutInflater inflater = LayoutInflater.from(getActivity());
        View customView = inflater.inflate(R.layout.pin, null);
        
        dialog.setContentView(customView);
        final Pinview pinview = dialog.findViewById(R.id.pinview);
        
        // Validation starts when the pin view reports that entry is complete, not from the submit
        // button.
        pinview.setPinViewEventListener(new Pinview.PinViewEventListener() {
            @Override
            public void onDataEntered(Pinview pinview, boolean b) {
                String enteredPin = pinview.getValue();
                validateUserPin(enteredPin);
            }

            private void validateUserPin(final String enteredPin) {
                // The stored value is sent to the server, and the reply's user name must later
                // equal it.
                final String value = PrefHelper.i().readString(7);
                Log.d(TAG, "validateUserPin: " + value);

                CurrentSession.i().apiInterface.validateUserPin(value)
                        .enqueue(new Callback<LoginResponse>() {
                            @Override
                            public void onResponse(Call<LoginResponse> call, Response<LoginResponse> response) {
                                // A missing body is routed to onFailure, which only logs, so the
                                // dialog stays open with the entered digits.
                                if (response.body() == null) {
                                    onFailure(call, new HttpException(response));
                                    return;
                                }
                                Log.d(TAG, "onResponse: " + response.body().getUser());

                                String userName = response.body().getUser();
                                String userPin = response.body().getPin();
                                // Success needs both checks: the returned user equals the stored
                                // value and the typed PIN equals the returned PIN.
                                if (value.equals(userName) && enteredPin.equals(userPin)) {
                                    // The time recorded here drives the window check in
                                    // updateAdultItems.
                                    CurrentSession.i().lastPinEnteredTime = System.currentTimeMillis();
									CurrentSession.i().updateAdultSectionWithDelay(getActivity());
                                	CurrentSession.i().isPinEntered = true;

                                    //update adult section items
									updateAdultItems();

                                    //Dismiss the dialog
                                    Utils.hideKeyboard(getActivity());
                                    dialog.dismiss();
                                } else {
                                	//Clear entered pin
									for (int i = 0; i < pinview.getPinLength(); i++) {
										pinview.onKey(pinview.getFocusedChild(), KeyEvent.KEYCODE_DEL, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DEL));
									}
									Toast.makeText(getActivity(), getString(R.string.wrong_password), Toast.LENGTH_SHORT).show();
                                }
                            }

                            @Override
                            public void onFailure(Call<LoginResponse> call, Throwable t) {
                                Log.d(TAG, "onFailure: " + t);
                            }
                        });
            }
        });

        // Request focus after some time
        getView().postDelayed(new Runnable() {
            @Override
            public void run() {
                pinview.requestFocus();
            }
        }, 600);

        btnSubmit = dialog.findViewById(R.id.txt_submit);
        // Only shows a processing toast; the check itself runs from onDataEntered.
        btnSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Toast.makeText(getActivity(), getString(R.string.processing), Toast.LENGTH_SHORT).show();
            }
        });

        btnClose = dialog.findViewById(R.id.txt_close);
        btnClose.setOnClickListener(new View.OnClickListener(){
    		@Override
    		public void onClick(View view){

    			dialog.dismiss();
    		}
        });

		Utils.showKeyboard(getActivity());

        //show dailog
        dialog.show();
    }

    private void loadShortListItem() {
      
        if (mRowsAdapter == null) return;
        
        // Reads the shortlisted media from the database; the list is reversed before display.
        List<MediaData> shortFavouriteItems = MediaItemDbHelper.i.getShortlistedMedia(100);

        if (shortFavouriteItems.size() > 0) {

            // reverse the list
            Collections.reverse(shortFavouriteItems);

            // The favourites row is created once and always inserted at position 0, ahead of all
            // category rows.
            if (shortlistAdapter == null) {
            	MediaPresenter mediaPresenter = new MediaPresenter();
                shortlistAdapter = new ArrayObjectAdapter(mediaPresenter);
                HeaderItem gridHeader = new HeaderItem(10L,
                        getString(R.string.favourite));
                mRowsAdapter.add(0, new ListRow(gridHeader, shortlistAdapter));
            }
			// Contents are replaced on every call, so repeated resumes do not duplicate cards.
			shortlistAdapter.clear();
            shortlistAdapter.addAll(0, shortFavouriteItems);
            
            mRowsAdapter.notifyItemRangeChanged(0, 1);
        } else {
            if (shortlistAdapter != null) {
				// Removing row 0 and nulling the adapter drops the one-row offset from every later
				// index calculation.
				mRowsAdapter.removeItems(0, 1);
				shortlistAdapter.clear();
				shortlistAdapter = null;
			}
        }
    }

    private void fetchWatchedItems() {
		// Loads from the database only while the session list is empty, so repeated calls never
		// add duplicates.
		if (CurrentSession.i().getWatchedItems().isEmpty()) {
			CurrentSession.i().getWatchedItems().addAll(MediaItemDbHelper.i.getWatchedMedia(-1));
		}
	}

    private void loadCategories() {
        // Get all the categories
        List<CategoryData> categories = CurrentSession.i().getCategories().getCategory();

        // Initialize array once for category
		List<CategoriesResponse> subCategories = CurrentSession.i().localData.getSubCategories();
		// Cleared and refilled with one empty response per category, so feed callbacks arriving in
		// any order can address their own entry by index.
		subCategories.clear();
		// add empty elements at once
		for (int i = 0; i < categories.size(); i++) {
			subCategories.add(new CategoriesResponse());
		}

		// presenter shared by all rows
		SubCategoryPresenter itemPresenter = new SubCategoryPresenter();

        // The row for category i is appended after any favourites row, so its adapter position is
        // i or i + 1.
        for (int index = 0; index < categories.size(); index++) {

			// Add a separate category adapter for each row
			ArrayObjectAdapter listRowAdapter = new ArrayObjectAdapter(itemPresenter);
			subcategoryAdapters.add(listRowAdapter);

            String url = categories.get(index).getFeed();

            // Tells the callback to route the data through updateAdultItems instead of adding it
            // to the row directly.
            boolean isAdult = false;
            if (categories.get(index).getTipo().equals("adultos")) {
                isAdult = true;

                // adult rows use their own feed
                url = Constants.URL_ADULT_SUB_CATEGORIES;
            }

            // fetch data from server
            fetchSubCategoryInfo(index, url, isAdult);

            // create header
            // loop counter to be used for creating header
            HeaderItem header = new HeaderItem(index, categories.get(index).getName());
            // Each row starts empty and is filled when its feed request completes.
            mRowsAdapter.add(new ListRow(header, listRowAdapter));

        }

        loadSettingItems();
        // The adapter is attached only here, after all category rows and the settings row have
        // been added.
        setAdapter(mRowsAdapter);
    }

	private void loadSettingItems() {
		SettingItemPresenter settingItemPresenter = new SettingItemPresenter();
		// Holds plain title strings, which the click listener matches to open account info or the
		// login screen.
		ArrayObjectAdapter settingItemAdapter = new ArrayObjectAdapter(settingItemPresenter);

		// add setting items
        settingItemAdapter.add(getString(R.string.account_info));
        settingItemAdapter.add(getString(R.string.change_account));

		HeaderItem header = new HeaderItem(12L, getString(R.string.setting));
		mRowsAdapter.add(new ListRow(header, settingItemAdapter));

		int index = subcategoryAdapters.size() - 1;
		mRowsAdapter.notifyItemRangeChanged(index, 1);
	}

	private void fetchCategory() {
        CurrentSession.i().apiInterface.getCategory().enqueue(new Callback<CategoriesResponse>() {
            @Override
            public void onResponse(Call<CategoriesResponse> call, Response<CategoriesResponse> response) {
                if (response.body() != null) {
					// Stored before loadCategories runs, because that method reads the category
					// list from the session.
					CurrentSession.i().setCategories(response.body());
					// isAdded prevents building rows after the fragment has left its activity.
					if (isAdded()) loadCategories();
				} else {
					onFailure(call, new HttpException(response));
				}
            }

            @Override
            public void onFailure(Call<CategoriesResponse> call, Throwable t) {
                Log.d(TAG, "onFailure: " + t);
                if (isAdded()) Toast.makeText(getActivity(), R.string.something_went_wrong, Toast.LENGTH_SHORT).show();
            }
        });
    }

    private void fetchSubCategoryInfo(final int index, String feed, final boolean isAdult) {

        // strip the base url so the feed is requested as a relative path
        final String feedString = feed.replace(Constants.BASE_URL, "");
        // A feed made of BASE_URL followed by a path is requested as just that path, together with
        // the session's user name.
        CurrentSession.i().apiInterface.getSubCategory(feedString, CurrentSession.i().getUserName())
                .enqueue(new Callback<CategoriesResponse>() {
                    @Override
                    public void onResponse(Call<CategoriesResponse> call, Response<CategoriesResponse> response) {

                        if (response.body() != null) {
                            Log.d(TAG, "onResponse: " + response.body());

                            // The data is saved into localData at this category's index before the
                            // isAdded check, so it is kept even when the row cannot be updated.
                            List<CategoryData> data = response.body().getCategory();
                            //Add data to the list only if data is present
                            if (data != null) {

                                //add data to separate list for later use
								CurrentSession.i().localData.getSubCategories().get(index).getCategory().addAll(data);

                                int indexInCurrentList;
								if (isAdded()) {
									if (isAdult) {
										//set the adultItems section index
										indexInCurrentList = index;
										// Recording the index enables updateAdultItems, which
										// fills the row from the data just saved rather than
										// adding it here.
										adultItemsIndex = indexInCurrentList;
										updateAdultItems();

									} else {
										indexInCurrentList = index;
										// Added at the front of this category's own row adapter.
										subcategoryAdapters.get(indexInCurrentList).addAll(0, data);
									}

									// Adds one to skip the favourites row, e.g. category 2 is
									// refreshed at adapter position 3.
									mRowsAdapter.notifyItemRangeChanged(shortlistAdapter != null ? indexInCurrentList + 1 : indexInCurrentList, 1);
								}
                            }
                        }
                    }

                    @Override
                    public void onFailure(Call<CategoriesResponse> call, Throwable t) {
                        Log.d(TAG, "onFailure: " + t);
                    }
                });
    }

    public void updateAdultItems() {

  	    //If not initialized return
		if (adultItemsIndex <= -1) return;

  	    // Cleared first so each call replaces the row's contents; outside the window the single
  	    // card added is the adult category, whose click path checks the PIN state.
  	    subcategoryAdapters.get(adultItemsIndex).clear();

		// show the adult items for five minutes after the pin was entered, otherwise the placeholder category
		if (System.currentTimeMillis() - CurrentSession.i().lastPinEnteredTime < Constants.TIME_RE_ENTER_PIN)
			subcategoryAdapters.get(adultItemsIndex).addAll(0, CurrentSession.i().localData.getSubCategories().get(adultItemsIndex).getCategory());
		else subcategoryAdapters.get(adultItemsIndex).add(0, CurrentSession.i().getCategories().getCategory().get(adultItemsIndex));

  	    // Same offset rule as in fetchSubCategoryInfo: one is added while the favourites row
  	    // exists.
  	    mRowsAdapter.notifyItemRangeChanged(shortlistAdapter != null ? adultItemsIndex + 1 : adultItemsIndex, 1);
	}

	private void openLoginScreen() {
		Intent intent = new Intent(getActivity(), LoginActivity.class);
		startActivity(intent);
	}

	private void fetchAccountInfoDialog() {

		// Sends the same stored value that the PIN check uses.
		CurrentSession.i().apiInterface.getAccountInformation(PrefHelper.i().readString(7))
				.enqueue(new Callback<AccountMessageData>() {
					@Override
					public void onResponse(Call<AccountMessageData> call, Response<AccountMessageData> response) {
						if (isAdded()) {
							// The body is passed as is to the session's dialog helper; a failed
							// request is only logged and shows nothing.
							CurrentSession.i().showAccountInfoDialog(getActivity(), response.body(), null);
						}
					}

					@Override
					public void onFailure(Call<AccountMessageData> call, Throwable t) {
						Log.d(TAG, "onFailure: " + t);
					}
				});
	}
}
