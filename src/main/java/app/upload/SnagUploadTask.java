/*
 * Uploads snags created offline to the server, one multipart POST per snag, and reports progress
 * and a combined result to a ScaleListener. doInBackground loads the new snags, prunes orphaned
 * attachments, and calls uploadSnag for each. When the server accepts a snag, its new server id
 * relinks the local attachments and any checklist association before the local snag row is
 * deleted. Session role and access flags decide which optional fields the form carries. Error
 * strings collect in errors and are joined by notifyListener after the loop; cancellation routes
 * to onCancelled instead.
 */
package app.upload;

import android.content.Context;
import android.os.AsyncTask;

import java.net.URL;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import javax.net.ssl.HttpsURLConnection;

import app.checklist2.Inspection;
import app.checklist2.ChecklistAnswer;
import app.database.RegistryDatabase;
import app.listeners.ScaleListener;
import app.prefs.AppPreferences;
import app.prefs.SessionPreferences;
import app.util.AppVersionInfo;
import app.util.CrashReporter;
import app.util.DateUtils;

import model2.Snag;

import com.dd.plist.NSDictionary;
import com.dd.plist.PropertyListParser;

public class SnagUploadTask extends AsyncTask<Void,Double,Void> {

    private final Context context;
    private final AppPreferences settings;
    private final SessionPreferences sessionStore;
    private final ScaleListener listener;
    private final RegistryDatabase snagDatabase;
    /**
     * Number of snags loaded in doInBackground; compared with doneCount before completion is
     * reported.
     */
    private int totalCount;
    private int doneCount;
    private double progress;
    /**
     * One message per failed upload, in order; joined into the failure text by notifyListener.
     */
    private final List<String> errors;

    public SnagUploadTask(Context context, ScaleListener listener) {
        this.context = context;
        this.listener = listener;
        snagDatabase = new RegistryDatabase(context);
        settings = new AppPreferences(context);
        sessionStore = new SessionPreferences(context);
        totalCount = 0;
        doneCount = 0;
        progress = 0f;
        errors = new ArrayList<>();
    }

    /**
     * Builds the multipart body with boundary "+++++". It opens with the first boundary, lets each
     * appendFormField part end with a boundary line, and closes with the snagiPadID part carrying
     * the final "--+++++--". The form names differ from the getters: the four location levels
     * become zone, floor, flat and room, and the narrative becomes detail.
     */
    private String buildSnagForm(Snag s) {
        StringBuilder fb = new StringBuilder();
        // Seconds precision with no milliseconds; uses the default locale and time zone. Creation
        // and due dates must be non-null, or the NullPointerException is caught in uploadSnag.
        DateFormat df = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss");

        // projectID
        fb.append("--+++++\r\n");
        appendFormField(fb, "projectID", s.getProjectId());
        // idDate
        appendFormField(fb, "idDate", df.format(DateUtils.toDate(s.getCreationDate().getTime())));
        // duedate
        appendFormField(fb, "dueDate", df.format(DateUtils.toDate(s.getDueDate().getTime())));
        // locationA
        appendFormField(fb, "zone", s.getLocationA());
        // locationB
        appendFormField(fb, "floor", s.getLocationB());
        // locationC
        appendFormField(fb, "flat", s.getLocationC());
        // locationD
        appendFormField(fb, "room", s.getLocationD());
        // narrative
        appendFormField(fb, "detail", s.getSnagNarrative());

        // Users with role nine send no signee, trade code or subcontractor fields at all, rather
        // than empty ones.
        if (!sessionStore.isRoleNine()) {
            // assignto
            appendFormField(fb, "sign", s.getSignee());
            // trade
            appendFormField(fb, "packag", s.getTpOfficialCode());
            // subcontractor
            appendFormField(fb, "issuedTo", s.getSubcontractor());
        }

        // Position fields are sent only when the snag recorded a location; otherwise all five are
        // omitted.
        if (s.isPosLocUsed()) {
            // latitude
            appendFormField(fb, "lat", s.getPosLocLatitude());
            // longitude
            appendFormField(fb, "lng", s.getPosLocLongitude());
            // altitude
            appendFormField(fb, "alt", s.getPosLocAltitude());
            // vert acc
            appendFormField(fb, "vertAcc", s.getPosLocVerticalAccuracy());
            // hori acc
            appendFormField(fb, "horAcc", s.getPosLocHorizonAccuracy());
        }

        appendFormField(fb, "category", s.getCategory());
        // Both plan coordinates must be non-negative, so a negative value in either one drops both
        // fields. Locale.UK fixes a dot as the decimal separator, so 12.5 is sent as "12.5000".
        if (s.getPlanX() >= 0.0 && s.getPlanY() >= 0.0) {
            appendFormField(fb, "planX", String.format(Locale.UK, "%.4f", s.getPlanX()));
            appendFormField(fb, "planY", String.format(Locale.UK, "%.4f", s.getPlanY()));
        }
        appendFormField(fb, "category2", s.getCategory2());
        appendFormField(fb, "utcDates", s.getUtcDates());

        // The bravoTec flag is sent only for full-access sessions. The subcontractor code goes
        // with it only when the flag is set and the code is non-null.
        if (sessionStore.hasFullAccess()) {
            if (s.isBravoTec()) {
                appendFormField(fb, "bravoTec", "1");
                if (s.getBravoTecSubCode() != null) {
                    appendFormField(fb, "contraSubcontractorCode", s.getBravoTecSubCode());
                }
            } else {
                appendFormField(fb, "bravoTec", "0");
            }
        }

        // ipadiD
        fb.append("Content-Disposition: form-data; name=\"snagiPadID\"\r\n\r\n")
                .append(s.getSnagLocalId())
                .append("\r\n--+++++--\r\n");
        return fb.toString();
    }

