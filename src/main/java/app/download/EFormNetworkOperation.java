/*
 * Downloads eForm data for a project as JSON on a background thread, imports it through
 * RegistryDatabase and reports the result to a ProgressListener, logging in again when the server
 * answers with its login page. execute takes the base URL, project id, registry type id and form
 * definition id, and the last two may be null. doInBackground picks one of three request URLs from
 * per-project flags and the last full sync date, streams the JSON with Jackson and hands the
 * parser to parseEForm once the "response" field is "ok". A login-page reply starts LoginTask with
 * loginListener and returns "loginretry", which onPostExecute swallows, so the listener hears from
 * the retried operation or the login failure instead; retryCount is carried into each new instance
 * to cap that chain.
 */
package app.download;

import android.content.Context;
import android.os.AsyncTask;

import java.io.InputStream;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Date;

import javax.net.ssl.HttpsURLConnection;

import com.fasterxml.jackson.core.JsonFactory;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;

import app.util.DateUtils;
import app.util.CrashReporter;
import app.util.UrlEncoder;
import app.util.AppVersionInfo;

import app.listeners.EventView;
import app.listeners.ProgressListener;

import app.prefs.AppPreferences;
import app.prefs.SessionPreferences;

import app.ipad.project.LoginTask;

import app.database.RegistryDatabase;

public class EFormNetworkOperation extends AsyncTask<String, Double, String> {

    // After a successful re-login the download is started again with the current retry count
    protected final EventView loginListener = new EventView(){

        @Override
        public void onLoginSuccess(String username, String password, int version, String sessionId, String lastAutoDownload, String storagePath) {

            // Uses the fields doInBackground set before starting the login, so the retry repeats
            // the same four arguments; a new instance is needed because an AsyncTask can be
            // executed only once.
            new EFormNetworkOperation(context, resultListener, retryCount).execute(baseUrl, projectId, registryTypeId, formDefId);
        }

        @Override
        public void onLoginFailure(String error, String result) {

            // This ends the chain: the operation that started the login skipped the listener in
            // onPostExecute, so this is its only completion call.
            resultListener.onComplete(false, error + ": " + result);
        }
    };

    private final Context context;
    private final ProgressListener resultListener;
    /**
     * Number of attempts so far, raised at the start of each doInBackground and passed to the
     * instance created after a successful login.
     */
    private int retryCount;
    /**
     * Set when the import reports that the update was skipped for pending upload data; passed to
     * the listener as the third argument of onComplete.
     */
    private boolean pendingUpload;
    private String projectId, baseUrl;
    /**
     * Created in doInBackground and read again in onPostExecute, which runs only after the
     * background step.
     */
    private AppPreferences settings;
    private String registryTypeId, formDefId;

    public EFormNetworkOperation(Context context, ProgressListener resultListener) {
        this.context = context;
        this.resultListener = resultListener;
        retryCount = 0;
    }

    public EFormNetworkOperation(Context context, ProgressListener resultListener, int retryCount) {
        this.context = context;
        this.resultListener = resultListener;
        this.retryCount = retryCount;
    }

