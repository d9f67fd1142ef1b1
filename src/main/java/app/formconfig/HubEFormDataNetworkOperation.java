/*
 * Downloads eForm data for a project over HTTPS in the background and passes the parsed JSON
 * stream to RegistryDatabase.parseHubEforms. doInBackground takes a server URL, a project id and
 * an optional form definition id. It picks one of three request shapes from preferences and
 * returns null on success or a message string. If the server lands on a login page, it starts a
 * LoginTask and returns "loginretry". A successful login then launches a fresh operation that
 * carries the attempt count forward. onPostExecute reports to the ProgressListener and clears the
 * visible-changed flag after a successful download.
 */
package app.formconfig;

import android.content.Context;
import android.os.AsyncTask;

import java.io.InputStream;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import javax.net.ssl.HttpsURLConnection;

import com.fasterxml.jackson.core.JsonFactory;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;

import app.database.RegistryDatabase;
import app.ipad.project.LoginTask;
import app.listeners.EventView;
import app.listeners.ProgressListener;
import app.prefs.AppPreferences;
import app.prefs.SessionPreferences;
import app.util.AppVersionInfo;
import app.util.CrashReporter;
import app.util.DateUtils;
import app.util.UrlEncoder;

public class HubEFormDataNetworkOperation extends AsyncTask<String, Double, String> {
	private final ProgressListener callback;
	private final Context context;
	private String serverUrl;
	private String projectId;
	private String formDefId; //if provided, only download data for this form definition
	/**
	 * Incremented at the start of every doInBackground and carried into retries through the
	 * private constructor. Trace: the first run becomes 1 and connects, the retry becomes 2 and
	 * connects, and a second retry becomes 3, so it returns the login failure message without
	 * connecting.
	 */
	private int loginAttempts;
	/**
	 * Read by onPostExecute and passed to the callback so the caller learns some forms were not
	 * updated.
	 */
	private boolean skippedUpdate;
	/**
	 * Assigned in doInBackground and read again in onPostExecute, which always runs afterwards.
	 */
	private AppPreferences serverConfig;
	/**
	 * Handles the outcome of the re-login started in doInBackground. This operation has already
	 * finished without calling the callback, so this listener must end the flow.
	 */
	private final EventView loginRetryListener = new EventView() {
		@Override
		public void onLoginSuccess(String serverUrl, String username, int status, String projectId, String message, String userFullname) {
			// loginAttempts is read when the login completes, so the new operation continues the
			// count instead of restarting at 0.
			HubEFormDataNetworkOperation netOp = new HubEFormDataNetworkOperation(context, callback, loginAttempts);
			// The retry reuses this operation's server URL and form definition id, with the
			// project id reported by the login.
			netOp.execute(new String[]{HubEFormDataNetworkOperation.this.serverUrl, projectId, formDefId});
		}

		@Override
		public void onLoginFailure(String title, String message) {
			// Login failure goes straight to the callback, formatted as "title: message".
			callback.onComplete(false, title + ": " + message);
		}
	};

