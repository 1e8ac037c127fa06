/*
 * Base for the video screens: it reads the MediaData passed in the launching Intent, fills the
 * shared title, description and poster bar, and holds back playback until the server accepts the
 * stored account for this content. Each resume either sends the validation request or, once
 * verified, asks the subclass to start its player and seek to the saved position. Subclasses set
 * their layout in initViews, which runs before the shared views are looked up, and they supply the
 * player hooks for start, seek, position and duration. On every pause the playback position and a
 * watched flag are written to the local media table and to the session's watched list.
 */
package com.calmeto.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.lifecycle.Lifecycle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.calmeto.R;
import com.calmeto.db.MediaItemDbHelper;
import com.calmeto.modal.ContentValidationResponse;
import com.calmeto.modal.MediaData;
import com.calmeto.modal.UserData;
import com.calmeto.utility.Constants;
import com.calmeto.utility.CurrentSession;
import com.calmeto.utility.Utils;
import com.calmeto.utility.dialogs.DialogBuilderUtils;
import com.calmeto.utility.dialogs.DialogPositiveButtonListener;
import com.calmeto.utility.dialogs.SampleDialogs;
import com.squareup.picasso.Picasso;

import retrofit2.Call;
import retrofit2.Response;

public abstract class BasePlayerActivity extends AppCompatActivity {
    /**
     * Item to play, taken from the "data" Intent extra in onCreate; onCreate and the validation
     * call use it without a null check, so the extra must be present.
     */
    protected MediaData data;

    protected TextView tvTitle;
    protected TextView tvDescription;
    protected ImageView ivImage;
    protected RelativeLayout infoBar;

    protected boolean isFirstTime;

    private static String TEST_URL = "";
    /**
     * Set only when the server answers "OK"; until then every onResume sends the validation
     * request again instead of starting playback.
     */
    protected boolean isAccountVerified = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        isFirstTime = true;
        data = (MediaData) getIntent().getSerializableExtra("data");

        // Must run before the findViewById calls below, because subclasses call setContentView
        // inside initViews and the lookups need that layout.
        initViews();

        tvTitle = findViewById(R.id.tv_title);
        tvDescription = findViewById(R.id.tv_description);
        ivImage = findViewById(R.id.iv_video);
        infoBar = findViewById(R.id.info_bar);

