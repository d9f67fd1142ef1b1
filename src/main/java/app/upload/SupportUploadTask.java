/*
 * Collects local app data (the database, preference files, image upload files and a device details
 * text) into a support documents directory, zips it and posts the archive to the configured server
 * after a login check. doInBackground first posts URL-encoded credentials to the authentication
 * endpoint and parses the property list reply. Only when that reply's login value is "ok" does it
 * copy the files, write deviceDetails.txt, zip the nested directory into the support directory and
 * call uploadZip. uploadZip streams a hand-built multipart body and, when the reply is "ok",
 * empties the support directory. A null result means success and any other string is an error
 * message, which onPostExecute passes to the listener with a boolean.
 */
package app.upload;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Environment;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.OutputStream;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

import javax.net.ssl.HttpsURLConnection;

import com.dd.plist.NSDictionary;
import com.dd.plist.PropertyListParser;

import app.prefs.AppPreferences;
import app.prefs.SessionPreferences;
import app.upload2.UploadListener;
import app.util.AppVersionInfo;
import app.util.CrashReporter;
import app.util.DateUtils;
import app.util.FileUtils;
import app.util.NetworkUtils;
import app.util.UrlEncoder;

public class SupportUploadTask extends AsyncTask<Void,String,String> {

    private final Context context;
    /**
     * Supplies the server base URL, the timeout in seconds and the current user name.
     */
    private final AppPreferences settings;
    /**
     * Supplies the username and password sent to the authentication endpoint.
     */
    private final SessionPreferences userPrefs;
    private final UploadListener callback;
    /**
     * Sent as the first multipart field of the upload; appendFormField turns null into an empty
     * value.
     */
    private final String contactDetails;

    public SupportUploadTask(Context context,UploadListener callback,String contactDetails) {
        this.context = context;
        userPrefs = new SessionPreferences(context);
        settings = new AppPreferences(context);
        this.callback = callback;
        this.contactDetails = contactDetails;
    }

    /**
     * Returns "" for null or empty input and returns s unchanged when its first character is
     * already uppercase, so "samsung" becomes "Samsung".
     */
    private String capitalizeFirst(String s) {
        if (s == null || (s.length() == 0)) {
            return "";
        }
        char f = s.charAt(0);
        if (Character.isUpperCase(f)) {
            return s;
        }
        return Character.toUpperCase(f) + s.substring(1);
    }

    /**
     * Builds every byte that goes before the file data in the multipart body. The boundary "+++++"
     * must match the Content-Type header set in uploadZip. appendFormField ends the contactDetails
     * part with the next boundary line, so the file part's headers follow it directly. The closing
     * blank line means the raw file bytes come next.
     */
    private String buildFileHeader(File f) {
        StringBuilder fb = new StringBuilder();
        // contact details
        fb.append("--+++++\r\n");
        appendFormField(fb,"contactDetails",contactDetails);

        fb.append("Content-Disposition: form-data; ");
        fb.append("name=\"uploadFile\";")
                .append(" ")
                .append("filename=\"")
                .append(f.getName())
                .append("\"")
                .append("\r\n")
                .append("Content-Type: ")
                .append("application/octet-stream")
                .append("\r\n")
                .append("\r\n");
        return fb.toString();
    }

    /**
     * Deletes the contents of t but not t itself. Subdirectories are emptied first because
     * deleting a non-empty directory fails. The result is false if any delete fails, and true when
     * t is null or listFiles returns null.
     */
    private boolean deleteRecursively(File t) {
        boolean success = true;
        if (t != null) {
            File[] children = t.listFiles();
            if (children != null) {
                for (File child : children) {
                    if (child.isDirectory()) {
                        success &= deleteRecursively(child);
                    }
                    if (!child.delete()) {
                        success = false;
                    }
                }
            }
        }
        return success;
    }

    private String osVersion() {
        int api = Build.VERSION.SDK_INT;
        // For example, release "13" on API 33 gives "13\nAPI: 33".
        return Build.VERSION.RELEASE + "\nAPI: " + api;
    }

    private String deviceInfo() {
        return "Android Device: " + deviceModel() +
            "\nApp Version: " + AppVersionInfo.getVersionLabel(context) +
            "\nAndroid Version: " + osVersion() +
            "\nTimezone on Device: " + TimeZone.getDefault() +
            "\nDisplay Mode: " + AppVersionInfo.getPlatform(context);
    }

    /**
     * When the model already begins with the manufacturer, ignoring case, the model alone is used:
     * "motorola" with "motorola edge" gives "Motorola edge", while "samsung" with "SM-G991B" gives
     * "Samsung SM-G991B".
     */
    private String deviceModel() {
        String mbrand = Build.MANUFACTURER;
        String model = Build.MODEL;
        if (model.toLowerCase().startsWith(mbrand.toLowerCase())) {
            return capitalizeFirst(model);
        } else {
            return capitalizeFirst(mbrand) + " " + model;
        }
    }

