/*
 * Downloads snag updates for one project and hands them to RegistryDatabase. doInBackground builds
 * a GET URL for either a full or a date-filtered request, opens an HTTPS connection and streams
 * the JSON reply into parseInputStream. parseInputStream checks the "login" status and lets the
 * database parse the rest of the stream. A null result means success, and any other string is the
 * error text; onPostExecute passes it with the success flag to the ScaleListener.
 */
package app.ipad.project;

import android.content.Context;
import android.os.AsyncTask;

import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Date;

import javax.net.ssl.HttpsURLConnection;

import com.fasterxml.jackson.core.JsonFactory;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;

import app.database.RegistryDatabase;
import app.listeners.ScaleListener;
import app.prefs.AppPreferences;
import app.prefs.SessionPreferences;
import app.util.AppVersionInfo;
import app.util.CrashReporter;
import app.util.DateUtils;
import app.util.UrlEncoder;

/**
 * An asynchronous task that downloads snag updates.
 */
public class NorbenixDownloadTask extends AsyncTask<String, Double, String> {
    private final ScaleListener callback;
    private final Context context;
    private final ResponseFormat format;
    private final SessionPreferences preferences;
    /**
     * Set from params[1] in doInBackground and read by parseInputStream, so it is assigned before
     * any parsing starts.
     */
    private String projectId;

    public NorbenixDownloadTask(Context applicationContext, ScaleListener scaleListener, ResponseFormat responseFormat) {
        context = applicationContext;
        callback = scaleListener;
        format = responseFormat;
        preferences = new SessionPreferences(applicationContext);
    }

    @Override
    protected String doInBackground(String... params) {
        URL url;
        AppPreferences appPreferences = new AppPreferences(context);

        // params holds the base server URL, then the project id; both are required.
        String norbenixUrl = params[0];
        projectId = params[1];

        try {
            // The ResponseFormat field fills rtnType (its toString is its ordinal, e.g. 2 for
            // JSON), while this constant fills the format query value, giving format=3.
            int norbenixForDays = 3;
            // lastFullSync must be non-null, because equals is called on it directly.
            Date lastFullSync = appPreferences.getLastFullSyncedSince(projectId);
            // Incremental download needs both a real previous full sync (not the epoch) and prior
            // removal of non-unique comment images; otherwise all norbenix are fetched.
            if (!lastFullSync.equals(new Date(0)) && appPreferences.isNonUniqueCommentsImagesRemoved(projectId)) {
                // not first time update so download snag data filtering by date
                CrashReporter.logEvent("RetrieveNorbenixOp", "doInBackground: Download snag data filtered by time");
                // The filter date is shifted by DateUtils.adjustForTimeZone, formatted as
                // day/month/year hours:minutes:seconds:milliseconds, then URL-encoded because it
                // contains a space, slashes and colons.
                SimpleDateFormat df = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss:SSS");
                String date = UrlEncoder.encodeUrl(df.format(DateUtils.adjustForTimeZone(lastFullSync)));

                String postUrl = String.format("%s/ipadSnagsToClose.do?projectid=%s&rtnType=%s&v=%s&device=%s&format=%s&allSnags=1&filterDate=%s",
                        norbenixUrl, projectId, format, AppVersionInfo.getVersionDisplay(context), AppVersionInfo.getPlatform(context), norbenixForDays, date);
                url = new URL(postUrl);
            } else {
                CrashReporter.logEvent("RetrieveNorbenixOp", "doInBackground: Download all snag data");
                // Same request as the filtered one, minus the filterDate parameter.
                String postUrl = String.format("%s/ipadSnagsToClose.do?projectid=%s&rtnType=%s&v=%s&device=%s&format=%s&allSnags=1",
                        norbenixUrl, projectId, format, AppVersionInfo.getVersionDisplay(context), AppVersionInfo.getPlatform(context), norbenixForDays);
                url = new URL(postUrl);
            }
        } catch (MalformedURLException e) {
            e.printStackTrace();
            // A malformed URL ends the task here, before any connection, with its message as the
            // error result.
            return e.getMessage() == null ? "An exception with no message occurred when creating the URL" : e.getMessage();
        }

        CrashReporter.logEvent("RetrieveNorbenixOp", "URL is " + url);

        try {
            // Treated as seconds and converted to milliseconds for both timeouts.
            int connectionTimeout = appPreferences.getConnectionTimeout() * 1000;
            HttpsURLConnection connection;
            // The cast needs an https URL; an http server URL throws ClassCastException, which the
            // catch below turns into the result string.
            connection = (HttpsURLConnection) url.openConnection();

            connection.setReadTimeout(connectionTimeout);
            connection.setConnectTimeout(connectionTimeout);
            connection.setRequestMethod("GET");
            connection.setDoInput(true);
            connection.setUseCaches(false);

            CrashReporter.logEvent("RetrieveNorbenixOp", "About to connect");
            connection.connect();

            int response = connection.getResponseCode();
            CrashReporter.logEvent("RetrieveNorbenixOp", "Response code: " + response);

            if (response == HttpsURLConnection.HTTP_OK) {
                CrashReporter.logEvent("RetrieveNorbenixOp", "getting IS");

                // try-with-resources closes the stream whether parsing returns or throws; parse
                // exceptions reach the outer catch.
                try (InputStream inputStream = connection.getInputStream()) {
                    return parseInputStream(inputStream);
                }
            } else {
                return "Network operation unsuccessful: " + response;
            }
        } catch (Exception e) {
            e.printStackTrace();
            if (e.getMessage() == null) {
                return "An exception with no message occurred";
            } else {
                return e.getMessage();
            }
        }
    }

