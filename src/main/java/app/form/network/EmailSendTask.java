/*
 * Sends a form as an email request to the configured server in the background, and retries through
 * a fresh login when the server turns the request away. doInBackground builds a multipart body
 * from the request dictionary, posts it and reads a property-list reply. A non-200 reply or a
 * redirect to index.jsp hands off to retryLogin. That method starts a LoginTask whose success
 * callback launches a new task with the same request and the running attempt count. onPostExecute
 * turns the background result into a success dialog, an error toast or nothing, and then signals
 * the callback.
 */
package app.form.network;

import android.content.Context;
import android.os.AsyncTask;
import android.widget.Toast;

import java.net.URL;

import javax.net.ssl.HttpsURLConnection;

import com.dd.plist.NSDictionary;
import com.dd.plist.NSNumber;
import com.dd.plist.PropertyListParser;

import app.dialogs.DialogHelper;
import app.ipad.project.LoginTask;
import app.listeners.EventView;
import app.listeners.FlagListener;
import app.prefs.AppPreferences;
import app.prefs.SessionPreferences;
import app.util.AppLog;
import app.util.AppVersionInfo;
import app.util.NetworkUtils;

public class EmailSendTask extends AsyncTask<Void, String, String> {
	
    // Listener given to the login task; sends the email again with the current attempt count
    private final EventView retryListener = new EventView() {
		@Override
		public void onLoginSuccess(String action, String emailAddress, int attemptCount, String subcontractorCode, String formId, String projectId) {
			new EmailSendTask(context, callback, request, attempts).execute();
		}

		@Override
		public void onLoginFailure(String action, String search) {
			// Do nothing
		}
    };

	private final Context context;
	private final FlagListener callback;

	private final NSDictionary request;
	private final AppPreferences settings;
	/**
	 * Counts requests sent along a retry chain. It is raised just before each connection opens, so
	 * the first request makes it 1.
	 */
	private int attempts;

	public EmailSendTask(Context context, FlagListener callback, NSDictionary request) {
		this.context = context;
		this.callback = callback;

		this.request = request;
		this.settings = new AppPreferences(context);
		
		attempts = 0;
	}

    /**
     * Used by retryListener to carry the attempt count into the next task of the chain.
     */
    private EmailSendTask(Context context, FlagListener callback, NSDictionary request, int attempts) {
        this.context = context;
        this.callback = callback;

        this.request = request;
        this.attempts = attempts;
        this.settings = new AppPreferences(context);
    }

