/*
 * Sends two kinds of queued items from a background thread: close-out alerts, each posted directly
 * as a small multipart request, and auto-issue close-out emails, each handed to one EmailFormTask
 * per distribution list. doInBackground loads both lists, adds their sizes into total, and walks
 * them in that order, sharing the done and progress counters and the errors list.
 * sendCloseoutAlert removes an alert from the store after an ok reply. postFormEmail records
 * lookup failures itself and relies on onResult for errors reported by the tasks it starts.
 * onPostExecute reports the collected errors to the ScaleListener as one message.
 */
package app.upload;

import android.content.Context;
import android.os.AsyncTask;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import javax.net.ssl.HttpsURLConnection;

import model2.Project;

import com.dd.plist.NSDictionary;
import com.dd.plist.PropertyListParser;

import app.util.RegistryEmailMessagesLegacy;
import app.util.CrashReporter;
import app.util.AppVersionInfo;

import app.listeners.ScaleListener;
import app.listeners.CodeListener;

import app.database.RegistryDatabase;
import app.form3.WelsaZaRef;
import app.form.network.EmailFormTask;
import app.model.WelsaZa;
import app.model.WelsaZaSummary;
import app.prefs.AppPreferences;
import app.prefs.SessionPreferences;
import app.registry2.RegistryDefinition;
import app.registry2.RegistrySection;

/**
 * Implements CodeListener so that the EmailFormTask instances started in postFormEmail report back
 * through onResult.
 */
public class UploadFormEmailTask extends AsyncTask<Void, Double, String> implements CodeListener {

    private final Context context;
    private final ScaleListener view;
    private final RegistryDatabase formStore;
    private final AppPreferences serverConfig;

    private int total;
    private int done = 0;
    private double progress = 0;
    /**
     * Filled from doInBackground, from postFormEmail's lookup failures and from onResult
     * callbacks.
     */
    public final List<String> errors;

    public UploadFormEmailTask(Context context, ScaleListener view) {
        this.context = context;
        this.view = view;
        this.formStore = new RegistryDatabase(context);
        this.serverConfig = new AppPreferences(context);
        final SessionPreferences userPrefs = new SessionPreferences(context);
        this.total = 0;
        this.done = 0;
        this.progress = 0;
        this.errors = new ArrayList<>();
    }

    @Override
    protected String doInBackground(Void... __) {
        List<WelsaZaRef> hubFormCloseoutAlerts = formStore.getHubCloseoutAlerts();
        List<WelsaZaSummary> issueEmails = formStore.getAutoIssueEmailItems();

        CrashReporter.logEvent("UploadFormEmailOp", "doInBackground: hubFormCloseoutAlerts " + hubFormCloseoutAlerts);

        CrashReporter.logEvent("UploadFormEmailOp", "doInBackground: WelsaZaAutoIssueEmailItem = " + issueEmails.size());

        // For example 2 alerts and 3 emails give total 5 and a step of 0.2; each email summary
        // counts as one item, however many distribution tasks it starts.
        total = hubFormCloseoutAlerts.size() + issueEmails.size();

        // All alerts are handled before any email; a cancel stops the first loop, and the second
        // loop starts but breaks at once.
        for (WelsaZaRef form : hubFormCloseoutAlerts) {
            if (isCancelled())
                break;

            String error = sendCloseoutAlert(form);
            // The item is counted before its error is added; completion is reported only in
            // onPostExecute, once the error list is whole.
            progress = ++done * progressStep();
            publishProgress(progress);
            if (error != null)
                errors.add(error);
        }

        CrashReporter.logEvent("UploadFormEmailOp", "doInBackground: issueEmails " + issueEmails);
        for (WelsaZaSummary form : issueEmails) {
            if (isCancelled())
                break;

            // postFormEmail returns null on every path and adds its own errors, so error is null
            // here.
            String error = postFormEmail(form);
            progress = ++done * progressStep();
            publishProgress(progress);
            if (error != null)
                errors.add(error);
        }

        return null;
    }

