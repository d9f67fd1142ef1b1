/*
 * Uploads each pending non-conformance record to the server on a background thread, reporting
 * progress and a combined result to a ScaleListener. doInBackground loads the pending items and
 * sends each through uploadNcr, which posts a multipart form built by buildNcrBody and appendField
 * and parses a property-list reply. On success the item is given the server's number and deleted
 * locally; any failure returns a message that is collected in errors. onPostExecute calls
 * notifyProgress once to report completion with the joined messages.
 */
package app.upload;

import android.content.Context;
import android.os.AsyncTask;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import com.dd.plist.NSDictionary;
import com.dd.plist.PropertyListParser;

import app.database.RegistryDatabase;
import app.listeners.ScaleListener;
import app.ncr2.Ncr;
import app.prefs.AppPreferences;
import app.prefs.SessionPreferences;
import app.util.AppVersionInfo;
import app.util.CrashReporter;
import app.util.DateUtils;

/**
 * Result type is Void, so all outcomes reach the caller through the listener.
 */
public class NcrUploadTask extends AsyncTask<Void, Double, Void> {
    private final Context context;
    private final ScaleListener listener;
    private final RegistryDatabase database;
    private final AppPreferences serverConfig;
    /**
     * Provides the username and password sent as form fields with every item.
     */
    private final SessionPreferences credentials;

    // progress tracking
    private int total;
    /**
     * Set from the pending item count in doInBackground; done is compared with it to decide
     * completion.
     */
    private int done;
    private double progress;

    // error list (if upload fails for any reason)
    private final List<String> errors;

    public NcrUploadTask(Context context, ScaleListener scaleListener) {
        this.context = context;
        this.listener = scaleListener;
        database = new RegistryDatabase(context);
        serverConfig = new AppPreferences(context);
        credentials = new SessionPreferences(context);

        // progress tracking
        total = 0;
        done = 0;
        progress = 0.0;

        errors = new ArrayList<>();
    }

    /**
     * Builds the whole request body as text: a leading boundary, one part per field, then a
     * projectId part that closes the form.
     */
    private String buildNcrBody(Ncr ncr) {
        StringBuilder body = new StringBuilder();
        // Dates are formatted day first with a 24-hour time after conversion by
        // DateUtils.toUtcDate, and the utcDates field is sent as "1" with them.
        DateFormat format = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss");

        String title = ncr.getTitle();
        // Titles longer than 70 characters keep only their first 70; the title is dereferenced
        // directly, so it must not be null.
        if (title.length() > 70) {
            title = title.substring(0, 70);
        }

        String descr = ncr.getDetails();
        // Details are cut to their first 3000 characters in the same way.
        if (descr.length() > 3000) {
            descr = descr.substring(0, 3000);
        }

        // fallback values for potentially empty location fields
        String a = ncr.getLocationA() == null || ncr.getLocationA().length() == 0 ? "-" : ncr.getLocationA();
        String b = ncr.getLocationB() == null || ncr.getLocationB().length() == 0 ? "-" : ncr.getLocationB();
        String c = ncr.getLocationC() == null || ncr.getLocationC().length() == 0 ? "-" : ncr.getLocationC();
        String d = ncr.getLocationD() == null || ncr.getLocationD().length() == 0 ? "-" : ncr.getLocationD();

        // Opening boundary; every part after it ends with its own boundary line from appendField.
        body.append("--+++++\r\n");
        appendField(body, "username", credentials.getUsername());
        appendField(body, "password", credentials.getPassword());

        appendField(body, "ncrRecordedBy", ncr.getRecordedBy());
        appendField(body, "ncrTitle", title);
        appendField(body, "strOccurrenceDate", format.format(DateUtils.toUtcDate(ncr.getOccurrenceDate().getTime())));
        appendField(body, "utcDates", "1");

        appendField(body, "zone", a);
        appendField(body, "floor", b);
        appendField(body, "flat", c);
        appendField(body, "room", d);
        appendField(body, "syveLix", ncr.getCategory());

        appendField(body, "packageCode", ncr.getTradePackageCode());
        appendField(body, "subcontractorCode", ncr.getSubcontractorCode());

        appendField(body, "ncrDetail", descr);

        // Position fields are sent only when the item records that a position was used.
        if (ncr.getPosLocUsed()) {
            appendField(body, "lat", ncr.getPosLocLatitude());
            appendField(body, "lng", ncr.getPosLocLongitude());
            appendField(body, "alt", ncr.getPosLocAltitude());
            appendField(body, "vertAcc", ncr.getPosLocVerticalAccuracy());
            appendField(body, "horAcc", ncr.getPosLocHorizonAccuracy());
        }

        // Plan coordinates are sent only when both are non-negative, with four decimals and a UK
        // locale so the separator is a dot, for example 0.5 becomes "0.5000".
        if (ncr.getPlanX() >= 0 && ncr.getPlanY() >= 0) {
            appendField(body, "planX", String.format(Locale.UK, "%.4f", ncr.getPlanX()));
            appendField(body, "planY", String.format(Locale.UK, "%.4f", ncr.getPlanY()));
        }

        appendField(body, "strTargetDate", format.format(DateUtils.toUtcDate(ncr.getTargetDate().getTime())));

        // each appended field already ends with a boundary line, so this part starts directly
        body.append("Content-Disposition: form-data; name=\"projectId\"\r\n\r\n")
                .append(ncr.getProjectId())
                .append("\r\n--+++++--\r\n");            // ending with form-data boundary

        return body.toString();
    }

    /**
     * One item's share of the bar, with a divisor of at least 1; 5 items give 0.2 each.
     */
    private double progressStep() {
        return 1.0 / Math.max(1.0, total);
    }

