/*
 * Logs into the configured server with the session's stored credentials, then downloads one form's
 * PDF into the file cache and gives the listener a view intent for it. doInBackground posts a
 * form-encoded login over HTTPS and parses the property-list reply. When the login value is "ok",
 * it calls downloadPdf on the same background thread. Both steps return null for success or an
 * error message string. onPostExecute branches on that result on the UI thread, opening the cached
 * file on null and passing any other string to onError.
 */
package app.form.network;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.webkit.MimeTypeMap;

import androidx.core.content.FileProvider;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import javax.net.ssl.HttpsURLConnection;

import com.dd.plist.NSDictionary;
import com.dd.plist.PropertyListParser;

import app.util.AppLog;
import app.util.AppVersionInfo;
import app.util.FileCache;
import app.util.NetworkUtils;
import app.util.UrlEncoder;

import app.listeners.ShareListener;

import app.prefs.AppPreferences;
import app.prefs.SessionPreferences;

/**
 * The String result is an error message, with null meaning the PDF is cached and ready to open.
 */
public class RegistryPdfTask extends AsyncTask<Void, String, String> {

    private static final String TAG = RegistryPdfTask.class.getSimpleName();

    private final Context context;
    private AppPreferences settings;
    private SessionPreferences session;
    private final FileCache pdfCache;
    private final ShareListener callback;
    private final String fileName;
    private final String formId;
    private final String withPhotos;
    private String projectId;
    /**
     * Comes from the caller; downloadPdf refuses to run once this reaches 3 and increments it
     * before each request.
     */
    private int attempts;

    public RegistryPdfTask(final Context c, final ShareListener callerActivity,
                           final String projectId, final String formId,
                           final String withPhotos,
                           final int attempts) {
        this.context = c;
        settings = new AppPreferences(c);
        session = new SessionPreferences(c);
        this.callback = callerActivity;
        this.projectId = projectId;
        pdfCache = new FileCache(context);
        // For formId "42" this gives "form_data_42.pdf", the name used both for caching and for
        // the FileProvider lookup in onPostExecute.
        fileName = "form_data_" + formId + ".pdf";
        this.formId = formId;
        this.withPhotos = withPhotos;
        this.attempts = attempts;
    }

    @Override
    protected String doInBackground(Void... params) {
        if (!NetworkUtils.isConnected(context)) {
            return "No network connection available";
        }

        try {
            // The stored timeout is in seconds and is converted to milliseconds, so 30 becomes
            // 30000.
            int timeout = settings.getConnectionTimeout() * 1000;

            final String username = session.getUsername();
            final String password = session.getPassword();
            final String usernameEnc = UrlEncoder.encodeUrl(username);
            final String passwordEnc = UrlEncoder.encodeUrl(password);
            // Overwrites the field with the encoded value, so it is encoded only once per task.
            projectId = UrlEncoder.encodeUrl(projectId);
            HttpsURLConnection connection;

            URL url = new URL(settings.getNorbenixServer() + "/ipadAuthentication.do?v=" + AppVersionInfo.getVersionDisplay(context)
                    + "&device=" + AppVersionInfo.getPlatform(context));
            // The values are URL-encoded so that characters such as "&" or "=" in a password
            // cannot split the form fields.
            byte[] loginData = ("username=" + usernameEnc + "&password=" + passwordEnc
                    + "&projectId=" + projectId).getBytes("UTF-8");
            connection = (HttpsURLConnection) url.openConnection();
            connection.setReadTimeout(timeout);
            connection.setConnectTimeout(timeout);
            connection.setRequestProperty("User-Agent", "iPadNorbenixApp-1.0");
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            connection.setRequestMethod("POST");
            connection.setDoInput(true);
            connection.setDoOutput(true);
            connection.connect();

            // The body is written and the stream closed before getResponseCode, which then sends
            // the request and reads the status.
            OutputStream os = connection.getOutputStream();
            os.write(loginData);
            os.close();

            int responseCode = connection.getResponseCode();
            if (responseCode == 200) {
                InputStream is = connection.getInputStream();
                // The reply is a property list rather than JSON; both the login and message keys
                // are read before the login value is checked.
                NSDictionary json = (NSDictionary) PropertyListParser.parse(is);
                String logon = json.objectForKey("login").toString();
                String message = json.objectForKey("message").toString();
                if (!logon.equals("ok")) {
                    return "Network operation unsuccessful: " + message;
                } else {
                    // The download result becomes the task's result, so null here still means
                    // success.
                    return downloadPdf();
                }
            }
            return "Network operation unsuccessful: " + responseCode;

        } catch (Exception e) {
            e.printStackTrace();
            // The fallback text keeps an exception from producing null, which onPostExecute would
            // treat as success.
            return e.getMessage() == null ? "An exception with no message occurred" : e.getMessage();
        }
    }

