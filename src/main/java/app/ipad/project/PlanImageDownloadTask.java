/*
 * Downloads one plan image into the plans directory and records its file name in RegistryDatabase.
 * doInBackground fetches the plan's download URL and follows one 301 or 302 redirect. It copies
 * the body to a file named after the URL's last path segment, publishing the fraction read against
 * the plan's estimated size. It returns null on success or an error string. onPostExecute then
 * fills the progress display and reports the outcome to the ScaleListener.
 */
package app.ipad.project;

import android.content.Context;
import android.os.AsyncTask;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import model2.DownloadedPlan;

import app.database.RegistryDatabase;
import app.listeners.ScaleListener;
import app.prefs.AppPreferences;
import app.util.CrashReporter;
import app.util.FileUtils;

/**
 * An asynchronous task that downloads a plan image and stores it.
 */
public class PlanImageDownloadTask extends AsyncTask<DownloadedPlan, Double, String> {
    private final ScaleListener callback;
    private final Context context;

    public PlanImageDownloadTask(Context appContext, ScaleListener progressCallback) {
        context = appContext;
        callback = progressCallback;
    }

    @Override
    protected String doInBackground(DownloadedPlan... params) {
        HttpURLConnection connection;
        InputStream is;
        // Only the first plan passed to execute is downloaded.
        final DownloadedPlan downloadedPlan = params[0];
        // 1MB
        int bufferSize = 1024 * 1024;
        // Treated as seconds, converted to milliseconds, and applied to both the first and the
        // redirected connection.
        int connectionTimeout = new AppPreferences(context).getConnectionTimeout() * 1000;

        try {
            URL url;
            url = new URL(downloadedPlan.getPlanDownloadUrl());
            connection = (HttpURLConnection) url.openConnection();
            connection.setReadTimeout(connectionTimeout);
            connection.setConnectTimeout(connectionTimeout);
            connection.setRequestMethod("GET");
            connection.setUseCaches(false);
            connection.setDoInput(true);
            connection.connect();

            int response = connection.getResponseCode();
            CrashReporter.logEvent("PlanImageNetworkOperation.doInBackground", "response code: " + response);
            // One redirect hop is followed by hand, using the Location header and the same
            // timeouts; a second redirect status falls into the non-200 branch.
            if (response == 301 || response == 302) {
                String redirectedUrl = connection.getHeaderField("Location");
                connection = (HttpURLConnection) new URL(redirectedUrl).openConnection();
                connection.setReadTimeout(connectionTimeout);
                connection.setConnectTimeout(connectionTimeout);
                connection.setRequestMethod("GET");
                connection.setDoInput(true);
                connection.connect();
                response = connection.getResponseCode();
            }

            CrashReporter.logEvent("PlanImageNetworkOperation.doInBackground", "response code 2: " + response);
            if (response == 200) {
                is = connection.getInputStream();
                BufferedInputStream bufferedInputStream = new BufferedInputStream(is);

                File plansDir = FileUtils.getPlansDir(context);
                // The file name is the text after the last slash, e.g. a URL ending in
                // /plans/site.png gives site.png; an existing file of that name is overwritten.
                String fileName = downloadedPlan.getPlanDownloadUrl().substring(downloadedPlan.getPlanDownloadUrl().lastIndexOf("/") + 1);
                File planFile = new File(plansDir, fileName);
                FileOutputStream outputStream = new FileOutputStream(planFile);
                BufferedOutputStream bufferedOutputStream = new BufferedOutputStream(outputStream);

                int len;
                long readSoFar = 0;
                // Progress is readSoFar divided by this estimate, e.g. 524288 bytes read of an
                // estimated 2097152 gives 0.25; it exceeds 1 when the estimate is low.
                long fileSize = downloadedPlan.getEstimatedFileSize();
                double progress;
                byte[] buffer = new byte[bufferSize];

                // A read or write error mid-stream is rethrown after the streams are closed, so the
                // partial file is not recorded below as the plan image.
                try {
                    while (true) {
                        len = bufferedInputStream.read(buffer);
                        if (len == -1) {
                            break;
                        }

                        readSoFar += len;
                        progress = (double) readSoFar / fileSize;
                        // Each chunk's progress is posted before the chunk is written to the file.
                        publishProgress(progress);

                        bufferedOutputStream.write(buffer, 0, len);
                    }
                    // Bytes still held in bufferedOutputStream reach the file when it is closed in
                    // the finally block.
                    outputStream.flush();
                } catch (Exception e) {
                    e.printStackTrace();
                    throw e;
                } finally {
                    bufferedInputStream.close();
                    is.close();
                    bufferedOutputStream.close();
                    outputStream.close();
                }

                // The database is updated only after the streams are closed, so it refers to a
                // complete file.
                new RegistryDatabase(context).updatePlanImageFileName(downloadedPlan, fileName);
            } else {
                // A 404 names the plan id; other statuses report only the code.
                if (response == 404) {
                    return "Error downloading plan image (" + response + ", " + downloadedPlan.getPlanId() + ")";
                } else {
                    return "Network operation unsuccessful: " + response;
                }
            }
        } catch (Exception e) {
            // Any exception, including one rethrown from the copy loop, becomes the result string,
            // and the file name is then not recorded.
            e.printStackTrace();
            if (e.getMessage() == null) {
                return "An exception with no message occurred";
            } else {
                return e.getMessage();
            }
        }

        // Null tells onPostExecute that the image was saved and recorded.
        return null;
    }


    @Override
    protected void onPostExecute(String result) {
        // Fills the progress display on completion regardless of the result.
        // (At once: a value published here would arrive after onComplete and complete it again.)
        onProgressUpdate(1d);
        callback.onComplete(result == null, result);
    }

    /**
     * Sets the progress bar to the state of progress
     */
    @Override
    protected void onProgressUpdate(Double... progress) {
        callback.onProgress(progress[0]);
    }
}
