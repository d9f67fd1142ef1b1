/*
 * Uploads each pending checklist closeout alert from the registry database to the server as a
 * multipart POST on a background thread, and deletes each alert the server answers with "ok".
 * doInBackground loads the alerts, calls uploadChecklist for each one, advances the progress
 * fraction and collects one error string per failure. onProgressUpdate passes the clamped progress
 * to the ScaleListener. onPostExecute calls reportProgress, which calls onComplete once doneCount
 * reaches totalCount. onResult lets a CodeListener source add a validation error and report again.
 * Cancellation stops the loop between alerts and reports only onCancelled.
 */
package app.upload;

import android.content.Context;
import android.os.AsyncTask;

import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.net.ssl.HttpsURLConnection;

import app.checklist2.InspectionDataRef;
import app.database.RegistryDatabase;
import app.listeners.CodeListener;
import app.listeners.ScaleListener;
import app.prefs.AppPreferences;
import app.util.AppVersionInfo;
import app.util.CrashReporter;

import com.dd.plist.NSDictionary;
import com.dd.plist.PropertyListParser;

/**
 * Sends pending checklist closeout alerts to the server.
 */
public class ChecklistEmailUploadTask extends AsyncTask<Void, Double, String> implements CodeListener {

    private final Context context;
    private final ScaleListener callback;

    private final RegistryDatabase database;
    private final AppPreferences serverConfig;

    /**
     * Fraction of alerts handled so far, from 0.0 to 1.0; written by the loop and read by
     * reportProgress.
     */
    private double progress;
    /**
     * Set once from the loaded alert count before the loop; reportProgress compares it with
     * doneCount to decide when to complete.
     */
    private int totalCount;
    private int doneCount;

    /**
     * Holds one message per failed alert; onResult also adds validation errors here, and all of them
     * are reported together once every alert is done.
     */
    public final List<String> errors;

    /**
     * Opens its own RegistryDatabase and AppPreferences from the given context; the listener
     * receives all progress, completion and cancel calls.
     */
    public ChecklistEmailUploadTask(Context context, ScaleListener callback) {
        this.context = context;
        this.callback = callback;

        this.database = new RegistryDatabase(context);
        this.serverConfig = new AppPreferences(context);

        this.doneCount = 0;
        this.totalCount = 0;
        this.progress = 0.0;

        // Wrapped as synchronized because both the upload loop and onResult add to it.
        this.errors = Collections.synchronizedList(new ArrayList<String>());
    }

    @Override
    protected String doInBackground(Void... params) {
        List<InspectionDataRef> checklistCloseoutAlerts = database.loadChecklistCloseoutAlerts();
        CrashReporter.logEvent("UploadChecklistEmailOp", "doInBackground: checklistCloseoutAlerts " + checklistCloseoutAlerts);
        // Must be set before the loop so getProgressStep divides by the real count.
        totalCount = checklistCloseoutAlerts.size();

        String error;
        for (InspectionDataRef alert : checklistCloseoutAlerts) {
            // Cancellation is checked only between alerts, so an upload already in progress runs
            // to its end.
            if (isCancelled()) {
                break;
            }
            error = uploadChecklist(alert);
            // The step is 1/totalCount; with 4 alerts, the second one done gives 2 × 0.25 = 0.5.
            progress = ++doneCount * getProgressStep();
            publishProgress(progress);
            if (error != null) {
                errors.add(error);
            }
        }
        // The result is not used; errors travel through the errors list instead.
        return null;
    }

    private double getProgressStep() {
        // Math.max keeps the divisor at least 1, so an empty alert list gives no division by zero;
        // the loop never runs and progress stays 0.0.
        return 1.0 / Math.max(1.0, totalCount);
    }

