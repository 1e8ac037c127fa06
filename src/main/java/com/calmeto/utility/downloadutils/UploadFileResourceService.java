/*
 * Handles download requests one intent at a time on IntentService's worker thread. onHandleIntent
 * reads the title, URL, group and folder from the intent. If a file named title + ".apk" is
 * already in the storage folder, it only broadcasts completion. Otherwise it posts a progress
 * notification and starts the nested DownloadTask, which streams the URL into that folder while
 * holding a partial wake lock. The task reports back through OnFileDownloadCompleteListener, whose
 * implementation updates the same notification by its ID and reports status through
 * sendDownloadUpdateBroadcast. The static context field is handed to that task and used for
 * toasts, so it must be set before the intent arrives.
 */
package com.calmeto.utility.downloadutils;

import android.app.IntentService;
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
import com.calmeto.utility.FileDownload;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;

import org.json.JSONObject;

public class UploadFileResourceService extends IntentService {
    private static final String TAG = "UploadFileService";
    private final String REQUEST_HEADER_TOKEN = "x-access-token";
    private final String REQUEST_PARAM_GROUP_ID = "groupID";
    private final String REQUEST_PARAM_PARENT_FOLDER_ID = "parentFolderID";
    private final String DATA = "data";
    /**
     * Shared by all instances; the nested DownloadTask gets its PowerManager from it and shows its
     * toasts with it.
     */
    public static Context context = null;
    private static final String FILE_NAME = "AppPreferences";

    /**
     * Reads from the private AppPreferences file, returning defaultValue when the key is absent.
     */
    public static String getString(String key, String defaultValue, Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
        return sharedPreferences.getString(key, defaultValue);
    }