        // A null or empty image URL falls back to the bundled poster; otherwise Picasso loads the
        // image into the view asynchronously.
        String url = data.getImage();
        if (TextUtils.isEmpty(url)) {
            ivImage.setImageDrawable(getDrawable(R.drawable.dummy_poster_image));
        } else {
            Picasso.with(this).load(url).into(ivImage);
        }
        tvTitle.setText(data.getTitle());
        tvDescription.setText(data.getDescription());
    }

    /**
     * Subclass hook that sets the content view and prepares the player; onCreate calls it before
     * the shared views are bound.
     */
    protected abstract void initViews();

    @Override
    protected void onResume() {
        super.onResume();
        if(!isAccountVerified) {
            validateContent();
        } else {
            startPlayer();
            resumeVideoToLastPlayedTime();
        }
    }

    /**
     * Sends the stored device id, user name, password and the item's content id and type to the
     * validation endpoint. With no stored UserData there is no login, so the user goes to the
     * login screen instead. Answers that arrive while the screen is finishing are ignored.
     */
    private void validateContent() {
        UserData userData = CurrentSession.i().localData.getUserData();
        if (userData != null) {

            Call<ContentValidationResponse> call = CurrentSession.i().apiInterface.validateContent(userData.getDeviceId(), userData.getUserName(), userData.getUserName(),
                    userData.getPassword(), userData.getPassword(), data.getContentId(), data.getContentType());
            call.enqueue(new retrofit2.Callback<ContentValidationResponse>() {
                @Override
                public void onResponse(Call<ContentValidationResponse> call, Response<ContentValidationResponse> response) {
                    // A null body, as from an error status, is dropped without a message, so no
                    // player starts and no dialog appears.
                    if (BasePlayerActivity.this.isFinishing() || response.body() == null) {
                        return;
                    }

                    // Any token other than "OK" is treated as the refusal reason and shown in the
                    // account dialog.
                    if (response.body().getToken().equals("OK")) {
                        isAccountVerified = true;
                        // The resume prompt appears only when the saved play time is above the
                        // threshold; its positive button seeks the player.
                        checkAndShowResumeVideoDialog();
                        // A screen left meanwhile starts its player when it resumes.
                        if (getLifecycle().getCurrentState().isAtLeast(Lifecycle.State.RESUMED))
                            startPlayer();

                    } else {
                        showInvalidAccountDialog(response.body());
                    }
                }

                @Override
                public void onFailure(Call<ContentValidationResponse> call, Throwable t) {
                    if (BasePlayerActivity.this.isFinishing()) {
                        return;
                    }
                    // On a network failure, the try-again dialog's positive button runs the whole
                    // validation again.
                    SampleDialogs.getTryAgainDialog(BasePlayerActivity.this, R.string.something_went_wrong, false, new DialogPositiveButtonListener() {
                        @Override
                        public void onPositiveButtonClick(DialogInterface dialog, int which) {
                            validateContent();
                        }
                    }).show();
                }
            });
        } else {
            openLoginScreen();
        }
    }

    /**
     * Subclass hook that loads the media and begins playback; it runs after validation succeeds,
     * or on later resumes once verified.
     */
    protected abstract void startPlayer();


    /**
     * Offers to continue from data.getPlayTime() only when it exceeds
     * Constants.MIN_TIME_FOR_VIDEO_RESUME_PLAY; shorter saved positions get no prompt.
     */
    private void checkAndShowResumeVideoDialog() {
        if (data.getPlayTime() > Constants.MIN_TIME_FOR_VIDEO_RESUME_PLAY) {
            AlertDialog d = (AlertDialog) DialogBuilderUtils.getDialog(this,
                    new DialogPositiveButtonListener() {
                        @Override
                        public void onPositiveButtonClick(DialogInterface dialog, int which) {
                            resumeVideoToLastPlayedTime();
                        }
                    }, R.string.resume_video,
                    R.string.resume_video_message,
                    R.string.resume,
                    R.string.cancel);
            d.show();
        }
    }

    /**
     * Subclass hook that moves playback to data.getPlayTime(); called from the resume dialog and
     * on every resume after verification.
     */
    protected abstract void resumeVideoToLastPlayedTime();

    private void showInvalidAccountDialog(ContentValidationResponse body) {
        // The server's token text is appended after the account-expired string, separated by one
        // space.
        String message = getResources().getString(R.string.account_expired) + " " + body.getToken();
        SampleDialogs.getOkDialog(this, "", message, new DialogPositiveButtonListener() {
            @Override
            public void onPositiveButtonClick(DialogInterface dialog, int which) {
                openLoginScreen();
            }
        }).show();
    }

    /**
     * Finishing this screen after starting login keeps the unverified player from staying open
     * behind it.
     */
    private void openLoginScreen() {
        Intent intent = new Intent(this, LoginActivity.class);
        Utils.makeIntentAsClearHistory(intent);
        startActivity(intent);
        finish();
    }


    /*KeyEvents*/
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only key-down actions are mapped; the event is passed on to the superclass afterwards
        // whether or not it was mapped.
        if (event.getAction() == KeyEvent.ACTION_DOWN) {

            switch (keyCode) {
                case KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE:
                    changePlayState();
                    break;
                case KeyEvent.KEYCODE_DPAD_CENTER:
                    changePlayState();
                    break;
                case KeyEvent.KEYCODE_DPAD_RIGHT:
                    forwardVideo();
                    break;
                case KeyEvent.KEYCODE_DPAD_LEFT:
                    backwardVideo();
                    break;
            }
        }

        return super.onKeyDown(keyCode, event);
    }

    /**
     * No-op by default; subclasses override this and the two seek hooks below to react to the
     * remote keys.
     */
    protected void changePlayState() {

    }

    protected void backwardVideo() {
    }

    protected void forwardVideo() {

    }

    /**
     * saveVideoDetails compares this position directly with getMediaDuration, so both must use the
     * same unit.
     */
    protected abstract double getPlayerCurrentPosition();

    protected abstract int getMediaDuration();

    @Override
    public void onPause() {
        super.onPause();
        // Progress is saved on every pause, so it survives leaving the screen or the app.
        saveVideoDetails();
    }

    /**
     * Saves progress only when there is an item, its duration is over 10 and the item asks for it.
     * The item counts as watched once position × 1.4 passes the duration: with a duration of 1000,
     * position 720 gives 1008 and marks it watched, while 700 gives 980 and does not. The row is
     * updated when the content id already exists in the local table and inserted otherwise.
     */
    private void saveVideoDetails() {
        if (data != null && getMediaDuration() > 10 && data.isSaveVideoPlayDetail()) {
            if ((getPlayerCurrentPosition() * 1.4) > getMediaDuration()) {
                data.setIsWatched(true);
                // The contains check keeps duplicates out of the session list; it relies on
                // MediaData equality.
                if (!CurrentSession.i().getWatchedItems().contains(data))
                    CurrentSession.i().getWatchedItems().add(data);
                // RESULT_OK is set for the launching screen only when the item has just been
                // marked watched.
                setResult(RESULT_OK);
            }
            data.setLastWatchTime(System.currentTimeMillis());
            // The position is cut to an int before it is stored as the play time.
            data.setPlayTime((int) getPlayerCurrentPosition());
            MediaData localData = MediaItemDbHelper.i.getEntry(data.getContentId());
            if (localData != null) {
                MediaItemDbHelper.i.updateEntry(data.getContentId(), data);
            } else {
                MediaItemDbHelper.i.addEntryInTable(data);
            }
        }
    }

}
