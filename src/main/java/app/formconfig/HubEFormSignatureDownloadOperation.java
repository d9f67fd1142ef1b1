/*
 * Sends a multipart POST that lists each signatureData entry's hubFormId and fieldId, plus the
 * projectId, then reads a property-list reply through dd-plist. Results are matched to
 * signatureData entries by position. For each result that is a dictionary holding a signatureDate
 * and a signatureImage, the image bytes are written to the signatures directory under the entry's
 * filename. The date is then stored in the form field found by the entry's fieldPK. doInBackground
 * returns null on success or a message, and onPostExecute forwards it to the ScaleListener.
 */
package app.formconfig;

import android.content.Context;
import android.os.AsyncTask;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.net.ssl.HttpsURLConnection;

import app.database.RegistryDatabase;
import app.form3.WelsaZaField;
import app.listeners.ScaleListener;
import app.prefs.AppPreferences;
import app.util.AppVersionInfo;
import app.util.CrashReporter;
import app.util.FileUtils;

import com.dd.plist.NSArray;
import com.dd.plist.NSData;
import com.dd.plist.NSDate;
import com.dd.plist.NSDictionary;
import com.dd.plist.NSObject;
import com.dd.plist.PropertyListParser;

public class HubEFormSignatureDownloadOperation extends AsyncTask<String, Double, String> {
	private final ScaleListener callback;
	private final Context context;
	/**
	 * Each map supplies hubFormId and fieldId for the request, and fieldPK (a Long) and filename
	 * for the reply. Its position must match the server's result order.
	 */
	private final List<Map<String, Object>> signatureData;
	private final String projectId;

	public HubEFormSignatureDownloadOperation(Context context, ScaleListener callback, List<Map<String, Object>> signatureData, String projectId) {
		this.context = context;
		this.callback = callback;
		this.signatureData = signatureData;
		this.projectId = projectId;
	}

	/**
	 * A delimiter line: "--", the boundary "+++++" declared in the Content-Type header, and CRLF.
	 */
	private String boundary() {
		return "--+++++\r\n";
	}

	/**
	 * Each part is a header, a blank line, the value, then the next delimiter. A part's closing
	 * delimiter therefore also opens the following part.
	 */
	private void appendFormPart(StringBuilder sb, String name, String value) {
		if(value == null) {
			// use the empty string for the value if value is null
			value = "";
		}
		// append the request parameter
		sb.append("Content-Disposition: form-data; name=\"");
		sb.append(name);
		sb.append("\"");
		sb.append("\r\n");
		sb.append("\r\n");
		sb.append(value);
		sb.append("\r\n");
		sb.append(boundary());
	}

