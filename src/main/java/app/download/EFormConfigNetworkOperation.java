/*
 * Downloads a project's eForm definition as a property list on a background thread, stores it
 * through RegistryDatabase and reports the outcome to a ScaleListener. execute must be given the
 * server base URL and then the project id. doInBackground builds the request from them, reads the
 * whole body into memory, parses it as a dictionary and hands it to parseEForm only when its
 * "response" entry is "ok". The returned string is null on success and error text otherwise, and
 * onPostExecute turns that into the listener's success flag on the main thread.
 */
package app.download;

import android.content.Context;
import android.os.AsyncTask;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import com.dd.plist.NSDictionary;
import com.dd.plist.PropertyListParser;

import app.util.CrashReporter;
import app.util.AppVersionInfo;

import app.listeners.ScaleListener;

import app.prefs.AppPreferences;
import app.prefs.SessionPreferences;

import app.database.RegistryDatabase;

public class EFormConfigNetworkOperation extends AsyncTask<String, Double, String> {

    private final Context context;
    private final ScaleListener listener;

    private String projectId, baseUrl;

    public EFormConfigNetworkOperation(Context context, ScaleListener listener) {
        this.context = context;
        this.listener = listener;
    }

    @Override
    protected String doInBackground(String... params) {
        String errorMessage = null;


        CrashReporter.logEvent("IpadEFormsConfigNetworkOperation.doInBackground", "starting");


        AppPreferences settings = new AppPreferences(context);
        // The preference is in seconds and the connection wants milliseconds, so 30 becomes 30000,
        // used for both the connect and the read timeout.
        int iNetworkTimeout = settings.getConnectionTimeout() * 1000;


        // execute must receive at least two values; a shorter array throws here, before the try
        // block below.
        baseUrl = params[0];
        projectId = params[1];
        SessionPreferences sessionPreferences = new SessionPreferences(context);

        String urlStr = String.format("%s/ipadCFGetFormDef.do?projectId=%s&v=%s&device=%s&rtnType=1", baseUrl, projectId, AppVersionInfo.getVersionDisplay(context), AppVersionInfo.getPlatform(context));

        CrashReporter.logEvent("IpadEFormsConfigNetworkOperation.doInBackground", "urlStr = " + urlStr);

        try {
            URL urlURL = new URL(urlStr);
            HttpURLConnection urlConnection = (HttpURLConnection)urlURL.openConnection();
            urlConnection.setReadTimeout(iNetworkTimeout);
            urlConnection.setConnectTimeout(iNetworkTimeout);
            urlConnection.setRequestMethod("GET");
            urlConnection.setDoInput(true);


            CrashReporter.logEvent("IpadEFormsConfigNetworkOperation.doInBackground", "about to connect");
            urlConnection.connect();
            int responseCode = urlConnection.getResponseCode();
            CrashReporter.logEvent("IpadEFormsConfigNetworkOperation.doInBackground", "response code: " + responseCode);

            // Any other status, e.g. 404, becomes "Network operation unsuccessful: 404" without
            // reading the body.
            if (responseCode == 200) {
                CrashReporter.logEvent("IpadEFormsConfigNetworkOperation.doInBackground", "getting input stream");
                InputStream isProjects = urlConnection.getInputStream();

                ByteArrayOutputStream baos = new ByteArrayOutputStream();
                // The body is collected in full because the plist parser takes a byte array; the 1
                // MB buffer only sets how much each read can take, not a limit on the body size.
                byte[] buffer = new byte[1024 * 1024];

                int length;
                while ((length = isProjects.read(buffer)) > 0) {
                    baos.write(buffer, 0, length);
                }

                byte[] bytes = baos.toByteArray();
                baos.close();
                isProjects.close();


                CrashReporter.logEvent("IpadEFormsConfigNetworkOperation.doInBackground", "about to parse plist");
                // A body whose root is not a dictionary fails this cast and is reported through
                // the catch block.
                NSDictionary rootDict = (NSDictionary) PropertyListParser.parse(bytes);
                CrashReporter.logEvent("IpadEFormsConfigNetworkOperation.doInBackground", "plist parsed to dict");


                // A missing "response" entry makes this call throw, which also ends in the catch
                // block; message falls back to the response text so an error without a message
                // still shows what the server sent.
                String response = rootDict.objectForKey("response").toString();
                String message = response;
                if (rootDict.objectForKey("message") != null)
                    message = rootDict.objectForKey("message").toString();


                if (response.equals("ok")) {
                    CrashReporter.logEvent("IpadEFormsConfigNetworkOperation.doInBackground", "about to parse");
                    RegistryDatabase db = new RegistryDatabase(context);
                    // The database import runs on this background thread, and any exception it
                    // throws is reported like a network error.
                    db.parseEForm(rootDict, projectId);
                    CrashReporter.logEvent("IpadEFormsConfigNetworkOperation.doInBackground", "parse complete");
                } else {
                    errorMessage = "Network operation unsuccessful: " + message;
                }

            } else {
                errorMessage = "Network operation unsuccessful: " + responseCode;
            }

        } catch (Exception e) {
            e.printStackTrace();

            // Exceptions without a message get fixed text so that a non-null value reaches
            // onPostExecute and the listener is told the operation failed.
            String reasonMessage = e.getMessage();
            if (reasonMessage == null) {
                reasonMessage = "An exception with no message occurred";
            }

            errorMessage = reasonMessage;
        }

        return errorMessage;
    }

    @Override
    protected void onPostExecute(String errorMessage) {
        // publishProgress posts the update to the main thread, so the listener's onProgress(1.0)
        // arrives after the onComplete call below.
        publishProgress(1.0);
        // null means success; any other string is handed to the listener as the reason.
        listener.onComplete(errorMessage == null, errorMessage);


    }

    @Override
    protected void onProgressUpdate(Double... progress) {
        listener.onProgress(progress[0]);
    }
}
