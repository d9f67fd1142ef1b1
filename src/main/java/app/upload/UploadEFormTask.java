/*
 * Uploads each form returned by getUnuploadedRegistryForms to the server, one HTTP POST per form,
 * on a background thread. It reports progress and a final result to a ScaleListener. For each
 * form, doInBackground picks either the new-form path or the edit path. Both paths build the same
 * multipart body around a binary plist made from the form, parse the plist reply, and on success
 * write the server's form id, field ids and uploaded state back through the RegistryDatabase. Each
 * path returns null on success or a message, which is kept in errors, and onPostExecute turns
 * those messages into one completion message.
 */
package app.upload;

import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.Log;

import java.io.File;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import com.dd.plist.BinaryPropertyListWriter;
import com.dd.plist.NSArray;
import com.dd.plist.NSDictionary;
import com.dd.plist.NSObject;
import com.dd.plist.PropertyListParser;

import app.util.CrashReporter;
import app.util.AppVersionInfo;

import uk.co.lantavio.android.snagmasterlite.R;

import app.listeners.ScaleListener;

import app.database.RegistryDatabase;
import app.form.FormDictionaryMode;
import app.model.WelsaZa;
import app.model.WelsaZaField;
import app.prefs.AppPreferences;
import app.prefs.SessionPreferences;
import app.registry2.ConfigField;
import app.registry2.RegistryDefinition;

/**
 * Runs as an Android AsyncTask: doInBackground runs off the UI thread and the on* callbacks run on
 * it, with Void input, Double progress fractions and a String result that doInBackground always
 * returns as null.
 */
public class UploadEFormTask extends AsyncTask<Void, Double, String>
{
    private final Context context;
    private final ScaleListener view;
    private final RegistryDatabase formStore;
    private final AppPreferences serverConfig;
    private final SessionPreferences userPrefs;

    /**
     * total is set once the form list is loaded, done counts finished forms whether they failed or
     * not, and progress is done times the step, a fraction from 0 upward that the view sees
     * clamped to 1.
     */
    private int total;
    private int done = 0;
    private double progress = 0;
    /**
     * Holds one message per failed form, in upload order; it is only turned into text in
     * reportProgress after the loop ends.
     */
    private final List<String> errors;

    public UploadEFormTask(Context context, ScaleListener view)
    {
        this.context = context;
        this.view = view;
        // The store and both preference helpers are built once here and reused for every form in
        // the run.
        this.formStore = new RegistryDatabase(context);
        this.serverConfig = new AppPreferences(context);
        this.userPrefs = new SessionPreferences(context);
        this.total = 0;
        this.done = 0;
        this.progress = 0;
        this.errors = new ArrayList<>();
    }

    // Leading multipart parts; the plist bytes and the closing boundary are written after this
    private String buildMultipartHeader(WelsaZa form)
    {
        // The boundary must match the one in the Content-Type header and in the closing trailer of
        // both upload methods; changing it in only one place breaks the multipart body.
        String formBoundary = "+++++";
        // Yields two parts: projectId as a plain value, then the start of a file part named
        // uploadFile whose body is the plist, so the header ends with the blank line that comes
        // before the file bytes.
        String mpLeadBoundary = "--" + formBoundary + "\r\nContent-Disposition: form-data; name=\"projectId\"\r\n\r\n" + form.getProjectId() + "\r\n--" + formBoundary + "\r\nContent-Disposition: form-data; name=\"uploadFile\"; filename=\"uploadFile\"" +
                "\r\nContent-Type: application/x-plist\r\n\r\n";

        return mpLeadBoundary;
    }

