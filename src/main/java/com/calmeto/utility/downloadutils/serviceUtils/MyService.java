/*
 * Downloads a file named in a broadcast intent into a folder on external storage, showing progress
 * in a notification and reporting status back through broadcasts to MainActivity's action. A
 * request enters at onBroadcastReceive and goes to startDownload, which records the file name,
 * URL, group and folder IDs in CurrentSession's local data before calling retryDownload.
 * retryDownload either reports an existing copy of the file as already downloaded, or sets and
 * saves an in-progress flag and starts a DownloadTask whose listener callbacks drive the
 * notification. The completion callback clears that flag after a 500 ms delay. While the flag is
 * set, onCreate replays the stored values through retryDownloading, so a restarted service resumes
 * the same download.
 */
package com.calmeto.utility.downloadutils.serviceUtils;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Environment;
import android.os.Handler;
import android.os.PowerManager;
import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;
import android.util.Log;
import android.widget.Toast;

import com.calmeto.R;
import com.calmeto.activity.MainActivity;
import com.calmeto.utility.Constants;
import com.calmeto.utility.CurrentSession;
import com.calmeto.utility.FileDownload;
import com.calmeto.utility.downloadutils.AppNotificationID;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;


public class MyService extends NonStopService {
    private static final String TAG = "UploadFileService";
    /**
     * Header name under which startDownload puts the token read from preferences.
     */
    private final String REQUEST_HEADER_TOKEN = "x-access-token";
    /**
     * Keys of the JSON object retryDownload builds from the group and folder IDs.
     */
    private final String REQUEST_PARAM_GROUP_ID = "groupID";
    private final String REQUEST_PARAM_PARENT_FOLDER_ID = "parentFolderID";

    /**
     * Key under which that JSON text is placed in a second map.
     */
    private final String DATA = "data";

    /**
     * Private preferences file that getString reads.
     */
    private static final String FILE_NAME = "AppPreferences";
    public static Context context = null;

    /**
     * Returns defaultValue when the key is absent; the context parameter shadows the static field
     * of the same name.
     */
    public static String getString(String key, String defaultValue, Context context) {
        SharedPreferences sp = context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
        return sp.getString(key, defaultValue);
    }

