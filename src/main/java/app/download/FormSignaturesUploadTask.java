/*
 * POSTs the form and field ids of a list of signature records, plus a project id, as a multipart
 * body to the configured server, then saves the signatures it returns. doInBackground builds the
 * body from records and parses the reply as a property list. For each usable result it writes the
 * image bytes to the eForm signatures directory and sets the matching field's date through
 * RegistryDatabase. Results pair with records by position, so the reply must follow the request's
 * order. It returns null on success or an error message, which onPostExecute hands to the
 * ScaleListener with a final 1.0 progress.
 */
package app.download;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Date;
import java.util.List;
import java.util.Map;

import com.dd.plist.NSArray;
import com.dd.plist.NSData;
import com.dd.plist.NSDate;
import com.dd.plist.NSDictionary;
import com.dd.plist.NSObject;
import com.dd.plist.PropertyListParser;

import app.database.RegistryDatabase;
import app.model.WelsaZaField;
import app.prefs.AppPreferences;
import app.util.AppVersionInfo;
import app.util.CrashReporter;
import app.util.FileUtils;
import app.listeners.ScaleListener;

/**
 * The String varargs are never read; all input comes from the constructor.
 */
public class FormSignaturesUploadTask extends AsyncTask<String, Double, String> {

    private final Context context;
    private final ScaleListener callback;
    /**
     * Each map supplies formId and fieldId for the request, and fieldPK (a Long) and filename for
     * saving. Record i pairs with result i of the reply.
     */
    private final List<Map<String, Object>> records;
    private final String projectId;

    public FormSignaturesUploadTask(Context context, ScaleListener callback, List<Map<String, Object>> records, String projectId)
    {
        this.context = context;
        this.callback = callback;
        this.records = records;
        this.projectId = projectId;
    }

    @Override
    protected void onProgressUpdate(Double... progress) {
        // Only 1.0 is ever published, and it is queued from onPostExecute, so it arrives after
        // onComplete.
        callback.onProgress(progress[0]);
    }

    protected void onPostExecute(String exceptionMessage) {
        this.publishProgress(1.0);
        callback.onComplete(exceptionMessage == null, exceptionMessage);
    }

    /**
     * The Content-Type declares the token "+++++", and each part delimiter is "--" plus that token
     * and CRLF.
     */
    private String getBoundary()
    {
        return "--+++++\r\n";
    }

    /**
     * Writes one part's header, a blank line, the value and then the next delimiter, so each call
     * leaves the body ready for another part. For record 0 with formId 12 it appends the header
     * for "cfFormDataSignaturesList[0].formId", a blank line, "12", CRLF and "--+++++" CRLF. A
     * null value is sent as an empty string.
     */
    private void appendFormField(StringBuilder payloadBuilder, String fieldName, String fieldValue)
    {
        if (fieldValue == null)
            fieldValue = "";

        payloadBuilder.append("Content-Disposition: form-data; name=\"");
        payloadBuilder.append(fieldName);
        payloadBuilder.append("\"");
        payloadBuilder.append("\r\n");
        payloadBuilder.append("\r\n");
        payloadBuilder.append(fieldValue);
        payloadBuilder.append("\r\n");
        payloadBuilder.append(getBoundary());
    }

