/*
 * Fetches checklist data for one project as JSON over HTTPS and streams it into the registry
 * database. execute must be given the server URL first and the project ID second. A full download
 * is requested when the project has never been fully synced or its visible-inspections setting
 * changed; otherwise the request carries the last full sync time as a filter. The stream's first
 * field must be response with value ok before the parser is handed to the database, which reads
 * the rest. On success onPostExecute clears the visible-inspections flag. In every case it reports
 * to the ScaleListener.
 */
package checklist;

import android.content.Context;
import android.os.AsyncTask;

import java.io.InputStream;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Date;

import javax.net.ssl.HttpsURLConnection;

import com.fasterxml.jackson.core.JsonFactory;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;

import app.listeners.ScaleListener;

import app.prefs.AppPreferences;
import app.prefs.SessionPreferences;

import app.database.RegistryDatabase;

import app.util.AppVersionInfo;
import app.util.CrashReporter;
import app.util.DateUtils;
import app.util.UrlEncoder;

/**
 * Asynchronous task to get updates from the norbenix web server
 *
 */
public class ChecklistNetworkOperation extends AsyncTask<String, Double, String> {

    private final Context context;
    private final ScaleListener listener;
    private String projectId;
    private AppPreferences settings;

    public ChecklistNetworkOperation(Context context, ScaleListener listener) {
        this.context = context;
        this.listener = listener;
    }

    @Override
    protected String doInBackground(String... params){
        CrashReporter.logEvent("IpadChecklistNetworkOperation.doInBackground", "starting");

        // Kept in a field because onPostExecute reads and resets the visible-inspections flag
        // through it.
        settings = new AppPreferences(context);

        final SessionPreferences prefs = new SessionPreferences(context);
        final int commsTimeout = settings.getConnectionTimeout() * 1000;

        String serverUrl = params[0];
        projectId = params[1];

        // get the app version & platform
        final String version = AppVersionInfo.getVersionDisplay(context);
        final String platform = AppVersionInfo.getPlatform(context);

        String urlStr;

        // Get last full sync.
        Date lastFullSync = settings.getLastFullSyncedSince(projectId);
        // A last full sync equal to the epoch, 0 ms, is treated as never synced.
        Date minDate = new Date(0L);

        // A changed visible-inspections setting forces a full download even after an earlier full
        // sync, because a filtered request would miss data that has just become visible.
        if (lastFullSync.equals(minDate) || settings.isInspectionsVisibleChanged(projectId)) {

            // Never fully synced, or the visible inspections setting has changed
            CrashReporter.logEvent("IpadChecklistNetworkOperation.doInBackground", "Download all Checklist data");

            urlStr = serverUrl + "/ipadInspectionDataGetData.do?projectId="
                    + projectId + "&v=" + version + "&device=" + platform
                    + "&rtnType=2&format=3";

        } else {

            CrashReporter.logEvent("IpadChecklistNetworkOperation.doInBackground", "Download checklist data filtered by time");

            // Pattern is day/month/year hours:minutes:seconds:milliseconds, formatted from local
            // time. The slashes, space and colons are why the result is URL-encoded before it goes
            // into the query.
            SimpleDateFormat filterDateFormat = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss:SSS");

            String filterDateStr = UrlEncoder.encodeUrl(filterDateFormat.format(DateUtils.toLocalTime(lastFullSync)));

            urlStr = serverUrl + "/ipadInspectionDataGetData.do?projectId="
                    + projectId + "&v=" + version + "&device=" + platform
                    + "&rtnType=2&format=3"
                    + "&filterDate=" + filterDateStr;
        }

        CrashReporter.logEvent("IpadChecklistNetworkOperation.doInBackground", "urlStr = " + urlStr);

        try {

            URL url = new URL(urlStr);

            HttpsURLConnection conn = (HttpsURLConnection) url.openConnection();

            conn.setReadTimeout(commsTimeout);
            conn.setConnectTimeout(commsTimeout);
            conn.setRequestMethod("GET");
            conn.setDoInput(true);

            CrashReporter.logEvent("IpadChecklistNetworkOperation.doInBackground", "about to connect");

            conn.connect();

            int responseCode = conn.getResponseCode();

            CrashReporter.logEvent("IpadChecklistNetworkOperation.doInBackground", "response code: " + responseCode );

            String message = null;

            if (responseCode == HttpsURLConnection.HTTP_OK) {

                CrashReporter.logEvent("IpadChecklistNetworkOperation.doInBackground", "getting input stream");

                // try-with-resources closes the stream on every exit from this block, including
                // the early returns and exceptions.
                try (final InputStream in = conn.getInputStream()) {
                    JsonParser jp = new JsonFactory().createParser(in);

                    JsonToken jsonToken = jp.nextToken(); // START_OBJECT

                    String response = null;

                    // A body that is empty or not a JSON object is marked failed, but parsing
                    // continues, so the next read may itself throw and reach the outer catch.
                    if (jsonToken == null
                            || !JsonToken.START_OBJECT.equals(jsonToken)){
                        response = "failed";
                        message = "Invalid JSON format";
                    }

                    // Only a response field that comes first in the object is read. If it is
                    // missing or comes later, response stays null, or failed, and the error branch
                    // is taken.
                    if (jp.nextToken() != JsonToken.END_OBJECT && "response".equals(jp.getCurrentName())) {
                        jp.nextToken();
                        response = jp.getText();
                    }

                    // Any value other than ok, including null, counts as failure.
                    if ( !"ok".equals(response) ) {

                        try {
                            // The message is looked for only in the field immediately after
                            // response. If it is absent or unreadable, message keeps its earlier
                            // value, which may be null, and the returned text ends with that.
                            jp.nextToken();
                            if ("message".equals(jp.getCurrentName())) {
                                jp.nextToken();
                                message = jp.getText();
                                jp.close();
                            }
                        } catch (Exception e) {
                            CrashReporter.logDetail("IpadChecklistNetworkOperation", "Error parsing input stream: " + e);
                        }

                        return "Network operation unsuccessful: " + message;
                    } else {

                        RegistryDatabase db = new RegistryDatabase(context);
                        // The parser is positioned just after the response value, so
                        // parseChecklists continues reading the same stream from there.
                        final String errors = db.parseChecklists(jp, projectId);

                        jp.close();

                        // The parse's errors, when there are any, are returned instead of null, so
                        // the listener receives them with success set to false.
                        if (errors != null && errors.length() > 0){
                            return errors;
                        }

                        return null;
                    }

                }

            } else {

                // A non-200 status is reported by its numeric code.
                return "Network operation unsuccessful: " + responseCode;
            }

        } catch (Exception e) {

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

        // The flag is cleared only after a successful run. After a failure it stays set, and the
        // next run again requests everything.
        if (resultMessage == null) {
            // Reset the flag, it will now be fully refreshed
            if (settings.isInspectionsVisibleChanged(projectId)) {
                settings.setInspectionsVisibleChanged(projectId, false);
            }
        }

        // The update is posted to the main thread, so it arrives after onComplete below.
        publishProgress(1.0);

        listener.onComplete(resultMessage == null, resultMessage);
    }

    @Override
    protected void onProgressUpdate(Double... progress) {
        // Forwards the single progress value; every call in this class passes exactly one.
        listener.onProgress(progress[0]);
    }

}
