/*
 * Downloads one checklist help document over HTTPS into the checklist documents directory, then
 * records the file's size in the registry database. doInBackground joins the configured server
 * address with the document's partial URL and streams the body to a file named after the last path
 * segment. The result is null on success and an error text otherwise. onPostExecute reports it to
 * the ScaleListener as a success flag plus that text.
 */
package checklist;

import android.content.Context;
import android.os.AsyncTask;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;

import javax.net.ssl.HttpsURLConnection;

import app.checklist.model.ChecklistDocument;

import app.database.RegistryDatabase;

import app.listeners.ScaleListener;

import app.prefs.AppPreferences;

import app.util.CrashReporter;
import app.util.FileUtils;

public class ChecklistHelpImageDownloadOperation extends AsyncTask<ChecklistDocument, Double, String> {

    private final Context context;
    private final ScaleListener listener;

    public ChecklistHelpImageDownloadOperation(Context context, ScaleListener listener) {
        this.context = context;
        this.listener = listener;
    }

    @Override
    protected String doInBackground(ChecklistDocument... params){

        ChecklistDocument doc = params[0];

        final AppPreferences settings = new AppPreferences(context);

        final int commsTimeout = settings.getConnectionTimeout() * 1000;

        // The two parts are joined as they are, so the partial URL must begin with whatever
        // separator the server address lacks.
        String urlStr = String.format("%s%s", settings.getNorbenixServer(), doc.getDocPartialUrl());

        CrashReporter.logEvent("ChecklistHelpDocumentNetworkOperation.doInBackground", "urlStr = " + urlStr);

        try {

            URL url = new URL(urlStr);

            // The cast needs an https URL; an http address throws ClassCastException, and the
            // outer catch reports it.
            HttpsURLConnection conn = (HttpsURLConnection) url.openConnection();

            conn.setReadTimeout(commsTimeout);
            conn.setConnectTimeout(commsTimeout);
            conn.setRequestMethod("GET");
            conn.setUseCaches(false);
            conn.setDoInput(true);

            conn.connect();

            int responseCode = conn.getResponseCode();

            CrashReporter.logEvent("ChecklistHelpDocumentNetworkOperation.doInBackground", "response code: " + responseCode );

            String message = null;

            if (responseCode == HttpsURLConnection.HTTP_OK) {

                InputStream in = conn.getInputStream();
                // download the file
                BufferedInputStream input = new BufferedInputStream(in);

                File destDir = FileUtils.getChecklistDocumentsDir(context);

                //derive the new internal filename from the original
                String internalFilename = doc.getDocPartialUrl().substring(doc.getDocPartialUrl().lastIndexOf("/") + 1);

                File file = new File(destDir, internalFilename);
                // An existing file with the same name is truncated and overwritten.
                FileOutputStream output = new FileOutputStream(file);

                BufferedOutputStream bufferedOutput = new BufferedOutputStream(output);

                try {

                    byte data[] = new byte[1024 * 1024];

                    int count;

                    // Reads 1 MB chunks until end of stream, -1, and writes each chunk through the
                    // buffer.
                    while ((count = input.read(data)) != -1) {

                        // write data to file
                        bufferedOutput.write(data, 0, count);
                    }

                    output.flush();
                } catch (Exception e){
                    e.printStackTrace();
                    // Rethrowing after logging skips the size update, and the outer catch returns
                    // the exception's message.
                    throw e;
                } finally {
                    // close the input and output streams
                    input.close();
                    in.close();
                    // Closing the buffered stream writes its remaining bytes into the file stream.
                    // It must come before output.close, so the file is still open when that tail
                    // is written.
                    bufferedOutput.close();
                    output.close();
                }

                //update file size
                RegistryDatabase db = new RegistryDatabase(context);
                // This runs only after a complete copy. A copy error is rethrown above and
                // reported by the outer catch.
                db.updateHelpDocumentSize(doc.getRowId(), file.length());

            } else {
                // A 404 gets a message naming the document's display filename; every other non-200
                // status is reported by code only.
                if (responseCode == HttpsURLConnection.HTTP_NOT_FOUND){
                    message = "Error downloading form help document (" + responseCode + ", " + doc.getDisplayFilename() + ")";
                } else {
                    message = "Network operation unsuccessful: " + responseCode;
                }
            }

            // On a 200 response message is still null here, which signals success.
            return message;

        } catch (Exception e) {

            e.printStackTrace();

            // Exceptions without a message get a fixed text, so a failure never comes back as
            // null.
            if (e.getMessage() == null){
                return "An exception with no message occurred";
            } else {
                return e.getMessage();
            }
        }
    }

    @Override
    protected void onPostExecute(String resultMessage) {

        publishProgress(1.0);

        // The listener receives success as true exactly when doInBackground returned null.
        listener.onComplete(resultMessage == null, resultMessage);
    }

    @Override
    protected void onProgressUpdate(Double... progress) {
        listener.onProgress(progress[0]);
    }

}