    @Override
	protected String doInBackground(Void... params) {
		// No request is made and this text goes straight into the error toast.
		if (!NetworkUtils.isNetworkAvailable(context)) {
			return "No network connection available to send email";
		}

        try {
        // Build the mulipart post data:
        StringBuilder sb = new StringBuilder();
        
        // The boundary is repeated in the Content-Type header below so the server can split the
        // parts; this opening delimiter must come before the first field.
        String boundary = "+++++";
        sb.append("--").append(boundary).append("\r\n");

        String emailSubject = request.objectForKey("emailSubject").toString();
        // The subject is capped at 100 characters, so a 130-character subject is sent as its first
        // 100.
        if (emailSubject.length() > 100) {
        	emailSubject = emailSubject.substring(0, 100);
        }
        
        String emailMessage = request.objectForKey("emailMessage").toString();
        // The message body is capped at 5000 characters in the same way.
        if (emailMessage.length() > 5000) {
        	emailMessage = emailMessage.substring(0, 5000);
        }
        
        // These keys are read with no null check, so a missing one throws inside the try and comes
        // back as an "Exception occurred" message.
        String projectId = request.objectForKey("projectId").toString();
        String formId = request.objectForKey("hubFormId").toString();
        appendFormField(sb, boundary, "projectId", projectId);
		appendFormField(sb, boundary, "formId", formId);
		appendFormField(sb, boundary, "emailSubject", emailSubject);
		appendFormField(sb, boundary, "emailMessage", emailMessage);
		// Recipient addresses and subcontractor code are optional parts, sent only when the
		// request holds them.
		if (request.objectForKey("emailAddresses") != null) {
			appendFormField(sb, boundary, "emailToAddress", request.objectForKey("emailAddresses").toString());
		}
		if (request.objectForKey("emailSubcontractorCode") != null) {
			appendFormField(sb, boundary, "emailSubcontractorCode", request.objectForKey("emailSubcontractorCode").toString());
		}
		
		// sendPhotos must be an NSNumber; its boolean is sent as the withPhotos field, with the
		// value 1 or 0.
		NSNumber sendPhotos = (NSNumber)request.objectForKey("sendPhotos");
        if (sendPhotos.boolValue()) {
            appendFormField(sb, boundary, "withPhotos", "1");
        } else {
            appendFormField(sb, boundary, "withPhotos", "0");
        }

        // Close the form data with a final formId part:
		sb
		.append("Content-Disposition: form-data; name=\"formId\"")
		.append("\r\n")
		.append("\r\n")
		.append(request.objectForKey("hubFormId").toString())
		.append("\r\n")
		.append("--")
		.append(boundary)
		.append("--")
		.append("\r\n");
		

        // Send the form data to the server as a mulitpart http post:
        	int connectTimeout = settings.getConnectionTimeout() * 1000; 
        	// getBytes uses the platform default charset, and Content-Length is taken from this
        	// byte array rather than the string length, so multi-byte characters are counted as
        	// bytes.
        	byte[] multipartData = sb.toString().getBytes();
	        
    		String urlStr = settings.getNorbenixServer() + "/ipadHubCFFormDataSendPdfEmail.do?" + 
    				"v=" + AppVersionInfo.getVersionDisplay(context) + 
			        "&device=" + AppVersionInfo.getPlatform(context) +
			        "&rtnType=1";
    		URL url = new URL(urlStr);
    		attempts ++;
			HttpsURLConnection urlConn = (HttpsURLConnection) url.openConnection();

			// Set the timeout on the connection:
	        urlConn.setReadTimeout(connectTimeout);
	        urlConn.setConnectTimeout(connectTimeout);

	        // Set the type of connection:
	        urlConn.setRequestMethod("POST");
	        urlConn.setDoInput(true);
	        urlConn.setDoOutput(true);

	        // Set the request data:
	        String contentType = "multipart/form-data; boundary=" + boundary;
	        urlConn.setRequestProperty("Content-Type", contentType);
	        urlConn.setRequestProperty("Accept", "*/*");
	        urlConn.setRequestProperty("User-Agent", "iPadNorbenixApp-1.0");
	        urlConn.setRequestProperty("Content-Length", String.valueOf(multipartData.length));

	        // Write the data to the server:
	        urlConn.getOutputStream().write(multipartData);
	        
	        int responseCode = urlConn.getResponseCode();
	        String responseMessage = urlConn.getResponseMessage();
	        
	        // Trace: the first request makes attempts 1 and the second makes it 2, so either may
	        // trigger a re-login. The third makes it 3, and the task returns the failure text
	        // without reading the reply.
	        if (attempts < 3) { //We will allow up to 3 attempt to login automatically
		        AppLog.logEvent("EmailAction", "responseCode : " + responseCode + ", responseMessage : " + responseMessage);
		        // A non-200 response or a redirect to index.jsp triggers a fresh login:
		        
		        if (responseCode != HttpsURLConnection.HTTP_OK || urlConn.getURL().toString().contains("index.jsp")) {
		        	//This flag is used to indicate that a re-login is required (See below):
		        	return retryLogin();
		        }
		        
		        // The reply is a property list whose response key must equal ok. Any other value
		        // returns the reply's message key as the error text, and null from this method
		        // means success.
		        NSDictionary response = (NSDictionary) PropertyListParser.parse(urlConn.getInputStream());
		        String json_response = response.objectForKey("response").toString();
		        AppLog.logEvent("EmailAction", "response - " + json_response);
		        if (!json_response.equals("ok")) {
		        	String message = response.objectForKey("message").toString();
					return message;
				}
	        } else {
				return "Network operation unsuccessful: Unable to login after (3) attempts";
	        }
        } catch (Exception e) {
			e.printStackTrace();
        	return "Exception occurred: " + e.getMessage();
        }
		return null;
	}

	/**
	 * Logs in again with the stored credentials and returns the loginretry marker, which
	 * onPostExecute recognises so that no error toast appears while the new task runs.
	 */
	private String retryLogin() {
		SessionPreferences credentials = new SessionPreferences(context);

		// Log in again; retryListener sends the email once more:
		String norbenixServer = settings.getNorbenixServer();
		String userName = credentials.getUsername();
		String password = credentials.getPassword();
		String projectId = request.objectForKey("projectId").toString();
		new LoginTask(context, retryListener).execute(norbenixServer, userName, password, projectId);
		return "loginretry";
	}

	/**
	 * Writes one part: Content-Disposition header, blank line, value, then a boundary delimiter
	 * that also opens the next part. A null value is sent as an empty string.
	 */
	private void appendFormField(StringBuilder sb, String boundary, String name, String value) {
		if (value == null) {
			value = "";
		}
		sb
		.append("Content-Disposition: form-data; name=")
		.append("\"")
		.append(name)
		.append("\"")
		.append("\r\n")
		.append("\r\n")
		.append(value)
		.append("\r\n")
		.append("--").append(boundary).append("\r\n");
	}

	@Override
	protected void onPostExecute(String result) {
		super.onPostExecute(result);
		// Null is the only success result; any other text, apart from loginretry, is shown as a
		// short toast.
		if (result == null) {
			DialogHelper.showMessage(context, "Email Sent", "An email with this form has been sent from snagmaster");
		} else {
			if (!result.equals("loginretry")) {
				String message = "Unable to send email";
				message += ": " + result;
				Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
			}
		}
    	// Runs for every outcome, including the loginretry hand-off, so a retried send signals the
    	// callback once here and again when the retried task finishes.
    	callback.onComplete(true);
	}
}