    /**
     * Posts the projectId, formDefId and formId of one alert; an ok reply deletes the alert
     * locally, while any other reply keeps it and returns the server's message.
     */
    private String sendCloseoutAlert(WelsaZaRef form) {
        try {
            String formId = form.getHubFormId();
            String projectId = form.getProjectId();
            String formTypeId = form.getRegistryConfigId();

            StringBuilder uploadString = new StringBuilder();
            // The body is an opening boundary, then two parts from appendFormField, each ending
            // with the boundary that opens the next, then the formId part written by hand and
            // closed with the final boundary: --+++++, projectId, --+++++, formDefId, --+++++,
            // formId, --+++++--.
            uploadString.append("--+++++\r\n");
            appendFormField(uploadString, "projectId", projectId);
            appendFormField(uploadString, "formDefId", formTypeId);
            uploadString.append("Content-Disposition: form-data; name=\"formId\"\r\n\r\n");
            uploadString.append(formId);
            uploadString.append("\r\n--+++++--\r\n");

            // Content-Length below is this byte count, and the whole body is written in one call.
            byte[] uploadStringToBytes = uploadString.toString().getBytes();

            String serverUrl = serverConfig.getNorbenixServer() + "/ipadHubCFFormDataSendCloseoutAlert.do?v=" + AppVersionInfo.getVersionDisplay(context) + "&device=" + AppVersionInfo.getPlatform(context);

            URL url = new URL(serverUrl);
            CrashReporter.logEvent("UploadFormEmailOp", "doInBackground: url " + url);
            // The cast needs an https server address; a plain http URL yields another connection
            // type, and the ClassCastException is caught below and returned as an error.
            HttpsURLConnection conn = (HttpsURLConnection) url.openConnection();
            // These timeouts are fixed at 10 seconds rather than read from the stored connection
            // timeout.
            conn.setReadTimeout(10000 /* milliseconds */);
            conn.setConnectTimeout(10000 /* milliseconds */);
            conn.setRequestMethod("POST");
            conn.setDoInput(true);
            conn.setDoOutput(true);
            conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=+++++");
            conn.setRequestProperty("Accept", "*/*");
            conn.setRequestProperty("User-Agent", "iPadNorbenixApp-1.0");
            conn.setRequestProperty("Content-Length", String.valueOf(uploadStringToBytes.length));

            OutputStream os = conn.getOutputStream();
            os.write(uploadStringToBytes);

            // Getting the response code completes the request; a non-200 status leaves the alert
            // in the store.
            int response = conn.getResponseCode();
            String responseMsg = conn.getResponseMessage();
            CrashReporter.logEvent("UploadFormEmailOp", "doInBackground: responseCode " + response);
            if (response != HttpURLConnection.HTTP_OK)
                return "Error uploading: " + response + " : " + responseMsg;

            // we are OK - check server return message
            NSDictionary dict = (NSDictionary) PropertyListParser.parse(conn.getInputStream());

            String rc = dict.objectForKey("response").toString();
            CrashReporter.logEvent("UploadFormEmailOp", "doInBackground: response " + rc);

            if ("ok".equals(rc))
                formStore.deleteCloseoutAlert(form);
            else
                return dict.objectForKey("message").toString();

            return null;

        } catch (Exception ex) {
            CrashReporter.reportException(context, ex);
            return "Exception occurred: " + ex.getMessage();
        }
    }

    /**
     * Writes one part: its Content-Disposition header, a blank line, the value, and a boundary
     * line that starts the next part, so the caller must always write another part after it.
     */
    private void appendFormField(StringBuilder sb, String key, String value) {
        sb.append("Content-Disposition: form-data; name=\"");
        sb.append(key);
        sb.append("\"");
        sb.append("\r\n");
        sb.append("\r\n");
        sb.append(value);
        sb.append("\r\n--+++++\r\n");
    }