    public UploadFileResourceService() {
        // IntentService uses this name for its worker thread.
        super(UploadFileResourceService.class.getName());
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        try {
            String downloadFileName = "";
            //region Request Headers
            HashMap<String, String> mHeaders = new HashMap<>();
            // The token is an empty string when none is stored.
            mHeaders.put(REQUEST_HEADER_TOKEN, getString(Constants.PREFS_TOKEN, "", this));

            String fileName = intent.getStringExtra(Constants.KEY_TITLE);
            String url = intent.getStringExtra(Constants.KEY_URL);
            String groupID = intent.getStringExtra(Constants.KEY_SELECTED_GROUP);
            String folderID = intent.getStringExtra(Constants.KEY_SELECTED_FOLDER);

            // The url and folderID extras are dereferenced without null checks. Any exception in
            // this method lands in the outer catch, which broadcasts a failure.
            if (url.isEmpty()) {
                Toast.makeText(context, "Unable to download", Toast.LENGTH_SHORT).show();
                return;
            }
            HashMap<String, String> params = new HashMap<>();
            params.put(REQUEST_PARAM_GROUP_ID, groupID);
            // The check ignores case and drops "null" and "" folder IDs. With folderID "null", for
            // example, the JSON holds only groupID.
            if (!folderID.equalsIgnoreCase("null") && !folderID.equalsIgnoreCase("")) {
                params.put(REQUEST_PARAM_PARENT_FOLDER_ID, folderID);
            }
            JSONObject jsonObject = new JSONObject(params);
            HashMap<String, String> dataParams = new HashMap<>();
            dataParams.put(DATA, jsonObject.toString());
            FileDownload fileDownload = new FileDownload();
            // fileType is fixed to "apk", so downloadFileName starts as the bare title and gets
            // the ".apk" suffix before the task is created.
            String fileType = "apk";
            if (fileType.equals("apk")) {
                downloadFileName = fileName;
            }

            // get path of external storage
            String rootPath = Environment.getExternalStorageDirectory().toString() + "/" + Constants.getVideoFileStorageFolderName();
            String checkFileName = fileName;
            File directory = new File(rootPath);
            // listFiles also returns null when the path is not a directory or cannot be read.
            File[] files = directory.listFiles();
            // the folder does not exist before the first download
            if (files == null) {
                files = new File[0];
            }
            Log.d("Files", "Size: " + files.length);
            boolean isFileExist = false;
            String filePath = "";
            for (int i = 0; i < files.length; i++) {
                // The match is exact and case-sensitive against title + ".apk", and the first
                // match wins. For the title "report", only "report.apk" counts.
                if (files[i].getName().equals(checkFileName + ".apk")) {
                    filePath = files[i].getPath();
                    isFileExist = true;
                    break;
                }
            }

            // An existing file skips the network and the notification. Completion is broadcast
            // with its path and isAlreadyDownloaded set to true.
            if (isFileExist) {
                saveDownloadVideo(filePath, true);
                return;
            }

            if (!url.isEmpty()) {
                // FileDownload holds the URL that is later read back as the task's execute
                // argument.
                fileDownload.setUrl(url);
            } else {
                Toast.makeText(context, "Unable to download", Toast.LENGTH_SHORT).show();
                return;
            }
            // Each request gets a fresh ID from the process-wide counter, so successive downloads
            // keep separate notifications. Every later update reuses this ID and replaces the same
            // notification.
            final int notificationID = AppNotificationID.getID();
            final NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            // The builder is held in a one-element final array so the anonymous listener below can
            // reach and update it.
            final NotificationCompat.Builder[] notificationBuilder = {new NotificationCompat.Builder(this)};
            notificationBuilder[0].setContentTitle(fileName + ".").setContentText(getString(R.string.download_in_progress)).setSmallIcon(R.drawable.ic_file_download_black_24dp).setLargeIcon(BitmapFactory.decodeResource(this.getResources(), R.mipmap.ic_launcher)).setColor(ContextCompat.getColor(this, R.color.accent)).setTicker(getString(R.string.download_in_progress)).setOngoing(true);
            // Issues the notification
            notificationBuilder[0].setProgress(0, 0, true);
            // The notification is first posted with an indeterminate bar and then re-posted at
            // once with the bar cleared. onStart later switches it to a 0-of-100 bar.
            notificationManager.notify(notificationID, notificationBuilder[0].build());
            notificationBuilder[0].setProgress(0, 0, false);
            notificationManager.notify(notificationID, notificationBuilder[0].build());


            if (fileType.equals("apk")) {
                downloadFileName = downloadFileName + ".apk";
            }
            // The task gets the static context rather than this service. The listener's callbacks
            // are called from the task's onPreExecute, onProgressUpdate, onPostExecute and
            // doInBackground.
            DownloadTask downloadTask = new DownloadTask(context, new OnFileDownloadCompleteListener() {
                // Set once the delayed completion update has run. From then on, progress callbacks
                // return at once, so a late update cannot put an in-progress bar back over the
                // completed notification.
                boolean isDone = false;

                @Override
                public void onStart() {
                    sendDownloadUpdateBroadcast(getResources().getString(R.string.download_started), "", false, false);
                    notificationBuilder[0].setProgress(100, 0, false);
                    notificationManager.notify(notificationID, notificationBuilder[0].build());
                }

                @Override
                public void onComplete(String filePath) {

                    Log.d("onComplete%%%%", "onComplete: ");
                    // Completion is applied 500 ms later. It marks the notification finished and
                    // dismissible, sets isDone, then broadcasts the downloaded file's path.
                    Handler handler = new Handler();
                    handler.postDelayed(new Runnable() {
                        public void run() {
                            isDone = true;
                            notificationBuilder[0].setProgress(100, 100, false);
                            notificationBuilder[0].setContentText(getString(R.string.download_completed));
                            notificationBuilder[0].setSmallIcon(R.drawable.ic_file_download_black_24dp);
                            notificationBuilder[0].setOngoing(false);
                            notificationManager.notify(notificationID, notificationBuilder[0].build());
                            saveDownloadVideo(filePath, false);
                        }
                    }, 500);
                }

                @Override
                public void onFailure(String error) {
                    Log.d("onFailure%%%%", "onFailure: ");
                    // Broadcasts the failure first, then clears the bar, switches to the system
                    // error icon and makes the notification dismissible.
                    sendDownloadUpdateBroadcast(getResources().getString(R.string.download_failed), "", false, false);
                    notificationBuilder[0].setProgress(0, 0, false);
                    notificationBuilder[0].setContentText(getString(R.string.download_failed));
                    notificationBuilder[0].setSmallIcon(android.R.drawable.stat_notify_error);
                    notificationBuilder[0].setOngoing(false);
                    notificationManager.notify(notificationID, notificationBuilder[0].build());
                }

                @Override
                public void onProgressUpdate(Integer progress) {
                    Log.d("onComplete%%%%", "progress: " + progress);
                    if (isDone) {
                        return;
                    }
                    // At 100 the notification is marked complete and dismissible, and the line
                    // below sets the same 100-of-100 bar again. At 40, for example, only the bar
                    // changes to 40 of 100 and the notification stays ongoing.
                    if (progress==100) {
                        notificationBuilder[0].setProgress(100, 100, false);
                        notificationBuilder[0].setContentText(getString(R.string.download_completed));
                        notificationBuilder[0].setSmallIcon(R.drawable.ic_file_download_black_24dp);
                        notificationBuilder[0].setOngoing(false);
                        notificationManager.notify(notificationID, notificationBuilder[0].build());
                    }
                    notificationBuilder[0].setProgress(100, progress, false);
                    notificationManager.notify(notificationID, notificationBuilder[0].build());


                }

                @Override
                public void doInBackground() {

                }
            }, downloadFileName);
            downloadTask.execute(fileDownload.getUrl());


        } catch (Exception e) {
            e.printStackTrace();
            // Any exception while preparing the request ends in a failure broadcast with an empty
            // path.
            sendDownloadUpdateBroadcast(getResources().getString(R.string.download_failed), "", false, false);
        }
    }

