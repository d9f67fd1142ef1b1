/*
 * Sends a form as an email through the server in the background. buildEmailBody turns the form
 * dictionary into a multipart body, doInBackground posts it and reads a property-list reply, and
 * onPostExecute reports the outcome on the main thread. An "ok" reply also deletes the matching
 * auto-issue email entry from the local registry database. A non-200 status, or a reply that ends
 * on a URL containing index.jsp, starts a new login through LoginTask; when that login succeeds,
 * retryListener runs a fresh task that carries the attempt count. Each task reports to either a
 * FlagListener or a CodeListener, whichever its constructor received.
 */
package app.form.network;

import android.content.Context;
import android.os.AsyncTask;
import android.widget.Toast;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import com.dd.plist.NSNumber;
import com.dd.plist.NSDictionary;
import com.dd.plist.PropertyListParser;

import app.prefs.AppPreferences;
import app.prefs.SessionPreferences;
import app.util.AppVersionInfo;
import app.util.CrashReporter;
import app.util.NetworkUtils;
import app.listeners.CodeListener;
import app.listeners.EventView;
import app.listeners.FlagListener;
import app.ipad.project.LoginTask;
import app.database.RegistryDatabase;
import app.dialogs.DialogHelper;

/**
 * The result string means success when null. "loginretry" means a login and a later task were
 * started, and any other value is an error message.
 */
public class EmailFormTask extends AsyncTask<Void,String,String> {

    private final Context context;
    private final AppPreferences settings;
    private FlagListener callback;
    private CodeListener resultListener;
    private final NSDictionary form;
    /**
     * Counts requests across the whole chain of retry tasks. The private constructors copy it in,
     * so the limit of 3 covers the chain rather than one task.
     */
    private int attempts;
    /**
     * These three ids are set by buildEmailBody before the request is sent and read after an "ok"
     * reply to delete the registry entry.
     */
    private String projectId;
    private String formId;
    private String formTypeId;

    /**
     * Callers that pass a FlagListener get a dialog or toast plus onComplete. resultListener stays
     * null here, so onPostExecute skips it.
     */
    public EmailFormTask(Context context, FlagListener callback, NSDictionary form) {
        this.context = context;
        this.callback = callback;
        this.form = form;
        settings = new AppPreferences(context);
        attempts = 0;
    }

    /**
     * Called only by retryListener, which passes this task's already incremented count.
     */
    private EmailFormTask(Context context, FlagListener callback, NSDictionary form, int attempts) {
        this.context = context;
        this.callback = callback;
        this.form = form;
        this.attempts = attempts;
        settings = new AppPreferences(context);
    }

    /**
     * Callers that pass a CodeListener get the raw result string. callback stays null, so no
     * dialog or toast is shown.
     */
    public EmailFormTask(Context context, CodeListener listener, NSDictionary form) {
        this.context = context;
        this.resultListener = listener;
        this.form = form;
        settings = new AppPreferences(context);
        attempts = 0;
    }

    private EmailFormTask(Context context, CodeListener listener, NSDictionary form, int attempts) {
        this.context = context;
        this.resultListener = listener;
        this.form = form;
        this.attempts = attempts;
        settings = new AppPreferences(context);
    }

    @Override
    protected String doInBackground(Void... params) {

        String result;

        // An offline device gets this message before the attempt count or the form is touched.
        if(!NetworkUtils.isNetworkAvailable(context))
            return "No network connection available to send email";

        try {

            // The stored timeout is in seconds; for example, 30 becomes 30000 ms for both the
            // connect and the read.
            int timeout = settings.getConnectionTimeout() * 1000;

            // Building the body also sets the three id fields. getBytes uses the platform default
            // charset, and Content-Length below is the byte count, not the character count.
            byte[] postData = buildEmailBody().getBytes();

            String sUrl = settings.getNorbenixServer()
                    + "/ipadCFFormDataSendPdfEmail.do?v=" + AppVersionInfo.getVersionDisplay(context) +
                    "&device=" + AppVersionInfo.getPlatform(context) + "&rtnType=1";

            URL url = new URL(sUrl);

            // Trace of the count: the first task goes 0→1, the first retry 1→2, and the second
            // retry 2→3, which hits the limit below.
            attempts++;

            HttpURLConnection conn = (HttpURLConnection) url.openConnection();

            CrashReporter.logEvent("EmailAction", "url : " + url);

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

            // Asking for the response code sends the written body and waits for the server's
            // status line.
            int responseCode = conn.getResponseCode();
            String responseMessage = conn.getResponseMessage();

            // The limit is checked only after the server has answered. Once attempts reaches 3,
            // the reply is ignored and the failure message is returned.
            if(attempts < 3) {

                CrashReporter.logEvent("EmailAction", "responseCode : " + responseCode + ", responseMessage : " + responseMessage);

                // getURL reflects any redirect the connection followed. A reply that ends on a URL
                // containing index.jsp is treated like a non-200 status and leads to a new login.
                if (responseCode == HttpURLConnection.HTTP_OK &&
                        !conn.getURL().toString().contains("index.jsp")) {

                    // The root of the reply must be a property-list dictionary holding a response
                    // key. Otherwise the cast or toString throws and the catch reports it.
                    NSDictionary jsonResponse = (NSDictionary) PropertyListParser.parse(conn.getInputStream());

                    String response = jsonResponse.get("response").toString();

                    CrashReporter.logEvent("EmailAction", "response - " + response);

                    if (response.equals("ok")) {

                        RegistryDatabase registryDatabase = new RegistryDatabase(context);

                        // A confirmed "ok" removes the pending auto-issue entry for this project,
                        // form and form type.
                        if (projectId != null && formId != null && formTypeId != null)
                            registryDatabase.deleteAutoIssueEmailItem(projectId, formId, formTypeId);

                        // Null is the success signal that onPostExecute turns into the Email Sent
                        // dialog.
                        result = null;

                    } else {

                            // Any reply other than "ok" passes the server's message through as the
                            // error text; a missing message key throws into the catch.
                            result = jsonResponse.get("message").toString();
                    }

                } else {

                    // Starts a login on another thread and returns at once. This task finishes
                    // with "loginretry", and the login result arrives later in retryListener.
                    result = retryLogin();
                }

            } else {
                result = "Network operation unsuccessful: Unable to login after (3) attempts";
            }

        } catch (Exception e) {
            e.printStackTrace();
            // Every failure ends here, including a missing required form key or a reply that
            // cannot be parsed.
            result = "Exception occurred: " + e.getMessage();
        }

        return result;
    }