    /**
     * Reads only the first field of the top-level object. If it is "login" with the value "ok",
     * the parser, positioned just after that value, goes to parseSnagUpdates, and a non-empty
     * return from it becomes the error. Otherwise the next field is checked for "message", giving
     * "Network operation unsuccessful: " followed by that text, or by "null" when it is absent.
     */
    private String parseInputStream(InputStream is) throws Exception {
        String errorMessage = null;
        String status = null;
        JsonFactory f = new JsonFactory();
        JsonParser jp = f.createParser(is);
        JsonToken token = jp.nextToken();
        // A reply that does not open with an object is marked failed, but reading continues, so a
        // later "message" field can replace this text.
        if (token == null || !JsonToken.START_OBJECT.equals(token)) {
            status = "failed";
            errorMessage = "Invalid JSON format";
        }
        // "login" must be the first field; any other first field leaves status null, and the reply
        // is handled as a failure.
        if (jp.nextToken() != JsonToken.END_OBJECT) {
            String fieldName = jp.getCurrentName();
            if ("login".equals(fieldName)) {
                jp.nextToken();
                status = jp.getText();
            }
        }
        if ("ok".equals(status)) {
            RegistryDatabase db = new RegistryDatabase(context);
            // The session's full-access flag is passed through to the database parse.
            errorMessage = db.parseSnagUpdates(jp, projectId, preferences.hasFullAccess());
            jp.close();
            // A null or empty message from the database counts as success and yields null.
            if (errorMessage == null || errorMessage.length() <= 0) {
                return null;
            } else {
                return errorMessage;
            }
        }
        // The search for "message" is best effort: a parse error here is only logged, and the
        // result keeps whatever errorMessage already holds.
        try {
            jp.nextToken();
            String fieldName = jp.getCurrentName();
            if ("message".equals(fieldName)) {
                jp.nextToken();
                errorMessage = jp.getText();
                jp.close();
            }
        } catch (Exception e) {
            CrashReporter.logDetail("RetrieveNorbenixOp", "Error parsing input stream: " + e);
        }
        return "Network operation unsuccessful: " + errorMessage;
    }

    @Override
    protected void onPostExecute(String result) {
        // A null result is success; the same string is passed on as the message.
        callback.onComplete(result == null, result);
    }

    /**
     * Sets the progress
     */
    @Override
    protected void onProgressUpdate(Double... progress) {
        callback.onProgress(progress[0]);
    }
}
