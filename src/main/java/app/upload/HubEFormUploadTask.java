/*
 * Uploads every pending stored form to the server on a background thread, checking each one first
 * and reporting progress and a combined result to a ScaleListener. doInBackground loads the
 * pending forms, validates each, and sends the valid ones through uploadEditedForm or
 * uploadNewForm. Both post a multipart body holding the project id and a binary property list,
 * then parse a property-list reply. Each upload returns null on success or a message, which is
 * collected in errors, while done and progress advance for every form whatever its outcome.
 * Progress goes out through publishProgress and onProgressUpdate, and onPostExecute calls
 * notifyProgress once to report completion; a cancelled task reports only onCancelled.
 */
package app.upload;

import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.Log;

import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.net.ssl.HttpsURLConnection;

import com.dd.plist.BinaryPropertyListWriter;
import com.dd.plist.NSArray;
import com.dd.plist.NSDictionary;
import com.dd.plist.NSObject;
import com.dd.plist.PropertyListParser;

import app.database.RegistryDatabase;
import app.form.FormDictionaryMode;
import app.form2.FormField;
import app.form2.HubConfig;
import app.form2.ProjectForm;
import app.form3.FieldLocation;
import app.form3.WelsaZa;
import app.form3.WelsaZaField;
import app.listeners.ScaleListener;
import app.prefs.AppPreferences;
import app.prefs.SessionPreferences;
import app.util.AppVersionInfo;
import app.util.CrashReporter;

import model2.DrawingPlan;

import uk.co.lantavio.android.snagmasterlite.R;

/**
 * Results are typed String only to satisfy AsyncTask; doInBackground always returns null, and
 * outcomes travel through the errors list and the listener instead.
 */
public class HubEFormUploadTask extends AsyncTask<Void, Double, String> {
    private final Context context;
    private final RegistryDatabase database;
    /**
     * Receives clamped progress fractions, a single onComplete after the run, or onCancelled.
     */
    private final ScaleListener listener;
    private final AppPreferences serverConfig;
    /**
     * Supplies the username stored on each form marked as uploaded after a successful post.
     */
    private final SessionPreferences credentials;

    // progress tracking
    private int total;
    /**
     * Counts every form processed, whether it failed validation, failed upload or succeeded, so it
     * reaches total even when errors occur.
     */
    private int done;
    /**
     * Last fraction published from doInBackground; notifyProgress reuses it when the run finishes.
     */
    private double progress;

    // error list (if upload fails for any reason)
    private final List<String> errors;

    /**
     * The database and preference helpers are created here from the context, so a task instance
     * carries its own and is meant to run once, as AsyncTask requires.
     */
    public HubEFormUploadTask(Context context, ScaleListener scaleListener) {
        this.context = context;
        this.listener = scaleListener;
        database = new RegistryDatabase(context);
        serverConfig = new AppPreferences(context);
        credentials = new SessionPreferences(context);

        // progress tracking
        total = 0;
        done = 0;
        progress = 0.0;

        // One message per form that failed validation or upload, or that uploaded with signature
        // warnings.
        errors = new ArrayList<>();
    }

    /**
     * Queues a closeout alert using the server-assigned id, but only when the form's state is
     * exactly "closed" and its form configuration has closeout alerts enabled; any other state
     * does nothing.
     */
    private void markSubmitted(WelsaZa hubEForm, String newFormId) {
        ProjectForm dalroTraConfig = database.getDalroTra(hubEForm.getProjectId(), hubEForm.getRegistryConfigId());
        if ("closed".equals(hubEForm.getState())) {
            if(dalroTraConfig.isCloseoutAlertEnabled()) {
                database.insertFormCloseoutAlert(hubEForm.getProjectId(), hubEForm.getRegistryConfigId(), newFormId);
            }
        }
    }

    /**
     * Fraction of the bar one form is worth; Math.max keeps the divisor at least 1, so zero
     * pending forms gives 1.0 rather than dividing by zero. With 4 forms each step is 0.25.
     */
    private double progressStep() {
        return 1.0 / Math.max(1.0, total);
    }

