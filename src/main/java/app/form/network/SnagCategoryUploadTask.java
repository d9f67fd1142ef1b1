/*
 * Changes one category value of a snag on the server with a multipart POST, keeping a local
 * offline record of the change until the outcome is known. doInBackground first stores the change
 * through insertOfflineSnagUpdate, then reads it back and uploads it, unless the project is
 * offline. On success the local category is updated. A 403 starts a LoginTask, whose EventView
 * callback either runs a fresh task with the same value or reports the failure. selectedValue and
 * pendingChange are set in doInBackground and read later by onPostExecute and by the callback.
 */
package app.form.network;

import android.content.Context;
import android.os.AsyncTask;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.DateFormat;
import java.text.SimpleDateFormat;

import model2.SnagHistory;
import model2.Snag;

import com.dd.plist.NSDictionary;
import com.dd.plist.PropertyListParser;

import app.util.AppVersionInfo;
import app.util.DateUtils;
import app.util.NetworkUtils;

import app.listeners.EventView;
import app.listeners.VisibilityListener;

import app.prefs.AppPreferences;
import app.prefs.SessionPreferences;

import app.database.RegistryDatabase;

import app.dialogs.DialogHelper;

import app.ipad.project.LoginTask;

public class SnagCategoryUploadTask extends AsyncTask<String, String, String> {

    private final VisibilityListener listener;
    private final Context context;
    private final SessionPreferences session;
    private final RegistryDatabase localStore;
    private final Snag snag;
    private final String categoryType;
    private String selectedValue;
    private SnagHistory pendingChange;

    /**
     * Reached only after a 403; on both outcomes the pending record is dropped first, and a
     * retried task inserts the change again itself.
     */
    private final EventView callback = new EventView() {
        @Override
        public void onLoginSuccess(final String one, final String two, final int three,
                              final String message, final String syncTime,
                              final String newToken) {
            if (!session.isProjectOffline(snag.getProjectId())) {
                localStore.deleteOfflineSnagUpdate(pendingChange);
            }

            // retry action
            new SnagCategoryUploadTask(listener, categoryType, context, snag).execute(selectedValue);
        }

        @Override
        public void onLoginFailure(final String number, final String errorMessage) {
            if (!session.isProjectOffline(snag.getProjectId())) {
                localStore.deleteOfflineSnagUpdate(pendingChange);
            }

            listener.onSnagUpdated(false);
            String msg = "The snag was not updated";
            if (!NetworkUtils.isConnected(context)) {
                msg += " as no network connection was available.";
            } else {
                msg += ": " + errorMessage + ".";
            }
            DialogHelper.showMessage(context, "Snag not updated", msg);
        }
    };

    public SnagCategoryUploadTask(final VisibilityListener listener,
                                  final String categoryType,
                                  final Context context,
                                  final Snag snag) {
        this.listener = listener;
        this.categoryType = categoryType;
        this.context = context;
        this.snag = snag;
        session = new SessionPreferences(context);
        localStore = new RegistryDatabase(context);
    }

    /**
     * The body uses the boundary "+++++": an opening "--+++++" line, one part per field, the
     * dateOfChange part last, then the closing "--+++++--"; each appendFormField call writes the
     * boundary that separates its part from the next.
     */
    private String buildFormData(final SnagHistory item) {
        final StringBuilder builder = new StringBuilder();
        // Day/month/year followed by 24-hour time and milliseconds after a colon.
        final DateFormat format = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss:SSS");

        builder.append("--+++++\r\n");
        appendFormField(builder, "username", session.getUsername());
        appendFormField(builder, "password", session.getPassword());
        appendFormField(builder, "projectId", item.getProjectId());
        appendFormField(builder, "snagId", item.getSnagId());
        appendFormField(builder, "categoryType", item.getCategoryType());
        appendFormField(builder, "existingValue", item.getExistingValue());
        appendFormField(builder, "newValue", item.getNewValue());
        builder.append("Content-Disposition: form-data; name=\"dateOfChange\"\r\n\r\n");
        builder.append(format.format(DateUtils.toDate(item.getDateOfChange().getTime()))).append("\r\n");
        builder.append("--+++++--\r\n");

        return builder.toString();

    }

    private void appendFormField(final StringBuilder builder, final String name,
                                 final String value) {

        // A null value is sent as an empty part rather than the text "null".
        String val = value == null
                ? ""
                : value;

        builder.append("Content-Disposition: form-data; name=\"");
        builder.append(name);
        builder.append("\"");
        builder.append("\r\n");
        builder.append("\r\n");
        builder.append(val);
        // For name "snagId" and value "7" this writes the header line, a blank line, 7, then
        // "--+++++", ready for the next part.
        builder.append("\r\n--+++++\r\n");
    }