	@Override
	protected String doInBackground(String... params) {
		CrashReporter.logEvent("IpadHubEFormNetworkOperation.doInBackground", "starting");
		serverConfig = new AppPreferences(this.context);
		// The preference value is multiplied by 1000 because the connection timeouts are set in
		// milliseconds; the same value is used for connect and read.
		int readTimeout = this.serverConfig.getConnectionTimeout() * 1000;
		// Parameter order is fixed: server URL, project id, form definition id. The third may be
		// null.
		this.serverUrl = params[0];
		this.projectId = params[1];
		this.formDefId = params[2];
		skippedUpdate = false; //set whether any items were skipped from update (pending form data for update)

		// increment the login retry count
		++this.loginAttempts;

		// get the session credentials
		SessionPreferences sessPrefs = new SessionPreferences(this.context);
		String username = sessPrefs.getUsername();
		String password = sessPrefs.getPassword();

		// Force encode username/password.
		username = UrlEncoder.encodeUrl(username);
		password = UrlEncoder.encodeUrl(password);

		//last time projectnav loaded for data sync
		Date lastFullSynced = this.serverConfig.getLastFullSyncedSince(this.projectId);

		// construct the url to get the eForm data
		String urlStr = "";

		// Precedence is visible-changed first, then never synced, then incremental. The
		// visible-changed request ignores formDefId and sends no filterDate.
		if(this.serverConfig.isHubFormsVisibleChanged(this.projectId)) {
			CrashReporter.logEvent("IpadHubEFormNetworkOperation.doInBackground", "Download eForm UniqueKey data");
			urlStr = String.format("%s/ipadHubCFGetFormData.do?projectId=%s&v=%s&device=%s&rtnType=2&summaryData=0&format=3", this.serverUrl, this.projectId, AppVersionInfo.getVersionDisplay(this.context), AppVersionInfo.getPlatform(this.context));
		} else if(lastFullSynced.equals(new Date(0))) {
			//download all
			CrashReporter.logEvent("IpadHubEFormNetworkOperation.doInBackground", "Download all eForm data");
			// A null formDefId means data for every form in the project.
			if(this.formDefId != null) {
				//only get data for passed form definition
				urlStr = String.format("%s/ipadHubCFGetFormData.do?projectId=%s&v=%s&device=%s&rtnType=2&summaryData=0&formDefId=%s&format=3", this.serverUrl, this.projectId, AppVersionInfo.getVersionDisplay(this.context), AppVersionInfo.getPlatform(this.context), this.formDefId);
			} else {
				//get data for all forms
				urlStr = String.format("%s/ipadHubCFGetFormData.do?projectId=%s&v=%s&device=%s&rtnType=2&summaryData=0&format=3", this.serverUrl, this.projectId, AppVersionInfo.getVersionDisplay(this.context), AppVersionInfo.getPlatform(this.context));
			}
		} else {
			//download data modified since the last full sync
			CrashReporter.logEvent("IpadHubEFormNetworkOperation.doInBackground", "Download eForm data filtered by time");
			//format date for server
			SimpleDateFormat dateFormat = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss:SSS", Locale.getDefault());
			// Converted with DateUtils.toLocalTime and formatted as day/month/year with
			// millisecond precision. It is then URL-encoded because the text contains slashes, a
			// space and colons.
			String formatDate = dateFormat.format(DateUtils.toLocalTime(lastFullSynced));
			String encodeFormatDate = UrlEncoder.encodeUrl(formatDate);

			if(this.formDefId != null) {
				//only get data for passed form definition
				urlStr = String.format("%s/ipadHubCFGetFormData.do?projectId=%s&v=%s&device=%s&rtnType=2&summaryData=0&formDefId=%s&format=3&filterDate=%s", this.serverUrl, this.projectId, AppVersionInfo.getVersionDisplay(this.context), AppVersionInfo.getPlatform(this.context), this.formDefId, encodeFormatDate);
			} else {
				//get data for all forms
				urlStr = String.format("%s/ipadHubCFGetFormData.do?projectId=%s&v=%s&device=%s&rtnType=2&summaryData=0&format=3&filterDate=%s", this.serverUrl, this.projectId, AppVersionInfo.getVersionDisplay(this.context), AppVersionInfo.getPlatform(this.context), encodeFormatDate);
			}
		}

		CrashReporter.logEvent("IpadHubEFormNetworkOperation.doInBackground", "urlStr = " + urlStr);

		// Any failure from here on, including timeouts, malformed URLs or parse errors, is turned
		// into a returned message by the catch below.
		try {
			// check login retries
			if(this.loginAttempts < 3) {
				// open connection
				URL url = new URL(urlStr);
				// The cast requires an https URL; a plain http server URL throws and is reported
				// through the catch.
				HttpsURLConnection urlConn = (HttpsURLConnection) url.openConnection();

				// set timeouts
				urlConn.setReadTimeout(readTimeout);
				urlConn.setConnectTimeout(readTimeout);

				urlConn.setRequestMethod("GET");

				// enable input with no cache
				urlConn.setDoInput(true);
				urlConn.setUseCaches(false);

				// get response
				CrashReporter.logEvent("IpadHubEFormNetworkOperation.doInBackground", "About to connect");

				urlConn.connect();

				int responseCode = urlConn.getResponseCode();

				CrashReporter.logEvent("IpadHubEFormNetworkOperation.doInBackground", "Response code: " + responseCode);

				// Only 200 proceeds; any other status is returned as a message containing the
				// code.
				if(responseCode == 200) {
					// test for redirect to the login page
					if(urlConn.getURL().toString().contains("index.jsp")) {
						CrashReporter.logEvent("IpadHubEFormNetworkOperation.doInBackground", "LOGIN RETRY");
						// we need to attempt to re-login before proceeding
						SessionPreferences sessionPrefs = new SessionPreferences(context);
						// Re-login uses the server from preferences and the stored session
						// credentials, not the values passed to this task.
						String server = serverConfig.getNorbenixServer();
						String user = sessionPrefs.getUsername();
						String pass = sessionPrefs.getPassword();
						LoginTask loginTask = new LoginTask(context, loginRetryListener);
						loginTask.execute(new String[]{server, user, pass, projectId});

						// This sentinel makes onPostExecute skip the callback, leaving completion
						// to the retry or to loginRetryListener.
						return "loginretry";
					}

					CrashReporter.logEvent("IpadHubEFormNetworkOperation.doInBackground", "getting input stream");
					InputStream inputStream = urlConn.getInputStream();

					try {
						JsonFactory f = new JsonFactory();
						JsonParser jp = f.createParser(inputStream);
						// The expected reply is an object whose first field is "response",
						// followed by data that parseHubEforms reads from the same parser.
						JsonToken current = jp.nextToken(); // root object should start with a '{'
						String response = null;
						String message = null;

						// A non-object root sets a failed response, but parsing still continues.
						if(!JsonToken.START_OBJECT.equals(current)) {
							//error
							response = "failed";
							message = "Invalid JSON format";
						}

						// read the response field
						if(jp.nextToken() != JsonToken.END_OBJECT && "response".equals(jp.getCurrentName())) {
							jp.nextToken(); // move from field name to field value
							response = jp.getText();
						}

						if("ok".equals(response)) {
							//parse data
							RegistryDatabase registryDb = new RegistryDatabase(context);
							// The parser is left just after the response value, so parseHubEforms
							// consumes the rest of the stream. A non-empty result carries its
							// messages.
							String result = registryDb.parseHubEforms(jp, this.projectId, this.formDefId);
							jp.close();

							//check if skipped any updates
							if(result != null && result.length() > 0) {
								if(result.contains("Skipped eForm update, pending data to upload")) {
									skippedUpdate = true;

									// A result exactly 48 characters long containing the skip
									// marker counts as success, with skippedUpdate still set.
									if(result.length() == 48) {
										return null;
									}
									int indexCount = result.indexOf("Skipped eForm update, pending data to upload");
									// Any text before the marker is dropped. For example, "X.
									// Skipped eForm update, pending data to upload" returns the
									// text starting at "Skipped".
									return result.substring(indexCount);
								}

								return result;
							}

							return null;
						} else {
							//error, message should be set
							try {
								// The error message is expected as the field after "response". If
								// it is absent, message keeps its value from above, which may be
								// null.
								current = jp.nextToken();
								String fieldName = jp.getCurrentName();
								if("message".equals(fieldName)) {
									current = jp.nextToken();
									message = jp.getText();

									jp.close();
								}

							} catch(Exception e) {
								// A malformed error body is only logged; the method still returns
								// an unsuccessful message.
								CrashReporter.logDetail("IpadHubEFormNetworkOperation.doInBackground", "Error parsing error message from server " + e);
							}

							return "Network operation unsuccessful: " + message;
						}
					} finally {
						// Runs on every return path inside the try, so the response stream is
						// closed even after early returns.
						if(inputStream != null) {
							inputStream.close();
						}
					}
				} else {
					return "Network operation unsuccessful: " + responseCode;
				}
			} else {
				return "Network operation unsuccessful: Unable to login after (3) attempts";
			}
		} catch(Exception e) {
			e.printStackTrace();
			// Callers treat null as success, so an exception without a message gets fixed text
			// instead.
			if(e.getMessage() == null) {
				return "An exception with no message occurred";
			} else {
				return e.getMessage();
			}
		}
	}