    /**
     * Fraction per snag: 5 snags give 0.2 each, and an empty list gives 1.0 through Math.max.
     */
    private double progressStep() {
        // avoid divide by 0 or negative values
        return (1d / Math.max(1, totalCount));
    }

    /**
     * Called once from onPostExecute on the UI thread. With no errors it reports success.
     * Otherwise messages are joined as "- a\n- b", with no newline after the last.
     */
    private void notifyListener() {
        // prevent progress % increasing beyond 1.0f.
        double p = (progress > 1d) ? 1d : progress;
        listener.onProgress(p);
        if (totalCount == doneCount) {
            if (errors.size() == 0 ) {
                listener.onComplete(true,null);
            } else {
                int ecount = errors.size();
                String msg = "";
                for(int i=0;i< ecount;i++) {
                    msg += "- ";
                    msg += errors.get(i);
                    if(i<(ecount - 1)) {
                        msg += "\n";
                    }
                }
                listener.onComplete(false, msg);
            }
        }
    }

    /**
     * Returns null only when both the login and results responses are "ok", after relinking and
     * deleting the local snag. Any other server answer returns the top-level message, and
     * exceptions return an error string.
     */
    private String uploadSnag(Snag s) {
        try {
            // The timeout setting is in seconds; 20 becomes 20000 ms for both the connect and read
            // timeouts.
            int timeout = (settings.getConnectionTimeout() * 1000);
            String formBody = buildSnagForm(s);
            byte[] postData = formBody.getBytes();
            String url = settings.getNorbenixServer() +
                    "/ipadAddSnag.do?&v=" + AppVersionInfo.getVersionDisplay(context) +
                    "&device=" + AppVersionInfo.getPlatform(context);
            // The cast needs an https server address; anything else throws ClassCastException,
            // which the catch below turns into an error string.
            HttpsURLConnection conn = (HttpsURLConnection) new URL(url).openConnection();
            conn.setReadTimeout(timeout);
            conn.setConnectTimeout(timeout);
            conn.setRequestMethod("POST");
            conn.setDoInput(true);
            conn.setDoOutput(true);
            conn.setRequestProperty("Content-Type","multipart/form-data; boundary=+++++");
            conn.setRequestProperty("Accept","*/*");
            conn.setRequestProperty("User-Agent","iPadNorbenixApp-1.0");
            conn.setRequestProperty("Content-Length",String.valueOf(postData.length));

            // getBytes uses the default charset, and Content-Length was taken from the same array,
            // so the header and the body stay consistent.
            conn.getOutputStream().write(postData);

            int responseCode = conn.getResponseCode();
            String responseMessage = conn.getResponseMessage();

            if(responseCode != HttpsURLConnection.HTTP_OK) {
                return "Error uploading: " + responseCode + " : " + responseMessage;
            }

            NSDictionary jo = (NSDictionary) PropertyListParser.parse(conn.getInputStream());
            // Both keys are read before any check; a missing key throws NullPointerException,
            // which the catch below reports.
            String info = jo.objectForKey("login").toString();
            String msg1 = jo.objectForKey("message").toString();
            if (info.equals("ok")) {
                // The nested "results" dictionary holds the upload outcome and, on success, the
                // new server snag id.
                NSDictionary data = (NSDictionary) jo.objectForKey("results");
                info = data.objectForKey("response").toString();
                if (info.equals("ok")) {
                    // id of new snag on server.
                    String sid = data.objectForKey("snagssnagid").toString();
                    // link all attachments for the locally stored snag with the corresponding new one stored on the server
                    snagDatabase.linkNewAttachmentToSnag(s.getProjectId(),s.getSnagLocalId(), sid);
                    // get the supporting checklist item if one exists
                    app.checklist2.Snag cis = snagDatabase.findChecklistItemSnag(s.getProjectId(),s.getSnagLocalId());
                    // Null means the snag was not raised from a checklist item, so there is no
                    // association to update.
                    if (cis != null) {
                        ChecklistAnswer cii = snagDatabase.getChecklistItem(cis.getChecklistItemId());
                        Inspection c = snagDatabase.findChecklist(cii.getChecklistId());
                        // The association id joins checklist id, item config id and server snag id
                        // with dashes; 12, 7 and 9034 give "12-7-9034".
                        String ciSnagAssocId = c.getChecklistId() + "-" + cii.getChecklistItemConfigId() + "-" + sid;
                        snagDatabase.updateChecklistItemSnag(ciSnagAssocId,s.getSnagLocalId(),sid);
                    }
                    // Deletes by the row id from getId, not by the local snag id used for the
                    // links above.
                    snagDatabase.deleteSnag(s.getId());
                    return null;
                }
            }
            // Reached when either response is not "ok"; the top-level message becomes the error
            // for this snag.
            return msg1;

        } catch (Exception e) {
            // Reported and converted, so a failing snag is counted and the loop moves on to the
            // next one.
            CrashReporter.reportException(context,e);
            return "Exception occurred: " + e.getMessage();
        }
    }

