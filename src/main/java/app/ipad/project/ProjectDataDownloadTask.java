/*
 * Fetches the project list from the configured server and stores it through RegistryDatabase.
 * doInBackground requests the project data as a property list over HTTPS, reads the whole body
 * into memory, checks its "login" status and hands the dictionary to parseProjects. It returns
 * null on success or an error string. onPostExecute reports that outcome to the ScaleListener, and
 * onProgressUpdate forwards progress values to the same listener.
 */
package app.ipad.project;

import android.content.Context;
import android.os.AsyncTask;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.URL;

import javax.net.ssl.HttpsURLConnection;

import com.dd.plist.NSDictionary;
import com.dd.plist.PropertyListParser;

import app.database.RegistryDatabase;
import app.listeners.ScaleListener;
import app.prefs.AppPreferences;
import app.util.AppVersionInfo;
import app.util.CrashReporter;

public class ProjectDataDownloadTask extends AsyncTask<Void, Double, String> {

    private final ScaleListener callback;

    private final Context context;

    public ProjectDataDownloadTask(Context ctx, ScaleListener cb){
        CrashReporter.logEvent("IpadProjectDataNetworkOperation.constructor", "starting");
        context=ctx;
        callback=cb;
    }

    @Override
    protected String doInBackground(Void... unused) {
        CrashReporter.logEvent("IpadProjectDataNetworkOperation.doInBackground", "starting");
        AppPreferences appPreferences = new AppPreferences(context);
        // Treated as seconds and converted to milliseconds for both timeouts.
        int connectionTimeout = appPreferences.getConnectionTimeout() * 1000;
        InputStream is;
        // The server base comes from AppPreferences rather than an argument, and rtnType is fixed
        // at 1, the ordinal of ResponseFormat.OPERATION_FORMAT_BINARY.
        String urlString = String.format("%s/ipadProjectData.do?rtnType=1&v=%s&device=%s",
                appPreferences.getNorbenixServer(), AppVersionInfo.getVersionDisplay(context), AppVersionInfo.getPlatform(context));

        URL url;
        try {
            url = new URL(urlString);
            CrashReporter.logEvent("IpadProjectDataNetworkOperation.doInBackground", "url = " + url);

            HttpsURLConnection connection;
            // The cast needs an https URL; an http server setting throws ClassCastException, which
            // the catch below turns into the result string.
            connection = (HttpsURLConnection) url.openConnection();
            connection.setReadTimeout(connectionTimeout);
            connection.setConnectTimeout(connectionTimeout);
            connection.setRequestMethod("GET");
            connection.setDoInput(true);

            CrashReporter.logEvent("IpadProjectDataNetworkOperation.doInBackground", "about to connect");
            connection.connect();

            int response = connection.getResponseCode();
            CrashReporter.logEvent("IpadProjectDataNetworkOperation.doInBackground", "response code: " + response);

            if (response == 200) {
                CrashReporter.logEvent("IpadProjectDataNetworkOperation.doInBackground", "getting input stream");
                is = connection.getInputStream();
                ByteArrayOutputStream byteBuffer = new ByteArrayOutputStream();

                int bufferSize = 1024 * 1024;
                byte[] buffer = new byte[bufferSize];
                int len;
                // The whole reply is buffered in memory because the parser is given one complete
                // byte array; the loop stops when read returns -1 at the end of the stream.
                while ((len = is.read(buffer)) > 0) {
                    byteBuffer.write(buffer, 0, len);
                }

                byte[] bytes = byteBuffer.toByteArray();
                byteBuffer.close();

                // A root that is not a dictionary throws ClassCastException, and a missing "login"
                // or "message" key throws NullPointerException; the catch reports both.
                NSDictionary rootDict = (NSDictionary) PropertyListParser.parse(bytes);
                CrashReporter.logEvent("IpadProjectDataNetworkOperation.doInBackground", "plist parsed to dict");

                String status = rootDict.objectForKey("login").toString();
                String errorMessage = (rootDict.objectForKey("message")).toString();
                if (status.equals("ok")) {
                    CrashReporter.logEvent("IpadProjectDataNetworkOperation.doInBackground", "about to parse");
                    // parseProjects receives the whole root dictionary together with the app
                    // preferences.
                    new RegistryDatabase(context).parseProjects(rootDict, appPreferences);
                    CrashReporter.logEvent("IpadProjectDataNetworkOperation.doInBackground", "parse complete");
                    is.close();
                } else
                    return "Network operation unsuccessful: " + errorMessage;
            } else
                return "Network operation unsuccessful: " + response;
        } catch (Exception e) {
            e.printStackTrace();
            if (e.getMessage() == null)
                return "An exception with no message occurred";
            else
                return e.getMessage();
        }
        // Reached only on the "ok" path; null tells onPostExecute that the download succeeded.
        return null;
    }

    @Override
    protected void onPostExecute(String result) {
        publishProgress(1d);

        // Success is signalled by a null result, which is also passed on as the message.
        callback.onComplete(result == null, result);
    }

    /**
     * Set the progress bar.
     * @param progress the progress to display.
     */
    @Override
    protected void onProgressUpdate(Double... progress) {
        callback.onProgress(progress[0]);
    }
}