    /**
     * Progress is capped at 1.0 before it is reported. Completion fires only when done equals
     * total; onPostExecute calls this once, after the last form or when there are no pending forms.
     */
    private void notifyProgress() {
        // Called from onPostExecute, so this runs on the main thread after doInBackground has
        // finished updating progress, done and errors.
        double notifiedProgress = this.progress > 1.0 ? 1.0 : this.progress;
        listener.onProgress(notifiedProgress);

        // With no pending forms both counters stay 0, so completion is still reported, with
        // success and no message.
        if (total == done) {
            CrashReporter.logEvent("UploadHubEFormOperation", "updateProgress: errors.size() = " + errors.size());
            if (errors.size() == 0) {
                listener.onComplete(true, null);
            } else {
                // Messages are joined by single newlines with none after the last, so ["a", "b"]
                // becomes "a\nb".
                StringBuilder sb = new StringBuilder();
                int n = errors.size();
                for (int i = 0; i < n; i++) {
                    String err = errors.get(i);
                    sb.append(err);
                    if (i < n - 1) {
                        sb.append("\n");
                    }
                }
                listener.onComplete(false, sb.toString());
            }
        }
    }

    /**
     * Opens the multipart body: a projectId part, then the header of an uploadFile part whose
     * content follows directly, which is why this string ends with a blank line and no closing
     * boundary.
     */
    private String buildFormHeader(WelsaZa hubEForm) {
        return "--+++++\r\nContent-Disposition: form-data; name=\"projectId\"\r\n\r\n" +
                hubEForm.getProjectId() +
                "\r\n--+++++\r\nContent-Disposition: form-data; name=\"uploadFile\"; filename=\"uploadFile\"\r\nContent-Type: application/x-plist\r\n\r\n";
    }