    protected String downloadPdf() {

        // Any copy left from an earlier run is deleted so the PDF is fetched fresh each time.
        if (pdfCache.hasFile(fileName)) {
            final File file = new File(context.getExternalCacheDir(), fileName);
            boolean deleted = file.delete();
            AppLog.logEvent(TAG, "Registry cache file deleted successfully : " + deleted);
        }

        // If the delete failed and the cache still reports the file, this block is skipped and the
        // old file is opened.
        if (!pdfCache.hasFile(fileName)) {

            if (!NetworkUtils.isConnected(context)) {
                return "No network connection available to load file";
            }
            final AppPreferences settings = new AppPreferences(context);
            int timeout = settings.getConnectionTimeout() * 1000;

            try {

                final int maxNoOfLogonRetries = 3;
                // With attempts at 2 the request proceeds and the counter becomes 3; at 3 the
                // method returns without contacting the server.
                if (attempts >= maxNoOfLogonRetries) {
                    return "Network operation unsuccessful: Unable to login after ("+ maxNoOfLogonRetries +") attempts";
                }

                final StringBuilder urlBuilder = new StringBuilder();

                urlBuilder.append(settings.getNorbenixServer());
                urlBuilder.append("/viewCustomFormPdf.do?id=").append(formId);
                urlBuilder.append("&pdfType=1");
                urlBuilder.append("&withPhotos=").append(withPhotos);
                URL url = new URL(urlBuilder.toString());

                // Counted before the request, so a failed or throwing request still uses up an
                // attempt.
                attempts++;

                AppLog.logEvent("RegistryPdfAction", "Url = " + url);

                HttpURLConnection connection = (HttpURLConnection) url.openConnection();
                connection.setReadTimeout(timeout);
                connection.setConnectTimeout(timeout);
                connection.setRequestMethod("GET");
                connection.setDoInput(true);
                connection.setDoOutput(false);
                connection.setRequestProperty("Accept", "*/*");
                connection.setRequestProperty("User-Agent", "iPadNorbenixApp-1.0");
                connection.connect();

                int result = connection.getResponseCode();

                AppLog.logEvent("RegistryPdfAction", "responseCode = " + result);
                if (result == HttpURLConnection.HTTP_OK) {
                    InputStream is = connection.getInputStream();
                    ByteArrayOutputStream bos = new ByteArrayOutputStream();
                    // The 1 MB buffer is refilled until read returns a non-positive count at end
                    // of stream, and the whole body is collected in memory before saving.
                    byte[] buffer = new byte[1024 * 1024];
                    int len;
                    while ((len = is.read(buffer)) > 0) {
                        bos.write(buffer, 0, len);
                    }
                    final byte[] fileBytes = bos.toByteArray();
                    bos.close();
                    // Saved under fileName so onPostExecute can rebuild the same path in the
                    // external cache directory.
                    pdfCache.saveFile(fileBytes, fileName);
                    return null;
                }
                // Any non-200 status, including redirects, is reported by its numeric code.
                return "Network operation unsuccessful: " + result;

            } catch (final Exception e) {
                e.printStackTrace();
                return "Error: exception: " + e.getMessage();
            }
        }
        return null; // all OK
    }

    @Override
    protected void onPostExecute(String response) {
        super.onPostExecute(response);

        AppLog.logEvent("RegistryPdfAction", "response = " + response);

        // Null can come from a fresh download or from the cached-file path in downloadPdf.
        if (response == null) {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            File photoFile = new File(context.getExternalCacheDir(), fileName);
            final String path = photoFile.getPath();
            // For "form_data_42.pdf" this yields "pdf", which is lowercased before the MIME type
            // lookup.
            final String extension = path.substring(path.lastIndexOf(".") + 1);
            final String type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension.toLowerCase());
            // The authority must match a FileProvider declared for this package, or getUriForFile
            // throws.
            final String authority = context.getApplicationContext().getPackageName() + ".provider";
            Uri uri = FileProvider.getUriForFile(context, authority, photoFile);
            intent.setDataAndType(uri, type);
            // Without this grant the receiving app could not read the content URI.
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            try {
                // Any exception thrown while opening is reported as an unsupported file type for
                // this extension.
                callback.openFile(intent);
            } catch (Exception e) {
                callback.onUnsupportedFileType(extension);
            }
        } else {
            // The message is passed on unchanged, whether it came from the login step or the
            // download step.
            callback.onError(response);
        }
    }
}
