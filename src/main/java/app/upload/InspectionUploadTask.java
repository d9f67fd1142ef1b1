/*
 * Uploads every inspection pending upload as a multipart POST whose file part is the inspection
 * serialized as a binary property list. doInBackground first validates each inspection that has a
 * checklist config and turns failures into messages that name the checklist and, where known, its
 * location. It uploads only inspections that pass or have no config. On an "ok" reply,
 * uploadInspection marks the inspection and any returned comment ids as uploaded, and records a
 * closeout alert for closed checklists with alerts enabled. Progress and completion reach the
 * ScaleListener as in ChecklistEmailUploadTask, with all messages joined once the run ends.
 */
package app.upload;

import android.content.Context;
import android.os.AsyncTask;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import app.checklist.model.Checklist;
import app.checklist2.Inspection;
import app.database.RegistryDatabase;
import app.listeners.ScaleListener;
import app.prefs.AppPreferences;
import app.prefs.SessionPreferences;
import app.util.AppVersionInfo;
import app.util.CrashReporter;

import model2.DrawingPlan;
import model2.SnagLocation;

import com.dd.plist.BinaryPropertyListWriter;
import com.dd.plist.NSArray;
import com.dd.plist.NSDictionary;
import com.dd.plist.NSNumber;
import com.dd.plist.NSObject;
import com.dd.plist.PropertyListParser;

public class InspectionUploadTask extends AsyncTask<Void, Double, String> {

    private final Context context;
    private final ScaleListener callback;

    private final RegistryDatabase database;
    private final AppPreferences serverConfig;

    private double progress;
    private int totalCount;
    private int doneCount;

    /**
     * Written only in doInBackground and read in reportProgress after it ends, so a plain list is
     * used.
     */
    private final List<String> errors;

    public InspectionUploadTask(Context context, ScaleListener callback) {
        this.context = context;
        this.callback = callback;

        this.database = new RegistryDatabase(context);
        this.serverConfig = new AppPreferences(context);
        new SessionPreferences(context);

        this.doneCount = 0;
        this.totalCount = 0;
        this.progress = 0.0;

        this.errors = new ArrayList<>();
    }

    @Override
    protected String doInBackground(Void... params) {
        String msg;

        List<Inspection> checklists = database.getChecklistsPendingUpload();

        totalCount = checklists.size();

        for (Inspection checklist : checklists) {
            if (isCancelled()) {
                break;
            }
            // With no config, validation is skipped and msg is null, so the inspection is uploaded
            // without validation.
            Checklist checklistConfig = database.getChecklistConfig(checklist.getProjectId(), checklist.getChecklistId());
            if (checklistConfig != null) {
                // Close validation applies only when the status is exactly "closed".
                boolean publish = "closed".equals(checklist.getStatus());
                msg = checklist.validateChecklistAndPerformCloseValidation(context, publish);
            } else {
                msg = null;
            }

            // msg can only be non-null from the validation branch, which ran only with a config,
            // so checklistConfig is set inside this block.
            if (msg != null) {
                SnagLocation locationItem = database.getLocationItem(checklist.getTag());
                if (locationItem == null) {
                    // The name is joined with no space; for a config named "Fire" this gives
                    // "\nFireChecklist failed validation: …".
                    msg = "\n" + checklistConfig.getChecklistName() + "Checklist failed validation: " + msg;
                } else {
                    // The location's floor plan supplies the header and sub-text used to describe
                    // the tag range.
                    DrawingPlan floorPlan = database.getFloorPlanById(locationItem.getFloorplan());
                    String tagInfo = locationItem.describeRange(floorPlan.getLocationTagHeader(), floorPlan.getLocationTagSubText());
                    msg = checklistConfig.getChecklistName() + "Checklist in location " + tagInfo + " failed validation: " + msg + "\n";
                }
            } else {
                // An inspection that fails validation is not uploaded, and nothing in the database
                // changes for it.
                msg = uploadInspection(checklist);
            }
            // Validation failures count as done, so progress reaches 1.0 even when some
            // inspections were skipped.
            progress = ++doneCount * getProgressStep();
            publishProgress(progress);
            if (msg != null) {
                errors.add(msg);
            }
        }
        return null;
    }

    private double getProgressStep() {
        return 1.0 / Math.max(1.0, totalCount);
    }

