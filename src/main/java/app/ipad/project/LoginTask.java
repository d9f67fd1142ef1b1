/*
 * Logs a user in against the server on a background thread. doInBackground posts the URL-encoded
 * username, password and optional project id as a form body, parses the property-list reply and
 * keeps the user's details in fields. onPostExecute then runs on the UI thread and reports success
 * or failure to the EventView. The fields are written by doInBackground and read only after it
 * returns, so one task instance serves one login. A true result needs a "login" value of "ok" and
 * an accepted role id; every other path sets message and returns false.
 */
package app.ipad.project;

import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

import org.xml.sax.SAXParseException;

import com.dd.plist.NSDictionary;
import com.dd.plist.PropertyListParser;

import app.listeners.EventView;
import app.prefs.AppPreferences;
import app.util.AppVersionInfo;
import app.util.CrashReporter;
import app.util.UrlEncoder;

/**
 * An asynchronous task that performs the network operation to log in.
 */
public class LoginTask extends AsyncTask<String, Void, Boolean> {
    private final EventView callback;
    private final Context context;

    public LoginTask(Context ctx, EventView view) {
        callback = view;
        context = ctx;
    }

    private String message;
    private int roleId;
    private String email;
    private String firstName;
    private String lastName;
    private String fullName;
    private String username;
    private String serverUrl;
    private String password;
    private String projectId;

    @Override
    protected Boolean doInBackground(String... params) {

        String encodedUsername;
        String encodedPassword;

        try {
            // The preference is treated as seconds and multiplied into milliseconds for both
            // connection timeouts, e.g. 30 becomes 30000.
            int connectionTimeout = new AppPreferences(context).getConnectionTimeout() * 1000;

            // params holds the server URL, username and password in that order, with an optional
            // project id fourth; fewer than three entries throw inside the try, and the generic
            // catch turns that into the failure message.
            serverUrl = params[0] ;
            username = params[1] ;
            password = params[2] ;
            if(params.length > 3)
                projectId = params[3];

            // Username and password go in the form body, so they are URL-encoded before being
            // appended.
            encodedUsername = UrlEncoder.encodeUrl(username);
            encodedPassword = UrlEncoder.encodeUrl(password);

            StringBuilder bodyBuilder = new StringBuilder();
            bodyBuilder.append("username=").append(encodedUsername).append("&password=").append(encodedPassword);

            // projectId is replaced by its encoded form, so onLoginSuccess later receives the
            // encoded value.
            if(projectId != null) {
                projectId = UrlEncoder.encodeUrl(projectId);
                bodyBuilder.append("&projectId=").append(projectId);
            }

            // Version and platform go in the query string; the credentials travel only in the POST
            // body.
            String url = serverUrl + "/ipadAuthentication.do?v=" + AppVersionInfo.getVersionDisplay(context) + "&device=" + AppVersionInfo.getPlatform(context);
            byte[] loginData = bodyBuilder.toString().getBytes("UTF-8");
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setReadTimeout(connectionTimeout);
            connection.setConnectTimeout(connectionTimeout);
            connection.setRequestMethod("POST");
            connection.setDoInput(true);
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            connection.connect();

            // The body is written and its stream closed before getResponseCode reads the reply.
            OutputStream os = connection.getOutputStream();
            os.write(loginData);
            os.close();

            int response = connection.getResponseCode();
            if(response == HttpURLConnection.HTTP_OK){
                InputStream is = connection.getInputStream();
                // The root is cast to a dictionary. A different root type throws
                // ClassCastException, and a missing "login" or "message" key throws
                // NullPointerException on toString. The generic catch handles both.
                NSDictionary rootObj = (NSDictionary) PropertyListParser.parse(is);
                String status = (rootObj.objectForKey("login")).toString();
                message = (rootObj.objectForKey("message")).toString();
                if(status.equals("ok")) {
                    // On an "ok" reply roleId must be present and numeric; otherwise the exception
                    // ends in the generic catch.
                    roleId = Integer.parseInt(rootObj.objectForKey("roleId").toString());
                    if(rootObj.objectForKey("email") != null)
                        email = (rootObj.objectForKey("email")).toString();
                    if(rootObj.objectForKey("firstName")!= null)
                        firstName = (rootObj.objectForKey("firstName")).toString();
                    if(rootObj.objectForKey("lastName")!= null)
                        lastName = (rootObj.objectForKey("lastName")).toString();

                    // Joins the present name parts with one space only when both exist, e.g. "Ann"
                    // and "Lee" give "Ann Lee", only "Lee" gives "Lee", and neither gives the
                    // empty string.
                    StringBuilder fullNameBuilder = new StringBuilder();
                    if(!TextUtils.isEmpty(firstName))
                        fullNameBuilder.append(firstName);
                    if(!TextUtils.isEmpty(firstName) && !TextUtils.isEmpty(lastName))
                        fullNameBuilder.append(" ");
                    if(!TextUtils.isEmpty(lastName))
                        fullNameBuilder.append(lastName);
                    fullName = fullNameBuilder.toString();

                    // Only role ids 2, 3, 4 and 9 pass; any other id replaces the server message
                    // with the not-authorised text.
                    if(roleId == 3 || roleId == 2 || roleId == 4 || roleId == 9)
                        return true;
                    else{
                        message =  "This user is not authorised to use this application. Please contact your project administrator";
                        return false;
                    }
                } else
                    roleId=0;
            } else {
                CrashReporter.logEvent("LoginNetworkOp", "error message = " + message);
                // For a non-200 status the message becomes the status text, e.g. "network
                // operation unsuccessful: 500".
                message = "network operation unsuccessful: " + response;
            }
        } catch (SAXParseException | MalformedURLException e) {
            // An unparseable reply or a bad server URL gets a fixed configuration hint instead of
            // the exception text.
            message = "Error logging in, please check the server URL configuration or contact support";
        } catch (Exception e) {
            e.printStackTrace();
            // Other exceptions pass their own message through, or a fixed text when it is null.
            if (e.getMessage() == null)
                message = "An exception with no message occurred";
            else
                message = e.getMessage();
        }
        return false;
    }

    @Override
    protected void onPostExecute(Boolean result) {
        if(result){
            // The callback receives the fields filled in doInBackground; email stays null when the
            // reply lacked it, and fullName may be empty.
            callback.onLoginSuccess(username, password, roleId, projectId, email, fullName);
        } else {
            callback.onLoginFailure(username, message);
        }
    }
}
