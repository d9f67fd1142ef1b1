/*
 * Downloads form configuration for one project on a background thread and stores it through
 * RegistryDatabase. execute takes the base URL and the project ID. doInBackground builds a GET
 * request that asks for all forms, or only those after the last full sync, and then streams the
 * JSON reply with Jackson. The returned string carries the outcome: null means success and any
 * text is an error message, which onPostExecute hands to the ScaleListener along with a final
 * progress of 1.0.
 */
package app.formconfig;

import android.content.Context;
import android.os.AsyncTask;

import com.fasterxml.jackson.core.JsonFactory;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;

import java.io.InputStream;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import javax.net.ssl.HttpsURLConnection;

import app.database.RegistryDatabase;
import app.prefs.AppPreferences;
import app.prefs.SessionPreferences;
import app.listeners.ScaleListener;
import app.util.AppVersionInfo;
import app.util.CrashReporter;
import app.util.DateUtils;
import app.util.UrlEncoder;

public class FormConfigFetchTask extends AsyncTask<String, Double, String> {

  private final Context context;
  private final ScaleListener callback;
  private String baseUrl;
  private String projectId;

  public FormConfigFetchTask(Context context, ScaleListener callback){
    this.context = context;
    this.callback = callback;
  }

  @Override
  protected String doInBackground(String... params) {
    CrashReporter.logEvent("IpadHubEFormsConfigNetworkOperation.doInBackground", "starting");

    AppPreferences appPreferences = new AppPreferences(context);

    // The stored timeout is multiplied by 1000, so a setting of 30 gives 30000 ms, used for both
    // the connect and the read timeout.
    int connectionTimeout = appPreferences.getConnectionTimeout()*1000;
    String response = null;
    // params must hold at least two entries, base URL first and project ID second. With fewer,
    // ArrayIndexOutOfBoundsException is thrown here, outside the try, so it is not turned into an
    // error message.
    baseUrl = params[0];
    projectId = params[1];
    String urlStr;

    new SessionPreferences(context);
    final Date lastSynced = appPreferences.getLastFullSyncedSince(projectId);

    // A last-sync date equal to Date(0) is taken as no earlier full sync, so the filterDate
    // parameter is left off and every form is requested.
    if (lastSynced.equals(new Date(0))) {
      //short cut. sync records from the beginning
      urlStr = String.format("%s/ipadHubCFGetFormDef.do?projectId=%s&v=%s&device=%s&rtnType=%s&format=%s", baseUrl, projectId, AppVersionInfo.getVersionDisplay(context), AppVersionInfo.getPlatform(context), 2, 2);
    } else {
      //apply date filter
      SimpleDateFormat format = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss:SSS", Locale.getDefault());
      // The filter date is formatted in the device locale and URL-encoded, because the pattern
      // puts slashes, a space and colons into it.
      urlStr = String.format("%s/ipadHubCFGetFormDef.do?projectId=%s&v=%s&device=%s&rtnType=%s&format=%s&filterDate=%s",
              baseUrl,
              projectId,
              AppVersionInfo.getVersionDisplay(context),
              AppVersionInfo.getPlatform(context),
              2,
              2,
              UrlEncoder.encodeUrl(format.format(DateUtils.toFilterDate(lastSynced))));
    }
    CrashReporter.logEvent("IpadHubEFormsConfigNetworkOperation.doInBackground", "urlStr = " +urlStr);

    HttpsURLConnection conn;
    try {
      URL url = new URL(urlStr);
      conn = (HttpsURLConnection) url.openConnection();
      conn.setReadTimeout(connectionTimeout);
      conn.setConnectTimeout(connectionTimeout);
      conn.setRequestMethod("GET");
      conn.setDoInput(true);
      CrashReporter.logEvent("IpadHubEFormsConfigNetworkOperation.doInBackground", "about to connect");
      conn.connect();
      int responseCode=conn.getResponseCode();
      CrashReporter.logEvent("IpadHubEFormsConfigNetworkOperation.doInBackground", "response code: " + responseCode);
      // Only a 200 response leads to parsing. Any other code, such as 404, becomes the text
      // "Network operation unsuccessful: 404".
      if (responseCode == 200) {
        CrashReporter.logEvent("IpadHubEFormsConfigNetworkOperation.doInBackground", "getting IS");
        try (InputStream is = conn.getInputStream()) {

          JsonFactory f = new JsonFactory();
          JsonParser p = f.createParser(is);
          JsonToken jsonToken = p.nextToken();

          String serverResponseStatus = null;
          String serverMessage = null;

          // The reply must open with a JSON object whose first field is "response"; that field's
          // value decides between storing the forms and reading an error.
          if (jsonToken == null || !JsonToken.START_OBJECT.equals(jsonToken)) {
            serverResponseStatus = "failed";
            serverMessage = "Invalid JSON format";
          }

          if (p.nextToken() != JsonToken.END_OBJECT) {
            final String currentName = p.getCurrentName();
            if ("response".equals(currentName)) {
              p.nextToken();
              serverResponseStatus = p.getValueAsString();
            }
          }

          if ("ok".equals(serverResponseStatus)) {
            CrashReporter.logEvent("IpadHubEFormsConfigNetworkOperation.doInBackground", "about to parse");
            // parseHubEForms continues from the parser's current position, after the "response"
            // value. A non-empty result is returned as error text, while a null or empty result
            // leaves response null, which means success.
            String result = new RegistryDatabase(context).parseHubEForms(p, projectId);
            CrashReporter.logEvent("IpadHubEFormsConfigNetworkOperation.doInBackground", "parse complete");
            p.close();
            if (result !=null && result.length()>0) {
              response = result;
            } else {
              response = null;
            }
          } else {
            // parse the error message

            try{
              // On failure the next field is expected to be "message". If it is not, serverMessage
              // keeps its earlier value, possibly null, and the returned text ends with that
              // value.
              p.nextToken();
              if("message".equals(p.getCurrentName())){
                p.nextToken();
                serverMessage = p.getValueAsString();
                p.close();
              }
            }catch(Exception e){
              CrashReporter.logDetail("IpadHubEFormsConfigNetworkOperation.doInBackground","Error parsing error message from server "+e);
            }

            response = "Network operation unsuccessful: " + serverMessage;
          }
        }
      }else{
        response = "Network operation unsuccessful: "+responseCode;
      }
    } catch(Exception e) {
      e.printStackTrace();
      // Any exception from building the request, connecting or parsing becomes the returned error
      // text, with a fixed fallback when the exception has no message.
      response = e.getMessage();
      if(response == null)
        response = "An exception with no message occurred";
    }
    return response;

  }

  @Override
  protected void onPostExecute(String result) {
    publishProgress(1.0d);
    // success is true only for a null result. onComplete receives the same string: null on
    // success, the error text otherwise.
    boolean success = result == null;
    callback.onComplete(success, result);
  }
  @Override
  protected void onProgressUpdate(Double... progress) {
    callback.onProgress(progress[0]);
  }

}
