/*
 * Schedules an email reminder for a form over an https connection. buildMultipartBody packs the
 * form dictionary into a multipart body, doInBackground posts it and parses a property-list reply,
 * and onPostExecute toasts errors and always calls the FlagListener. A non-200 status, or a reply
 * ending on a URL containing index.jsp, triggers a new login through LoginTask. When it succeeds,
 * retryListener runs a fresh task carrying the attempt count, so the limit of 3 spans the chain.
 */
package app.form.network;

import android.content.Context;
import android.os.AsyncTask;
import android.widget.Toast;

import java.io.OutputStream;
import java.net.URL;

import javax.net.ssl.HttpsURLConnection;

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

public class SecureReminderEmailTask extends AsyncTask<Void,String,String> {

    private final Context context;
    private final AppPreferences settings;
    private final FlagListener callback;
    private final NSDictionary form;
    /**
     * Carried into each retry task by the private constructor and incremented once per request.
     */
    private int attempts;

    public SecureReminderEmailTask(Context context, FlagListener callback, NSDictionary form) {
        this.context = context;
        this.callback = callback;
        this.form = form;
        settings = new AppPreferences(context);
        attempts = 0;
    }

    /**
     * Called only by retryListener, with the already incremented count.
     */
    private SecureReminderEmailTask(Context context, FlagListener callback, NSDictionary form, int attempts) {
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

            // The setting is in seconds; for example, 15 becomes 15000 ms.
            int timeout = settings.getConnectionTimeout() * 1000;

            // getBytes uses the default charset, and Content-Length below is that byte count.
            byte[] postData = buildMultipartBody().getBytes();

            String sUrl = settings.getNorbenixServer()
                    + "/ipadHubCFFormDataAddEmailReminder.do?v=" + AppVersionInfo.getVersionDisplay(context) +
                    "&device=" + AppVersionInfo.getPlatform(context) + "&rtnType=1";

            URL url = new URL(sUrl);

            // Trace of the count: 0→1 in the first task, 1→2 in the first retry, and 2→3 in the
            // second retry, which hits the limit.
            attempts++;

            // The cast needs an https server address. Another scheme makes openConnection return a
            // different class, and the ClassCastException goes to the catch.
            HttpsURLConnection conn = (HttpsURLConnection) url.openConnection();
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

            // Reading the code sends the body and waits for the server's status line.
            int responseCode = conn.getResponseCode();
            String responseMessage = conn.getResponseMessage();

            // The limit is checked only after the server has answered. At 3, the reply is ignored
            // and the failure text is returned.
            if(attempts < 3) {

                CrashReporter.logEvent("EmailAction", "responseCode : " + responseCode + ", responseMessage : " + responseMessage);

                // getURL reflects followed redirects, so ending on an index.jsp URL is treated
                // like a non-200 status.
                if (responseCode == HttpsURLConnection.HTTP_OK &&
                        !conn.getURL().toString().contains("index.jsp")) {

                    NSDictionary jsonResponse = (NSDictionary) PropertyListParser.parse(conn.getInputStream());

                    String response = jsonResponse.get("response").toString();

                    CrashReporter.logEvent("EmailAction", "response - " + response);

                    // "ok" maps to null, meaning success. Otherwise the server's message is
                    // returned, and a missing message key throws into the catch.
                    result = response.equals("ok") ? null : jsonResponse.get("message").toString();

                } else {

                    // Starts a login on another thread and returns "loginretry" without waiting.
                    result = retryLogin();
                }

            } else {
                result = "Network operation unsuccessful: Unable to login after (3) attempts";
            }

        } catch (Exception e) {
            e.printStackTrace();
            // Missing form keys, connection errors and replies that cannot be parsed all end here.
            result = "Exception occurred: " + e.getMessage();
        }

        return result;
    }

    /**
     * The body uses boundary +++++, with each part closed by the next delimiter. All seven fields
     * are required, since each lookup is dereferenced. formId is repeated as the last part before
     * the closing delimiter.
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
     * Uses the saved session credentials and passes the form's project id as the hash argument.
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

        // Success and "loginretry" show no toast. callback is not null-checked, and
        // onComplete(true) runs on every task in the chain.
        if (response != null && !response.equals("loginretry"))
            Toast.makeText(context, "Unable to set email reminder: " + response, Toast.LENGTH_SHORT).show();

        callback.onComplete(true);
    }

    /**
     * A new task is built because an AsyncTask instance runs only once. It reuses the form, the
     * callback and the current attempt count.
     */
    private final EventView retryListener = new EventView() {

        @Override
        public void onLoginSuccess(String username, String password, int connectionTimeout,
                                   String projectId, String projectName, String hash) {
            SecureReminderEmailTask retryTask = new SecureReminderEmailTask(context, callback, form, attempts);
            retryTask.execute();
        }

        // A failed login starts no further task, and the caller has already received onComplete.
        @Override
        public void onLoginFailure(String message, String hash) {
        }
    };
}
