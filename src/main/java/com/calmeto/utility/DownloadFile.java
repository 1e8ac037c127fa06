/*
 * Downloads a remote file into a "SchoolGoa" folder on external storage while a progress dialog is
 * shown. downloadFile sets up the shared static dialog and builds a file name from the item's id,
 * the current time and an extension. It then starts a DownloadTask on the item's URL. The task
 * holds a partial wake lock while it runs, copies the response in 4096-byte chunks and publishes a
 * percentage. On the main thread it then marks the item downloaded and passes the result to the
 * caller's listener. The dialog is static, so the task's callbacks use whichever dialog the latest
 * downloadFile call assigned.
 */
package com.calmeto.utility;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Environment;
import android.os.PowerManager;
import android.util.Log;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class DownloadFile {
    Context context;

    /**
     * Callback pair for callers; onComplete receives the absolute path of the saved file and
     * onFailure receives a message string.
     */
    public interface OnFileDownloadCompleteListener {
        void onComplete(String path);

        void onFailure(String errorMesg);
    }

    /**
     * Shared by downloadFile and every DownloadTask callback; each downloadFile call replaces it
     * with a new dialog for the given context.
     */
    static ProgressDialog mProgressDialog;

    /**
     * fileType must be non-null because equals is called on it; a value other than "pdf", "jpg" or
     * "srt" leaves downloadFileName as the empty string.
     */
    public static void downloadFile(Context context, final FileDownload fileDownload, final OnFileDownloadCompleteListener listener, String fileType) {
        mProgressDialog = new ProgressDialog(context);
        mProgressDialog.setMessage("Downloading...");
        // Starts indeterminate because the length is not known yet; onProgressUpdate switches it
        // to a 0..100 bar once a percentage arrives.
        mProgressDialog.setIndeterminate(true);
        mProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        // Cancelable so that dismissing the dialog with back fires the cancel listener set below,
        // which stops the task.
        mProgressDialog.setCancelable(true);
        String downloadFileName = "";
        if (fileType.equals("pdf")) {
            // The timestamp keeps repeated downloads of the same id apart, e.g. id 7 at time
            // 123456 gives "7_123456.pdf".
            downloadFileName = fileDownload.getId() + "_" + System.currentTimeMillis() + ".pdf";
        } else if (fileType.equals("jpg")) {
            downloadFileName = fileDownload.getId() + "_" + System.currentTimeMillis() + ".jpg";
        } else if (fileType.equals("srt")) {
            downloadFileName = fileDownload.getId() + "_" + System.currentTimeMillis() + ".srt";
        }

        // Wraps the caller's listener so the FileDownload item records its path and downloaded
        // flag before the caller is notified.
        final DownloadTask downloadTask = new DownloadTask(context, new OnFileDownloadCompleteListener() {
            @Override
            public void onComplete(String path) {
                // A null path is dropped here, and the caller's listener is not called for it.
                if (path != null) {
                    fileDownload.setPath(path);
                    fileDownload.setDownloaded(true);
                    if (listener != null)
                        listener.onComplete(path);
                }
            }

            @Override
            public void onFailure(String errorMesg) {
                if (listener != null)
                    listener.onFailure(errorMesg);
            }
        }, downloadFileName);
        // onPreExecute runs first on this thread and shows the dialog, then doInBackground
        // receives the URL as sUrl[0] on a worker thread.
        downloadTask.execute(fileDownload.getUrl());

        mProgressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                // cancel(true) sets the flag the read loop checks through isCancelled(), and it
                // may interrupt the worker. AsyncTask then calls onCancelled instead of
                // onPostExecute.
                downloadTask.cancel(true); //cancel the task
            }
        });
    }

    /**
     * Takes the URL as input and publishes progress as a percentage. The result is either an
     * absolute file path, an error text or null when cancelled.
     */
    private static class DownloadTask extends AsyncTask<String, Integer, String> {

        private Context context;
        private PowerManager.WakeLock mWakeLock;
        OnFileDownloadCompleteListener mListener;
        private String fileName;

        public DownloadTask(Context context, OnFileDownloadCompleteListener listener, String name) {
            this.context = context;
            mListener = listener;
            fileName = name;
        }

        @Override
        protected String doInBackground(String... sUrl) {
            InputStream input = null;
            OutputStream output = null;
            HttpURLConnection connection = null;
            File file = null;
            try {
                URL url = new URL(sUrl[0]);
                connection = (HttpURLConnection) url.openConnection();
                connection.connect();
                // expect HTTP 200 OK, so we don't mistakenly save error report
                // instead of the file
                if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                    // The returned text, e.g. "Server returned HTTP 404 Not Found", is not a file
                    // path, so onPostExecute treats it as a failure and shows it in the toast.
                    return "Server returned HTTP " + connection.getResponseCode()
                            + " " + connection.getResponseMessage();
                }
                // this will be useful to display download percentage
                // might be -1: server did not report the length
                int fileLength = connection.getContentLength();
                // download the file
                input = connection.getInputStream();
                try {
                    // If mkdirs fails it is only logged; creating the file inside the missing
                    // folder then throws, and that exception's text is returned below.
                    File f = new File(Environment.getExternalStorageDirectory(), "SchoolGoa");
                    if (!f.exists()) {
                        boolean folderCreated = f.mkdirs();
                        if (!folderCreated) {
                            Log.d("asdf", "doInBackground() called with: sUrl = [" + url + "] fodler not created");
                        } else {
                            Log.d("ContentValues", "doInBackground: Folder Created");
                        }
                    } else {
                        Log.d("ContentValues", "doInBackground: " + "Folder Exist");
                    }
                    try {
                        file = new File(f, fileName);
                        // The return value is ignored; FileOutputStream opens the file either way,
                        // truncating any existing file of that name.
                        file.createNewFile();
                        output = new FileOutputStream(file);
                        byte data[] = new byte[4096];
                        long total = 0;
                        int count;
                        // read returns -1 at end of stream; count can be below 4096 on any pass,
                        // so only the first count bytes are written.
                        while ((count = input.read(data)) != -1) {
                            // allow canceling with back button
                            if (isCancelled()) {
                                input.close();
                                return null;
                            }
                            total += count;
                            // publishing the progress....
                            if (fileLength > 0) // only if total length is known
                                publishProgress((int) (total * 100 / fileLength));
                            output.write(data, 0, count);
                        }
                    } catch (Exception ex) {
                        System.out.println("ex: " + ex);
                        // Write or read errors end the download with the exception text as the
                        // result.
                        return ex.toString();
                    }
                } catch (Exception e) {
                    System.out.println("e: " + e);
                }

                return file.getAbsolutePath();

            } catch (Exception e) {
                // Catches failures before the copy starts, such as a malformed URL or a failed
                // connect.
                return e.toString();
            } finally {
                // Runs on every return path, including the cancel and error returns; close errors
                // are ignored so disconnect still happens.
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

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // take CPU lock to prevent CPU from going off if the user
            // presses the power button during download
            PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
            // A partial wake lock keeps the CPU running while the screen is off; it is released in
            // onPostExecute or onCancelled.
            mWakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, getClass().getName());
            mWakeLock.acquire();
            mProgressDialog.show();
        }

        @Override
        protected void onPostExecute(String result) {
            // Paired with the acquire in onPreExecute; exactly one of onPostExecute or onCancelled
            // runs for a task.
            mWakeLock.release();
            mProgressDialog.dismiss();
            // A result counts as a success only if it names an existing regular file, so error
            // texts and null go to the else branch.
            if (result != null && new File(result).isFile()) {

                Toast.makeText(context, "File downloaded", Toast.LENGTH_SHORT).show();
                if (mListener != null)
                    mListener.onComplete(result);
            } else {
                Toast.makeText(context, "Download error: " + result, Toast.LENGTH_LONG).show();
                if (mListener != null)
                    mListener.onFailure("");
            }

        }

        @Override
        protected void onCancelled() {
            // Only the wake lock needs releasing here, because cancelling the dialog is what
            // started the cancel and already closes it.
            mWakeLock.release();
        }

        @Override
        protected void onProgressUpdate(Integer... progress) {
            super.onProgressUpdate(progress);
            // if we get here, length is known, now set indeterminate to false

            mProgressDialog.setIndeterminate(false);
            mProgressDialog.setMax(100);
            mProgressDialog.setProgress(progress[0]);
        }
    }
}
