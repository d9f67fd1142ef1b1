/*
 * Schedules an email reminder for a form on the server. buildMultipartBody packs the form
 * dictionary into a multipart body, doInBackground posts it and reads a property-list reply, and
 * onPostExecute shows a toast for errors and always calls the FlagListener. A non-200 status, or a
 * reply ending on a URL containing index.jsp, starts a new login through LoginTask. On login
 * success, retryListener runs a fresh task carrying the attempt count, so the limit of 3 spans the
 * whole chain.
 */
package app.form.network;

import android.content.Context;
import android.os.AsyncTask;
import android.widget.Toast;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import com.dd.plist.NSDictionary;
import com.dd.plist.PropertyListParser;

import app.prefs.AppPreferences;
import app.prefs.SessionPreferences;
import app.util.AppVersionInfo;
import app.util.CrashReporter;
import app.util.NetworkUtils;
import app.listeners.EventView;
import app.listeners.FlagListener;
import app.ipad.project.LoginTask;

public class ReminderEmailTask extends AsyncTask<Void,String,String> {

    private final Context context;
    private final AppPreferences settings;
    private final FlagListener callback;
    private final NSDictionary form;
    /**
     * Shared across the retry chain through the private constructor and incremented once per
     * request.
     */
    private int attempts;

    public ReminderEmailTask(Context context, FlagListener callback, NSDictionary form) {
        this.context = context;
        this.callback = callback;
        this.form = form;
        settings = new AppPreferences(context);
        attempts = 0;
    }

    /**
     * Called only by retryListener, with the already incremented count.
     */
    private ReminderEmailTask(Context context, FlagListener callback, NSDictionary form, int attempts) {
        this.context = context;
        this.callback = callback;
        this.form = form;
        this.attempts = attempts;
        settings = new AppPreferences(context);
    }

    @Override
    protected String doInBackground(Void... params) {

        String result;

        if(!NetworkUtils.isNetworkAvailable(context))
            return "No network connection available to send email";

        try {

            // The setting is in seconds and is turned into milliseconds for the connect and read
            // timeouts.
            int timeout = settings.getConnectionTimeout() * 1000;

            // getBytes uses the default charset, and Content-Length is the length of that byte
            // array.
            byte[] postData = buildMultipartBody().getBytes();

            String sUrl = settings.getNorbenixServer()
                    + "/ipadCFFormDataAddEmailReminder.do?v=" + AppVersionInfo.getVersionDisplay(context) +
                    "&device=" + AppVersionInfo.getPlatform(context) + "&rtnType=1";

            URL url = new URL(sUrl);

            // Trace of the count: the first task goes 0→1, then each retry adds one, and the
            // second retry reaches 3 and stops.
            attempts++;

            HttpURLConnection conn = (HttpURLConnection) url.openConnection();
            conn.setReadTimeout(timeout);
            conn.setConnectTimeout(timeout);
            conn.setRequestMethod("POST");
            conn.setDoInput(true);
            conn.setDoOutput(true);
            conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=+++++");
            conn.setRequestProperty("Accept", "*/*");
            conn.setRequestProperty("User-Agent", "iPadNorbenixApp-1.0");
            conn.setRequestProperty("Content-Length", String.valueOf(postData.length));

            // write the post data to output stream
            OutputStream os = conn.getOutputStream();
            os.write(postData);

            // Asking for the response code sends the body and waits for the status line.
            int responseCode = conn.getResponseCode();
            String responseMessage = conn.getResponseMessage();

            // The limit is checked only after the server has answered. At 3, the reply is ignored
            // and the failure message is returned.
            if(attempts < 3) {

                CrashReporter.logEvent("EmailAction", "responseCode : " + responseCode + ", responseMessage : " + responseMessage);

                // getURL reflects any redirect the connection followed, so ending on an index.jsp
                // URL counts like a non-200 status.
                if (responseCode == HttpURLConnection.HTTP_OK &&
                        !conn.getURL().toString().contains("index.jsp")) {

                    NSDictionary jsonResponse = (NSDictionary) PropertyListParser.parse(conn.getInputStream());

                    String response = jsonResponse.get("response").toString();

                    CrashReporter.logEvent("EmailAction", "response - " + response);

                    // "ok" gives null, the success signal. Any other value passes the server's
                    // message through, and a reply without a message key throws into the catch.
                    result = response.equals("ok") ? null : jsonResponse.get("message").toString();

                } else {

                    // Starts a login on another thread and returns "loginretry" at once. The
                    // outcome arrives later in retryListener.
                    result = retryLogin();
                }

            } else {
                result = "Network operation unsuccessful: Unable to login after (3) attempts";
            }

        } catch (Exception e) {
            e.printStackTrace();
            // This catches a missing required form key, a failed connection and a reply that
            // cannot be parsed alike.
            result = "Exception occurred: " + e.getMessage();
        }

        return result;
    }