    /**
     * The body uses boundary +++++. It holds an opening delimiter, then one part per field, each
     * closed by the next delimiter, then formId repeated and the closing delimiter with its
     * trailing two dashes.
     */
    private String buildEmailBody() {

        StringBuilder sb = new StringBuilder();

        sb.append("--+++++\r\n");

        // The subject, message and the three ids are required. If get returns null for one,
        // toString throws inside doInBackground's try.
        String emailSubject = form.get("emailSubject").toString();

        // Truncation counts chars, not bytes; for example, a 120-character subject keeps its first
        // 100.
        if(emailSubject.length() > 100)
            emailSubject = emailSubject.substring(0,100);

        String emailMessage = form.get("emailMessage").toString();

        if(emailMessage.length() > 5000)
            emailMessage = emailMessage.substring(0,5000);

        projectId = form.get("projectId").toString();
        formId = form.get("formId").toString();
        formTypeId = form.get("formTypeId").toString();

        appendFormField(sb, "projectId", projectId);
        appendFormField(sb, "formId", formId);
        appendFormField(sb, "formTypeId", formTypeId);
        appendFormField(sb, "emailSubject", emailSubject);
        appendFormField(sb, "emailMessage", emailMessage);

        // The addresses and the subcontractor code are optional, and their parts are left out when
        // the key is absent.
        if(form.get("emailAddresses") != null) {
            appendFormField(sb, "emailToAddress", form.get("emailAddresses").toString());
            CrashReporter.logEvent("EmailAction", "emailToAddress " + form.get("emailAddresses").toString());
        }

        if(form.get("emailSubcontractorCode") != null)
            appendFormField(sb, "emailSubcontractorCode", form.get("emailSubcontractorCode").toString());

        // sendPhotos must be a NSNumber, or the cast throws. A true value sends withPhotos=1 and
        // false sends 0.
        if (((NSNumber)form.get("sendPhotos")).boolValue()) {
            appendFormField(sb, "withPhotos", "1");
        } else {
            appendFormField(sb, "withPhotos", "0");
        }

        // formId is written once more as the final part, so it appears twice in the body.
        sb.append("Content-Disposition: form-data; name=\"formId\"\r\n\r\n");
        sb.append(form.get("formId").toString());
        sb.append("\r\n--+++++--\r\n");

        return sb.toString();
    }

    private void appendFormField(StringBuilder sb, String field, String value) {

        // A null value becomes an empty part rather than the text "null".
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

        projectId = form.get("projectId").toString();

        LoginTask loginTask = new LoginTask(context, retryListener);

        String url = settings.getNorbenixServer();
        String username = sessionPreferences.getUsername();
        String password = sessionPreferences.getPassword();
        String hash = projectId;

        //execute login task (in separate thread) to retry; the result goes to retryListener
        loginTask.execute(url, username, password, hash);

        // This marker suppresses the error toast in onPostExecute. CodeListener callers receive it
        // unchanged.
        return "loginretry";
    }

    @Override
    protected void onPostExecute(String response) {
        super.onPostExecute(response);

        CrashReporter.logEvent("EmailAction", "onPostExecute response : " + response);

        // The FlagListener path shows a dialog on success and a toast on error. onComplete(true)
        // runs every time, including on loginretry, so a retry chain calls it once per task run.
        if(callback != null) {

            if (response == null)
                DialogHelper.showMessage(context, "Email Sent", "An email with this form has been sent from fieldapp");
            else if (!response.equals("loginretry"))
                Toast.makeText(context, "Unable to send email: " + response, Toast.LENGTH_SHORT).show();

            callback.onComplete(true);
        }

        // CodeListener callers receive the raw result: null, "loginretry" or an error message.
        if (resultListener != null)
            resultListener.onResult(response);
    }

    /**
     * A new task is built because an AsyncTask instance can run only once. It gets the same form,
     * this task's attempt count and whichever listener this task holds.
     */
    private final EventView retryListener = new EventView() {

        @Override
        public void onLoginSuccess(String username, String password, int connectionTimeout,
                                   String projectId, String projectName, String hash) {
            if(resultListener != null) {
                EmailFormTask retryTask = new EmailFormTask(context, resultListener, form, attempts);
                retryTask.execute();
            } else if (callback != null) {
                EmailFormTask retryTask = new EmailFormTask(context, callback, form, attempts);
                retryTask.execute();
            }
        }

        // A failed login starts no new task, and the caller has already received "loginretry".
        @Override
        public void onLoginFailure(String message, String hash) {
        }
    };
}
