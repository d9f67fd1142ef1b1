/*
 * Downloads one form help document for a HubDocument from the configured server and saves it in
 * the eForm documents directory. The file is named after the last path segment of the document's
 * partial URL. After a complete write it records the file's size in RegistryDatabase and returns
 * null. Otherwise it returns a message, which onPostExecute passes to the ScaleListener with a
 * success flag.
 */
package app.formconfig;

import android.content.Context;
import android.os.AsyncTask;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;

import javax.net.ssl.HttpsURLConnection;

import app.database.RegistryDatabase;
import app.form2.HubDocument;
import app.listeners.ScaleListener;
import app.prefs.AppPreferences;
import app.util.CrashReporter;
import app.util.FileUtils;

public class HubEFormHelpImageDownloadOperation extends AsyncTask<HubDocument, Double, String> {

    private final Context context;
    private final ScaleListener callback;

    public HubEFormHelpImageDownloadOperation(Context context, ScaleListener callback) {
        this.context = context;
        this.callback = callback;
    }

    @Override
    protected String doInBackground(HubDocument... params) {
        // Only the first document argument is used.
        HubDocument doc = params[0];
        AppPreferences appConfig = new AppPreferences(context);
        HttpsURLConnection urlConn = null;
        InputStream inputStream = null;
        int readTimeout = appConfig.getConnectionTimeout() * 1000;

        // The server and partial URL are joined with nothing between them, so the partial URL must
        // supply its own leading separator.
        String urlStr = String.format("%s%s", appConfig.getNorbenixServer(), doc.getDocPartialUrl());
        CrashReporter.logEvent("EFormHelpDocumentImageNetworkOperation.doInBackground", "urlStr = " + urlStr);

        try {
            URL url = new URL(urlStr);
            urlConn = (HttpsURLConnection) url.openConnection();

            // set timeouts
            urlConn.setReadTimeout(readTimeout);
            urlConn.setConnectTimeout(readTimeout);

            urlConn.setRequestMethod("GET");
            urlConn.setUseCaches(false);

            // enable input
            urlConn.setDoInput(true);
            urlConn.connect();

            // get response
            int responseCode = urlConn.getResponseCode();
            CrashReporter.logEvent("EFormHelpDocumentImageNetworkOperation.doInBackground", "response code: " + responseCode);

            if(responseCode == 200) {
                inputStream = urlConn.getInputStream();
                // Each read moves up to 1,048,576 bytes into the buffer.
                final int BUFFER_SIZE = 1024 * 1024;
                byte[] buf = new byte[BUFFER_SIZE];
                int bytesRead;
                File file;

                BufferedInputStream bis = new BufferedInputStream(inputStream);
                File docsDir = FileUtils.getHubEformDocumentsDir(context);
                // The file name is the text after the last slash, so "a/b/help.png" gives
                // "help.png". With no slash, lastIndexOf returns -1, so the index becomes 0 and
                // the whole string is used.
                String fileName = doc.getDocPartialUrl().substring(doc.getDocPartialUrl().lastIndexOf("/") + 1);

                // An existing file with the same name is replaced, because FileOutputStream
                // truncates by default.
                file = new File(docsDir, fileName);

                FileOutputStream fos = new FileOutputStream(file);
                BufferedOutputStream bos = new BufferedOutputStream(fos);


                // A read or write failure here is logged and passed on, so no size is recorded
                // for a partial file.
                try {
                    while((bytesRead = bis.read(buf)) != -1) {
                        bos.write(buf, 0, bytesRead);
                    }

                    // Closing bos in the finally block flushes its buffered bytes into fos before
                    // fos itself is closed.
                    fos.flush();
                } catch(Exception e) {
                    e.printStackTrace();
                    throw e;
                } finally {
                    bis.close();
                    inputStream.close();
                    bos.close();
                    fos.close();
                }

                RegistryDatabase registryDb = new RegistryDatabase(context);
                // The size is taken from the file on disk after every stream is closed, so it
                // includes all written bytes.
                registryDb.setDocumentSize(doc.getRowId(), file.length());
            } else if(responseCode == 404) {
                // A 404 names the document's display file name; other non-200 codes give a generic
                // message.
                return "Error downloading form help document (" + responseCode + ", " + doc.getDisplayFilename() + ")";
            } else {
                return "Network operation unsuccessful: " + responseCode;
            }
        } catch(Exception e) {
            e.printStackTrace();
            // Callers treat null as success, so an exception without a message gets fixed text.
            if(e.getMessage() == null) {
                return "An exception with no message occurred";
            } else {
                return e.getMessage();
            }
        }

        return null; // success
    }

    @Override
    protected void onPostExecute(String message) {
        // The progress update is queued for the main thread and reaches the listener after
        // onComplete.
        publishProgress(new Double[]{1.0});

        // call activity callback
        callback.onComplete(message == null ? true : false, message);
    }

    @Override
    protected void onProgressUpdate(Double... progress) {
        callback.onProgress(progress[0]);
    }
}