    @Override
    protected String doInBackground(String... params) {
        String errorMessage = null;

        CrashReporter.logEvent("IpadEFormNetworkOperation.doInBackground", "starting");

        settings = new AppPreferences(context);
        int iNetworkTimeout = settings.getConnectionTimeout() * 1000;

        baseUrl = params[0];
        projectId = params[1];
        registryTypeId = params[2];
        formDefId = params[3];
        pendingUpload = false;
        // Trace: the first run goes from 0 to 1, a login retry starts a task with 1 that goes to
        // 2, and a second retry reaches 3, which is refused below without sending a request.
        retryCount += 1;
        // The epoch date, new Date(0), selects the unfiltered download in the second branch.
        Date since = settings.getLastFullSyncedSince(projectId);

        String urlStr;
        // Any of these three per-project flags forces a whole-project request with no registry
        // type, form or date filter, whatever the last sync date is.
        if(!settings.isEformNonUniqueCommentsImagesRemoved(projectId) ||
                !settings.isEformFieldValueDateSet(projectId)
                || settings.isFormsVisibleChanged(projectId)) {
            CrashReporter.logEvent("IpadEFormNetworkOperation.doInBackground", "Download eForm UniqueKey data");
            urlStr = String.format("%s/ipadCFGetFormData.do?projectId=%s&v=%s&device=%s&rtnType=2&summaryData=0&format=3", baseUrl, projectId, AppVersionInfo.getVersionDisplay(context), AppVersionInfo.getPlatform(context));
        }
        else if(since.equals(new Date(0))) {
            // Download all Data
            CrashReporter.logEvent("IpadEFormNetworkOperation.doInBackground", "Download all eForm data");
            // Both ids must be non-null to narrow the request to one registry type and form; if
            // either is null the whole project is requested.
            if((registryTypeId != null) && (formDefId != null))
                urlStr = String.format("%s/ipadCFGetFormData.do?projectId=%s&v=%s&device=%s&rtnType=2&summaryData=0&registryTypeId=%s&formDefId=%s&format=3", baseUrl, projectId, AppVersionInfo.getVersionDisplay(context), AppVersionInfo.getPlatform(context), registryTypeId, formDefId);
            else
                urlStr = String.format("%s/ipadCFGetFormData.do?projectId=%s&v=%s&device=%s&rtnType=2&summaryData=0&format=3", baseUrl, projectId, AppVersionInfo.getVersionDisplay(context), AppVersionInfo.getPlatform(context));
        }
        else { // Handle Download data with filter
            // Filter data which is modified after given date
            CrashReporter.logEvent("IpadEFormNetworkOperation.doInBackground", "Download eForm data filtered by time");
            // The date goes out as day/month/year hours:minutes:seconds:milliseconds and is then
            // URL-encoded because it contains slashes, a space and colons.
            SimpleDateFormat formatter = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss:SSS");
            String dateFilter = UrlEncoder.encodeUrl(formatter.format(DateUtils.convertDate(since)));

            if((registryTypeId != null) && (formDefId != null))
                urlStr = String.format("%s/ipadCFGetFormData.do?projectId=%s&v=%s&device=%s&rtnType=2&summaryData=0&registryTypeId=%s&formDefId=%s&format=3&filterDate=%s", baseUrl, projectId, AppVersionInfo.getVersionDisplay(context), AppVersionInfo.getPlatform(context), registryTypeId, formDefId, dateFilter);
            else
                urlStr = String.format("%s/ipadCFGetFormData.do?projectId=%s&v=%s&device=%s&rtnType=2&summaryData=0&format=3&filterDate=%s", baseUrl, projectId, AppVersionInfo.getVersionDisplay(context), AppVersionInfo.getPlatform(context), dateFilter);
        }

        CrashReporter.logEvent("IpadEFormNetworkOperation.doInBackground", "urlStr = " + urlStr);

        try {
            if(retryCount < 3) {
                HttpsURLConnection urlConnection;
                URL url = new URL(urlStr);
                // The cast needs an https base URL; a plain http URL yields a connection of
                // another type, and the ClassCastException ends in the catch block.
                urlConnection = (HttpsURLConnection) url.openConnection();
                urlConnection.setReadTimeout(iNetworkTimeout);
                urlConnection.setConnectTimeout(iNetworkTimeout);
                urlConnection.setRequestMethod("GET");
                urlConnection.setDoInput(true);
                // Caching is off so each request reaches the server instead of reusing an earlier
                // response.
                urlConnection.setUseCaches(false);

                CrashReporter.logEvent("IpadEFormNetworkOperation.doInBackground", "About to connect");
                urlConnection.connect();
                int responseCode = urlConnection.getResponseCode();
                CrashReporter.logEvent("IpadEFormNetworkOperation.doInBackground", "Response code: " + responseCode);

                String response = "failed";
                String message = null;

                if (responseCode != 200) {
                    errorMessage = "Network operation unsuccessful: " + responseCode;
                }
                else {
                    // getURL gives the address the connection ended at after redirects, so a 200
                    // reply that landed on index.jsp is taken as a login page rather than data.
                    if (urlConnection.getURL().toString().contains("index.jsp")) {
                        // Login retry
                        CrashReporter.logEvent("IpadEFormNetworkOperation.doInBackground", "LOGIN RETRY");
                        SessionPreferences sessionPreferences = new SessionPreferences(context);

                        LoginTask downloadTask = new LoginTask(context, loginListener);
                        String serverUrl = settings.getNorbenixServer();
                        downloadTask.execute(serverUrl, sessionPreferences.getUsername(), sessionPreferences.getPassword(), projectId);
                        // This marker tells onPostExecute not to report; loginListener reports
                        // once the login finishes.
                        return "loginretry";
                    } else {
                        CrashReporter.logEvent("IpadEFormNetworkOperation.doInBackground", "getting input stream");

                        // JSON Parser
                        try (InputStream isEForm  = urlConnection.getInputStream()) {
                            JsonFactory factory = new JsonFactory();
                            JsonParser parser = factory.createParser(isEForm);

                            // The reply is expected to be one JSON object whose first field is
                            // "response", followed on failure by a "message" field.
                            JsonToken firstToken = parser.nextToken();
                            if (firstToken==null || !JsonToken.START_OBJECT.equals(firstToken)) {
                                response = "failed";
                                message = "Invalid JSON format";
                            }

                            if (parser.nextToken() != JsonToken.END_OBJECT) {
                                String fieldName = parser.getCurrentName();
                                if ("response".equals(fieldName)) {
                                    parser.nextToken();
                                    response = parser.getText();
                                }
                            }

                            // Anything but "ok", including a missing response field, tries to read
                            // the message; parse errors there are only logged and message keeps
                            // its earlier value.
                            if (!"ok".equals(response)) {
                                try {
                                    parser.nextToken();
                                    String fieldName = parser.getCurrentName();
                                    if ("message".equals(fieldName)) {
                                        parser.nextToken();
                                        message = parser.getText();
                                        parser.close();
                                    }
                                } catch (Exception e) {
                                    CrashReporter.logDetail("IpadEFormNetworkOperation", "Error parsing input stream: " + e);
                                }

                                errorMessage = "Network operation unsuccessful: " + message;
                            }
                            else {
                                RegistryDatabase db = new RegistryDatabase(context);
                                // parseEForm reads on from the parser's current position, and the
                                // text it returns decides the outcome below, with null and empty
                                // both counting as success.
                                errorMessage = db.parseEForm(parser, projectId, formDefId);
                                parser.close();

                                // Show the data upload status
                                if ((errorMessage != null) && (errorMessage.length() > 0)) {
                                    // A pending-upload notice is not treated as a failure:
                                    // pendingUpload is set, and the text is cleared when exactly
                                    // 48 characters long or otherwise cut to start at the notice,
                                    // dropping anything before it.
                                    if (errorMessage.contains("Skipped eForm update, pending data to upload")) {
                                        pendingUpload = true;
                                        if (errorMessage.length() == 48)
                                            errorMessage = null;
                                        else
                                            errorMessage = errorMessage.substring(errorMessage.indexOf("Skipped eForm update, pending data to upload"));
                                    }
                                } else {
                                    errorMessage = null;
                                }
                            }
                        }
                    }
                }
            }
            else {
                errorMessage = "Network operation unsuccessful: Unable to login after (3) attempts";
            }

        } catch (Exception e) {
            // A null exception message is replaced so that the listener still receives a failure.
            e.printStackTrace();
            if (e.getMessage() == null)
                errorMessage =  "An exception with no message occurred";
            else
                errorMessage = e.getMessage();
        }

        return errorMessage;
    }

    @Override
    protected void onPostExecute(String errorMessage) {
        publishProgress(1.0);
        // "loginretry" results are dropped so the listener gets one completion for the whole login
        // and retry chain.
        if ((errorMessage == null) || (!errorMessage.equals("loginretry"))) {
            // Clear the forms-visible-changed flag after a successful download
            if ((errorMessage == null) && settings.isFormsVisibleChanged(projectId)) {
                settings.setFormsVisibleChanged(projectId, false);
            }
            // pendingUpload can be true together with success when the notice was the only text
            // returned.
            resultListener.onComplete(errorMessage == null, errorMessage, pendingUpload);
        }
    }

    @Override
    protected void onProgressUpdate(Double... progress) {
        resultListener.onProgress(progress[0]);
    }
}