    /**
     * Upload a single inspection/checklist to the backend
     *
     * @param checklist the data to upload
     */
    private String uploadInspection(Inspection checklist) {
        try {
            // The preference is in seconds; for example, 30 becomes 30000 ms.
            int timeout = serverConfig.getConnectionTimeout() * 1000;

            String formHeader = buildFormBody(checklist);
            byte[] formHeaderBytes = formHeader.getBytes();

            NSDictionary data = checklist.convertToJson(database);

            byte[] formFooterBytes = "\r\n--+++++--\r\n".getBytes();
            // The plist is serialized once only to measure it for Content-Length and again when
            // streamed. Both passes must give the same length, or the declared length is wrong.
            long length = formHeaderBytes.length + BinaryPropertyListWriter.writeToArray(data).length + formFooterBytes.length;

            String url = serverConfig.getNorbenixServer()
                    + "/ipadInspectionDataSave.do"
                    + "?v=" + AppVersionInfo.getVersionDisplay(context)
                    + "&device=" + AppVersionInfo.getPlatform(context) // platform name
                    + "&rtnType=1";
            URL siteUrl = new URL(url);

            // HttpURLConnection accepts both http and https server URLs, since HttpsURLConnection
            // extends it.
            HttpURLConnection connection = (HttpURLConnection) siteUrl.openConnection();
            connection.setReadTimeout(timeout /* milliseconds */);
            connection.setConnectTimeout(timeout /* milliseconds */);
            connection.setRequestMethod("POST");
            connection.setDoInput(true);
            connection.setDoOutput(true);
            // The boundary must match the one in buildFormBody and formFooterBytes.
            connection.setRequestProperty("Content-Type", "multipart/form-data; boundary=+++++");
            connection.setRequestProperty("Accept", "*/*");
            connection.setRequestProperty("User-Agent", "iPadNorbenixApp-1.0");
            connection.setRequestProperty("Content-Length", String.valueOf(length));

            // The order of the parts matters: form header, then the raw plist as the file content,
            // then the closing delimiter.
            OutputStream output = connection.getOutputStream();
            // write each part of the form data
            output.write(formHeaderBytes);
            BinaryPropertyListWriter.write(output, data);
            output.write(formFooterBytes);

            String msg; // message returned from the back-end
            int responseCode = connection.getResponseCode();
            String responseMessage = connection.getResponseMessage();
            if (responseCode == HttpURLConnection.HTTP_OK) {
                InputStream stream = connection.getInputStream();

                NSDictionary jsonObject = (NSDictionary) PropertyListParser.parse(stream);
                String ok = jsonObject.objectForKey("response").toString();
                if (ok.equals("ok")) {
                    // The id the server assigned; it is used both for the closure record and to
                    // mark the inspection and its comments. A non-number value throws here and
                    // ends in the catch.
                    NSNumber inspectionDbId = (NSNumber) jsonObject.objectForKey("inspectionDataId");
                    long inspectionDataId = inspectionDbId.longValue();

                    // if the upload record set to close and the tracker saved ok,
                    //  then also add a record to send out a notification email
                    recordClosure(checklist, inspectionDataId);
                    database.markChecklistUploaded(checklist, inspectionDataId);

                    // Both id arrays are optional in the reply, and each kind goes to its own
                    // database method.
                    NSObject answerCommentIds = jsonObject.objectForKey("answerCommentIds");
                    if (answerCommentIds != null) {
                        database.markCommentsUploaded(((NSArray) answerCommentIds).getArray(), inspectionDataId);
                    }
                    NSObject commentIds = jsonObject.objectForKey("commentIds");
                    if (commentIds != null) {
                        database.markCommentsUploaded2(((NSArray) commentIds).getArray(), inspectionDataId);
                    }
                    msg = null;
                } else {
                    msg = jsonObject.objectForKey("message").toString();
                }
            } else {
                msg = "Error uploading: " + responseCode + " : " + responseMessage;
            }
            return msg;
        } catch (Exception e) {
            CrashReporter.reportException(context, e);
            return "Exception occurred: " + e.getMessage();
        }
    }

    /**
     * Contains the full projectId part, then only the headers of the uploadFile part. It ends with
     * a blank line so the plist bytes written next become that part's content.
     */
    private String buildFormBody(Inspection inspection) {
        return "--+++++" + "\r\n"
                + "Content-Disposition: form-data; name=\"projectId\"" + "\r\n"
                + "\r\n"
                + inspection.getProjectId()
                + "\r\n--+++++" + "\r\n"
                + "Content-Disposition: form-data; name=\"uploadFile\"; filename=\"uploadFile\"" + "\r\n"
                + "Content-Type: application/x-plist" + "\r\n"
                + "\r\n";
    }

    /**
     * Fetches the config again and inserts a closeout alert only when the status is "closed" and
     * the config has closeout alerts enabled.
     */
    private void recordClosure(Inspection checklist, long dataId) {
        Checklist checklistConfig = database.getChecklistConfig(checklist.getProjectId(), checklist.getChecklistId());
        if ("closed".equals(checklist.getStatus())) {
            if (checklistConfig != null && checklistConfig.isCloseoutAlertEnabled()) {
                database.insertChecklistCloseoutAlert(checklist.getProjectId(), dataId, checklistConfig.getChecklistId());
            }
        }
    }

    @Override
    protected void onProgressUpdate(Double... values) {
        callback.onProgress(values[0] > 1.0 ? 1.0 : values[0]);
    }

    @Override
    protected void onPostExecute(String result) {
        // All items are processed so signal service call is complete
        reportProgress();
    }

    private void reportProgress() {
        double p = progress > 1.0 ? 1.0 : progress;
        callback.onProgress(p);
        // The loop ends early only on cancel, and then AsyncTask calls onCancelled instead of
        // onPostExecute, so the counts match here.
        if (totalCount == doneCount) {
            if (errors.size() == 0) {
                callback.onComplete(true, null);
            } else {
                String errorMessage = "";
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
     * The default onCancelled(result) calls this no-argument form, so the listener is told on
     * cancel.
     */
    @Override
    protected void onCancelled() {
        callback.onCancelled();
    }

}
