/*
 * Starts the background download flow for one URL and title. onPreExecute makes sure MyService is
 * running, and schedules NonStopService's alarm whenever it has to start it. Two seconds later it
 * broadcasts an intent carrying the title and URL. doInBackground does no work, and onPostExecute
 * dismisses the progress dialog that onPreExecute created. With an empty URL no service is started
 * and nothing is broadcast; a short toast is shown instead.
 */
package com.calmeto.utility.downloadutils;

import android.app.ActivityManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.widget.Toast;

import com.calmeto.R;
import com.calmeto.utility.Constants;
import com.calmeto.utility.downloadutils.serviceUtils.MyService;
import com.calmeto.utility.downloadutils.serviceUtils.NonStopService;

public class DownloadTask extends AsyncTask<String, Void, String> {

    private static final String TAG = "download task";
    private int id = 1;
    ProgressDialog mProgressDialog;
    Context context;
    String urlDownload, title;

    public DownloadTask(Context context, String urlDownload, String title) {
        this.context = context;
        this.urlDownload = urlDownload;
        this.title = title;
    }

    @Override
    protected void onPreExecute() {
        mProgressDialog = new ProgressDialog(context, R.style.AppCompatAlertDialogStyle);
        mProgressDialog.setMessage("Downloading..");
        mProgressDialog.setCancelable(true);

        // urlDownload must be non-null, since isEmpty is called on it directly.
        if (!urlDownload.isEmpty()) {

            // The service is started and the alarm scheduled only when no running service has
            // MyService's class name, so a call made while it runs schedules nothing new.
            if (!MyUtils.isMyServiceRunning(context, MyService.class)) {
                Intent myIntent = new Intent(context.getApplicationContext(), MyService.class);
                context.startService(myIntent);
                NonStopService.scheduleAlarm(context);
            }

            // The broadcast runs 2000 ms later on the looper of the thread that calls
            // onPreExecute.
            Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                public void run() {
                    Intent intent = new Intent(Constants.START_APP_UPDATE_DOWNLOAD);
                    Bundle bundle = new Bundle();
                    intent.putExtra("bundle", bundle);
                    intent.putExtra(Constants.KEY_TITLE, title);
                    intent.putExtra(Constants.KEY_URL, urlDownload);
                    // Group and folder are sent empty. The extra keys are the ones
                    // UploadFileResourceService.onHandleIntent reads, and there an empty folder ID
                    // is left out of the request parameters.
                    intent.putExtra(Constants.KEY_SELECTED_GROUP, "");
                    intent.putExtra(Constants.KEY_SELECTED_FOLDER, "");
                    // Stores the context in a static field that UploadFileResourceService uses for
                    // its toasts and hands to its nested download task.
                    UploadFileResourceService.context = context;
                    context.sendBroadcast(intent);

                }
            }, 2000);

        } else {
            Toast.makeText(context, "Unable to download", Toast.LENGTH_SHORT).show();

        }
    }

    public static class MyUtils {
        /**
         * Checks every running service that ActivityManager reports, matching on the fully
         * qualified class name, and returns false when none matches.
         */
        public static boolean isMyServiceRunning(Context context, Class<?> serviceClass) {
            ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
                if (serviceClass.getName().equals(service.service.getClassName())) {
                    return true;
                }
            }
            return false;
        }
    }

    @Override
    protected void onProgressUpdate(Void... values) {
        super.onProgressUpdate();
    }

    @Override
    protected String doInBackground(String... strings) {
        // Does no background work; returning only leads on to onPostExecute.
        return "done";
    }

    @Override
    protected void onPostExecute(String s) {
        mProgressDialog.dismiss();
    }
}