    /**
     * Posts a previously uploaded form that has since changed, returning null on full success, a
     * signature warning text when the server rejected signatures, or an error message otherwise.
     */
    private String uploadEditedForm(WelsaZa hubEForm) {
        CrashReporter.logEvent("UploadHubEFormOp", "START OF - uploadEditedHubEForm ");
        try {

            // Prep data to upload
            //
            int iConnectionTimeout = serverConfig.getConnectionTimeout() * 1000;

            // The "+++++" boundary used here and in the footer must match the one named in the
            // Content-Type header below.
            byte[] f1 = buildFormHeader(hubEForm).getBytes();

            // Edit mode is the only difference from the dictionary built in uploadNewForm.
            NSDictionary rootDictionary = hubEForm.toFormDictionary(context, database, FormDictionaryMode.FormDictionaryTypeEdit);

            // Serialised once just to measure it; the bytes actually sent come from the second
            // serialisation written to the stream below.
            byte[] bodyData = BinaryPropertyListWriter.writeToArray(rootDictionary);
            byte[] footer = "\r\n--+++++--\r\n".getBytes();

            // Content-Length is the header, body and footer byte counts added together, so it
            // holds only if the streamed plist has the same length as this array.
            long totalBodyLen = f1.length + bodyData.length + footer.length;

            // Open connection and get output stream
            //
            String urlString = serverConfig.getNorbenixServer() + "/ipadHubCFFormDataSave.do?" +
                    "v=" + AppVersionInfo.getVersionDisplay(context) +
                    "&device=" + AppVersionInfo.getPlatform(context) +
                    "&rtnType=1";

            // Server base comes from preferences; the query adds the app version display string,
            // the platform and rtnType=1.
            URL url = new URL(urlString);

            HttpsURLConnection c = (HttpsURLConnection) url.openConnection();
            c.setReadTimeout(iConnectionTimeout);
            c.setConnectTimeout(iConnectionTimeout);

            // Input and output are both enabled because the form is streamed in the request body
            // and a property list is read back.
            c.setRequestMethod("POST");
            c.setDoInput(true);
            c.setDoOutput(true);
            c.setRequestProperty("Content-Type", "multipart/form-data; boundary=+++++");
            c.setRequestProperty("Accept", "*/*");
            c.setRequestProperty("User-Agent", "iPadNorbenixApp-1.0");
            // set total body length
            c.setRequestProperty("Content-Length", String.valueOf(totalBodyLen));

            // Opening the output stream starts the request, so every request property has to be
            // set before this call.
            OutputStream ost = c.getOutputStream();

            ost.write(f1); //form header
            BinaryPropertyListWriter.write(ost, rootDictionary); //form body
            ost.write(footer);

            // Send POST
            //
            int status = c.getResponseCode();
            // A non-200 status ends the upload here, for example 500 with "Internal Server Error"
            // gives "Error uploading: 500 : Internal Server Error".
            String statusDesc = c.getResponseMessage();
            if (status != 200) {
                return "Error uploading: " + status + " : " + statusDesc;
            }

            InputStream inputStream = c.getInputStream();

            // The reply is expected to be a dictionary; anything else fails the cast and is turned
            // into an "Exception occurred" message by the catch below.
            NSDictionary dict = (NSDictionary) PropertyListParser.parse(inputStream);

            String response = dict.objectForKey("response").toString();
            // Only "ok" counts as acceptance; otherwise the server's message text becomes this
            // form's error.
            if (response.equals("ok")) {

                // A newFormId of "0" still means the form was not stored, which is handled in the
                // else branch further down.
                String newFormId = dict.objectForKey("newFormId").toString();

                NSDictionary params = new NSDictionary();

                // Builds a map from each returned defFieldConfigId to the server fieldId, passed
                // to markFormsReadyForUpload; entries that are not dictionaries are skipped.
                if (dict.objectForKey("fieldDataReturned") != null) {
                    CrashReporter.logEvent("UploadHubEFormOp", "fieldDataReturned - Got Stuff");
                    NSArray array = (NSArray) dict.objectForKey("fieldDataReturned");

                    NSObject[] fieldReturns = array.getArray();
                    for (NSObject fieldValue : fieldReturns) {
                        if (fieldValue.getClass().equals(NSDictionary.class)) {
                            params.put(((NSDictionary) fieldValue).objectForKey("defFieldConfigId").toString(), ((NSDictionary) fieldValue).objectForKey("fieldId"));
                        }
                    }
                } else {
                    CrashReporter.logEvent("UploadHubEFormOp", "fieldDataReturned - NULL");
                }

                CrashReporter.logEvent("UploadHubEFormOp", "newFormId - " + newFormId);

                if (!newFormId.equals("0")) { //form details returned, mark as uploaded
                    // The closeout alert is queued before the local records are updated, using the
                    // new server id.
                    markSubmitted(hubEForm, newFormId);
                    database.markFormsReadyForUpload(hubEForm, newFormId, params, credentials.getUsername());
                    // Collects one localised message per field whose signature the server reported
                    // as failed.
                    ArrayList<String> sigWarnings = new ArrayList<>();


                    // Duplicate signature reporting
                    //
                    Log.d("TAG", "uploadEditedHubEForm: dict.objectForKey(signatureFailsDataReturned) = " + dict.objectForKey("signatureFailsDataReturned"));
                    // Each entry is read as a dictionary and its defFieldConfigId is used to find
                    // this form's stored field.
                    if (dict.objectForKey("signatureFailsDataReturned") != null) {
                        NSArray array = (NSArray) dict.objectForKey("signatureFailsDataReturned");
                        NSObject[] returns = array.getArray();
                        for (NSObject value : returns) {
                            String defFieldId = ((NSDictionary) value).objectForKey("defFieldConfigId").toString();
                            Log.d("TAG", "uploadEditedHubEForm: configId = " + defFieldId);
                            if (defFieldId != null) {
                                WelsaZaField field = database.getDalroTraFormField(hubEForm.getId(), defFieldId);
                                ProjectForm dalroTra = database.getDalroTra(hubEForm.getProjectId(), hubEForm.getRegistryConfigId());
                                Log.d("TAG", "uploadEditedHubEForm: dalroTra = " + dalroTra);
                                FormField dalroTraFormField = null;
                                // The configuration field lookup needs both the form
                                // configuration's row id and the stored field's registry field id,
                                // so it is attempted only when both are present.
                                if(dalroTra != null && field != null) {
                                    dalroTraFormField = database.getDalroTraConfigField(dalroTra.getRowId(), field.getRegistryFieldId());
                                }
                                // A warning is produced, and the local signature image removed,
                                // only when the stored field and its configuration field are both
                                // found; other entries are ignored.
                                if (field != null && dalroTraFormField != null) {
                                    String sigWarn = context.getString(R.string.duplicate_signature_error, dalroTraFormField.getTitle(), hubEForm.getFormNumber());
                                    sigWarnings.add(sigWarn);

                                    // remove sig
                                    File imgFile = field.getSignatureFile(context, hubEForm.getProjectId(), hubEForm.getRegistryConfigId(), hubEForm.getHubFormId());
                                    // The image is deleted only if a path was returned and the
                                    // file is present.
                                    if (imgFile != null && imgFile.exists()) {
                                        imgFile.delete();
                                    }
                                }
                            }
                        }
                    }

                    // Placed after the signature loop, which still reads this form's stored fields
                    // by its id.
                    database.deleteDalroTraForm(hubEForm);

                    // report any failed signatures
                    Log.d("TAG", "uploadEditedHubEForm: sigWarnings = " + sigWarnings);
                    if (sigWarnings.size() > 0) {
                        // Warnings are joined with a newline and a space and returned as the
                        // error, so a form that the server accepted can still appear in the
                        // failure report.
                        String warningMsg = TextUtils.join("\n ", sigWarnings);
                        return warningMsg;
                    }
                }
                else{
                    // Reached when the server replied "ok" but gave "0" as the new id.
                    return dict.objectForKey("message").toString();
                }
            } else {
                return dict.objectForKey("message").toString();
            }
        } catch (Exception e) {
            // Any exception, from serialising, connecting or reading the reply, ends this form's
            // upload with its message as the error.
            e.printStackTrace();
            return "Exception occurred: " + e.getMessage();
        }

        // Null tells doInBackground that this form needs no entry in the errors list.
        return null;
    }