    @Override
    protected String doInBackground(String... unused) {

        try {
            String friendlyErrMsg = "";

            AppPreferences prefs = new AppPreferences(context);
            int connectionTimeout = prefs.getConnectionTimeout() * 1000; //to milliseconds

            // The opening delimiter is kept apart from payloadBuilder because appendFormField
            // writes a delimiter only after each part.
            byte[] boundaryBytes = getBoundary().getBytes();
            StringBuilder payloadBuilder = new StringBuilder();

            // x gives each record its list index in the field names: 0 for the first record, 1 for
            // the next, and so on.
            int x=0;
            for(Map<String,Object> record : records) {
                // A missing key leaves the id null, which appendFormField sends as empty. Present
                // values are sent through toString.
                String formId = null;
                Object formVal = record.get("formId");
                if (formVal != null) {
                    formId =  formVal.toString();
                }
                String fieldId = null;
                Object fieldVal = record.get("fieldId");
                if (fieldVal != null) {
                    fieldId = fieldVal.toString();
                }

                appendFormField(payloadBuilder, "cfFormDataSignaturesList["+x+"].formId", formId);
                appendFormField(payloadBuilder, "cfFormDataSignaturesList["+x+"].fieldId", fieldId);
                x=x+1;
            }

            // The last part has no trailing delimiter because the footer closes the body. A null
            // projectId is appended as the text "null".
            payloadBuilder.append("Content-Disposition: form-data; name=\"projectId\"\r\n\r\n");
            payloadBuilder.append(this.projectId);

            byte[] postHeaderBytes = payloadBuilder.toString().getBytes();
            // The closing delimiter adds "--" after the token to end the multipart body.
            byte[] footerBytes = "\r\n--+++++--\r\n".getBytes();

            // Content-Length is the byte total of the three arrays written below. With no records
            // it counts the opening delimiter, the projectId part and the footer. It matches the
            // body only because those same arrays are written unchanged.
            long expectedLength = boundaryBytes.length + postHeaderBytes.length + footerBytes.length;

            // The query carries the app version display string and the platform from
            // AppVersionInfo.
            String urlStr = prefs.getNorbenixServer() + "/ipadCFGetFormDataSignatures.do?v=" + AppVersionInfo.getVersionDisplay(context)
                    + "&device="+AppVersionInfo.getPlatform(context) +"&rtnType=1";
            CrashReporter.logEvent("eFormDataSignaturesNetworkOperation.doInBackground", "urlStr = " + urlStr);

            URL url = new URL(urlStr);

            HttpURLConnection conn = (HttpURLConnection)url.openConnection();

            conn.setReadTimeout(connectionTimeout /* milliseconds */);
            conn.setConnectTimeout(connectionTimeout /* milliseconds */);

            conn.setRequestMethod("POST");

                /*
                 * Already true by default but setting just in case.
                 */
            conn.setDoInput(true);

                /*
                 * Default for setDoOutput() is false: "true" allows the form data to be
                 * written to the OutputStream
                 */
            conn.setDoOutput(true);

            // "+++++" here must match the token in getBoundary() and in the footer; changing one
            // without the others makes the body unparseable.
            conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=+++++");
            conn.setRequestProperty("Accept", "*/*");
            conn.setRequestProperty("User-Agent", "iPadNorbenixApp-1.0");
            conn.setRequestProperty("Content-Length", String.valueOf(expectedLength));

            OutputStream os = conn.getOutputStream();
            // The body goes out in order: opening delimiter, all parts, footer. getResponseCode
            // below then reads the server's reply.
            os.write(boundaryBytes);
            os.write(postHeaderBytes);
            os.write(footerBytes);

            int serverResponseCode = conn.getResponseCode();
            String serverResponseMessage = conn.getResponseMessage();
            CrashReporter.logEvent("eFormDataSignaturesNetworkOperation.doInBackground", "responseCode = " + serverResponseCode);

            // Only 200 is parsed. Any other status returns, for example, "Error uploading: 500 :
            // Internal Server Error".
            if (serverResponseCode == HttpURLConnection.HTTP_OK) {
                InputStream inStream = conn.getInputStream();

                // Assumes the body parses to an NSDictionary root; anything else throws and becomes the
                // error message.
                NSDictionary rootNode = (NSDictionary) PropertyListParser.parse(inStream);
                // A missing "response" key makes toString throw, which the outer catch reports.
                // Only the exact text "ok" leads to saving results.
                NSObject responseNode = rootNode.objectForKey("response");

                String response = responseNode.toString();
                if (response.equals("ok")) {
                    NSObject resultsNode =  rootNode.objectForKey("results");
                    // With no "results" key nothing is saved, and the task still returns null.
                    if (resultsNode != null)
                    {
                        Log.d("eFormDataSignatureNetOp", "Results - return");

                        // A "results" value that is not an array throws on this cast and is
                        // reported by the outer catch.
                        NSArray resultsArr = (NSArray) resultsNode;

                        for (int i=0; i<resultsArr.count(); i++) {
                            // If the reply has more entries than records, this throws
                            // IndexOutOfBoundsException and the task ends with an exception
                            // message. Fewer entries leave the remaining records untouched.
                            Map<String, Object> map = this.records.get(i);

                            Long fieldPK;
                            // Records without fieldPK or filename are skipped. A fieldPK that is
                            // not a Long throws on the cast below.
                            Object fieldPKVal = map.get("fieldPK");
                            if (fieldPKVal != null) {
                                fieldPK = (Long) fieldPKVal;
                            } else {
                                continue;
                            }

                            String filename;
                            Object filenameVal = map.get("filename");
                            if (filenameVal != null) {
                                filename = filenameVal.toString();
                            } else {
                                continue;
                            }

                            NSObject arrEl = resultsArr.objectAtIndex(i);
                            // The exact-class check means only dictionary entries are processed;
                            // any other entry is skipped.
                            if (arrEl.getClass().equals(NSDictionary.class)) {
                                NSDictionary signatureNode = (NSDictionary) arrEl;

                                NSObject signatureDateNode =  signatureNode.objectForKey("signatureDate");
                                NSObject signatureImageNode = signatureNode.objectForKey("signatureImage");

                                Date signatureDate = null;
                                if (signatureDateNode != null)
                                {
                                    NSDate signatureDateDateNode = (NSDate) signatureDateNode;
                                    signatureDate = signatureDateDateNode.getDate();

                                }

                                NSData signatureImage = null;
                                if (signatureImageNode != null)
                                {
                                    signatureImage= (NSData) signatureImageNode;
                                }

                                // Both the date and the image are required; otherwise the record
                                // gets neither a file nor a date update.
                                if ((signatureDate != null) && (signatureImage != null)) {
                                    byte[] data = signatureImage.bytes();

                                    //save the image file
                                    File outputFileDir = FileUtils.getEformSignaturesDir(context);
                                    // The record's filename names the image file, so an existing
                                    // file with that name is overwritten.
                                    File outputFile = new File(outputFileDir, filename);
                                    FileOutputStream stream = new FileOutputStream(outputFile);
                                    BufferedOutputStream bos = new BufferedOutputStream(stream);
                                    bos.write(data);
                                    bos.flush();
                                    bos.close();

                                    RegistryDatabase dbHelper = new RegistryDatabase(context);
                                    // The field is looked up by fieldPK, and updateWelsaZaField is
                                    // given the signature date with "fieldDate". The update count
                                    // is only logged, so a failed update does not change the
                                    // result.
                                    WelsaZaField formField = dbHelper.getWelsaZaField(fieldPK);
                                    if (formField != null) {
                                        boolean updateSuccess = dbHelper.updateWelsaZaField(formField, signatureDate,"fieldDate"  ) > 0;
                                        Log.d("eFormDataSignatureNetOp", "updateSuccess : " + updateSuccess);
                                    }
                                }
                            }
                        }
                    } else {
                        Log.d("eFormDataSignatureNetOp", "Results - NULL");
                    }
                    inStream.close();
                } else {
                    NSObject messageNode = rootNode.objectForKey("message");
                    // A reply other than "ok" returns the server's "message" text as the error. A
                    // missing message key throws, and the catch below reports it.
                    friendlyErrMsg = messageNode.toString();
                    return friendlyErrMsg;
                }
            } else {
                return "Error uploading: " + serverResponseCode + " : " + serverResponseMessage;
            }
        } catch (Exception exception) {
            exception.printStackTrace();
            // Every failure in the request, parsing or saving ends here with the prefix "Exception
            // occurred: ". A null message shows as "null".
            return "Exception occurred: " + exception.getMessage();
        }

        // Null tells onPostExecute to report success.
        return null;
    }
}