    /**
     * Used both after a fresh download and for an existing file; isAlreadyDownloaded tells the
     * receiver which case it is.
     */
    private void saveDownloadVideo(String filePath, boolean isAlreadyDownloaded) {
        sendDownloadUpdateBroadcast(getResources().getString(R.string.download_completed), filePath, true, isAlreadyDownloaded);
    }

    /**
     * The array is sized from File.length cast to int, so the file must fit in an int. For a
     * 10-byte file whose first read returns 6, remain is 4, and the next read is copied into bytes
     * from offset 6, which is size - remain.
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
            // The stream is closed on both success and failure, and the exception is passed on
            // unchanged.
            fis.close();
        }

        return bytes;
    }

    /**
     * Downloading file in async task
     */
    private static class DownloadTask extends AsyncTask<String, Integer, String> {

        private Context context;
        /**
         * This partial wake lock is taken in onPreExecute and released in onPostExecute, keeping
         * the CPU on for the whole transfer.
         */
        private PowerManager.WakeLock mWakeLock;
        private String fileName;
        OnFileDownloadCompleteListener mListener;

        public DownloadTask(Context context, OnFileDownloadCompleteListener listener, String fileName) {
            this.context = context;
            this.mListener = listener;
            this.fileName = fileName;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // onStart runs before the wake lock is taken, so the notification shows a 0-of-100 bar
            // as the task begins.
            mListener.onStart();
            // take CPU lock to prevent CPU from going off if the user
            // presses the power button during download
            PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
            mWakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK,
                    getClass().getName());
            mWakeLock.acquire();
        }

        @Override
        protected void onProgressUpdate(Integer... progress) {
            // Only the first value is forwarded, because doInBackground publishes one percentage
            // at a time.
            mListener.onProgressUpdate(progress[0]);
            super.onProgressUpdate(progress);
        }

        @Override
        protected void onPostExecute(String result) {
            mWakeLock.release();
            // doInBackground returns either a file path or error text, and only a result that
            // names an existing regular file counts as success. Text such as "Server returned HTTP
            // 404 Not Found" is not a file, so it goes to onFailure.
            if (result != null && new File(result).isFile()) {
                Toast.makeText(context, "File downloaded", Toast.LENGTH_SHORT).show();
                if (mListener != null) {
                    mListener.onComplete(result);
                }

            } else {
                Toast.makeText(context, "Download error: " + result, Toast.LENGTH_LONG).show();
                if (mListener != null) {
                    mListener.onFailure("");
                }
            }
        }