    /**
     * Posts a form that has not been uploaded before, or an uploaded one with no recorded change;
     * it mirrors uploadEditedForm without the signature handling.
     */
    private String uploadNewForm(WelsaZa hubEForm) {
        CrashReporter.logEvent("UploadHubEFormOp", "START OF - uploadHubNewEForm ");
        try {

            // Prep data to upload
            //
            int iConnectionTimeout = serverConfig.getConnectionTimeout() * 1000;

            byte[] f1 = buildFormHeader(hubEForm).getBytes();

            // New mode is the only difference in the request body from the edit upload.
            NSDictionary rootDictionary = hubEForm.toFormDictionary(context, database, FormDictionaryMode.FormDictionaryTypeNew);

            byte[] bodyData = BinaryPropertyListWriter.writeToArray(rootDictionary);
            byte[] footer = "\r\n--+++++--\r\n".getBytes();

            long totalBodyLen = f1.length + bodyData.length + footer.length;

            // Open connection and get output stream
            //
            String urlString = serverConfig.getNorbenixServer() + "/ipadHubCFFormDataSave.do?" +
                    "v=" + AppVersionInfo.getVersionDisplay(context) +
                    "&device=" + AppVersionInfo.getPlatform(context) +
                    "&rtnType=1";

            URL url = new URL(urlString);

            CrashReporter.logEvent("UploadHubEFormOp", "url - " + url);

            HttpsURLConnection c = (HttpsURLConnection) url.openConnection();
            c.setReadTimeout(iConnectionTimeout);
            c.setConnectTimeout(iConnectionTimeout);

            c.setRequestMethod("POST");
            c.setDoInput(true);
            c.setDoOutput(true);
            c.setRequestProperty("Content-Type", "multipart/form-data; boundary=+++++");
            c.setRequestProperty("Accept", "*/*");
            c.setRequestProperty("User-Agent", "iPadNorbenixApp-1.0");
            // set total body length
            c.setRequestProperty("Content-Length", String.valueOf(totalBodyLen));

            OutputStream ost = c.getOutputStream();

            ost.write(f1); //form header
            BinaryPropertyListWriter.write(ost, rootDictionary); //form body
            ost.write(footer);

            // Send POST
            //
            int status = c.getResponseCode();
            String statusDesc = c.getResponseMessage();
            if (status != 200) {
                return "Error uploading: " + status + " : " + statusDesc;
            }

            InputStream inputStream = c.getInputStream();

            NSDictionary dict = (NSDictionary) PropertyListParser.parse(inputStream);
            String response = dict.objectForKey("response").toString();

            CrashReporter.logEvent("UploadHubEFormOp", "response - " + response);

            // Same acceptance rule as the edit upload: "ok" with a newFormId other than "0".
            if (response.equals("ok")) {

                String newFormId = dict.objectForKey("newFormId").toString();
                NSDictionary params = new NSDictionary();

                if (dict.objectForKey("fieldDataReturned") != null) {
                    CrashReporter.logEvent("UploadEFormOp", "fieldDataReturned - Got Stuff");
                    NSArray array = (NSArray) dict.objectForKey("fieldDataReturned");
                    NSObject[] returns = array.getArray();
                    for (NSObject value : returns) {
                        if (value.getClass().equals(NSDictionary.class)) {
                            params.put(((NSDictionary) value).objectForKey("defFieldConfigId").toString(), ((NSDictionary) value).objectForKey("fieldId"));
                        }
                    }
                } else {
                    CrashReporter.logEvent("UploadHubEFormOp", "fieldDataReturned - NULL");
                }

                CrashReporter.logEvent("UploadHubEFormOp", "newFormId - " + newFormId);

                if (!newFormId.equals("0")) { //form details returned, mark as uploaded
                    markSubmitted(hubEForm, newFormId);
                    database.markFormsReadyForUpload(hubEForm, newFormId, params, credentials.getUsername());
                    // The local form is removed only after it has been marked with the server id
                    // and field ids.
                    database.deleteDalroTraForm(hubEForm);
                } else {
                    return dict.objectForKey("message").toString();
                }
            } else {
                return dict.objectForKey("message").toString();
            }
        } catch (Exception e) {
            // Exceptions are sent to the crash reporter here, rather than printed as in the edit
            // upload.
            CrashReporter.reportException(context, e);

            return "Exception occurred: " + e.getMessage();
        }

        return null;
    }