    /**
     * The body uses boundary +++++, and each part is closed by the next delimiter. All seven
     * fields are required, because toString is called on each lookup. formId is sent again as the
     * last part before the closing delimiter.
     */
    private String buildMultipartBody() {

        StringBuilder sb = new StringBuilder();

        sb.append("--+++++\r\n");

        String projectId = form.get("projectId").toString();
        String formId = form.get("formId").toString();

        appendFormField(sb, "projectId", projectId);
        appendFormField(sb, "formId", formId);
        appendFormField(sb, "username", form.get("username").toString());
        appendFormField(sb, "emailSubject", form.get("emailSubject").toString());
        appendFormField(sb, "emailMessage", form.get("emailMessage").toString());
        appendFormField(sb, "emailToAddress", form.get("emailAddresses").toString());
        appendFormField(sb, "emailSendDateTime", form.get("emailSendDateTime").toString());

        sb.append("Content-Disposition: form-data; name=\"formId\"\r\n\r\n");
        sb.append(form.get("formId").toString());
        sb.append("\r\n--+++++--\r\n");

        return sb.toString();
    }

    private void appendFormField(StringBuilder sb, String field, String value) {

        // A null value becomes an empty part instead of the text "null".
        if(value == null)
            value = "";

        sb.append("Content-Disposition: form-data; name=\"");
        sb.append(field);
        sb.append("\"");
        sb.append("\r\n");
        sb.append("\r\n");
        sb.append(value);
        sb.append("\r\n--+++++\r\n");
    }

    /**
     * Uses the saved session credentials and passes the form's project id as the login task's hash
     * argument.
     */
    private String retryLogin() {

        SessionPreferences sessionPreferences = new SessionPreferences(context);
        String projectId = form.get("projectId").toString();

        LoginTask loginTask = new LoginTask(context, retryListener);

        String url = settings.getNorbenixServer();
        String username = sessionPreferences.getUsername();
        String password = sessionPreferences.getPassword();
        String hash = projectId;

        //execute login task (in separate thread) to retry; the result goes to retryListener
        loginTask.execute(url, username, password, hash);

        return "loginretry";
    }

    @Override
    protected void onPostExecute(String response) {
        super.onPostExecute(response);

        // No toast appears on success or on "loginretry". callback is called without a null check,
        // so the public constructor needs a non-null one, and each run of the chain calls
        // onComplete(true).
        if (response != null && !response.equals("loginretry"))
            Toast.makeText(context, "Unable to set email reminder: " + response, Toast.LENGTH_SHORT).show();

        callback.onComplete(true);
    }

    /**
     * A new task is built because an AsyncTask instance runs only once. It reuses the form, the
     * callback and this task's attempt count.
     */
    private final EventView retryListener = new EventView() {

        @Override
        public void onLoginSuccess(String username, String password, int connectionTimeout,
                                   String projectId, String projectName, String hash) {
            ReminderEmailTask retryTask = new ReminderEmailTask(context, callback, form, attempts);
            retryTask.execute();
        }

        // A failed login starts no new task, and onComplete has already run for the "loginretry"
        // result.
        @Override
        public void onLoginFailure(String message, String hash) {
        }
    };
}
