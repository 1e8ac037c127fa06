/*
 * Keeps one process-wide session holding the REST service, PIN state, cached media lists and a
 * LocalData object persisted as JSON in SharedPreferences. i() creates the instance lazily. init
 * must run before any preference or LocalData access, since it opens the preferences file and
 * loads or resets LocalData. setCategories writes the whole LocalData back through saveLocalData.
 * fetchToken fills the token asynchronously for later getToken calls.
 */
package com.calmeto.utility;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.util.Log;

import com.calmeto.modal.AccountMessageData;
import com.calmeto.modal.CategoriesResponse;
import com.calmeto.modal.MediaData;
import com.calmeto.utility.dialogs.DialogButtonListener;
import com.calmeto.utility.dialogs.SampleDialogs;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class CurrentSession {
    private static final String TAG = "asdf" ;
    /**
     * Stored under PREF_KEY_VERSION; any other stored version makes init discard the saved data.
     */
    public static final String LOCAL_DATA_VERSION = "2";
    /**
     * These integer keys are stored as their decimal strings, "21" and "99".
     */
    public static final int PREF_KEY_VERSION = 21;
    public static final int PREF_SAVED_DATA = 99;
    public static final String TEST_LIVE_TV_URL = "http://live.example:8080/live/user2/pass2/17625.m3u8";
    public static final String TEST_M3U8_URL = "http://203.0.113.30:1935/vod/definst/Movies/Movies%202017%20a%202020%20720p/Annihilation%20(2018)/Annihilation.2018.720p.BluRay.x264.DD5.1-HDC.mp4/playlist.m3u8";
    public static final String TEST_MP4_URL = "http://203.0.113.30/vod/Movies/Movies%201996%20a%201993%20720p/Trainspotting%20(1996)/Trainspotting.1996.720p.BrRip.x264.BOKUTOX.YIFY.mp4";

    private static CurrentSession instance;
    public final TvAppInterface apiInterface;
    public long lastPinEnteredTime = 0;
    public boolean isPinEntered = false;

    private String fileName;

    private SharedPreferences preferences;
    private String version = "0";
    private Gson gson = new Gson();

    public LocalData localData;
    private String token;
    private List<MediaData> watchedItems = new ArrayList<>();
    private List<MediaData> detailItems = new ArrayList<>();


    public CurrentSession() {
        // The shared API base URL is assigned first, and only then is the TvAppInterface service
        // created.
        ServiceGenerator.API_BASE_URL = Constants.BASE_URL;
        apiInterface = ServiceGenerator.createService(TvAppInterface.class);
    }


    public static CurrentSession i() {
        // The instance is created on the first call and the same one is returned afterwards.
        if (instance == null) {
            instance = new CurrentSession();
        }
        return instance;
    }

    public void init(Context context) {
        // preferences stays null until this point, so writeString, readString and saveLocalData
        // throw if called before init.
        fileName = context.getPackageName() + ".prefFile";
        preferences = context.getSharedPreferences(fileName, Context.MODE_PRIVATE);
        version = readString(PREF_KEY_VERSION);
        String savedJsonData = readString(PREF_SAVED_DATA);
        Log.d("TAG" , "SessionData: "+savedJsonData);

        // Resets when the stored version differs from LOCAL_DATA_VERSION or the saved JSON has at
        // most one character, as on a first run where both reads return "". The fresh LocalData
        // and the new version are saved at once.
        if (!version.equals(LOCAL_DATA_VERSION) || !(savedJsonData.length() > 1)) {
            version = LOCAL_DATA_VERSION;
            localData = new LocalData();
            saveLocalData();
        } else if (savedJsonData.length() > 1) {
            try {
                // JSON that cannot be parsed also yields a fresh LocalData, but it is not written
                // back until the next save.
                localData = gson.fromJson(savedJsonData, LocalData.class);
            }catch (Exception e){
                localData = new LocalData();
            }
        }
    }

    /**
     * Writes the version and the full LocalData JSON as two separate apply calls.
     */
    public void saveLocalData() {
        writeString(PREF_KEY_VERSION, version);

        String json = gson.toJson(localData, LocalData.class);
        Log.d("TAG" , "saveData: "+json);
        writeString(PREF_SAVED_DATA, json);
    }


    @SuppressLint("CommitPrefEdits")
    public void writeString(Integer key, String value) {
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString(key.toString(), value);
        // apply writes asynchronously and reports no failure to the caller.
        editor.apply();
    }

    public String readString(Integer key) {
        // Both branches return the stored string, or "" when the key is absent.
        switch (key) {
            case PREF_SAVED_DATA:
                return preferences.getString(key.toString(), "");

            default:
                return preferences.getString(key.toString(), "");
        }
    }

    public CategoriesResponse getCategories() {
        return localData.getCategoriesResponse();
    }

    public void setCategories(CategoriesResponse categories) {
        // Each category update persists the whole LocalData, not just the categories.
        localData.setCategoriesResponse(categories);
        saveLocalData();
    }

    public List<MediaData> getDetailItems() {
        return detailItems;
    }
    public void setDetailItems(List<MediaData> items) {
        // Replaces the list reference, so later updateDetailItems calls modify the list passed in
        // here.
        detailItems = items;
    }
    public void updateDetailItems(List<MediaData> items) {
        // Clears and refills the current list in place, so anyone holding it from getDetailItems
        // sees the new items.
        detailItems.clear();
        detailItems.addAll(items);
    }

    public void showAccountInfoDialog(Context context, AccountMessageData accountMessage, DialogButtonListener listener) {
        // A null message shows no dialog.
        if (accountMessage != null) {
            SampleDialogs.getOkDialog(context, accountMessage.getTitulo(), accountMessage.getContent(), listener).show();
        }
    }

    public List<MediaData> getWatchedItems() {
        return watchedItems;
    }

    public String getHeaderWithCount(String name, int count) {
        // For example, "Movies" and 12 give "Movies(12)".
        return name + "(" + count + ")";
    }

    public String getUserName() {
        // Needs init to have set localData, and LocalData to hold user data.
        return localData.getUserData().getUserName();
    }


    public void fetchToken (){
        // The call is asynchronous. token keeps its previous value, null at first, until
        // onResponse runs, and response.body() is stored even when it is null. A failure leaves
        // token unchanged.
        apiInterface.getToken().enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                token = response.body();

            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {
            }

        });

    }


    public String getToken() {
        return token;
    }

    public void updateAdultSectionWithDelay(Activity activity){
        // The no-argument Handler binds to the calling thread's Looper, so this must be called
        // from a thread that has one, such as the main thread.
        Handler handler = new Handler();
        // After TIME_RE_ENTER_PIN, five minutes, the adult-section update broadcast is sent and
        // isPinEntered is reset.
        handler.postDelayed(() -> {
            Intent intent = new Intent(Constants.ACTION_UPDATE_ADULT_SECTION);
            activity.sendBroadcast(intent);
            isPinEntered = false ;
        }, Constants.TIME_RE_ENTER_PIN);
    }
}