    @Override
    public void onCreate() {
        super.onCreate();

        // Resumes an interrupted download using the values startDownload stored and retryDownload
        // saved along with the flag.
        if (CurrentSession.i().localData.isDownloadInProgress()) {
            retryDownloading(this);
        }

    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    protected void initializeService() {
        service = MyService.class;
    }

    @Override
    protected void isServiceRunning() {
    }

    @Override
    protected void retryDownloading(NonStopService context) {
        retryDownload(context,
                CurrentSession.i().localData.getFileName(),
                CurrentSession.i().localData.getUrl(),
                CurrentSession.i().localData.getGroupID(),
                CurrentSession.i().localData.getFolderID());

    }

    @Override
    public void onBroadcastReceive(Context context, Intent intent) {
        startDownload(context, intent);
    }

    /**
     * Download the selected file to the selected location.
     */
    private void startDownload(Context context, Intent intent) {
        try {
            HashMap<String, String> mHeaders = new HashMap<>();
            //fetching token value from shared preference
            mHeaders.put(REQUEST_HEADER_TOKEN, MyService.getString(Constants.PREFS_TOKEN, "", this));

            // Missing extras come back as null; a null URL or folder ID makes retryDownload throw,
            // and its own catch only prints the trace.
            String filename = intent.getStringExtra(Constants.KEY_TITLE);
            String url = intent.getStringExtra(Constants.KEY_URL);
            String groupID = intent.getStringExtra(Constants.KEY_SELECTED_GROUP);
            String folderID = intent.getStringExtra(Constants.KEY_SELECTED_FOLDER);

            // Stored in session local data, which retryDownload saves when it sets the in-progress
            // flag, so a restart can replay this request.
            CurrentSession.i().localData.setFileName(filename);
            CurrentSession.i().localData.setUrl(url);
            CurrentSession.i().localData.setGroupID(groupID);
            CurrentSession.i().localData.setFolderID(folderID);

            retryDownload(context, filename, url, groupID, folderID);

        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    private void retryDownload(Context context, String fileName, String tvUrl, String groupID, String folderID) {
        Log.d("UploadFileServiceretry", "retryDownload() called with: context = [" + context + "], fileName = [" + fileName + "], tvUrl = [" + tvUrl + "], groupID = [" + groupID + "], folderID = [" + folderID + "]");
        try {
            // An empty URL only shows the toast at the end; nothing is stored as in progress.
            if (!tvUrl.isEmpty()) {
                Map<String, String> params = new HashMap<String, String>();
                params.put(REQUEST_PARAM_GROUP_ID, groupID);
                // The folder ID is left out when it is empty or the text null in any letter case,
                // so the JSON then holds only groupID.
                if (!folderID.equalsIgnoreCase("null") && !folderID.equalsIgnoreCase(""))
                    params.put(REQUEST_PARAM_PARENT_FOLDER_ID, folderID);

                JSONObject data = new JSONObject(params);
                Map<String, String> params2 = new HashMap<String, String>();
                params2.put(DATA, data.toString());

                FileDownload fileDownload = new FileDownload();

                // With fileType fixed to apk, fileTitle takes fileName here and gains the .apk
                // suffix just before the task starts.
                String fileType = "apk";
                String fileTitle = "";

                if (fileType.equals("apk")) {
                    fileTitle = fileName;
                }

                // Same folder DownloadTask writes into: the external storage root plus the folder
                // name from Constants.
                String folderPath = Environment.getExternalStorageDirectory().toString() + "/" + Constants.getVideoFileStorageFolderName();

                String path = "";
                String fileTitleToCheck = fileName;

                // Searches the folder for exactly fileName plus .apk, for example report.apk for
                // fileName report; listFiles returns null when the folder is missing or
                // unreadable, which counts as not found.
                boolean isExist = false;
                File directory = new File(folderPath);
                File[] files = directory.listFiles();
                if (files != null) {
                    Log.d("Files", "Size: " + files.length);
                    for (int i = 0; i < files.length; i++) {
                        if (files[i].getName().equals(fileTitleToCheck + ".apk")) {
                            path = files[i].getPath();
                            isExist = true;
                            break;
                        }
                    }
                }

                // An existing file while no download is flagged counts as finished, so
                // MainActivity is told it was already downloaded and nothing is fetched. If the
                // flag is still set, the file may be left from an interrupted download, so the
                // download runs again and overwrites it.
                if (isExist && !CurrentSession.i().localData.isDownloadInProgress()) {
                    saveDownloadVideo(path, true);
                } else {
                    // Set and saved before the task starts, so a service restart mid-download
                    // makes onCreate retry.
                    CurrentSession.i().localData.setDownloadInProgress(true);
                    CurrentSession.i().saveLocalData();
                    if (!tvUrl.isEmpty()) {
                        fileDownload.setUrl(tvUrl);

                        final int notificationID = AppNotificationID.getID();

                        final NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
                        // One builder is shared by every callback below and changed in place; each
                        // notify with the same ID replaces the notification on screen.
                        final NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this);
                        notificationBuilder.setContentTitle(fileName + ".")
                                .setContentText(getString(R.string.download_in_progress))
                                .setSmallIcon(R.drawable.ic_file_download_black_24dp)
                                .setLargeIcon(BitmapFactory.decodeResource(getResources(), R.mipmap.ic_launcher))
                                .setColor(ContextCompat.getColor(this, R.color.accent))
                                .setTicker(getString(R.string.download_in_progress))
                                .setOngoing(true);


                        //Set PRogress
                        notificationBuilder.setProgress(0, 0, true);

                        // Issues the notification
                        notificationManager.notify(notificationID, notificationBuilder.build());
                        // Posting max 0 with indeterminate false removes the bar just shown, until
                        // onStart posts a determinate one.
                        notificationBuilder.setProgress(0, 0, false);
                        notificationManager.notify(notificationID, notificationBuilder.build());


                        if (fileType.equals("apk")) {
                            fileTitle = fileTitle + ".apk";
                        }

                        // AsyncTask runs onStart, onProgressUpdate, onComplete and onFailure on
                        // the main thread, so the shared builder is touched from one thread except
                        // through doInBackground.
                        DownloadTask downloadTask = new DownloadTask(context, new OnFileDownloadCompleteListener() {

                            // Set only in onComplete's delayed runnable; once true, later progress
                            // calls return without repainting the finished notification.
                            boolean isDone = false;

                            @Override
                            public void onStart() {
                                sendDownloadUpdateBroadcast(getResources().getString(R.string.download_started), "", false, false);

                                // Switches to a determinate bar at 0 of 100 as the task begins.
                                notificationBuilder.setProgress(100, 0, false);
                                notificationManager.notify(notificationID, notificationBuilder.build());
                            }

                            @Override
                            public void onComplete(String path) {
                                Log.d("onComplete%%%%", "onComplete: ");

                                // mark the download as complete after a 500ms delay
                                new Handler().postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        isDone = true;
                                        // Clearing and saving the flag stops onCreate from
                                        // retrying; the path then goes out in the completed
                                        // broadcast with isAlreadyDownloaded false.
                                        CurrentSession.i().localData.setDownloadInProgress(false);
                                        CurrentSession.i().saveLocalData();

                                        notificationBuilder.setProgress(100, 100, false);
                                        notificationBuilder.setContentText(MyService.this.getString(R.string.download_completed));
                                        notificationBuilder.setSmallIcon(R.drawable.ic_file_download_black_24dp);
                                        notificationBuilder.setOngoing(false);
                                        notificationManager.notify(notificationID, notificationBuilder.build());
                                        saveDownloadVideo(path, false);
                                    }
                                }, 500);

                            }

                            @Override
                            public void onFailure(String message) {
                                Log.d("onFailure%%%%", "onFailure: ");

                                // The in-progress flag stays set here, so a later onCreate calls
                                // retryDownloading with the same stored values.
                                sendDownloadUpdateBroadcast(getResources().getString(R.string.download_failed), "", false, false);

                                notificationBuilder.setProgress(0, 0, false);
                                notificationBuilder.setContentText(MyService.this.getString(R.string.download_failed));
                                notificationBuilder.setSmallIcon(android.R.drawable.stat_notify_error);
                                notificationBuilder.setOngoing(false);
                                notificationManager.notify(notificationID, notificationBuilder.build());
                            }

                            @Override
                            public void onProgressUpdate(Integer progress) {
                                Log.d("onComplete%%%%", "progress: " + progress);
                                if (isDone)
                                    return;
                                // At 100 the notification is marked complete and dismissible, then
                                // the setProgress below reposts it at 100 again. Example:
                                // fileLength 8192, after two 4096-byte reads total is 8192, giving
                                // 8192 * 100 / 8192 = 100.
                                if (progress == 100) {
                                    notificationBuilder.setProgress(100, 100, false);
                                    notificationBuilder.setContentText(getString(R.string.download_completed));
                                    notificationBuilder.setSmallIcon(R.drawable.ic_file_download_black_24dp);
                                    notificationBuilder.setOngoing(false);
                                    notificationManager.notify(notificationID, notificationBuilder.build());
                                }
                                notificationBuilder.setProgress(100, progress, false);
                                // Issues the notification
                                notificationManager.notify(notificationID, notificationBuilder.build());
                            }

                            @Override
                            public void doInBackground() {

                            }
                        }, fileTitle);
                        // fileDownload holds tvUrl, set before the notification was built.
                        downloadTask.execute(fileDownload.getUrl());
                    } else {
                        Toast.makeText(context, "Unable to download", Toast.LENGTH_SHORT).show();
                    }
                }

            } else {
                Toast.makeText(context, "Unable to download", Toast.LENGTH_SHORT).show();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * isAlreadyDownloaded tells receivers whether the file existed before this request (true) or
     * was just fetched (false).
     */
    private void saveDownloadVideo(String path, boolean isAlreadyDownloaded) {
        sendDownloadUpdateBroadcast(getResources().getString(R.string.download_completed), path, true, isAlreadyDownloaded);
    }

    /**
     * Reads the whole file into an array sized from f.length() cast to int. The first read takes
     * what one call returns; the loop reads the rest into tmpBuff and copies each chunk at offset
     * size - remain. Example: size 10 and a first read of 6 leave remain 4, so the next chunk
     * lands at index 6. The stream is closed in finally whether reading succeeds or throws.
     */
    public static byte[] fullyReadFileToBytes(File f) throws IOException {
        int size = (int) f.length();
        byte bytes[] = new byte[size];
        byte tmpBuff[] = new byte[size];
        FileInputStream fis = new FileInputStream(f);
        try {

            int read = fis.read(bytes, 0, size);
            if (read < size) {
                int remain = size - read;
                while (remain > 0) {
                    read = fis.read(tmpBuff, 0, remain);
                    System.arraycopy(tmpBuff, 0, bytes, size - remain, read);
                    remain -= read;
                }
            }
        } catch (IOException e) {
            throw e;
        } finally {
            fis.close();
        }

        return bytes;
    }

    /**
     * DownloadTask calls onStart from onPreExecute, doInBackground from the worker thread,
     * onProgressUpdate for each published percent, and exactly one of onComplete or onFailure from
     * onPostExecute.
     */
    public interface OnFileDownloadCompleteListener {
        void onStart();

        void onComplete(String path);

        void onFailure(String message);

        void onProgressUpdate(Integer progress);

        void doInBackground();
    }


    /**
     * Static, so it keeps no implicit reference to the service and gets its context, listener and
     * target name through the constructor. Its result is either the saved file's absolute path or
     * an error text, which onPostExecute tells apart by checking whether the result names an
     * existing file.
     */
    private static class DownloadTask extends AsyncTask<String, Integer, String> {

        /**
         * Acquired in onPreExecute and released in onPostExecute, keeping the CPU running with the
         * screen off for the transfer.
         */
        private PowerManager.WakeLock mWakeLock;
        OnFileDownloadCompleteListener mListener;
        private String fileName;
        private Context context;

        public DownloadTask(Context context, OnFileDownloadCompleteListener listener, String fileName) {
            this.context = context;
            this.mListener = listener;
            this.fileName = fileName;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The listener's onStart runs before the wake lock is taken.
            mListener.onStart();

            // take a CPU lock for the duration of the download
            PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
            mWakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK,
                    getClass().getName());
            mWakeLock.acquire();
        }

        @Override
        protected void onProgressUpdate(Integer... progress) {
            // Only the first value of each publishProgress call is forwarded.
            mListener.onProgressUpdate(progress[0]);
            super.onProgressUpdate(progress);
        }

        @Override
        protected void onPostExecute(String result) {
            // Released first so it is freed on both the success and failure branches.
            mWakeLock.release();
            // Error texts such as a non-200 status message name no file, so they take the failure
            // branch, as does null.
            if (result != null && new File(result).isFile()) {
                Toast.makeText(context, "File downloaded",
                        Toast.LENGTH_SHORT).show();
                if (mListener != null) {
                    mListener.onComplete(result);
                }
            } else {
                Toast.makeText(context, "Download error: " + result,
                        Toast.LENGTH_LONG).show();
                if (mListener != null)
                    mListener.onFailure("");
            }
        }

        @Override
        protected String doInBackground(String... sUrl) {

            mListener.doInBackground();

            InputStream input = null;
            OutputStream output = null;
            HttpURLConnection connection = null;
            try {

                // Only the first URL passed to execute is used.
                URL url = new URL(sUrl[0]);
                connection = (HttpURLConnection) url.openConnection();
                connection.connect();

                // expect HTTP 200 OK, so we don't mistakenly save error report
                // instead of the file
                if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                    return "Server returned HTTP " + connection.getResponseCode()
                            + " " + connection.getResponseMessage();
                }

                // this will be useful to display download percentage
                // might be -1: server did not report the length
                int fileLength = connection.getContentLength();

                // download the file
                input = connection.getInputStream();


                File file = null;
                try {
                    // mkdir creates just the last folder level; a missing parent leaves the folder
                    // absent and makes createNewFile throw.
                    File rootFolder = new File(Environment.getExternalStorageDirectory(), Constants.getVideoFileStorageFolderName());
                    if (!rootFolder.exists()) {
                        rootFolder.mkdir();
                    }
                    try {
                        File target = new File(rootFolder, fileName);
                        String basePath = rootFolder.getCanonicalPath() + File.separator;
                        // Rejects names whose canonical path leaves the folder, for example
                        // ../x.apk; the trailing separator also stops a sibling folder sharing the
                        // same prefix from matching.
                        if (!target.getCanonicalPath().startsWith(basePath)) {
                            input.close();
                            return "Invalid file name: " + fileName;
                        }
                        file = target;
                        // createNewFile leaves an existing file in place; the stream below then
                        // truncates it.
                        file.createNewFile();
                    } catch (Exception ex) {
                        System.out.println("ex: " + ex);
                        return ex.toString();
                    }


                } catch (Exception ex) {
                    System.out.println("e: " + ex);
                }

                // FileOutputStream truncates an existing file, so a repeated download rewrites it
                // from the start.
                output = new FileOutputStream(file);

                byte data[] = new byte[4096];
                // total is a long so total * 100 cannot overflow int for large files before
                // dividing by fileLength.
                long total = 0;
                int count;
                while ((count = input.read(data)) != -1) {
                    // allow cancelling
                    if (isCancelled()) {
                        input.close();
                        // After cancel, AsyncTask calls onCancelled instead of onPostExecute, so
                        // this null never reaches the listener.
                        return null;
                    }
                    total += count;
                    // publishing the progress....
                    if (fileLength > 0) // only if total length is known
                        publishProgress((int) (total * 100 / fileLength));
                    output.write(data, 0, count);
                }
                // The absolute path becomes the result that onPostExecute checks with isFile.
                return file.getAbsolutePath();
            } catch (Exception e) {
                // Any exception becomes its toString, which onPostExecute reports as a failure.
                return e.toString();
            } finally {
                // Runs whether the copy succeeded, failed or was cancelled; errors while closing
                // are ignored so the disconnect still happens.
                try {
                    if (output != null)
                        output.close();
                    if (input != null)
                        input.close();
                } catch (IOException ignored) {
                }

                if (connection != null)
                    connection.disconnect();
            }
        }
    }

    /**
     * Sends a broadcast with MainActivity's action and extra keys; path is empty for start and
     * failure messages and isCompleted is true only for completion reports.
     */
    public void sendDownloadUpdateBroadcast(String message, String path, boolean isCompleted, boolean isAlreadyDownloaded) {
        Intent intent = new Intent(MainActivity.downloadUpdate);
        intent.putExtra(MainActivity.downloadUpdateMessageKey, message);
        intent.putExtra(MainActivity.downloadUpdateFilePathKey, path);
        intent.putExtra(MainActivity.downloadUpdateIsCompletedKey, isCompleted);
        intent.putExtra(MainActivity.isAlreadyDownloadedKey, isAlreadyDownloaded);
        sendBroadcast(intent);
    }
}