	@Override
	protected String doInBackground(String... params) {
		try {
			AppPreferences appConfig = new AppPreferences(context);
			int readTimeout = appConfig.getConnectionTimeout() * 1000;
			// Written once before the body as the opening delimiter; parts do not start with one.
			byte[] bound = boundary().getBytes();

			// set request parameters
			StringBuilder sb = new StringBuilder();
			// Entries are numbered from 0, giving names such as
			// hubCfFormDataSignaturesList[0].formId. The hubFormId value is sent under the name
			// formId.
			Iterator<Map<String, Object>> iter = signatureData.iterator();
			int idx = 0;
			
			while(iter.hasNext()) {
				Map<String, Object> sigObj = iter.next();

				Object tmp = sigObj.get("hubFormId");
				// A missing value is sent as an empty string by appendFormPart.
				String hubFormId = tmp != null ? tmp.toString() : null;
				
				tmp = sigObj.get("fieldId");
				String fieldId = tmp != null ? tmp.toString() : null;

				appendFormPart(sb, "hubCfFormDataSignaturesList[" + idx + "].formId", hubFormId);
				appendFormPart(sb, "hubCfFormDataSignaturesList[" + idx + "].fieldId", fieldId);
				
				idx++;
			}

			// The projectId part comes last and has no delimiter of its own; the trailer closes
			// the body with "--+++++--".
			sb.append("Content-Disposition: form-data; name=\"projectId\"\r\n\r\n");
			sb.append(this.projectId);
			
			// total number of post data bytes to be processed
			byte[] postBytes = sb.toString().getBytes();
			byte[] boundTrailer = "\r\n--+++++--\r\n".getBytes();
			// Content length is the sum of the three byte arrays written below. Opening delimiter
			// 9 plus trailer 13 gives 22 bytes plus the parts. Both counts use the same
			// default-charset encoding.
			long contentLength = bound.length + postBytes.length + boundTrailer.length;

			// open connection to remote url
			String urlStr = appConfig.getNorbenixServer() + "/ipadHubCFGetFormDataSignatures.do?v=" + AppVersionInfo.getVersionDisplay(context) + "&device=" + AppVersionInfo.getPlatform(context) + "&rtnType=1";
			CrashReporter.logEvent("hubEFormDataSignaturesNetworkOperation.doInBackground", "urlStr = " + urlStr);

			URL url = new URL(urlStr);
			HttpsURLConnection urlConn = (HttpsURLConnection) url.openConnection();

			// set timeouts
			urlConn.setReadTimeout(readTimeout);
			urlConn.setConnectTimeout(readTimeout);

			urlConn.setRequestMethod("POST");

			// enable in/out
			urlConn.setDoInput(true);
			urlConn.setDoOutput(true);

			// set headers
			urlConn.setRequestProperty("Content-Type", "multipart/form-data; boundary=+++++");
			urlConn.setRequestProperty("Accept", "*/*");
			urlConn.setRequestProperty("User-Agent", "iPadNorbenixApp-1.0");

			// set content length
			urlConn.setRequestProperty("Content-Length", String.valueOf(contentLength));

			// write data to remote url
			OutputStream postStream = urlConn.getOutputStream();
			// Writes the opening delimiter, the parts and the closing trailer in that order; the
			// byte total equals the declared Content-Length.
			postStream.write(bound);
			postStream.write(postBytes);
			postStream.write(boundTrailer);

			// get response
			int responseCode = urlConn.getResponseCode();
			// Kept only for the error message on non-200 responses.
			String responseMessage = urlConn.getResponseMessage();
			CrashReporter.logEvent("hubEFormDataSignaturesNetworkOperation.doInBackground", "responseCode = " + responseCode);

			if(responseCode == 200) {
				InputStream inputStream = null;

				inputStream = urlConn.getInputStream();
				// The parser detects the plist format itself. A non-dictionary root or a missing
				// "response" key throws, and the exception is reported by the outer catch.
				NSDictionary jsonObj = (NSDictionary) PropertyListParser.parse(inputStream);
				NSObject responseNode = jsonObj.objectForKey("response");
				String responseValue = responseNode.toString();

				// Any response value other than "ok" returns the server's message text as the
				// failure.
				if(responseValue.equals("ok")) {
					NSObject resultsNode = jsonObj.objectForKey("results");
					// An "ok" reply without results still counts as success, with nothing saved.
					if(resultsNode != null) {
						CrashReporter.logEvent("hubEFormDataSignatureNetOp", "Results - return");

						NSArray results = (NSArray) resultsNode;
						// signatureData is indexed by result position, so more results than
						// entries throws and is reported by the catch.
						for(int i = 0; i < results.count(); i++) {
							Map<String, Object> sigObj = signatureData.get(i);
							// Entries without fieldPK or filename are skipped; fieldPK must be a
							// Long for the cast below.
							if(sigObj.get("fieldPK") == null) {
								continue;	// ignore
							}
							
							long fieldPK = ((Long) sigObj.get("fieldPK")).longValue();
							if(sigObj.get("filename") == null) {
								continue;	// ignore
							}
							String filename = sigObj.get("filename").toString();

							NSObject result = results.objectAtIndex(i);
							// The exact class is compared, so any non-dictionary result is
							// skipped.
							if(!result.getClass().equals(NSDictionary.class)) {
								// handle error
								continue;
							} else {
								NSDictionary obj = (NSDictionary) result;
								NSObject sigDateNode = obj.objectForKey("signatureDate");
								NSObject sigImageNode = obj.objectForKey("signatureImage");
								
								Date sigDate = (sigDateNode != null ? ((NSDate) sigDateNode).getDate() : null);
								NSData sigImage = (sigImageNode != null ? (NSData) sigImageNode : null);
								
								// Both values must be present; otherwise the entry is skipped
								// without writing a file.
								if(sigDate != null && sigImage != null) {
									// save the signature image, then update the sign date value in the db
									byte[] sigData = sigImage.bytes();
									File sigDir = FileUtils.getHubEformSignaturesDir(context);
									// A file with the same name in the signatures directory is
									// replaced.
									File sigFile = new File(sigDir, filename);
									FileOutputStream fos = new FileOutputStream(sigFile);
									BufferedOutputStream bos = new BufferedOutputStream(fos);
									
									bos.write(sigData);
									bos.flush();
									bos.close();
									
									RegistryDatabase registryDb = new RegistryDatabase(context);
									WelsaZaField formField = registryDb.getDalroTraFormField(fieldPK);
									// When the field is missing, the image stays on disk but no
									// date is stored.
									if(formField != null) {
										// update the current field value with signature date
										boolean updateSuccess = registryDb.updateFieldValue(formField, sigDate, "fieldDate") > 0;
										CrashReporter.logEvent("hubEFormDataSignatureNetOp", "updateSuccess : " + updateSuccess);
									}
								}
							}
						}
					}
				} else {
					// handle error
					return jsonObj.objectForKey("message").toString();
				}

				// Reached only on the "ok" path.
				inputStream.close();
			} else {
				// Includes both the numeric code and the server's reason phrase.
				return "Error uploading: " + responseCode + " : " + responseMessage;
			}
		} catch(Exception e) {
			e.printStackTrace();
			// Unlike the other operations, a null exception message comes back as "Exception
			// occurred: null".
			return "Exception occurred: " + e.getMessage();
		}

		return null; // success
	}

	@Override
	protected void onPostExecute(String message) {
		// The queued progress update reaches the listener after onComplete.
		publishProgress(new Double[]{1.0});
		
		// call activity with completion message
		callback.onComplete(message == null ? true : false, message);
	}

	@Override
	protected void onProgressUpdate(Double... progress) {
		callback.onProgress(progress[0]);
	}
}
