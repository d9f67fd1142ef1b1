/*
 * Uploads locally stored snag edits to the server in the background, one record at a time, and
 * reports progress and a combined result to a ScaleListener. doInBackground reads the pending
 * SnagHistory records. A record with a category type is sent as a multipart category edit, and any
 * other record as a GET status change. Each record is removed from the local database only when
 * the server accepts it. Error strings collect in errors and the done count drives progress. After
 * the loop, onPostExecute calls notifyListener to report the outcome, while a cancelled task calls
 * onCancelled instead.
 */
package app.upload;

import android.content.Context;
import android.os.AsyncTask;

import java.net.HttpURLConnection;
import java.net.URL;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

import model2.SnagHistory;

import com.dd.plist.NSDictionary;
import com.dd.plist.PropertyListParser;

import app.database.RegistryDatabase;
import app.listeners.ScaleListener;
import app.prefs.AppPreferences;
import app.prefs.SessionPreferences;
import app.util.AppVersionInfo;
import app.util.CrashReporter;
import app.util.DateUtils;
import app.util.UrlEncoder;

public class ChangeUploadTask extends AsyncTask<Void,Double,Void> {

    private final Context context;
    private final AppPreferences settings;
    private final ScaleListener listener;
    private final RegistryDatabase snagDatabase;
    /**
     * Set once in doInBackground from the number of pending records; notifyListener compares it
     * with doneCount to decide whether to report completion.
     */
    private int totalCount;
    /**
     * Incremented once per processed record, whether it succeeded or failed.
     */
    private int doneCount;
    private double progress;
    /**
     * One message per failed record, in processing order; joined into a single text by
     * notifyListener.
     */
    private final List<String> errors;

    public ChangeUploadTask(Context context, ScaleListener listener) {
        this.context = context;
        this.listener = listener;
        snagDatabase = new RegistryDatabase(context);
        new SessionPreferences(context);
        settings = new AppPreferences(context);
        totalCount = 0;
        doneCount = 0;
        progress = 0f;
        errors = new ArrayList<>();
    }

    /**
     * Builds a multipart body using the boundary "+++++", which must match the Content-Type header
     * set in submitCategoryChange. Every appendFormField part ends with a boundary line, so the
     * next part can follow directly. The dateOfChange part is written by hand and ends with the
     * closing "--+++++--" delimiter, so it must stay last.
     */
    private String buildChangeForm(SnagHistory s) {
        StringBuilder fb = new StringBuilder();
        // The pattern puts milliseconds after a colon instead of a dot; formatting uses the
        // default locale and time zone.
        DateFormat df = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss:SSS");

        // projectId
        fb.append("--+++++\r\n");
        appendFormField(fb, "projectId", s.getProjectId());
        // snagId
        appendFormField(fb, "snagId", s.getSnagId());
        // categoryType
        appendFormField(fb, "categoryType", s.getCategoryType());
        // existingValue
        appendFormField(fb, "existingValue", s.getExistingValue());
        // newValue
        appendFormField(fb, "newValue", s.getNewValue());
        // dateOfChange
        fb.append("Content-Disposition: form-data; name=\"dateOfChange\"\r\n\r\n")
                .append(df.format(DateUtils.toDate(s.getDateOfChange().getTime())))
                .append("\r\n--+++++--\r\n");
        return fb.toString();
    }

    /**
     * Fraction of the bar per record: 4 records give 0.25 each, and 0 records give 1.0 because of
     * Math.max.
     */
    private double progressStep() {
        // avoid divide by 0 or negative values
        return (1d / Math.max(1, totalCount));
    }

    /**
     * Runs on the UI thread from onPostExecute. Completion is reported only when doneCount equals
     * totalCount. With no errors it reports success. Otherwise the messages are joined as "-
     * first\n- second", with no trailing newline after the last one.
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
     * Returns null when the server accepts the edit or answers without a message, and an error
     * string otherwise. The local record is deleted only when the response is "ok" and no message
     * is present. If the response is something else without a message, the method still returns
     * null, but the record stays in the local store.
     */
    private String submitCategoryChange(SnagHistory s) {
        try {
            String formBody = buildChangeForm(s);
            // Uses the platform default charset; Content-Length below is taken from these bytes,
            // so the two must come from the same array.
            byte[] postData = formBody.getBytes();
            String url = settings.getNorbenixServer() + "/ipadNorbenixEditCategory.do?v=" +
                    AppVersionInfo.getVersionDisplay(context) +"&device=" + AppVersionInfo.getPlatform(context);
            HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
            // Fixed ten-second timeouts, unlike submitStatusChange, which reads the timeout from
            // settings.
            conn.setReadTimeout(10000);
            conn.setConnectTimeout(10000);
            conn.setRequestMethod("POST");
            conn.setDoInput(true);
            conn.setDoOutput(true);
            conn.setRequestProperty("Content-Type","multipart/form-data; boundary=+++++");
            conn.setRequestProperty("Accept","*/*");
            conn.setRequestProperty("User-Agent","iPadNorbenixApp-1.0");
            conn.setRequestProperty("Content-Length",String.valueOf(postData.length));

            conn.getOutputStream().write(postData);

            // This call completes the request and reads the status line; a status other than 200
            // returns before the body is parsed.
            int responseCode = conn.getResponseCode();
            String responseMessage = conn.getResponseMessage();

            if(responseCode != HttpURLConnection.HTTP_OK) {
                return "Error uploading: " + responseCode + " : " + responseMessage;
            }

            // The body is parsed as a property list; if the root is not a dictionary or a key is
            // missing, the exception is caught below and becomes the error string.
            NSDictionary jo = (NSDictionary) PropertyListParser.parse(conn.getInputStream());
            String loginResponse = jo.objectForKey("response").toString();
            if (jo.objectForKey("message") == null) {
                if (loginResponse.equals("ok")) {
                    // clear the status and historic data.
                    snagDatabase.deleteOfflineSnagUpdate(s);
                }
                return null;
            } else {
                return jo.objectForKey("message").toString();
            }

        } catch (Exception e) {
            // Every failure becomes an error string, so one bad record never stops the loop in
            // doInBackground.
            CrashReporter.reportException(context,e);
            return "Exception occurred: " + e.getMessage();
        }
    }

