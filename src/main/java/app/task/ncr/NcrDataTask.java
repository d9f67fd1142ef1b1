/*
 * Fetches NCR data for one project from a server over HTTPS in the background, streams the JSON
 * reply into RegistryDatabase and reports the outcome to a ScaleListener. doInBackground expects
 * params[0] to be the server URL string and params[1] the Project. It returns null on success or
 * an error text otherwise. onPostExecute turns that into a success flag, publishes a final
 * progress of 1.0 and calls onComplete, while onProgressUpdate forwards each progress value to the
 * listener.
 */
package app.task.ncr;

import android.content.Context;
import android.os.AsyncTask;

import com.fasterxml.jackson.core.JsonFactory;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import javax.net.ssl.HttpsURLConnection;

import model2.Project;

import app.database.RegistryDatabase;
import app.listeners.ScaleListener;
import app.prefs.AppPreferences;
import app.util.AppVersionInfo;
import app.util.CrashReporter;

public class NcrDataTask extends AsyncTask<Object, Double, String> {

    private final Context context;

    private final ScaleListener listener;

    /**
     * Set from the task parameters in doInBackground and handed to the database parser on success.
     */
    private Project project;

    public NcrDataTask(Context context, ScaleListener listener) {

        this.context = context;
        this.listener = listener;
    }

    @Override
    protected String doInBackground(Object... params) {

        AppPreferences preferences = new AppPreferences(context);
        // Converts the stored value to milliseconds, the unit the connection timeouts take; for
        // example 30 becomes 30000.
        int timeout = preferences.getConnectionTimeout() * 1000;

        String serverUrl = (String) params[0];
        project = (Project) params[1];

        String version = AppVersionInfo.getVersionDisplay(context);
        String device = AppVersionInfo.getPlatform(context);

        String urlStr = serverUrl + "/ipadGetNcrData.do?"
                + "projectId=" + project.getProjectId()
                + "&v=" + version
                + "&device=" + device
                + "&rtnType=2";

        CrashReporter.logEvent("IpadNcrDataNetworkOperation.doInBackground", "urlStr = " + urlStr);

        // Starts as a generic failure text and prefixes the error strings returned below, for
        // example "Network operation unsuccessful: 404".
        String result = "Network operation unsuccessful";
        String errMsg = null;
        HttpsURLConnection httpConnection = null;
        JsonParser parser;
        String response = null;

        try {
            URL url = new URL(urlStr);
            // The cast requires an https URL; any other connection class throws here, and the
            // outer catch returns that exception's message.
            httpConnection = (HttpsURLConnection) url.openConnection();

            httpConnection.setReadTimeout(timeout);
            httpConnection.setConnectTimeout(timeout);

            httpConnection.setRequestMethod("GET");
            httpConnection.setDoInput(true);

            CrashReporter.logEvent("IpadNcrDataNetworkOperation.doInBackground", "about to connect");
            httpConnection.connect();

            int responseCode = httpConnection.getResponseCode();

            CrashReporter.logEvent("IpadNcrDataNetworkOperation.doInBackground", "response code: " + responseCode);

            if (responseCode == HttpURLConnection.HTTP_OK) {

                CrashReporter.logEvent("IpadNcrDataNetworkOperation.doInBackground", "getting input stream");

                try (InputStream inputStream = httpConnection.getInputStream()) {
                    JsonFactory factory = new JsonFactory();
                    parser = factory.createParser(inputStream);

                    // begin parsing response
                    JsonToken token = parser.nextToken();
                    if (token == null || !JsonToken.START_OBJECT.equals(token)) {
                        response = "failed";
                        errMsg = "Invalid JSON format";
                    }

                    // The first field is expected to be "response"; its string value chooses
                    // between the success path and the error path.
                    token = parser.nextToken();
                    if (token != JsonToken.END_OBJECT && "response".equals(parser.getCurrentName())) {
                        token = parser.nextToken();
                        response = parser.getValueAsString();
                    }

                    // On "ok", the parser is passed on positioned after the response value, so
                    // parseNcrData reads the remaining fields. A non-empty string from it is
                    // returned as an error, and null or empty becomes a null (success) result.
                    if ("ok".equals(response)) {
                        RegistryDatabase database = new RegistryDatabase(context);
                        result = database.parseNcrData(parser, project);
                        parser.close();

                        if (result != null && result.length() > 0) {
                            return result;
                        }
                        return null;
                    }

                    // error - parse error message
                    try {
                        token = parser.nextToken();
                        String fieldName = parser.getCurrentName();
                        if ("message".equals(fieldName)) {
                            token = parser.nextToken();
                            errMsg = parser.getValueAsString();
                            parser.close();
                        }
                    } catch (Exception e) {
                        CrashReporter.logDetail("IpadNcrDataNetworkOperation",
                                "Error parsing input stream: " + e);
                    }

                    return result + ": " + errMsg;

                }

            }

            // error code != 200
            return result + ": " + responseCode;

        } catch (Exception e) {
            // Any exception becomes the returned text, with a fixed fallback when it has no
            // message, so the listener always receives a non-null failure message.
            result = e.getMessage();
            if (result == null) {
                result = String.valueOf("An exception with no message occurred");
            }
            return result;
        }
    }

    @Override
    protected void onPostExecute(String message) {

        publishProgress(1.0);

        // Only a null message counts as success, matching doInBackground's success return; even an
        // empty string is reported as failure.
        boolean ok = true;
        if (message != null) {
            ok = false;
        }

        listener.onComplete(ok, message);
    }

    @Override
    protected void onProgressUpdate(Double... values) {

        listener.onProgress(values[0]);
    }

}