    private String uploadNewForm(WelsaZa form)
    {
        Log.d("UploadEFormOp","START OF - uploadNewEForm ");

        try {
            // The stored timeout is in seconds; for example 30 becomes 30000 ms, used for both
            // connect and read.
            int timeout = serverConfig.getConnectionTimeout() * 1000;

            String uploadString = buildMultipartHeader(form);
            // getBytes uses the platform charset, and it is the byte count, not the string length,
            // that goes into Content-Length.
            byte[] uploadStringToBytes = uploadString.getBytes();
            NSDictionary uploadDictionary = form.buildUploadDictionary(context,formStore, FormDictionaryMode.FormDictionaryTypeNew);
            // The plist is serialized to an array only to measure it; the stream write below must
            // produce the same bytes, or the declared length would not match the body.
            byte[] dictionaryAsBytes = BinaryPropertyListWriter.writeToArray(uploadDictionary);
            byte[] trailerAsBytes = "\r\n--+++++--\r\n".getBytes();

            // For example a 200-byte header, a 1500-byte plist and the 13-byte trailer give a
            // Content-Length of 1713.
            long requestLength =
                    uploadStringToBytes.length +
                            dictionaryAsBytes.length +
                            trailerAsBytes.length;

            // The same endpoint is used by uploadEditedForm; only the dictionary mode passed to
            // buildUploadDictionary differs.
            String serverUrl = serverConfig.getNorbenixServer() + "/ipadCFFormDataSave.do?v=" + AppVersionInfo.getVersionDisplay(context) + "&device=" + AppVersionInfo.getPlatform(context) + "&rtnType=1";

            URL url = new URL(serverUrl);
            Log.d("UploadEFormOp","url - " + url );

            HttpURLConnection conn = (HttpURLConnection) url.openConnection();
            conn.setReadTimeout(timeout);
            conn.setConnectTimeout(timeout);
            conn.setRequestMethod("POST");
            conn.setDoInput(true);
            conn.setDoOutput(true);
            conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=+++++");
            conn.setRequestProperty("Accept", "*/*");
            conn.setRequestProperty("User-Agent", "iPadNorbenixApp-1.0");
            conn.setRequestProperty("Content-Length", String.valueOf(requestLength));

            // Write order matters: header, plist, then trailer, matching the sum used for
            // Content-Length.
            OutputStream os = conn.getOutputStream();
            os.write(uploadStringToBytes);
            BinaryPropertyListWriter.write(os, uploadDictionary);
            os.write(trailerAsBytes);

            // Reading the response code sends the request and waits for the reply; any status
            // other than 200 becomes an error string and nothing local is changed.
            int response = conn.getResponseCode();
            String responseMsg = conn.getResponseMessage();
            if (response != HttpURLConnection.HTTP_OK) {
                return "Error uploading: " + response + " : " + responseMsg;
            }

            // we are OK - check server return message
            NSDictionary dict = (NSDictionary)PropertyListParser.parse(conn.getInputStream());

            // If the reply has no response key, the null dereference is caught below and reported
            // as an exception message.
            String rc = dict.objectForKey("response").toString();
            Log.d("UploadEFormOp","response - " + rc );
            if (rc.equals("ok")) {
                String fid = dict.objectForKey("newFormId").toString();

                // dfids maps each defFieldConfigId returned by the server to the field id it
                // assigned; entries that are not dictionaries are skipped, and without
                // fieldDataReturned the map stays empty.
                NSDictionary dfids = new NSDictionary();
                if(dict.objectForKey("fieldDataReturned") != null) {

                    Log.d("UploadEFormOp","fieldDataReturned - Got Stuff");

                    for (NSObject inobj : ((NSArray) dict.objectForKey("fieldDataReturned")).getArray()) {

                        if(inobj.getClass().equals(NSDictionary.class)){
                            NSDictionary newobj = (NSDictionary) inobj;
                            dfids.put(newobj.objectForKey("defFieldConfigId").toString(), newobj.objectForKey("fieldId"));
                        }
                    }
                }else{
                    Log.d("UploadEFormOp","fieldDataReturned - NULL");
                }

                Log.d("UploadEFormOp","newFormId - " + fid );

                // A newFormId of 0 is treated as a failure even when response is ok, and the
                // server's message is returned instead.
                if(!fid.equals("0")) {
                    final String newFormId = fid;

                    // The form's id is replaced first, then the form is marked ready with the new
                    // id, the returned field ids and the current username, and only then flagged
                    // as uploaded.
                    formStore.updateFormId(form, newFormId);

                    formStore.markWelsaZaReady(form, fid, dfids, userPrefs.getUsername());

                    formStore.markFormUploaded(form);
                }else{
                    String msg = dict.objectForKey("message").toString();
                    return msg;
                }

                // null tells doInBackground that this form succeeded.
                return null;

            }else{
                String msg = dict.objectForKey("message").toString();
                return msg;
            }
        }catch (Exception ex){
            // Any failure while building, sending or parsing is sent to the crash reporter and
            // turned into a message, so one bad form does not stop the loop.
            CrashReporter.reportException(context, ex);
            return ("Exception occurred: " + ex.getMessage());
        }
    }

