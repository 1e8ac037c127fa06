/*
 * Shows the app name in a centred TextView while it asks the server for the current version. A
 * newer version starts DownloadTask, and this screen then waits for downloadUpdate broadcasts,
 * which it receives only between onResume and onPause. The receiver shows each message and, on
 * completion, offers the install dialog; on failure it goes on to route. route, reached from
 * several callbacks, picks Home or Login and finishes this screen.
 */
package com.calmeto.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.Gravity;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import com.calmeto.BuildConfig;
import com.calmeto.R;
import com.calmeto.modal.VersionData;
import com.calmeto.utility.CurrentSession;
import com.calmeto.utility.dialogs.DialogBuilderUtils;
import com.calmeto.utility.dialogs.DialogPositiveButtonListener;
import com.calmeto.utility.downloadutils.DownloadTask;

import java.io.File;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Launcher: checks the served app version. A newer version is downloaded (DownloadTask) and
 * offered for install; otherwise, or when that download fails, the saved user goes to HomeActivity,
 * anyone else to LoginActivity.
 */
public class MainActivity extends Activity {

    /** Broadcast action of the update download, with the extras below. */
    public static final String downloadUpdate = "com.calmeto.DOWNLOAD_UPDATE";
    /**
     * The receiver reads the message, filePath and isCompleted extras; isAlreadyDownloaded is not
     * read in this class.
     */
    public static final String downloadUpdateMessageKey = "message";
    public static final String downloadUpdateFilePathKey = "filePath";
    public static final String downloadUpdateIsCompletedKey = "isCompleted";
    public static final String isAlreadyDownloadedKey = "isAlreadyDownloaded";
    /** Hands the downloaded APK to the installer (see the manifest's provider). */
    private static final String FILE_PROVIDER = "com.calmeto.fileprovider";

    private TextView messageView;

    /**
     * Every broadcast first replaces the on-screen text with its message. A completed one then
     * offers to install filePath, and one whose message equals the download_failed string shows a
     * toast and routes on. Any other message only updates the text.
     */
    private final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            messageView.setText(intent.getStringExtra(downloadUpdateMessageKey));
            if (intent.getBooleanExtra(downloadUpdateIsCompletedKey, false)) {
                offerInstall(intent.getStringExtra(downloadUpdateFilePathKey));
            } else if (getString(R.string.download_failed).equals(intent.getStringExtra(downloadUpdateMessageKey))) {
                Toast.makeText(MainActivity.this, R.string.download_failed, Toast.LENGTH_LONG).show();
                route();
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        messageView = new TextView(this);
        messageView.setGravity(Gravity.CENTER);
        messageView.setTextSize(24f);
        messageView.setText(R.string.app_name);
        setContentView(messageView);

        // Each of these cases routes straight on: a missing body, a version that is not newer, or
        // a failed call. For example, served version 12 against VERSION_CODE 11 starts the
        // download, while 11 against 11 routes.
        CurrentSession.i().apiInterface.getAppVersion().enqueue(new Callback<VersionData>() {
            @Override
            public void onResponse(Call<VersionData> call, Response<VersionData> response) {
                if (response.body() != null && response.body().getVersion() > BuildConfig.VERSION_CODE) {
                    // This screen stays open during the download, and the outcome reaches it only
                    // through the receiver.
                    new DownloadTask(MainActivity.this, BuildConfig.UPDATE_APP_URL, getString(R.string.app_name)).execute();
                } else {
                    route();
                }
            }

            @Override
            public void onFailure(Call<VersionData> call, Throwable t) {
                route();
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Broadcasts sent while this activity is paused are not delivered to it, so progress or an
        // outcome sent then is missed.
        registerReceiver(receiver, new IntentFilter(downloadUpdate));
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Pairs with the registration in onResume, because unregistering a receiver that is not
        // registered throws IllegalArgumentException.
        unregisterReceiver(receiver);
    }

    /** Opens Home for a saved user, else Login, and leaves this screen. */
    private void route() {
        // Once finish has run, later calls from other callbacks start nothing.
        if (isFinishing()) return;
        // A locally saved user counts as logged in; no server check happens here.
        boolean loggedIn = CurrentSession.i().localData.getUserData() != null;
        startActivity(new Intent(this, loggedIn ? HomeActivity.class : LoginActivity.class));
        finish();
    }

    /** Asks to install the downloaded APK; declining goes on as without an update. */
    private void offerInstall(final String path) {
        // OK hands the APK to the installer, and Cancel routes on as if there were no update.
        DialogBuilderUtils.getDialog(this, new DialogPositiveButtonListener() {
            @Override
            public void onPositiveButtonClick(DialogInterface dialog, int which) {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                // FileProvider turns the file path into a content URI under this authority, which
                // must match the provider declared for the app; the read grant lets the installer
                // open it.
                intent.setDataAndType(FileProvider.getUriForFile(MainActivity.this, FILE_PROVIDER, new File(path)),
                        "application/vnd.android.package-archive");
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
                // route is not called on this path, so this screen stays open behind the
                // installer.
                startActivity(intent);
            }

            @Override
            public void onNegativeButtonClick(DialogInterface dialog, int which) {
                route();
            }
        }, R.string.app_name, R.string.download_completed, android.R.string.ok, R.string.cancel).show();
    }
}