    /**
     * Runs on the main thread from onPostExecute, after doInBackground has finished.
     */
    private void notifyProgress() {
        double notifiedProgress = progress > 1.0 ? 1.0 : progress;
        listener.onProgress(notifiedProgress);

        // With no items both counters are 0, so success is reported at once.
        if (total == done) {
            if (errors.size() == 0) {
                listener.onComplete(true, null);
            } else {
                String errorStr = "";
                int n = errors.size();
                for (int i = 0; i < n; i++) {
                    String err = errors.get(i);
                    // Each message gets a "- " prefix and all but the last a trailing newline, so
                    // ["a", "b"] becomes "- a\n- b".
                    errorStr = errorStr + "- " + err;
                    if (i < n - 1) {
                        errorStr = errorStr + "\n";
                    }
                }

                listener.onComplete(false, errorStr);
            }
        }
    }

    /**
     * Returns null when the server accepted the item and the local records were updated, otherwise
     * a message describing the failure.
     */
    private String uploadNcr(Ncr ncr) {
        try {
            // Prep data to upload
            //
            int timeout = serverConfig.getConnectionTimeout() * 1000;
            // The body is built fully before connecting, so Content-Length below is its exact byte
            // count.
            byte[] payload = buildNcrBody(ncr).getBytes();

            // Open connection and get output stream
            //
            String urlString = serverConfig.getNorbenixServer() + "/ipadAddNcr.do?rtnType=1" +
                    "&v=" + AppVersionInfo.getVersionDisplay(context) +
                    "&device=" + AppVersionInfo.getPlatform(context);

            // Unlike the form upload, this request uses HttpURLConnection and so accepts any
            // scheme the configured server address gives.
            URL url = new URL(urlString);

            HttpURLConnection c = (HttpURLConnection) url.openConnection();
            c.setReadTimeout(timeout);
            c.setConnectTimeout(timeout);

            c.setRequestMethod("POST");
            c.setDoInput(true);
            c.setDoOutput(true);
            c.setRequestProperty("Content-Type", "multipart/form-data; boundary=+++++");
            c.setRequestProperty("Accept", "*/*");
            c.setRequestProperty("User-Agent", "iPadNorbenixApp-1.0");
            // set total body length
            c.setRequestProperty("Content-Length", String.valueOf(payload.length));

            // write payload
            OutputStream ost = c.getOutputStream();
            ost.write(payload); //form data

            // Send POST
            //
            int status = c.getResponseCode();
            String statusDesc = c.getResponseMessage();
            // Any status other than 200 becomes "Error uploading: " followed by the code and
            // reason phrase.
            if (status != 200) {
                return "Error uploading: " + status + " : " + statusDesc;
            }

            InputStream inputStream = c.getInputStream();

            // parse response and extract form Id
            NSDictionary dict = (NSDictionary) PropertyListParser.parse(inputStream);
            String response = dict.objectForKey("response").toString();

            // On "ok" the local item is renamed to the server's ncrNumber, then its row is deleted
            // and unreferenced files are removed; any other reply returns the server's message.
            if (response.equals("ok")) {
                // on success use the ncr number assigned by the server
                String ncrItemId = ncr.getNcrItemId();
                String ncrProjectId = ncr.getProjectId();
                String serverFormId = dict.objectForKey("ncrNumber").toString();

                // update form id for uploaded form
                database.reassignNcrId(ncrProjectId, ncrItemId, serverFormId);

                // delete ncr record just uploaded
                database.deleteNcrItem(ncr.getRowId());

                // delete orphaned files
                database.deleteOrphanedNcrFiles();
            } else {
                return dict.objectForKey("message").toString();
            }
        } catch (Exception e) {
            // Exceptions, including a reply that is not a dictionary, are reported and turned into
            // this item's error text.
            CrashReporter.reportException(context, e);

            return "Exception occurred: " + e.getMessage();
        }

        return null;
    }

    /**
     * Writes one form part: the disposition header, a blank line, the value and a closing
     * boundary, so parts can be appended back to back; a null value becomes empty.
     */
    private void appendField(StringBuilder body, String name, String value) {
        String safeValue = value == null ? "" : value;
        body.append("Content-Disposition: form-data; name=\"")
                .append(name)
                .append("\"")
                .append("\r\n")
                .append("\r\n")
                .append(safeValue)
                .append("\r\n--+++++\r\n"); // form-data boundary
    }

    @Override
    protected Void doInBackground(Void... params) {
        // Items are uploaded in the order the database returns them.
        List<Ncr> ncrs = database.getPendingNcrItems();
        total = ncrs.size();

        for (Ncr ncr : ncrs) {
            // Breaking on cancel leads AsyncTask to call onCancelled instead of onPostExecute, so
            // no completion is reported.
            if (isCancelled()) {
                break;
            }

            String error = uploadNcr(ncr);

            // update progress
            ++done;

            // Progress is published before the error is recorded; completion is reported only in
            // onPostExecute, after the last error is added to the list.
            double completed = done * progressStep();
            publishProgress(progress = completed);

            // report upload processing error
            if (error != null) {
                errors.add(error);
            }
        }

        // Completion is left to onPostExecute, which also runs when the list is empty.
        return null;
    }

    @Override
    protected void onCancelled(Void v) {
        // The cancellation callback is the only one the listener gets for a cancelled run.
        listener.onCancelled();
    }

    @Override
    protected void onPostExecute(Void v) {
        // Completion is signalled here, after every item, or at once when there are none.
        notifyProgress();
    }

    @Override
    protected void onProgressUpdate(Double... values) {
        // Values above 1.0 are clamped before reaching the listener.
        listener.onProgress(values[0] > 1.0 ? 1.0 : values[0]);
    }
}