    /**
     * Sends a status change as a GET with its values in the query string. The timeout setting is
     * in seconds, so 30 becomes 30000 ms. Returns null only after the server confirms and the
     * local record is deleted.
     */
    private String submitStatusChange(SnagHistory s) {
        try {
            // build the url request
            int timeout = (settings.getConnectionTimeout() * 1000);
            String urlStem = settings.getNorbenixServer();
            // Only the new status is URL-encoded; project and snag ids are appended as they are.
            String encStatus = UrlEncoder.encodeUrl(s.getUpdatedState());
            String url = urlStem + "/ipadNorbenixApproval.do?projectid=" +
                    s.getProjectId() + "&snagid=" + s.getSnagId() + "&newstatus=" + encStatus +
                    "&v=" + AppVersionInfo.getVersionDisplay(context) +
                    "&device=" + AppVersionInfo.getPlatform(context);

            // make the call
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setReadTimeout(timeout);
            connection.setConnectTimeout(timeout);
            connection.setRequestMethod("GET");
            connection.setDoInput(true);
            connection.connect();
            int response = connection.getResponseCode();
            if(response == HttpURLConnection.HTTP_OK) {
                NSDictionary jo = (NSDictionary) PropertyListParser.parse(connection.getInputStream());
                if (jo != null) {
                    // The "login" value is checked before the message. If login is not "ok", that
                    // value itself is returned as the error.
                    String info = jo.objectForKey("login").toString();
                    if (info.equals("ok")) {
                        // process message response
                        String msg = jo.objectForKey("message").toString();
                        if (!msg.equals("OK")) {
                            return info;
                        } else {
                            // call executed okay. delete historic snag record.
                            snagDatabase.deleteOfflineSnagUpdate(s);
                            return null;
                        }
                    }
                    return info;
                } else {
                    return "Error making a call to the server";
                }
            } else {
                return "Error: " + response + " when making a call to the server";
            }

        } catch (Exception e) {
            CrashReporter.reportException(context,e);
            return "Exception: " + e.getMessage();
        }
    }

    /**
     * A null value becomes an empty part. Each part is its header, a blank line, the value, and
     * then the boundary line that separates it from the next part.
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
        // Runs on a background thread; all network calls happen here, one record after another.
        List<SnagHistory> norbenix = snagDatabase.findOfflineSnagUpdates();
        totalCount = norbenix.size();
        for(SnagHistory s: norbenix) {
            // Cancellation is checked only between records, so a request already in flight
            // finishes first. Returning after cancel makes AsyncTask call onCancelled instead of
            // onPostExecute.
            if (isCancelled()) {
                // task in waiting state killed from calling activity.
                return null;
            }
            String errMsg;
            // A non-empty category type selects the category edit; null or "" falls back to a
            // status change.
            if (s.getCategoryType() != null && !(s.getCategoryType().equals(""))) {
                errMsg = submitCategoryChange(s);
            } else {
                errMsg = submitStatusChange(s);
            }
            // Progress is recomputed from the count instead of accumulated. With 3 records it goes
            // 0.333, 0.667 and then 3 × 0.333…, which may not be exactly 1.0.
            progress = (++doneCount) * progressStep();
            // Delivered to onProgressUpdate on the UI thread.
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

    /**
     * Runs only when the task was not cancelled; by then every record has been processed, so
     * doneCount equals totalCount.
     */
    @Override
    protected void onPostExecute(Void v) {
        notifyListener();
    }

    @Override
    protected void onProgressUpdate(Double... values) {
        // prevent progress % increasing beyond 1.0f.
        listener.onProgress(Math.min(1d, values[0]));
    }
}