    private String sessionPrefsName(String u) {
        String sp = "SessionPreferences_" + u +"_";
        if(settings.getNorbenixServer().contains("https://")) {
            sp += settings.getNorbenixServer().replace("https://","");

        } else {
            sp += settings.getNorbenixServer().replace("http://","");
        }
        if(sp.contains("/")) {
            sp = sp.replaceAll("/","");
        }
        return sp;
    }

    /**
     * Writes one multipart part: its disposition header, a blank line, the value, then a boundary
     * line so that another part can follow.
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
    protected String doInBackground(Void... voids) {
        // Checked before any work so that a missing connection returns a message and the listener
        // reports failure.
        if (!NetworkUtils.isNetworkAvailable(context)) {
            String errMsg = "No network connection available";
            return errMsg;
        }
        try {
            // The setting is in seconds. For example, 30 becomes 30000 ms, used for both the
            // connect and read timeouts.
            int tmout = (settings.getConnectionTimeout() * 1000);
            HttpsURLConnection connection;
            String page;
            int response;
            String username = userPrefs.getUsername();
            String password = userPrefs.getPassword();
            String usernameEnc = UrlEncoder.encodeUrl(username);
            String passwordEnc = UrlEncoder.encodeUrl(password);
            page  = settings.getNorbenixServer() + "/ipadAuthentication.do?v=" +
                AppVersionInfo.getVersionDisplay(context)+"&device=" + AppVersionInfo.getPlatform(context);
            // Credentials are URL-encoded because the body is sent as
            // application/x-www-form-urlencoded.
            byte[] loginData = ("username=" + usernameEnc + "&password=" + passwordEnc).getBytes("UTF-8");
            connection = (HttpsURLConnection) new URL(page).openConnection();
            connection.setReadTimeout(tmout);
            connection.setConnectTimeout(tmout);
            connection.setRequestProperty("User-Agent","iPadNorbenixApp-1.0");
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            connection.setRequestMethod("POST");
            connection.setDoInput(true);
            connection.setDoOutput(true);

            connection.connect();
            OutputStream os = connection.getOutputStream();
            os.write(loginData);
            os.close();
            // Reading the response code finishes the request after the body has been written and
            // closed.
            response = connection.getResponseCode();

            if(response == HttpsURLConnection.HTTP_OK) {
                // The reply is a property list dictionary. A missing "login" or "message" key
                // makes toString throw, and the outer catch turns that into an error string.
                NSDictionary jo = (NSDictionary) PropertyListParser.parse(connection.getInputStream());
                // process login response
                String info = jo.objectForKey("login").toString();
                String msg = jo.objectForKey("message").toString();
                if (info.equals("ok")) {
                    // java.io.File collapses the repeated slashes, so the path resolves under the
                    // data directory, for example /data/data/<package>/databases/norbenix.db.
                    File path = Environment.getDataDirectory();
                    // database file
                    String dbPath = "//data//"+context.getApplicationContext().getPackageName()+"//databases//norbenix.db";
                    File dbFile = new File (path, dbPath);
                    FileUtils.copyToSupportDocuments(context,dbFile);
                    // copy main preferences file.
                    String defaultPrefsPath = "//data//"+
                        context.getApplicationContext().getPackageName()+
                        "//shared_prefs//" + sessionPrefsName("")+ ".xml";
                    File pref1 = new File (path, defaultPrefsPath);
                    FileUtils.copyToSupportDocuments(context,pref1);
                    // copy user prefs specific for this user.
                    String username1 = settings.getCurrentUser();
                    String userPrefsPath = "//data//"+
                        context.getApplicationContext().getPackageName()+
                        "//shared_prefs//" + sessionPrefsName(username1)+ ".xml";
                    File pref2 = new File (path, userPrefsPath);
                    FileUtils.copyToSupportDocuments(context, pref2);
                    // copy application shared preferences file.
                    String applPrefsPath = "//data//"+
                        context.getApplicationContext().getPackageName()+
                        "//shared_prefs//ApplicationPreferences.xml";
                    File pref3 = new File (path, applPrefsPath);
                    FileUtils.copyToSupportDocuments(context, pref3);
                    // copy everything from imageupload directory
                    String imageserDirPath = "//data//"+
                        context.getApplicationContext().getPackageName()+
                        "//files////imageupload//";
                    File fileDir = new File(path, imageserDirPath);
                    // The image upload files go into the nested directory, which is the folder
                    // that gets zipped.
                    FileUtils.copyFiles(fileDir, FileUtils.getNestedSupportDocumentsDir(context));
                    // add device details
                    try {
                        File df = new File(FileUtils.getNestedSupportDocumentsDir(context),"deviceDetails.txt");
                        FileWriter fw = new FileWriter(df);
                        fw.append(deviceInfo());
                        fw.flush();
                        fw.close();
                    } catch(IOException e) {
                        CrashReporter.reportException(context,e);
                    }

                    File dir1 = FileUtils.getNestedSupportDocumentsDir(context);
                    File dir2 = FileUtils.getSupportDocumentsDir(context);
                    // zip the files as <current user>_ddMMyyyy_HHmmssSSS.zip
                    Date d = DateUtils.toDate(DateUtils.convertMillis(new Date().getTime()));
                    SimpleDateFormat versionFormat = new SimpleDateFormat("_ddMMyyyy_HHmmssSSS");
                    String fString = settings.getCurrentUser() + versionFormat.format(d) + ".zip";
                    try {
                        // The archive is written into dir2 under fString, which is where the next
                        // line looks for it.
                        FileUtils.zipFolder(fString,dir1,dir2);
                        File zipFile = new File(dir2,fString);
                        return uploadZip(zipFile);
                    } catch (IOException e) {
                        CrashReporter.reportException(context,e);
                        return "Exception occurred: " + e.getMessage();
                    }
                }
                // Reached when login is not "ok"; the server's message is returned as the error.
                return "Network operation unsuccessful: " + msg;
            } else {
                // Any HTTP status other than 200 is reported by its numeric code.
                return "Network operation unsuccessful: " + response;
            }
        } catch (Exception e) {
            CrashReporter.reportException(context,e);
            String errMsg;
            // Some exceptions carry no message, so a fixed text is used instead of "Exception
            // occurred: null".
            if (e.getMessage() == null) {
                errMsg = "An exception with no message occurred";
            } else {
                errMsg = "Exception occurred: " + e.getMessage();
            }
            return errMsg;
        }
    }

    @Override
    protected void onPostExecute(String s) {
        super.onPostExecute(s);
        if (s == null) {
            // indicate upload finished
            callback.onUploadResult(true,null);
        } else {
            callback.onUploadResult(false,s);
        }
    }

    /**
     * Returns null only when the server replies with response "ok". Every other outcome returns an
     * error string.
     */
    protected String uploadZip(File f) {
        if (!NetworkUtils.isNetworkAvailable(context)) {
            String errMsg = "No network connection available";
            return errMsg;
        }
        try {
            int tmout = (settings.getConnectionTimeout() * 1000);
            String hb = buildFileHeader(f);
            byte[] ha = hb.getBytes();
            long fsize = f.length();
            FileInputStream fr = new FileInputStream(f);
            // The leading CRLF ends the file data, and the boundary with a trailing "--" closes
            // the multipart body.
            byte[] ta = "\r\n--+++++--\r\n".getBytes();
            // Content-Length must equal the exact bytes written. For example, a 200-byte header, a
            // 1,000,000-byte file and the 13-byte trailer give 1,000,213.
            long streamSize = ha.length + fsize + ta.length;

            String page  = settings.getNorbenixServer() + "/ipadAddSupportFile.do?v="
                + AppVersionInfo.getVersionDisplay(context) + "&device=" +
                AppVersionInfo.getPlatform(context) + "&rtnType=1";

            HttpsURLConnection connection = (HttpsURLConnection) new URL(page).openConnection();
            connection.setReadTimeout(tmout);
            connection.setConnectTimeout(tmout);
            connection.setRequestMethod("POST");
            connection.setDoInput(true);
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type","multipart/form-data; boundary=+++++");
            connection.setRequestProperty("Accept","*/*");
            connection.setRequestProperty("User-Agent","iPadNorbenixApp-1.0");
            connection.setRequestProperty("Content-Length",String.valueOf(streamSize));


            OutputStream os = connection.getOutputStream();
            os.write(ha);
            // read and write the file as a 65 k buffer
            final int bufferSize = 1024 * 65;
            byte[] buffer = new byte[bufferSize];
            int bytesRead;
            // read returns -1 at end of file, which ends the loop.
            while ((bytesRead = fr.read(buffer)) > 0) {
                os.write(buffer,0,bytesRead);
                os.flush();
            }
            os.write(ta);

            // Asking for the response code completes the request after the trailer has been
            // written.
            int responseCode = connection.getResponseCode();
            String responseMessage = connection.getResponseMessage();

            if(responseCode != HttpsURLConnection.HTTP_OK) {
                return "Error uploading: " + responseCode + " : " + responseMessage;
            }

            // This reply uses the keys "response" and "message", unlike the login reply.
            NSDictionary jo = (NSDictionary) PropertyListParser.parse(connection.getInputStream());
            String info = jo.objectForKey("response").toString();
            if (info.equals("ok")) {
                // delete the contents of the support directory
                deleteRecursively(FileUtils.getSupportDocumentsDir(context));
                return null;
            } else {
                String err = jo.objectForKey("message").toString();
                return err;
            }

        } catch (Exception e) {
            // Exceptions here are printed but not sent to CrashReporter, unlike those in
            // doInBackground.
            e.printStackTrace();
            return "Exception occurred: " + e.getMessage();
        }
    }
}
