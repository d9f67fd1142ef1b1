/*
 * Downloads one help document over HTTP GET from the configured server on a background thread and
 * saves it in the eForm documents directory under the last segment of its partial URL. After the
 * copy it records the saved file's size for that document through RegistryDatabase. doInBackground
 * returns null on success or an error message. onPostExecute then passes completion and a final
 * 1.0 progress to the ScaleListener on the main thread. The size is written only after the copy
 * and every stream close finish without an exception.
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

import app.registry2.DocumentFile;

import app.prefs.AppPreferences;
import app.util.CrashReporter;
import app.util.FileUtils;

import app.listeners.ScaleListener;
import app.database.RegistryDatabase;

/*
 * Downloads only one eForm help document file at a time.
 */
public class FormHelpDocumentDownloadTask extends AsyncTask<DocumentFile, Double, String> {

    private final Context context;
    private final ScaleListener callback;

    public FormHelpDocumentDownloadTask(Context context, ScaleListener callback)
    {
        this.context = context;
        this.callback = callback;
    }

    @Override
    protected void onProgressUpdate(Double... progress) {
        // Only the first value is forwarded; the single value published is the 1.0 from
        // onPostExecute.
        callback.onProgress(progress[0]);
    }

    protected void onPostExecute(String exceptionMessage) {
        // publishProgress queues this update, so the listener gets onProgress(1.0) after
        // onComplete has run.
        this.publishProgress(1.0);
        callback.onComplete(exceptionMessage == null, exceptionMessage);
    }

    @Override
    protected String doInBackground(DocumentFile... eformDocumentFile) {

        // Only the first document is used. An empty array throws here, before the try, so no
        // message is returned.
        DocumentFile docFile = eformDocumentFile[0];

        AppPreferences prefs = new AppPreferences(context);
        // A stored 20 becomes 20000 ms, used for both the connect and the read timeout.
        int connectionTimeout = prefs.getConnectionTimeout() * 1000; //to milliseconds

        // The server base and the partial URL are joined with nothing between them, so one of them
        // must carry the separating '/'.
        String urlStr = String.format("%s%s", prefs.getNorbenixServer(), docFile.getDocPartialUrl());
        CrashReporter.logEvent("EFormHelpDocumentImageNetworkOperation.doInBackground", "urlStr = " + urlStr);

        try {
            URL url = new URL(urlStr);
            HttpURLConnection urlConnection = (HttpURLConnection)url.openConnection();
            urlConnection.setReadTimeout(connectionTimeout /* milliseconds */);
            urlConnection.setConnectTimeout(connectionTimeout /* milliseconds */);

            urlConnection.setRequestMethod("GET");
            urlConnection.setUseCaches(false);

                /*
                 * Already true by default but setting just in case.
                 */
            urlConnection.setDoInput(true);

            urlConnection.connect();

            int serverResponseCode = urlConnection.getResponseCode();
            CrashReporter.logEvent("EFormHelpDocumentImageNetworkOperation.doInBackground", "response code: " + serverResponseCode);

            // Only status 200 saves the file and records a size.
            if (serverResponseCode == HttpURLConnection.HTTP_OK) {
                InputStream is = urlConnection.getInputStream();
                BufferedInputStream bis = new BufferedInputStream(is);
                File outputFileDir = FileUtils.getEformDocumentsDir(context);
                // A partial URL ending "/docs/guide.pdf" saves as "guide.pdf". Without a '/' the
                // whole partial URL becomes the name, and an existing file of that name is
                // overwritten.
                String filename = docFile.getDocPartialUrl().substring(docFile.getDocPartialUrl().lastIndexOf("/") + 1);
                File outputFile = new File(outputFileDir, filename);
                FileOutputStream fos = new FileOutputStream(outputFile);
                BufferedOutputStream bos = new BufferedOutputStream(fos);

                // Copy errors are printed and passed on, so a partial file is not sized or recorded
                // as a success.
                try {
                    // The body is copied in 1 MiB chunks, writing only the nbyte bytes each read
                    // returned, until read gives -1.
                    byte[] data = new byte[1024 * 1024];
                    int nbyte;
                    while ((nbyte = bis.read(data)) != -1) {
                        bos.write(data, 0, nbyte);
                    }
                    // This flushes only the file stream. Data still buffered in bos is written
                    // when bos.close() runs in the finally block.
                    fos.flush();
                }  catch (Exception e) {
                    e.printStackTrace();
                    // The finally closes run before the outer catch receives this exception and
                    // turns its message into the result.
                    throw e;
                } finally {
                    bis.close();
                    is.close();
                    bos.close();
                    fos.close();
                }

                //store the downloaded document size
                long docSize = outputFile.length();
                // The size comes from the file after every stream was closed, so it counts all
                // bytes on disk. It is stored against the document's id; a 1 MiB body records
                // 1048576.
                RegistryDatabase dbHelper = new RegistryDatabase(context);
                dbHelper.setEstimatedDocumentSize(docFile.getId(), docSize);
            } else {
                // A 404 names the document, for example "Error downloading form help document
                // (404, Guide.pdf)". Other codes get the generic text.
                if (serverResponseCode == HttpURLConnection.HTTP_NOT_FOUND){
                    return "Error downloading form help document ("+serverResponseCode+", "+docFile.getDisplayFilename()+")";
                } else {
                    return "Network operation unsuccessful: " + serverResponseCode;
                }
            }
        } catch (Exception exception) {

            exception.printStackTrace();

            // A non-null return makes onPostExecute report failure, with fixed text when the
            // exception has no message.
            if (exception.getMessage() == null) {
                return "An exception with no message occurred";
            } else {
                return exception.getMessage();
            }
        }

        // Null tells onPostExecute to call onComplete(true, null).
        return null;
    }
}