    @Override
    protected String doInBackground(Void... params) {
        // load the forms
        List<WelsaZa> pending = database.loadPendingDalroTraForms();
        // Map of edited fields keyed by form id; a form with an entry here counts as changed even
        // if its own edited flag is clear.
        Map<Long, WelsaZaField> changeData = database.getEditedDalroTraFormFields();

        // Total is fixed before the loop, so the progress steps use the full pending count.
        total = pending.size();

        for (WelsaZa dalroTraForm : pending) {
            // Stopping on cancel skips onPostExecute, so no completion is reported, only
            // onCancelled.
            if (isCancelled()) {
                return null;
            }

            String error = null;

            // validate the form before uploading it
            Map<Long, List<HubConfig>> fieldPropItems = database.getFieldPropertyItems();
            // The form configuration is dereferenced without a check; a null would throw out of
            // doInBackground, not be turned into an error message.
            ProjectForm dalroTra = database.getDalroTra(dalroTraForm.getProjectId(), dalroTraForm.getRegistryConfigId());
            List<FormField> visibleFields = dalroTraForm.getVisibleFields(context, dalroTra.getRowId(), fieldPropItems, true);

            FieldLocation hubEFormLocation = database.findFormLocation(dalroTraForm.getId());
            Map<String, WelsaZaField> hubEFormFields = database.getDalroTraFormFields(dalroTraForm.getId());
            // Null means the form passed; any other text is its validation failure and the form is
            // not uploaded.
            String errStr = dalroTraForm.getValidationErrors(this.context, visibleFields, hubEFormFields, dalroTra, hubEFormLocation);

            // The prefix depends on the same test used to choose the edit upload: edited forms
            // read "Form", all others "Autosaved form", and either gains "in location ..." when
            // the form has a location whose floor plan is found.
            if (errStr != null) {

                // pick the error message by whether the form was uploaded and edited since
                if (dalroTraForm.isHasBeenUploaded() && (dalroTraForm.isStateHasBeenEditedSinceSync() || changeData != null && changeData.get(dalroTraForm.getId()) != null)) {
                    if (hubEFormLocation != null) {
                        DrawingPlan plan = database.getFloorPlanByPlanId(hubEFormLocation.getFloorPlanId());
                        if (plan != null) {
                            String location = hubEFormLocation.formatLocation(plan.getLocationTagHeader(), plan.getLocationTagSubText());
                            // Every message starts with a newline, so joined messages are
                            // separated by a blank line.
                            errStr = "\nForm in location " + location + " failed validation: " + errStr;

                        }
                        else{
                            errStr = "\nForm failed validation: " + errStr;
                        }
                    }
                    else{
                        errStr = "\nForm failed validation: " + errStr;
                    }
                } else {
                    if (hubEFormLocation != null) {
                        DrawingPlan plan = database.getFloorPlanByPlanId(hubEFormLocation.getFloorPlanId());
                        if (plan != null) {
                            String location = hubEFormLocation.formatLocation(plan.getLocationTagHeader(), plan.getLocationTagSubText());
                            errStr = "\nAutosaved form in location " + location + " failed validation: " + errStr;
                        }
                        else{
                            errStr = "\nAutosaved form failed validation: " + errStr;
                        }
                    }
                    else{
                        errStr = "\nAutosaved form failed validation: " + errStr;
                    }
                }

                error = errStr;
            }
            else{
                //No validation errors, validation good. So, now do form uploads

                //if form has been uploaded before an edit was registered
                if (dalroTraForm.isHasBeenUploaded() && (dalroTraForm.isStateHasBeenEditedSinceSync() || changeData != null && changeData.get(dalroTraForm.getId()) != null)) {
                    // Chosen when the form was uploaded before and either its state is flagged as
                    // edited since sync or it has an entry in the edited fields map.
                    error = uploadEditedForm(dalroTraForm);
                }
                //This is a new form to be uploaded
                else {
                    error = uploadNewForm(dalroTraForm);
                }
            }

            // report upload processing error
            if (error != null) {
                // Only non-null results are stored, so successful forms add nothing to the report.
                errors.add(error);
            }

            // update progress
            ++done;

            // Computed from done rather than added up, so with 3 of 4 forms done it is exactly
            // 0.75.
            double completed = done * progressStep();
            // Assigns the field and publishes the same value, so notifyProgress later repeats the
            // last published fraction.
            publishProgress(progress = completed);
        }

        return null;
    }

    /**
     * Not called when the task was cancelled; onCancelled runs instead.
     */
    @Override
    protected void onPostExecute(String error) {
        // Completion is signalled here, after every queued progress update has run.
        notifyProgress();
    }

    @Override
    protected void onProgressUpdate(Double... values) {
        // Values above 1.0 are clamped the same way notifyProgress does.
        double notifiedProgress = values[0] > 1.0 ? 1.0 : values[0];
        listener.onProgress(notifiedProgress);
    }

    @Override
    protected void onCancelled() {
        listener.onCancelled();
    }
}
