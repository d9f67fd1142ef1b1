/*
 * Sends a snag's new status to the server, or records it locally when the snag's project is
 * offline, and tells the listener whether the update went through. The status comes as the first
 * execute argument. doInBackground returns null for success or error text, and onPostExecute
 * either deletes the snag from the local store or shows a dialog explaining the failure.
 */
package app.form.network;

import android.content.Context;
import android.os.AsyncTask;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import model2.Snag;

import com.dd.plist.NSDictionary;
import com.dd.plist.PropertyListParser;

import app.listeners.VisibilityListener;

import app.prefs.AppPreferences;
import app.prefs.SessionPreferences;

import app.database.RegistryDatabase;

import app.dialogs.DialogHelper;

import app.util.NetworkUtils;
import app.util.UrlEncoder;

public class SnagApprovalTask extends AsyncTask<String, String, String> {

    private final VisibilityListener listener;
    private final Context context;
    private final SessionPreferences session;
    private final RegistryDatabase localStore;
    private final Snag snag;
    private final boolean hasPendingComments;

    public SnagApprovalTask(final VisibilityListener listener,
                            final boolean hasPendingComments,
                            final Context context,
                            final Snag snag) {
        this.listener = listener;
        this.hasPendingComments = hasPendingComments;
        this.context = context;
        this.snag = snag;
        session = new SessionPreferences(context);
        localStore = new RegistryDatabase(context);
    }

    @Override
    protected String doInBackground(String... params) {

        final AppPreferences settings = new AppPreferences(context);
        int timeout = settings.getConnectionTimeout() * 1000;

        // For an offline project the change is stored with the username and null is returned, so
        // onPostExecute treats it as success and deletes the local snag as well.
        if (session.isProjectOffline(snag.getProjectId())) {
            localStore.insertOfflineSnagStateChange(snag, params[0], session.getUsername());
            return null;
        }

        try {
            StringBuilder sb = new StringBuilder();
            sb.append(settings.getNorbenixServer());
            sb.append("/ipadNorbenixApproval.do?");
            sb.append("projectid=").append(snag.getProjectId()).append("&");
            sb.append("snagid=").append(snag.getNorbenixSnagId()).append("&");
            // Only the status is URL-encoded; the project and snag ids are appended as they are.
            sb.append("newstatus=").append(UrlEncoder.encodeUrl(params[0]));
            URL url = new URL(sb.toString());

            HttpURLConnection connection = (HttpURLConnection) url.openConnection();
            connection.setReadTimeout(timeout);
            connection.setConnectTimeout(timeout);
            connection.setRequestMethod("GET");
            connection.setDoInput(true);
            connection.connect();

            int result = connection.getResponseCode();
            if (result == 200) {
                InputStream is = connection.getInputStream();
                NSDictionary json = (NSDictionary) PropertyListParser.parse(is);
                if (json != null) {
                    String logon = json.objectForKey("login").toString();
                    // Success needs both login "ok" and message "OK"; any other combination
                    // returns the login value itself as the error text.
                    if (logon.equals("ok")) {
                        String message = json.objectForKey("message").toString();
                        if (message.equals("OK")) {
                            return null;
                        }
                    }
                    return logon;
                } else {
                    return "Error making a call to the server";
                }
            }
            // Non-200 codes become text such as "Error: 500 when making a call to the server".
            return "Error: " + result + " when making a call to the server";
        } catch (Exception e) {
            e.printStackTrace();
            return "Error: exception: " + e.getMessage();
        }
    }

    @Override
    protected void onPostExecute(String message) {
        super.onPostExecute(message);

        if (message == null) {
            localStore.deleteSnag(snag.getId());
            listener.onSnagUpdated(true);
        } else {
            listener.onSnagUpdated(false);
            String msg = "The snag was not updated";
            // Connectivity is checked again here so that a failure while offline gets a plain
            // explanation in place of the server text; otherwise the text reads like "The snag was
            // not updated: denied.".
            if (!NetworkUtils.isConnected(context)) {
                msg += " as no network connection was available.";
            } else {
                msg += ": " + message + ".";
            }
	        // The note about pending comments depends only on the flag given at construction.
	        msg += hasPendingComments ? "\nPending comments will be uploaded at next sync." : "";
            DialogHelper.showMessage(context, "Snag not updated", msg);
        }
    }
}