        @Override
        protected String doInBackground(String... sUrl) {
            InputStream input = null;
            OutputStream output = null;
            HttpURLConnection connection = null;
            File file = null;

            // Lets the listener act on the worker thread before the connection opens.
            mListener.doInBackground();
            try {
                URL url = new URL(sUrl[0]);
                connection = (HttpURLConnection) url.openConnection();
                connection.connect();

                // expect HTTP 200 OK, so we don't mistakenly save error report
                // instead of the file
                if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                    // Returning status text instead of a path makes onPostExecute treat the
                    // download as failed.
                    return "Server returned HTTP " + connection.getResponseCode()
                            + " " + connection.getResponseMessage();
                }

                // this will be useful to display download percentage
                // might be -1: server did not report the length
                int fileLength = connection.getContentLength();

                // download the file
                input = connection.getInputStream();

                try {
                    // The target folder under external storage is created on first use; mkdir
                    // creates only its last path level.
                    File rootFile = new File(Environment.getExternalStorageDirectory(), Constants.getVideoFileStorageFolderName());
                    if (!rootFile.exists()) {
                        rootFile.mkdir();
                    }
                    try {
                        String name = fileName;
                        File candidate = new File(rootFile, name);
                        String rootPath = rootFile.getCanonicalPath() + File.separator;
                        // Canonical paths resolve "..", so a name like "../other.apk" ends up
                        // outside the folder and fails the prefix check. The trailing separator
                        // stops a sibling folder whose name only starts with the folder's name
                        // from passing. The resulting IOException becomes an error result in the
                        // catch below.
                        if (!candidate.getCanonicalPath().startsWith(rootPath)) {
                            throw new IOException("Invalid file name: " + name);
                        }
                        file = candidate;
                        // createNewFile leaves an existing file in place, and the FileOutputStream
                        // opened below truncates it either way.
                        file.createNewFile();

                    } catch (Exception ex) {
                        System.out.println("ex: " + ex);
                        return ex.toString();
                    }
                } catch (Exception e) {
                    System.out.println("e: " + e);
                }
                output = new FileOutputStream(file);

                // Copies in 4096-byte chunks until read reports end of stream.
                byte data[] = new byte[4096];
                long total = 0;
                int count;
                while ((count = input.read(data)) != -1) {
                    // allow canceling
                    if (isCancelled()) {
                        input.close();
                        // A cancelled task returns null and keeps the partly written file.
                        return null;
                    }
                    // total is a long, so total * 100 is computed in long arithmetic for large
                    // files. For example, 2048 of 8192 bytes gives 25.
                    total += count;
                    // publishing the progress....
                    if (fileLength > 0) // only if total length is known
                        publishProgress((int) (total * 100 / fileLength));
                    output.write(data, 0, count);
                }

            } catch (Exception e) {
                // Any URL or I/O error deletes the partly written file and returns the exception
                // text, which onPostExecute reports as a failure.
                if (file != null)
                    file.delete();
                return e.toString();
            } finally {
                // Close failures are ignored, so the connection is still disconnected.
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
            // Returns the finished file's absolute path, which onPostExecute checks again with
            // isFile.
            return file != null ? file.getAbsolutePath() : null;
        }

    }


    /**
     * Callbacks from the nested DownloadTask. onStart, onProgressUpdate, onComplete and onFailure
     * come from its AsyncTask main-thread hooks, and doInBackground comes from its worker thread.
     * The task always passes "" to onFailure.
     */
    public interface OnFileDownloadCompleteListener {
        public void onStart();

        public void onComplete(String filePath);

        public void onFailure(String result);

        public void onProgressUpdate(Integer progress);

        public void doInBackground();
    }

    /**
     * Each status update goes out as one broadcast with the action and extra keys defined on
     * MainActivity. filePath is empty for start and failure messages, and isCompleted is true only
     * when sent from saveDownloadVideo.
     */
    public void sendDownloadUpdateBroadcast(String message, String filePath, boolean isCompleted, boolean isAlreadyDownloaded) {
        Intent intent = new Intent(MainActivity.downloadUpdate);
        intent.putExtra(MainActivity.downloadUpdateMessageKey, message);
        intent.putExtra(MainActivity.downloadUpdateFilePathKey, filePath);
        intent.putExtra(MainActivity.downloadUpdateIsCompletedKey, isCompleted);
        intent.putExtra(MainActivity.isAlreadyDownloadedKey, isAlreadyDownloaded);
        sendBroadcast(intent);
    }
}