    /**
     * Upload a single checklist closeout alert to the back-end
     *
     * @param ref the data to upload
     */
    private String uploadChecklist(InspectionDataRef ref) {
        // Every exception is reported and turned into an error string, so one failing alert does
        // not stop the others.
        try {
            // Content-Length below is taken from this same byte array, so header and body agree.
            byte[] formHeader = buildFormBody(ref).getBytes();

            String url = serverConfig.getNorbenixServer()
                    + "/ipadInspectionDataSendCloseoutAlert.do"
                    + "?v=" + AppVersionInfo.getVersionDisplay(context)
                    + "&device=" + AppVersionInfo.getPlatform(context);
            URL siteUrl = new URL(url);
            CrashReporter.logEvent("UploadChecklistEmailOp", "doInBackground: url " + siteUrl);

            // The cast means a server URL that does not open an HTTPS connection throws here and
            // ends as an "Exception occurred" message.
            HttpsURLConnection connection = (HttpsURLConnection) siteUrl.openConnection();
            // Fixed 10-second limits, unlike InspectionUploadTask, which reads its timeout from
            // preferences.
            connection.setReadTimeout(10000 /* milliseconds */);
            connection.setConnectTimeout(10000 /* milliseconds */);
            connection.setRequestMethod("POST");
            connection.setDoInput(true);
            connection.setDoOutput(true);
            // The boundary "+++++" must match the delimiters written by buildFormBody.
            connection.setRequestProperty("Content-Type", "multipart/form-data; boundary=+++++");
            connection.setRequestProperty("Accept", "*/*");
            connection.setRequestProperty("User-Agent", "iPadNorbenixApp-1.0");
            connection.setRequestProperty("Content-Length", String.valueOf(formHeader.length));

            connection.getOutputStream().write(formHeader);

            String msg;

            // Asking for the response code completes the request and reads the status line.
            int responseCode = connection.getResponseCode();
            String responseMessage = connection.getResponseMessage();
            CrashReporter.logEvent("UploadChecklistEmailOp", "doInBackground: responseCode " + responseCode);
            if (responseCode == HttpsURLConnection.HTTP_OK) {
                InputStream stream = connection.getInputStream();

                // The reply is parsed as a property list; if its root is not a dictionary, the
                // cast throws and the catch below returns the error.
                NSDictionary jsonObject = (NSDictionary) PropertyListParser.parse(stream);
                String response = jsonObject.objectForKey("response").toString();
                CrashReporter.logEvent("UploadChecklistEmailOp", "doInBackground: response " + response);
                // Only the exact string "ok" deletes the alert; any other answer leaves it in the
                // database, so a later run loads it again.
                if ("ok".equals(response)) {
                    database.deleteCloseoutAlert(ref);
                    msg = null;
                } else {
                    msg = jsonObject.objectForKey("message").toString();
                }
            } else {
                // For example, "Error uploading: 500 : Internal Server Error".
                msg = "Error uploading: " + responseCode + " : " + responseMessage;
            }
            return msg;
        } catch (Exception e) {
            CrashReporter.reportException(context, e);
            return "Exception occurred: " + e.getMessage();
        }
    }

    /**
     * Builds three parts, projectId, inspectionDataId and inspectionId, each opened by a "--+++++"
     * line. The last part ends with the closing "--+++++--" delimiter.
     */
    private String buildFormBody(InspectionDataRef checklistId) {
        StringBuilder form = new StringBuilder()
                .append("--+++++").append("\r\n");
        appendFormField(form, "projectId", checklistId.getProjectId());
        appendFormField(form, "inspectionDataId", String.valueOf(checklistId.getInspectionDataId()));
        // Written inline rather than with appendFormField, because the last part must end with the
        // closing delimiter instead of another opening one.
        form.append("Content-Disposition: form-data; name=\"inspectionId\"").append("\r\n")
                .append("\r\n")
                .append(checklistId.getInspectionId())
                .append("\r\n--+++++--\r\n");
        return form.toString();
    }

    /**
     * Writes the part header, a blank line, the value and then the next part's opening boundary,
     * so the next field can follow directly.
     */
    private void appendFormField(StringBuilder form, String name, String value) {
        form.append("Content-Disposition: form-data; name=\"").append(name).append("\"")
                .append("\r\n")
                .append("\r\n")
                .append(value)
                .append("\r\n--+++++")
                .append("\r\n");
    }

    @Override
    protected void onProgressUpdate(Double... values) {
        // Clamps to 1.0 in case floating-point rounding pushes the product over it.
        double p = values[0] > 1.0 ? 1.0 : values[0];
        callback.onProgress(p);
    }

    @Override
    protected void onPostExecute(String result) {
        // Runs after every progress update and after all errors are added, so signal service call is complete
        reportProgress();
    }

    private void reportProgress() {
        double p = progress > 1.0 ? 1.0 : progress;
        callback.onProgress(p);
        // onComplete fires only after the last item; earlier calls only update progress. Errors
        // are joined as "- msg" lines with no trailing newline.
        if (totalCount == doneCount) {
            if (errors.size() == 0) {
                callback.onComplete(true, null);
            } else {
                String errorMessage = "";
                // For example, errors "timeout" and "bad id" give "- timeout\n- bad id".
                for (int i = 0, errorsSize = errors.size(); i < errorsSize; i++) {
                    String error = errors.get(i);
                    errorMessage += "- " + error;
                    if (i < errorsSize - 1) {
                        errorMessage += "\n";
                    }
                }
                callback.onComplete(false, errorMessage);
            }
        }
    }

    /**
     * AsyncTask calls this instead of onPostExecute after a cancel, so the listener gets no
     * onComplete.
     */
    @Override
    protected void onCancelled(String result) {
        callback.onCancelled();
    }

    /**
     * A null argument means no error and is ignored; otherwise the error is stored and progress is
     * re-reported. reportProgress completes only if all alerts are already done.
     */
    @Override
    public void onResult(String validationError) {
        if (validationError != null) {
            errors.add(validationError);
            reportProgress();
        }
    }
}