    /**
     * A null value becomes an empty part. Each part is its header, a blank line, the value, and a
     * trailing boundary line for the next part.
     */
    private void appendFormField(StringBuilder b,String f,String v) {
        if (v == null) {
            v = "";
        }
        b.append("Content-Disposition: form-data; ");
        b.append("name=\"");
        b.append(f);
        b.append("\"");
        b.append("\r\n");
        b.append("\r\n");
        b.append(v);
        b.append("\r\n");
        b.append("--+++++").append("\r\n");
    }

    @Override
    protected Void doInBackground(Void... voids) {
        List<Snag> norbenix = snagDatabase.getNewNorbenix();
        // Runs after the new snags are read and before any upload, so it never sees attachments
        // that uploadSnag links during this run.
        snagDatabase.deleteOrphanedSnagAttachments();

        totalCount = norbenix.size();
        for(Snag s: norbenix) {
            // Checked only between uploads, so the current request always completes; returning
            // after cancel leads AsyncTask to call onCancelled.
            if (isCancelled()) {
                // task in waiting state killed from calling activity.
                return null;
            }
            String errMsg = uploadSnag(s);
            // Pre-increment makes the first snag report one step; progress is recomputed from the
            // count, not summed.
            progress = (++doneCount) * progressStep();
            publishProgress(progress);
            if (errMsg != null) {
                errors.add(errMsg);
            }
        }
        return null;
    }

    @Override
    protected void onCancelled(Void v) {
        // task in waiting state killed from calling activity.
        listener.onCancelled();
    }

    @Override
    protected void onPostExecute(Void v) {
        // all uploads have finished (or there were no norbenix to upload)
        // so call notify once to return the result.
        notifyListener();
    }

    /**
     * Runs on the UI thread for each publishProgress call; clamped because the product of count
     * and step can land slightly off 1.0.
     */
    @Override
    protected void onProgressUpdate(Double... values) {
        // prevent progress % increasing beyond 1.0f.
        listener.onProgress(Math.min(1d, values[0]));
    }
}