    @Override
    protected String doInBackground(String... params) {
        String message = null;
        final AppPreferences settings = new AppPreferences(context);
        // Kept in a field so that onPostExecute and a login retry can reuse it.
        selectedValue = params[0];

        // Stored before any network call, so the change is recorded even for an offline project or
        // a failed upload.
        localStore.insertOfflineSnagUpdate(snag, categoryType, selectedValue);

        // Offline projects stop here with null; onPostExecute then updates the local category and
        // leaves the offline record in place.
        if (session.isProjectOffline(snag.getProjectId())) {
            return null;
        }

        try {
            // Reads back the record just inserted, so the body carries its stored values and its
            // date of change.
            pendingChange = localStore.getOfflineSnagUpdateItem(snag.getNorbenixSnagId(), categoryType);
            final String data = buildFormData(pendingChange);
            // Converted with the platform default charset; Content-Length below is taken from
            // these bytes, not from the string length.
            byte[] fileBytes = data.getBytes();

            StringBuilder sb = new StringBuilder();
            sb.append(settings.getNorbenixServer());
            sb.append("/ipadNorbenixEditCategory.do?");
            sb.append("v=").append(AppVersionInfo.getVersionDisplay(context)).append("&");
            sb.append("device=").append(AppVersionInfo.getPlatform(context));

            URL url = new URL(sb.toString());
            HttpURLConnection connection = (HttpURLConnection) url.openConnection();
            // This request uses a fixed 10 second timeout, not the connection timeout preference.
            connection.setReadTimeout(10000);
            connection.setConnectTimeout(10000);
            connection.setRequestMethod("POST");
            connection.setDoInput(true);
            connection.setDoOutput(true);

            connection.setRequestProperty("Content-Type", "multipart/form-data; boundary=+++++");
            connection.setRequestProperty("Accept", "*/*");
            connection.setRequestProperty("User-Agent", "iPadNorbenixApp-1.0");
            connection.setRequestProperty("Content-Length", String.valueOf(fileBytes.length));

            final OutputStream out = connection.getOutputStream();
            out.write(fileBytes);
            final int responseCode = connection.getResponseCode();
            final String responseMessage = connection.getResponseMessage();
            if (responseCode == 200) {
                InputStream is = connection.getInputStream();
                // The reply is a property list; a missing "response" key makes toString throw, and
                // the catch then returns "Exception occurred: ..." text.
                final NSDictionary json = (NSDictionary) PropertyListParser.parse(is);
                final String response = json.objectForKey("response").toString();

                // Any "message" entry counts as failure and becomes the error text; only an absent
                // message together with response "ok" means success.
                if (json.objectForKey("message") == null) {
                    if (response.equals("ok")) {
                        return null;
                    }
                    return "Error uploading: " + response;
                } else {
                    return json.objectForKey("message").toString();
                }
            } else if (responseCode == 403) {
                // Login needs to be retried

                final SessionPreferences sessionPreferences = new SessionPreferences(context);
                // The login runs as its own task with the saved credentials; its outcome reaches
                // the callback field, not this task's onPostExecute.
                new LoginTask(context, callback).execute(new String[]{settings.getNorbenixServer(), sessionPreferences.getUsername(), sessionPreferences.getPassword(), null});
                // This marker tells onPostExecute to show nothing, since the callback handles the
                // result.
                message = "loginretry";
            } else {
                message = "Error uploading: " + responseCode + " : " + responseMessage;
            }
        } catch (Exception e) {
            e.printStackTrace();
            return "Exception occurred: " + e.getMessage();
        }

        return message;
    }

    @Override
    protected void onPostExecute(String message) {
        super.onPostExecute(message);

        if (message == null) {
            // Online, the pending record is removed because the server already has the change;
            // offline, it stays. In both cases the local category takes the new value.
            if (!session.isProjectOffline(snag.getProjectId())) {
                localStore.deleteOfflineSnagUpdate(pendingChange);
                localStore.updateSnagCategory(snag.getNorbenixSnagId(), categoryType, selectedValue);
            } else {
                localStore.updateSnagCategory(snag.getNorbenixSnagId(), categoryType, selectedValue);
            }
            listener.onSnagUpdated(true);
        } else if (!message.equals("loginretry")) {
            if (!session.isProjectOffline(snag.getProjectId())) {
                localStore.deleteOfflineSnagUpdate(pendingChange);
            }
            listener.onSnagUpdated(false);
            String msg = "The snag was not updated";
            if (!NetworkUtils.isConnected(context)) {
                msg += " as no network connection was available.";
            } else {
                msg += ": " + message + ".";
            }
            DialogHelper.showMessage(context, "Snag not updated", msg);
        }
    }
}
