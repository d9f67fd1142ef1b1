/*
 * Downloads the checklist configuration for one project as a property list over HTTP GET and saves
 * it in the registry database. execute must be given the server URL first and the project ID
 * second. doInBackground builds the request, reads the whole body into memory, parses it and, when
 * its response key is ok, hands the dictionary to the database. Its String result is null on
 * success and an error text otherwise. onPostExecute turns that result into a success flag and
 * message for the ScaleListener.
 */
package checklist;

import android.content.Context;
import android.os.AsyncTask;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import com.dd.plist.NSDictionary;
import com.dd.plist.PropertyListParser;

import app.listeners.ScaleListener;

import app.prefs.AppPreferences;
import app.prefs.SessionPreferences;

import app.database.RegistryDatabase;

import app.util.AppVersionInfo;
import app.util.CrashReporter;
import app.util.UrlEncoder;

public class ChecklistConfigNetworkOperation extends AsyncTask<String, Double, String> {

    private final Context context;
    private final ScaleListener listener;
    private String serverUrl, projectId;

    public ChecklistConfigNetworkOperation(Context context, ScaleListener listener) {
        this.context = context;
        this.listener = listener;
    }

    @Override
    protected String doInBackground(String... params){

        CrashReporter.logEvent("IpadChecklistConfigNetworkOperation.doInBackground", "starting");

        AppPreferences settings = new AppPreferences(context);

        // The preference is in seconds, and both URLConnection timeouts expect milliseconds, so 30
        // becomes 30000.
        int commsTimeout = settings.getConnectionTimeout() * 1000;

        this.serverUrl = params[0];
        this.projectId = params[1];

        final SessionPreferences session = new SessionPreferences(context);
        final String encodedUsername = UrlEncoder.encodeUrl(session.getUsername());
        final String encodedPassword = UrlEncoder.encodeUrl(session.getPassword());

        String version = AppVersionInfo.getVersionDisplay(context);
        String platform = AppVersionInfo.getPlatform(context);

        int rtnType = 1;
        String urlStr = String.format("%s/ipadGetInspections.do?projectId=%s&v=%s&device=%s&rtnType=%s", serverUrl, projectId, version, platform, rtnType);

        CrashReporter.logEvent("IpadChecklistConfigNetworkOperation.doInBackground", "urlStr = " + urlStr);

        try {

            URL url = new URL(urlStr);

            HttpURLConnection conn = (HttpURLConnection) url.openConnection();

            conn.setReadTimeout(commsTimeout);
            conn.setConnectTimeout(commsTimeout);
            conn.setRequestMethod("GET");
            conn.setDoInput(true);

            CrashReporter.logEvent("IpadChecklistConfigNetworkOperation.doInBackground", "about to connect");

            conn.connect();

            int responseCode = conn.getResponseCode();

            CrashReporter.logEvent("IpadChecklistConfigNetworkOperation.doInBackground", "response code: " + responseCode );

            String message = null;

            // Any status other than 200 skips parsing and is reported by its numeric code.
            if (responseCode == HttpURLConnection.HTTP_OK) {

                CrashReporter.logEvent("IpadChecklistConfigNetworkOperation.doInBackground", "getting input stream");

                InputStream in = conn.getInputStream();

                // read the data
                ByteArrayOutputStream baos = new ByteArrayOutputStream();

                byte[] buffer = new byte[1024 * 1024];

                int bytesRead;

                // The loop reads in chunks of up to 1 MB until read returns 0 or -1, so bodies
                // larger than the buffer are appended piece by piece.
                while ((bytesRead = in.read(buffer)) > 0){
                    baos.write(buffer, 0, bytesRead);
                }

                byte bytes[] = baos.toByteArray(); //entire output is now in memory

                baos.close();

                // A body whose root is not a dictionary throws ClassCastException here; the outer
                // catch turns it into its message.
                NSDictionary dict = (NSDictionary) PropertyListParser.parse(bytes);

                CrashReporter.logEvent("IpadChecklistConfigNetworkOperation.doInBackground", "plist parsed to dict");

                // A body without a response key makes toString throw NullPointerException; this
                // reaches the outer catch.
                String response = dict.objectForKey("response").toString();

                // When the body has no message key, the response value itself is reported, for
                // example "Network operation unsuccessful: failed".
                message = dict.objectForKey("message") != null ? dict.objectForKey("message").toString() : response;

                if ( response.equals("ok") ) {

                    CrashReporter.logEvent("IpadChecklistConfigNetworkOperation.doInBackground", "about to parse");

                    RegistryDatabase db = new RegistryDatabase(context);
                    db.saveChecklistConfigs(dict, projectId);

                    CrashReporter.logEvent("IpadChecklistConfigNetworkOperation.doInBackground", "parse complete");

                    in.close();

                    // A null result is what marks success to onPostExecute.
                    return null;

                } else {
                    return "Network operation unsuccessful: " + message;
                }
            } else {
                return "Network operation unsuccessful: " + responseCode;
            }


        } catch (Exception e) {

            e.printStackTrace();

            // Exceptions without a message get a fixed text, so a failure never comes back as null
            // and is never mistaken for success.
            if (e.getMessage() == null){
                return "An exception with no message occurred";
            } else {
                return e.getMessage();
            }
        }
    }

    @Override
    protected void onPostExecute(String resultMessage) {

        // publishProgress posts the update to the main thread, so the listener's onProgress(1.0)
        // runs after the onComplete call below has returned.
        publishProgress(1.0);

        listener.onComplete(resultMessage == null, resultMessage);
    }

    @Override
    protected void onProgressUpdate(Double... progress) {
        // Only the first value is forwarded; every call in this class passes exactly one.
        listener.onProgress(progress[0]);
    }

}
