/*
 * Fetches a form's PDF and hands it to a viewer app. doInBackground first logs in with the saved
 * session credentials. downloadPdf then replaces any cached copy with a fresh download, and
 * onPostExecute opens the cached file through a FileProvider content URI. Every failure path
 * yields a message string for callback.onError, while null means the file is ready. The attempt
 * count comes from the caller and limits only the download step; this class starts no retries
 * itself.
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
import java.net.URL;

import javax.net.ssl.HttpsURLConnection;

import com.dd.plist.NSDictionary;
import com.dd.plist.PropertyListParser;

import app.prefs.AppPreferences;
import app.prefs.SessionPreferences;
import app.util.AppVersionInfo;
import app.util.CrashReporter;
import app.util.FileCache;
import app.util.NetworkUtils;
import app.util.UrlEncoder;
import app.listeners.ShareListener;

public class PdfDownloadTask2 extends AsyncTask<Void,String,String> {

    private static final String TAG = PdfDownloadTask2.class.getSimpleName();
    private final Context context;
    private final ShareListener callback;
    private final FileCache fileCache;
    private final String formId;
    private final String fileName;
    private final String withPhotos;
    /**
     * Supplied by the caller; downloadPdf refuses to download once it reaches 3.
     */
    private int attempts;
    private SessionPreferences sessionPreferences;
    private AppPreferences settings;
    /**
     * Replaced by its URL-encoded form at the start of doInBackground, so afterwards it holds the
     * encoded text.
     */
    private String projectId;

    public PdfDownloadTask2(Context context, ShareListener callback, String projectId, String formId,String withPhotos,int attempts) {
        this.context = context;
        settings = new AppPreferences(context);
        sessionPreferences = new SessionPreferences(context);
        this.callback = callback;
        this.projectId = projectId;
        fileCache = new FileCache(context);
        // The cache name comes from the form id; for example, formId 42 gives form_data_42.pdf.
        // The same name is used to delete, save and open the file.
        fileName = "form_data_" + formId + ".pdf";
        this.formId = formId;
        this.withPhotos = withPhotos;
        this.attempts = attempts;
    }

    @Override
    protected String doInBackground(Void... params) {

        String result;

        if (!NetworkUtils.isNetworkAvailable(context)) {
            result = "No network connection available";
        } else {

            try {

                // The setting is in seconds; for example, 20 becomes 20000 ms.
                int timeout = settings.getConnectionTimeout() * 1000;

                String username = sessionPreferences.getUsername();
                String password = sessionPreferences.getPassword();

                // The credentials and the project id are URL-encoded because they go into an
                // application/x-www-form-urlencoded body.
                String eUsername = UrlEncoder.encodeUrl(username);
                String ePassword = UrlEncoder.encodeUrl(password);

                projectId = UrlEncoder.encodeUrl(projectId);

                String loginUrl = settings.getNorbenixServer() +
                        "/ipadAuthentication.do?v=" + AppVersionInfo.getVersionDisplay(context) +
                        "&device=" + AppVersionInfo.getPlatform(context);

                // The body is encoded as UTF-8, and Content-Length below is the length of that
                // byte array.
                byte[] loginData = ("username=" + eUsername + "&password=" + ePassword +
                        "&projectId=" + projectId).getBytes("UTF-8");

                URL url = new URL(loginUrl);

                // The cast needs an https server address. For any other scheme, openConnection
                // returns a different class and the ClassCastException lands in the catch.
                HttpsURLConnection connection = (HttpsURLConnection) url.openConnection();
                connection.setReadTimeout(timeout);
                connection.setConnectTimeout(timeout);
                connection.setRequestProperty("User-Agent", "iPadNorbenixApp-1.0");
                connection.setRequestMethod("POST");
                connection.setDoInput(true);
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                connection.setRequestProperty("Content-Length", String.valueOf(loginData.length));
                connection.connect();

                OutputStream loginStream = connection.getOutputStream();
                loginStream.write(loginData);
                loginStream.close();

                // Reading the code sends the login body and waits for the server's reply.
                int responseCode = connection.getResponseCode();

                if (responseCode == HttpsURLConnection.HTTP_OK) {

                    // The reply must be a property-list dictionary with both login and message
                    // keys. A missing key or a different root type throws into the catch.
                    NSDictionary response = (NSDictionary) PropertyListParser.parse(connection.getInputStream());

                    String login = response.get("login").toString();
                    String message = response.get("message").toString();

                    if (!login.equals("ok")) {
                        result = "Network operation unsuccessful: " + message;
                    } else {
                        // Only a successful login leads to the download, which runs on this same
                        // background thread.
                        result = downloadPdf();
                    }

                } else {
                    result = "Network operation unsuccessful: " + responseCode;
                }

            } catch (Exception e) {
                e.printStackTrace();
                // Some exceptions carry no message. The fixed text keeps the result from being
                // null, which onPostExecute would read as success.
                result = e.getMessage() == null ? "An exception with no message occurred" : e.getMessage();
            }
        }

        return result;
    }

    /**
     * Returns null when the PDF is in the cache, and an error message otherwise.
     */
    private String downloadPdf() {

        // Any cached copy is deleted first so that each call downloads the current PDF. The path
        // is in the external cache directory, the same one onPostExecute opens.
        if (fileCache.hasFile(fileName)) {
            File file = new File(context.getExternalCacheDir(), fileName);
            boolean delete = file.delete();
            CrashReporter.logEvent(TAG, "DalroTra cache file deleted successfully : " + delete);
        }

        // If the delete failed, the file still exists. The download is then skipped, and null
        // opens the older copy.
        if (!fileCache.hasFile(fileName)) {
            if (!NetworkUtils.isNetworkAvailable(context))
                return "No network connection available to load file";

            AppPreferences appPreferences = new AppPreferences(context);
            int timeout = appPreferences.getConnectionTimeout() * 1000;

            CrashReporter.logEvent("dalroTraPdfAction", "attempts = " + attempts);

            try {

                // The limit applies to the caller's count; for example, a caller passing 3 gets
                // the failure message without any request.
                if (attempts < 3) {

                    // pdfType is fixed at 1, while withPhotos is passed in by the caller.
                    String sUrl = appPreferences.getNorbenixServer() + "/viewHubCustomFormPdf.do?id=" + formId + "&pdfType=1&withPhotos=" + withPhotos;

                    URL url = new URL(sUrl);

                    attempts++;

                    CrashReporter.logEvent("dalroTraPdfAction", "Url = " + url);

                    HttpsURLConnection conn = (HttpsURLConnection) url.openConnection();
                    conn.setReadTimeout(timeout);
                    conn.setConnectTimeout(timeout);
                    conn.setRequestMethod("GET");
                    conn.setDoInput(true);
                    conn.setDoOutput(false);
                    conn.setRequestProperty("Accept", "*/*");
                    conn.setRequestProperty("User-Agent", "iPadNorbenixApp-1.0");
                    conn.connect();
                    int responseCode = conn.getResponseCode();
                    CrashReporter.logEvent("dalroTraPdfAction", "responseCode = " + responseCode);

                    if (responseCode == HttpsURLConnection.HTTP_OK) {
                        InputStream inputStream = conn.getInputStream();
                        ByteArrayOutputStream byteBuffer = new ByteArrayOutputStream();

                        // 1048576 bytes is 1 MiB per read. The whole PDF builds up in memory
                        // before it is saved.
                        int bufferSize = 1048576;
                        byte[] buffer = new byte[bufferSize];

                        int len = 0;
                        // read returns -1 at the end of the stream, which stops the loop.
                        while ((len = inputStream.read(buffer)) > 0) {
                            byteBuffer.write(buffer, 0, len);
                        }
                        byte[] data = byteBuffer.toByteArray();
                        byteBuffer.close();

                        // Saved under fileName so that onPostExecute finds it in the external
                        // cache directory.
                        fileCache.saveFile(data, fileName);
                    } else {
                        // A non-200 download reports the bare status code, so onPostExecute
                        // shows an error instead of opening a file.
                        return "Network operation unsuccessful: " + responseCode;
                    }

                } else {
                    return "Network operation unsuccessful: Unable to login after (3) attempts";
                }

            } catch (Exception e) {
                e.printStackTrace();
                return "Error: exception: " + e.getMessage();
            }
        }

        return null;
    }

    @Override
    protected void onPostExecute(String response) {
        super.onPostExecute(response);

        // Null means the file is cached. Any other string goes to onError unchanged.
        if (response == null) {

            Intent intent = new Intent(Intent.ACTION_VIEW);

            final File file = new File(context.getExternalCacheDir(), fileName);
            String path = file.getPath();
            // Takes the text after the last dot, which is pdf for these names, and looks up its
            // MIME type. An unknown extension yields a null mimeType.
            String extension = path.substring(path.lastIndexOf(".") + 1);
            String mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension.toLowerCase());

            // The authority is the package name plus .provider and must match a provider declared
            // for the app. The read grant lets the receiving app open the content URI.
            Uri fileUri = FileProvider.getUriForFile(context,
                    context.getApplicationContext().getPackageName() + ".provider", file);
            intent.setDataAndType(fileUri, mimeType);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

            // Any exception from openFile is reported as an unsupported type, with the extension.
            try {
                callback.openFile(intent);

            } catch (Exception e) {
                callback.onUnsupportedFileType(extension);
            }
        } else {
            callback.onError(response);
        }
    }
}