	@Override
	protected void onPostExecute(String message) {
		// The progress message is queued for the main thread, so onProgress(1.0) reaches the
		// listener after onComplete has run.
		publishProgress(new Double[]{1.0});

		// A login retry is still in progress, so the callback is left to the follow-up operation
		// or the login failure handler.
		if("loginretry".equals(message)) {
			//don't call to complete, need to retry
		} else {
			// reset the visible-changed flag after a successful download
			if(message == null && serverConfig.isHubFormsVisibleChanged(projectId)) {
				serverConfig.setHubFormsVisibleChanged(projectId, false);
			}

			// call activity callback
			callback.onComplete(message == null ? true : false, message, skippedUpdate);
		}
	}

	@Override
	protected void onProgressUpdate(Double... progress) {
		// Only the first progress value is forwarded.
		this.callback.onProgress(progress[0]);
	}

	/**
	 * Public entry point; the attempt count starts at 0. The private constructor below is used
	 * only by the login retry.
	 */
	public HubEFormDataNetworkOperation(Context context, ProgressListener callback) {
		this.context = context;
		this.callback = callback;
		this.loginAttempts = 0;
	}

	private HubEFormDataNetworkOperation(Context context, ProgressListener callback, int loginAttempts) {
		this.context = context;
		this.callback = callback;
		this.loginAttempts = loginAttempts;
	}
}