    private String postFormEmail(WelsaZaSummary formSummary) {
        // Queues one close-out email per distribution list of the form's configuration
        WelsaZa form = formStore.getWelsaZaById(formSummary.getFormId());
        // The full form is loaded only to fill in the email text and subject; the ids sent come
        // from the summary.
        final String projectId = formSummary.getProjectId();
        Project project = formStore.getProjectByProjectId(projectId);

        CrashReporter.logEvent("UploadFormEmailOp", "postFormEmail: project " + project);

        // A missing project or configuration is recorded directly in errors and null is returned,
        // so the item still counts as done.
        if (project == null) {
            errors.add("Unable to find project (" + projectId + ")");
            return null;
        }

        final String registryTypeId = formSummary.getRegistryTypeId();
        RegistryDefinition registry = formStore.getRegistry(projectId, registryTypeId);

        CrashReporter.logEvent("UploadFormEmailOp", "postFormEmail: registry " + registry);

        if (registry == null) {
            errors.add("Unable to find form configuration (" + registryTypeId + ")");
            return null;
        }

        final String registryConfigId = registry.getRegistryId();
        // With no distribution lists, nothing is sent and nothing is reported.
        List<RegistrySection> registryEmailDistributions = formStore.getRegistryEmailDistributions(registry.getId());

        CrashReporter.logEvent("UploadFormEmailOp", "postFormEmail: registryEmailDistributions " + registryEmailDistributions);

        for (RegistrySection distributionEmail : registryEmailDistributions) {

            // A null entry or an empty address list is recorded and skipped, and the remaining
            // distributions are still sent.
            if (distributionEmail == null || distributionEmail.getName().length() == 0) {
                errors.add("Unable to find form distribution details for configuration (" + registry.getRegistryTypeId() + "/" + registry.getTitle() + ")");
                continue;
            }

            // Message and subject do not depend on the distribution entry, so each task gets the
            // same close text.
            String message = RegistryEmailMessagesLegacy.getEmailMessageText(
                context,
                form,
                    registry,
                RegistryEmailMessagesLegacy.MessageType.RegistryEmailDistributionMessageTypeClose
            );

            String subject = RegistryEmailMessagesLegacy.getEmailSubject(
                context,
                form,
                registry,
                    RegistryEmailMessagesLegacy.MessageType.RegistryEmailDistributionMessageTypeClose
            );

            // The subcontractor code is sent only for distributions flagged as required, and then
            // only if the summary has one.
            String subcontractorCode = null;
            if (distributionEmail.isRequired())
                subcontractorCode = formSummary.getIssueSubcontractorCode();

            CrashReporter.logEvent("UploadFormEmailOp", "postFormEmail: distributionEmail.getDistributionEmailList() " + distributionEmail.getName());

            NSDictionary uploadDictionary = new NSDictionary();
            uploadDictionary.put("formId", formSummary.getFormId());
            uploadDictionary.put("formTypeId", formSummary.getRegistryTypeId());
            uploadDictionary.put("projectId", formSummary.getProjectId());
            uploadDictionary.put("emailMessage", message);
            uploadDictionary.put("emailSubject", subject);
            uploadDictionary.put("emailAddresses", distributionEmail.getName());

            if (subcontractorCode != null)
                uploadDictionary.put("emailSubcontractorCode", subcontractorCode);

            // sendPhotos follows the distribution's enabled flag.
            uploadDictionary.put("sendPhotos", distributionEmail.isEnabled());

            // execute starts the email task asynchronously and returns at once; its outcome
            // reaches onResult, possibly after this task has finished.
            EmailFormTask task = new EmailFormTask(context, this, uploadDictionary);
            task.execute();
        }
        return null;
    }

    @Override
    protected void onCancelled(String __) {
        // Cancellation takes the place of onPostExecute, so no completion is reported to the view.
        view.onCancelled();
    }

    @Override
    protected void onPostExecute(String __) {
        reportProgress();
    }

    @Override
    protected void onProgressUpdate(Double... __) {
        view.onProgress((__[0] > 1.0) ? 1.0 : __[0]);
    }

    private double progressStep() {
        // With nothing queued the step is 1.0, and reportProgress sees total and done both at 0,
        // which gives success.
        return 1.0 / Math.max(1.0, (double)total);
    }

    private void reportProgress() {

        final double displayProgress = (progress > 1.0) ? 1.0 : progress;
        view.onProgress(displayProgress);

        // Errors are joined as in the form upload task: one dash-prefixed line each, with no
        // trailing newline.
        if (total == done) {
            if (errors.size() == 0) {
                view.onComplete(true, null);
            } else {
                final int count = errors.size();

                String msg = "";
                for (int i = 0; i < count ; ++i) {
                    msg += "- " + errors.get(i);
                    if (i < count - 1)
                        msg += "\n";
                }

                view.onComplete(false, msg);
            }
        }
    }

    @Override
    public void onResult(String error) {
        // Completion is reported once, in onPostExecute; a late error is only kept here.
        if(error != null) {
            errors.add(error);
        }
    }
}
