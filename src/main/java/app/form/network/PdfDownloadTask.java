/*
 * Logs in to the configured server, then downloads a generated checklist PDF and asks the listener
 * to open it. doInBackground posts the stored credentials and project id as a URL-encoded form and
 * parses the property-list reply. Only after an ok login does it call downloadPdf on the same
 * background thread. downloadPdf drops any cached copy, requests the PDF with option flags in the
 * query string and saves the body to the file cache. onPostExecute turns null into a view intent
 * and passes any other result to the listener as an error.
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
import app.util.AppLog;
import app.util.AppVersionInfo;
import app.util.FileCache;
import app.util.NetworkUtils;
import app.util.UrlEncoder;
import app.listeners.ShareListener;

public class PdfDownloadTask extends AsyncTask<Void, String, String> {

	private static final String TAG = PdfDownloadTask.class.getSimpleName();

	private final Context context;
    private final ShareListener listener; 

	private AppPreferences settings;
	private SessionPreferences credentials;
	private final FileCache fileStore;
    private String projectId;
    /**
     * Options are held as the 1 or 0 strings that go straight into the query.
     */
    private final String withPhotos, withComments, withNorbenix, withSnagComment;
	/**
	 * type and pdfType are fixed at 1. fileName follows from the id, so id 42 gives
	 * checklist_data_42.pdf, which downloadPdf and onPostExecute both use.
	 */
	private final String type, pdfType, inspectionDataId, fileName, layout;
	
	/**
	 * Counts download requests made by this instance; downloadPdf stops at 3.
	 */
	private int attemptCount;

	public PdfDownloadTask(ShareListener listener, Context context, String projectId,
			long inspectionDataId, boolean withPhotos, boolean withComments, boolean withNorbenix,
			boolean withSnagComment, boolean layoutIsLandscape) {
		this.listener = listener;
		this.context = context;
		this.settings = new AppPreferences(context);
		this.credentials = new SessionPreferences(context);
		this.projectId = projectId;
		this.fileStore = new FileCache(context);
		
		this.attemptCount = 0;
		
		this.withPhotos = withPhotos ? "1" : "0";
    	this.withComments = withComments ? "1" : "0";
    	this.withNorbenix = withNorbenix ? "1" : "0";
    	this.withSnagComment = withSnagComment ? "1" : "0";
    	
    	this.type = "1";
    	this.pdfType = "1";
    	this.inspectionDataId = String.valueOf(inspectionDataId);
    	this.fileName = "checklist_data_" + this.inspectionDataId + ".pdf";
    	
    	this.layout = layoutIsLandscape ? "1" : "0";
	}

	@Override
	protected String doInBackground(Void... params) {
		if (!NetworkUtils.isNetworkAvailable(context)) {
			return "No network connection available";
		}
		
		// Log in before downloading the pdf:
        try {
        	// The stored timeout is in seconds and is converted to milliseconds for both timeouts.
        	int connectTimeout = settings.getConnectionTimeout() * 1000; 
        	
        	String username = credentials.getUsername();
    		String password = credentials.getPassword();
    		
    		// Encoding keeps characters such as & or = in a username or password from splitting
    		// the form fields.
    		String loginUsername = UrlEncoder.encodeUrl(username);
    		String loginPassword = UrlEncoder.encodeUrl(password);
    		
	        // The field is overwritten with its encoded form and keeps that value from here on.
	        projectId = UrlEncoder.encodeUrl(projectId);
    		
    		// Establish connection with server and authenticate:
            URL url = new URL(settings.getNorbenixServer() + "/ipadAuthentication.do?v=" + AppVersionInfo.getVersionDisplay(context) + "&device=" + AppVersionInfo.getPlatform(context));
            // Built as UTF-8 bytes so Content-Length matches exactly what is written.
            byte[] loginData = ("username=" + loginUsername + "&password=" + loginPassword + "&projectId=" + projectId).getBytes("UTF-8");
			HttpsURLConnection urlConn = (HttpsURLConnection) url.openConnection();

			// Set the timeout on the connection:
	        urlConn.setReadTimeout(connectTimeout);
	        urlConn.setConnectTimeout(connectTimeout);

	        urlConn.setRequestProperty("User-Agent", "iPadNorbenixApp-1.0");
	        urlConn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
	        urlConn.setRequestProperty("Content-Length", String.valueOf(loginData.length));
	        urlConn.setRequestMethod("POST");
	        urlConn.setDoInput(true);
	        urlConn.setDoOutput(true);
	        
	        // Method, timeouts and headers are set before connect because they cannot be changed
	        // once the connection is open.
	        urlConn.connect();

	        OutputStream os = urlConn.getOutputStream();
	        os.write(loginData);
	        os.flush();
	        os.close();

	        int responseCode = urlConn.getResponseCode();
	        if (responseCode == HttpsURLConnection.HTTP_OK) {
	        	// Read the body response:
		        InputStream is = urlConn.getInputStream();
		        NSDictionary response = (NSDictionary) PropertyListParser.parse(is);
		        
	        	// Both login and message are read before the result is checked, so the reply must
	        	// contain both keys; otherwise the lookup throws and the catch returns its
	        	// message.
	        	String result = response.objectForKey("login").toString();
	        	String message = response.objectForKey("message").toString();
	        	// On ok, the download runs straight away on this thread, and its result becomes
	        	// this task's result.
	        	if (result.equals("ok")) {
	        		// Authentication was successful:
	        		return downloadPdf();
	        	} else {
	        		return "Network operation unsuccessful: " + message;
	        	}
	        	
	        } else {
	        	return "Network operation unsuccessful: " + responseCode;
	        }
        } catch (Exception e) {
			e.printStackTrace();
			// An exception with a null message still yields a non-null result, so onPostExecute
			// treats it as an error rather than as success.
			if (e.getMessage() == null) {
				return "An exception with no message occurred";
			}
			return e.getMessage();
        }
	}
	
	/**
	 * Returns null once the PDF is saved, or an error text otherwise.
	 */
	protected String downloadPdf() {
		if (fileStore.hasFile(fileName)) {
			// Remove any previously cached copy:
			File file = new File(context.getExternalCacheDir(), fileName);
			// Deleting forces a freshly generated PDF on each run. If the delete fails, the check
			// below still finds the old copy, so no request is made and the old file is opened.
			boolean deleted = file.delete();
			AppLog.logEvent(TAG, "Checklist cache file deleted : " + deleted);
		}
		
		if (!fileStore.hasFile(fileName)) {
			if (!NetworkUtils.isNetworkAvailable(context)) {
				return "No network connection available to load file";
			}
			AppPreferences settings = new AppPreferences(context);
        	int connectTimeout = settings.getConnectionTimeout() * 1000; 

			try {
				// Once 3 requests have been made on this instance, no further connection is
				// opened.
				if (attemptCount >= 3) {
					return "Network operation unsuccessful: Unable to login after (3) attempts";
				}
				// Every query value is a numeric string built in the constructor, so none of them
				// is URL-encoded.
				String urlStr = settings.getNorbenixServer() + "/inspectionDataCreatePdf.do?" + 
						         	"type=" + type + 
						         	"&withPhotos=" + withPhotos + 
						         	"&withComments=" + withComments + 
						         	"&withNorbenix=" + withNorbenix + 
						         	"&withSnagComment=" + withSnagComment + 
						         	"&pdfType=" + pdfType + 
						         	"&inspectionDataId=" + inspectionDataId + 
						         	"&layout=" + layout;
				URL urlDownload = new URL(urlStr);
				attemptCount++;
				HttpsURLConnection urlConn = (HttpsURLConnection) urlDownload.openConnection();
        		
		        urlConn.setReadTimeout(connectTimeout);
		        urlConn.setConnectTimeout(connectTimeout);

		        urlConn.setRequestMethod("GET");
		        urlConn.setDoInput(true);
		        urlConn.setDoOutput(false);

		        urlConn.setRequestProperty("Accept", "*/*");
		        urlConn.setRequestProperty("User-Agent", "iPadNorbenixApp-1.0");
	
		        urlConn.connect();
		        
		        int responseCode = urlConn.getResponseCode();
		        // A non-200 reply saves nothing and returns an error message, so onPostExecute
		        // reports it instead of opening a file.
		        if (responseCode == HttpsURLConnection.HTTP_OK) {
		        	// Download the file:
		        	byte[] image;
		        	InputStream in = urlConn.getInputStream();
		            ByteArrayOutputStream baos = new ByteArrayOutputStream();
		            int bytesRead = 0;
		            // The buffer is 1 MiB, the same size FileDownloadTask uses; the body is
		            // collected in memory before it is saved.
		            int BUFFER_SIZE = 1048576;
		            byte[] buffer = new byte[BUFFER_SIZE];
		            while ((bytesRead = in.read(buffer)) > 0) {
		                baos.write(buffer, 0, bytesRead);
		            }
		            image = baos.toByteArray();
					baos.close();
		            // Saved only after the full body has been read, so a failed read leaves no
		            // partial PDF in the cache.
		            fileStore.saveFile(image, fileName);
		        } else {
		        	return "Network operation unsuccessful: " + responseCode;
		        }
		        
			} catch (Exception ex) {
				ex.printStackTrace();
				return "Error: exception: " + ex.getMessage();
			}
		}
		return null;
	}

	@Override
	protected void onPostExecute(String result) {
		super.onPostExecute(result);
		if (result == null) {
			// We can now deal with the pdf:		
			Intent intent = new Intent(Intent.ACTION_VIEW);
			File file = new File(context.getExternalCacheDir(), fileName);
			// Derive the MIME type from the file extension:
			String filename = file.getPath();
			// For the fixed .pdf name, this yields pdf and the lookup gives the PDF MIME type.
			String extension = filename.substring(filename.lastIndexOf(".") + 1);
			MimeTypeMap mime = MimeTypeMap.getSingleton();
			String type = mime.getMimeTypeFromExtension(extension.toLowerCase());
			
			// The authority is the package name plus .provider; the read-permission flag lets the
			// viewer app open the cached file through this URI.
			Uri uri = FileProvider.getUriForFile(context,
					context.getApplicationContext()
					.getPackageName() + ".provider", file);
			intent.setDataAndType(uri, type);
			intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
			try {
				listener.openFile(intent);
			} catch (Exception e) {
				// A failure to start a viewer is reported to the listener with the extension.
				listener.onUnsupportedFileType(extension);
			}
		} else {
			// loginretry is filtered out as a marker rather than an error; every other text goes
			// to onError.
			if (!result.equals("loginretry")) {
				listener.onError(result);
			}
 		}
	}
}