    /**
     * Uses the same request and reply handling as uploadNewForm but with the edit dictionary mode,
     * and adds handling of signatures the server rejected; its exceptions are printed rather than
     * sent to the crash reporter.
     */
    private String uploadEditedForm(WelsaZa form)
    {
        Log.d("UploadEFormOp","START OF - uploadEditedEForm ");

        try{
            int timeout = serverConfig.getConnectionTimeout() * 1000;

            String uploadString = buildMultipartHeader(form);
            byte[] uploadStringToBytes = uploadString.getBytes();
            NSDictionary uploadDictionary = form.buildUploadDictionary(context,formStore, FormDictionaryMode.FormDictionaryTypeEdit);
            byte[] dictionaryAsBytes = BinaryPropertyListWriter.writeToArray(uploadDictionary);
            byte[] trailerAsBytes = "\r\n--+++++--\r\n".getBytes();

            long requestLength =
                    uploadStringToBytes.length +
                            dictionaryAsBytes.length +
                            trailerAsBytes.length;

            String serverUrl = serverConfig.getNorbenixServer() + "/ipadCFFormDataSave.do?v=" + AppVersionInfo.getVersionDisplay(context) + "&device=" + AppVersionInfo.getPlatform(context) + "&rtnType=1";

            URL url = new URL(serverUrl);

            HttpURLConnection conn = (HttpURLConnection) url.openConnection();
            conn.setReadTimeout(timeout);
            conn.setConnectTimeout(timeout);
            conn.setRequestMethod("POST");
            conn.setDoInput(true);
            conn.setDoOutput(true);
            conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=+++++");
            conn.setRequestProperty("Accept", "*/*");
            conn.setRequestProperty("User-Agent", "iPadNorbenixApp-1.0");
            conn.setRequestProperty("Content-Length", String.valueOf(requestLength));

            OutputStream os = conn.getOutputStream();
            os.write(uploadStringToBytes);
            BinaryPropertyListWriter.write(os,uploadDictionary );
            os.write(trailerAsBytes);

            int response = conn.getResponseCode();
            String responseMsg = conn.getResponseMessage();
            if (response != HttpURLConnection.HTTP_OK) {
                return "Error uploading: " + response + " : " + responseMsg;
            }

            // we are OK - check server return message
            NSDictionary dict = (NSDictionary)PropertyListParser.parse(conn.getInputStream());

            String rc = dict.objectForKey("response").toString();
            if (rc.equals("ok")) {
                String fid = dict.objectForKey("newFormId").toString();

                NSDictionary dfids = new NSDictionary();
                if(dict.objectForKey("fieldDataReturned") != null) {

                    Log.d("UploadEFormOp","fieldDataReturned - Got Stuff");

                    for (NSObject inobj : ((NSArray) dict.objectForKey("fieldDataReturned")).getArray()) {

                        if(inobj.getClass().equals(NSDictionary.class)){
                            NSDictionary newobj = (NSDictionary) inobj;
                            dfids.put(newobj.objectForKey("defFieldConfigId").toString(), newobj.objectForKey("fieldId"));
                        }
                    }
                }else{
                    Log.d("UploadEFormOp","fieldDataReturned - NULL");
                }

                Log.d("UploadEFormOp","newFormId - " + fid );

                if(!fid.equals("0")){

                    final String newFormId = fid;

                    formStore.updateFormId(form, newFormId);

                    formStore.markWelsaZaReady(form, fid, dfids, userPrefs.getUsername());
					
					// Warnings collected here do not undo the upload: the form is still marked
					// uploaded, yet the joined warnings are returned as its error.
					List<String> sigWarnings = new ArrayList<String>();
					Log.d("TAG", "uploadEditedEForm: dict.objectForKey(signatureFailsDataReturned) = " + dict.objectForKey("signatureFailsDataReturned"));
					// Signatures the server rejected are reported and their local files removed
					if(dict.objectForKey("signatureFailsDataReturned") != null) {
                    	NSArray array = (NSArray)(dict.objectForKey("signatureFailsDataReturned"));
                    	for(NSObject item : array.getArray()) {
                        	NSDictionary obj = (NSDictionary)item;
                        	String configId = obj.objectForKey("defFieldConfigId").toString();
                        	Log.d("TAG", "uploadEditedEForm: configId = " + configId);
                        	if(configId != null) {
                            	// Each rejected entry is matched to the local field by the form's
                            	// row id and config id, and to the registry config field for its
                            	// title; both must be found before a warning is added and the file
                            	// deleted.
                            	WelsaZaField field = formStore.findWelsaZaField(form.getRowId(), configId);
                            	RegistryDefinition reg = formStore.getRegistryByRegistryId(form.getRegistryConfigId());
                            	Log.d("TAG", "uploadEditedEForm: registry = " + reg);
                            	ConfigField cfg = null;
                            	if(reg != null && field != null)
                            		cfg = formStore.getRegistryConfigField(reg.getId(), field.getDefFieldConfigId());
                        
                            	if(field != null && cfg != null) {
                            		// The resource string is filled with the field title and the
                            		// form's visual id.
                            		String signatureFail = context.getString(R.string.duplicate_signature_error, cfg.getTitle(), form.getVisualId());
                            		sigWarnings.add(signatureFail);
                            		File sigFile = field.getSignatureFile(context, form.getProjectId(), form.getRegistryConfigId(), form.getFormId());
                            		if(sigFile != null && sigFile.exists())
                            			sigFile.delete();
                            	}
                        	}
										}
                    }
					
                    formStore.markFormUploaded(form);
					
					Log.d("TAG", "uploadEditedHubEForm: sigWarnings = " + sigWarnings);
                	
                	// For example warnings W1 and W2 are returned as W1, a newline and a space,
                	// then W2, and reportProgress later prefixes the whole string with a dash.
                	if(sigWarnings.size() > 0)
                		return TextUtils.join("\n ", sigWarnings);
                }else{
                    String msg = dict.objectForKey("message").toString();
                    return msg;
                }

                return null;
            }else{
                String msg = dict.objectForKey("message").toString();
                return msg;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            return ("Exception occurred: " + ex.getMessage());
        }
    }


    @Override
    protected String doInBackground(Void... __) {

        // Both lists are read once, before the loop, so forms saved during the run are not part of
        // it.
        List<WelsaZa> forms = formStore.getUnuploadedRegistryForms();

        // The map is keyed by form row id; a null map is allowed and means no signature has
        // changed.
        Map<Long, WelsaZaField> changedSignatureFields = formStore.getEditedWelsaZaFields();

        total = forms.size();

        for (WelsaZa form : forms) {
            // Cancellation is checked only between forms, so a request already running finishes
            // first.
            if (isCancelled())
                break;

            // For example, a form uploaded before and not edited since sync, whose row id 12 is
            // present in the map, goes to uploadEditedForm; a form never uploaded always goes to
            // uploadNewForm.
            String error;
            // Forms already on the server are sent as edits when changed or when a signature changed
            if(form.isHasBeenUploaded() && ((form.isStateHasBeenEditedSinceSync()) || ((changedSignatureFields != null) && changedSignatureFields.get(form.getRowId()) != null)))
                error = uploadEditedForm(form);
            else
                error = uploadNewForm(form);

            if (error != null)
                errors.add(error);

            // Failed forms still count toward done; for example with total 4, the third form gives
            // 3 × 0.25 = 0.75.
            progress = ++done * progressStep();
            publishProgress(progress);
        }

        return null;
    }


    @Override
    protected void onPostExecute(String __) {
        // Completion is reported here, after the background work has finished, including when
        // there was nothing to upload.
        reportProgress();
    }

    @Override
    protected void onProgressUpdate(Double... __) {
        // Values above 1.0 are clamped before they reach the view.
        view.onProgress((__[0] > 1.0) ? 1.0 : __[0]);
    }

    @Override
    protected void onCancelled() {
        // When the task is cancelled, AsyncTask calls this instead of onPostExecute, so the view
        // gets no onComplete call.
        view.onCancelled();
    }

    private double progressStep() {
        // The max with 1 avoids division by zero: with no forms the step is 1.0, though no step is
        // ever taken.
        return 1.0 / Math.max(1.0, (double)total);
    }

    private void reportProgress() {

        final double displayProgress = (progress > 1.0) ? 1.0 : progress;
        view.onProgress(displayProgress);

        // Completion is only reported once done has caught up with total; with no forms both are 0
        // and the view gets success.
        if (total == done) {
            if (errors.size() == 0) {
                view.onComplete(true, null);
            } else {
                final int count = errors.size();
                // Errors are joined as dash-prefixed lines: for example two errors give "- A", a
                // newline, then "- B", with no trailing newline.
                final StringBuilder msg = new StringBuilder();
                for (int i = 0; i < count ; ++i) {
                    msg.append("- ").append(errors.get(i));
                    if (i < count - 1)
                        msg.append("\n");
                }

                view.onComplete(false, msg.toString());
            }
        }
    }
}
