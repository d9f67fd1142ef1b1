/*
 * Downloads one attachment over HTTP GET from the configured server on a background thread and
 * saves it in the eForm documents directory, named after the text after the last '/' of its URL.
 * doInBackground returns null on success or an error message. onPostExecute turns that into
 * onComplete(success, message) and a final 1.0 progress for the ScaleListener on the main thread.
 * No progress is published while the bytes are copied.
 */
package app.download;

import android.content.Context;
import android.os.AsyncTask;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import app.prefs.AppPreferences;
import app.registry2.FileAttachment;
import app.util.CrashReporter;
import app.util.FileUtils;
import app.listeners.ScaleListener;

/**
 * The task takes a FileAttachment, reports progress as a Double fraction, and yields an error
 * message or null.
 */
public class FormBackgroundImageDownloadTask extends AsyncTask<FileAttachment, Double, String> {

    private final Context context;
    private final ScaleListener callback;

    public FormBackgroundImageDownloadTask(Context context, ScaleListener callback)
    {
        this.context = context;
        this.callback = callback;
    }

    @Override
    protected void onProgressUpdate(Double... progress) {
        // Only the first value is forwarded, and the only value ever published here is the 1.0
        // from onPostExecute.
        callback.onProgress(progress[0]);
    }

    protected void onPostExecute(String exceptionMessage) {
        // publishProgress queues the update on the main-thread handler, so the listener receives
        // onProgress(1.0) after the onComplete call below has returned.
        this.publishProgress(1.0);
        callback.onComplete(exceptionMessage == null, exceptionMessage);
    }

    @Override
    protected String doInBackground(FileAttachment... eformFileAttachment) {

        // Only the first attachment is used. An empty array throws here, outside the try, so no
        // message is returned for it.
        final FileAttachment FILE_DOWNLOAD_PARTIAL_URL = eformFileAttachment[0];

        final AppPreferences prefs = new AppPreferences(context);
        // A stored value of 15 becomes 15000 ms, used for both the connect and the read timeout.
        int connectionTimeout = prefs.getConnectionTimeout() * 1000; //to milliseconds

        // The partial URL is appended with no separator, so the server base or the partial URL
        // must supply the '/' between them.
        String urlStr = String.format("%s%s", prefs.getNorbenixServer(), FILE_DOWNLOAD_PARTIAL_URL.getUrl());
        CrashReporter.logEvent("EFormBackgroundImageNetworkOperation.doInBackground", "urlStr = " + urlStr);

        try {
            URL url = new URL(urlStr);
            HttpURLConnection urlConnection = (HttpURLConnection)url.openConnection();
            urlConnection.setReadTimeout(connectionTimeout /* milliseconds */);
            urlConnection.setConnectTimeout(connectionTimeout /* milliseconds */);

            urlConnection.setRequestMethod("GET");
            // Disabling caches makes each run fetch the body from the server rather than from an
            // HTTP cache.
            urlConnection.setUseCaches(false);

                /*
                 * Already true by default but setting just in case.
                 */
            urlConnection.setDoInput(true);

            urlConnection.connect();

            int serverResponseCode = urlConnection.getResponseCode();
            CrashReporter.logEvent("EFormBackgroundImageNetworkOperation.doInBackground", "response code: " + serverResponseCode);

            // Only status 200 writes a file; any other code returns a message with the code, for
            // example "Network operation unsuccessful: 404".
            if (serverResponseCode == HttpURLConnection.HTTP_OK) {
                InputStream is = urlConnection.getInputStream();
                BufferedInputStream bis = new BufferedInputStream(is);
                File outputFileDir = FileUtils.getEformDocumentsDir(context);
                // For a URL ending "/img/bg.png" the name is "bg.png". With no '/', lastIndexOf
                // gives -1 and the whole URL is used. A file with the same name is truncated and
                // overwritten.
                String filename = FILE_DOWNLOAD_PARTIAL_URL.getUrl().substring(FILE_DOWNLOAD_PARTIAL_URL.getUrl().lastIndexOf("/") + 1);
                File outputFile = new File(outputFileDir, filename);
                FileOutputStream fos = new FileOutputStream(outputFile);
                BufferedOutputStream bos = new BufferedOutputStream(fos);

                // Errors while copying are printed and returned as the result message, so a
                // partial file is reported as a failure.
                try {
                    // The body is copied in 1 MiB chunks, and only the nbyte bytes each read
                    // returned are written, until read signals end of stream with -1.
                    byte[] data = new byte[1024 * 1024];
                    int nbyte;
                    while ((nbyte = bis.read(data)) != -1) {
                        bos.write(data, 0, nbyte);
                    }
                    // This flushes only the file stream. Bytes still held in bos reach the file
                    // when bos.close() runs in the finally block.
                    fos.flush();
                }  catch (Exception e) {
                    e.printStackTrace();
                    return e.getMessage() == null ? "An exception with no message occurred" : e.getMessage();
                } finally {
                    // The closes run even after a copy error. If one of them throws, the later
                    // ones are skipped and the outer catch returns that exception's message
                    // instead.
                    bis.close();
                    is.close();
                    bos.close();
                    fos.close();
                }
            } else {
                return "Network operation unsuccessful: " + serverResponseCode;
            }
        } catch (Exception exception) {

            exception.printStackTrace();

            // Any failure (a bad URL, a timeout, an I/O or close error) ends here, and a non-null
            // return makes onPostExecute report failure.
            if (exception.getMessage() == null) {
                return "An exception with no message occurred";
            } else {
                return exception.getMessage();
            }
        }

        // Null is the success signal that onPostExecute turns into onComplete(true, null).
        return null;
    }
}
