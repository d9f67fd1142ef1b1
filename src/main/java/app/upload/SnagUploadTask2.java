/*
 * Logs in to the configured server, then uploads every locally pending item: snag photos and
 * comments, checklist files, two kinds of form photos and comment groups, and NCR files and
 * comments. Each item goes out as its own POST, with a hand-built multipart/form-data body that
 * uses the fixed boundary +++++. doInBackground authenticates, reads the pending lists from
 * RegistryDatabase, sets totalSteps, and calls one upload method per item. Each upload method
 * pairs with a build...Part method that writes the text placed before the file bytes, and returns
 * null on success or an error string. On success the local record is deleted or updated and the
 * image may be moved into ImageStoreManager's store. Progress lives in the shared fields
 * totalSteps, doneSteps, progress and fileLength; failures collect in errors, and both are
 * reported to the ScaleListener.
 */
package app.upload;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

import javax.net.ssl.HttpsURLConnection;

import app.database.RegistryDatabase;
import app.imagestore.ImageStoreManager;
import app.checklist2.ChecklistAttachment;
import app.listeners.ScaleListener;
import app.model.Attachment;
import app.model.WelsaZaComment;
import app.ncr2.NcrComment;
import app.ncr2.NcrFile;
import app.prefs.AppPreferences;
import app.prefs.SessionPreferences;
import app.util.AppVersionInfo;
import app.util.CrashReporter;
import app.util.DateUtils;
import app.util.FileUtils;
import app.util.UrlEncoder;

import model2.ImageType;
import model2.SnagComment;
import model2.SnagImage;

import com.dd.plist.BinaryPropertyListWriter;
import com.dd.plist.NSDictionary;
import com.dd.plist.NSNumber;
import com.dd.plist.NSObject;
import com.dd.plist.PropertyListParser;

/**
 * Takes no input, publishes progress as a Double fraction of the whole run, and returns either
 * null or a single run-level error string that onPostExecute adds to errors. Failures of
 * individual items never become the return value; they go straight into errors.
 */
public class SnagUploadTask2 extends AsyncTask<Void, Double, String> {

    private final Context context;
    /**
     * A new database helper is built per task. All pending-item queries and post-upload deletions
     * in this class go through it.
     */
    private final RegistryDatabase db;
    private final AppPreferences settings;
    /**
     * Supplies the login credentials sent with each run, plus the isDownload...Images flags that
     * decide whether uploaded images are moved into the local image store.
     */
    private final SessionPreferences prefs;
    /**
     * Gets onProgress during the run, then either onComplete (from reportProgress) or onCancelled.
     * Never both, because AsyncTask runs either onPostExecute or onCancelled.
     */
    private final ScaleListener listener;
    /**
     * One entry per failed item, each being the string an upload method returned. It is filled on
     * the background thread in doInBackground and read by reportProgress only after the background
     * work has ended.
     */
    public final List<String> errors;

    /**
     * Set once in doInBackground to the sum of all pending counts. doneSteps rises by one after
     * each attempted item, whether it succeeded or not. reportProgress treats the run as finished
     * only when the two are equal.
     */
    private int totalSteps;
	private int doneSteps;
	/**
	 * Overall fraction of the run, from 0 to 1 and more if totalSteps undercounts. It is rewritten
	 * both inside the per-file read loops and after each item, so its value mid-file includes the
	 * part of the current file already sent.
	 */
	private double progress;
	/**
	 * Byte size of the file currently being streamed, reset by each file upload method before its
	 * read loop. It is a double, so totalRead / fileLength is a floating-point fraction rather
	 * than an int division.
	 */
	double fileLength;
	
	/**
	 * All counters start at zero. totalSteps stays zero if login fails, so reportProgress still
	 * sees totalSteps == doneSteps and reports completion.
	 */
	public SnagUploadTask2(Context context, ScaleListener listener) {
		this.context = context;
		this.listener = listener;
		this.db = new RegistryDatabase(context);
		this.settings = new AppPreferences(context);
	    this.prefs = new SessionPreferences(context);
	    this.totalSteps = 0;
	    this.doneSteps = 0;
	    this.progress = 0;
	    this.errors = new ArrayList<>();
	}

	/**
	 * Builds the multipart text that precedes a checklist file's bytes. The fields sent depend on
	 * getChecklistFileType: 1 sends a photo with an optional imageType, 0 sends neither, and 2
	 * sends signature fields with the image's pixel size. The string ends with the uploadFile part
	 * header and a blank line, so uploadInspectionPhoto writes the raw file bytes and the closing
	 * delimiter right after it.
	 */
	private String buildInspectionPhotoPart(ChecklistAttachment af) {
		StringBuilder sb = new StringBuilder();
		
		// Value for the photoFileUploadType field. It stays null for checklist file type 0, and
		// appendField then writes the text null, because StringBuilder.append does that for a null
		// String.
		String photoDiscriminator = null;			// photoFileUploadType
		String signatureNumber = null;
		String signatureName = null;
		// This starting value is never used: the fileType block below always sets photoType, on
		// every path.
		String photoType = "2";
		String imageType = null;
		String fileWidth = null;
		String fileHeight = null;

        String projectid = af.getProjectId();
		String inspectionDataId = String.valueOf(af.getInspectionDataId());
		
		// Same path as uploadInspectionPhoto computes. Here the file is only read for its length
		// and image bounds, not for its bytes.
		File fileLoc = FileUtils.getImageUploadDir(context);
		String photoUrl = fileLoc.getPath() + File.separator + af.getFileUrl();
		File photoFile = new File(photoUrl);
		if (af.getChecklistFileType() == 1) {
            // Photos tied to a checklist item get "2", other type-1 photos get "1". For example,
            // getChecklistItemId() 17 gives "2" and 0 gives "1".
            photoDiscriminator = af.getChecklistItemId() > 0 ? "2" : "1";
            // The wire imageType is the ImageType ordinal written as text. Any other ordinal
            // leaves imageType null, so the field is left out below.
            if (af.getImageType() == ImageType.IMAGE_TYPE_NORMAL.ordinal()) {
                imageType = "0";
            } else if (af.getImageType() == ImageType.IMAGE_TYPE_360.ordinal()) {
                imageType = "1";
            }
			
		} else if (af.getChecklistFileType() == 0) {
			// normal file.
			
		} else {
			// Covers every type other than 0 and 1. Only type 2 sets a signature number; any other
			// type leaves photoDiscriminator null, so signatureNumber below is null and the
			// signature block is skipped.
			if (af.getChecklistFileType() == 2) {
				// Signature...
	            photoDiscriminator = String.valueOf(af.getSignatureNumber());
	            signatureName = af.getSignatureName();
			}

            BitmapFactory.Options options = new BitmapFactory.Options ();
            // Reads only the image header into outWidth and outHeight without decoding the pixels.
            // If the file cannot be decoded, Android reports -1 for both, and those values are
            // sent.
            options.inJustDecodeBounds = true;

            BitmapFactory.decodeFile(photoFile.getAbsolutePath(), options);
            fileWidth = String.valueOf(options.outWidth);
            fileHeight = String.valueOf(options.outHeight);
			
			// The earlier discriminator value moves into signatureNumber, and the field is forced
			// to "3" for all non-0, non-1 file types.
			signatureNumber = photoDiscriminator;
			photoDiscriminator = "3";
		}
		
		// Maps the stored text type to the server's numeric code: photo 1, markup 2, sketch 3,
		// selfie 4. Unknown text and null both become 1.
		if (af.getFileType() != null) {
			switch (af.getFileType()) {
				case "photo":
					photoType = "1";
					break;
				case "markup":
					photoType = "2";
					break;
				case "sketch":
					photoType = "3";
					break;
				case "selfie":
					photoType = "4";
					break;
				default:
					photoType = "1";
					break;
			}
		} else {
			photoType = "1";
		}

		// The upload timestamp is rendered in the Europe/London zone, regardless of the device's
		// zone. The same zone is used for the file name below.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy.MM.dd.HH.mm.ss");
		sdf.setTimeZone(TimeZone.getTimeZone("Europe/London"));
		String dateString = sdf.format(af.getCreatedDate());

		SimpleDateFormat tdf = new SimpleDateFormat("HHmmss");
		tdf.setTimeZone(TimeZone.getTimeZone("Europe/London"));
		String time = tdf.format(af.getCreatedDate());
		// Only the time of day goes into the name. For example, a creator 42 and a creation time
		// of 14:05:09 give 42_140509.jpg, so two files by the same creator in the same second get
		// the same name.
		String fileName = af.getCreatedBy() + "_" + time + ".jpg";




		// Opening boundary. Each appendField call ends by writing the next boundary line, so the
		// fields and the final file-part header chain without any extra separators.
		sb.append("--+++++\r\n");
		appendField(sb, "photoFileUploadType", photoDiscriminator);
		appendField(sb, "projectId", projectid);
		appendField(sb, "inspectionDataId", inspectionDataId);
		appendField(sb, "photoType", photoType);
		// inspectionsItemId is sent only when it is positive; zero or negative ids leave the field
		// out.
		if (af.getInspectionsItemId() > 0) {
			appendField(sb, "inspectionsItemId", String.valueOf(af.getInspectionsItemId()));
		}
		appendField(sb, "fileUploadDateTime", dateString);
		appendField(sb, "fileUploadName", fileName);
		appendField(sb, "utcDates", "1");
		
		// Non-null only for checklist file type 2. The filesize value comes from File.length(),
		// which is 0 for a missing file.
		if (signatureNumber != null) {
			appendField(sb, "signatureNumber", signatureNumber);
			appendField(sb, "filesize", String.valueOf(photoFile.length()));
			appendField(sb, "fileType", "jpg");
			appendField(sb, "width", fileWidth);
			appendField(sb, "height", fileHeight);
			
			// An empty or null signature name is left out rather than sent as a blank field.
			if ((signatureName != null) && (signatureName.length() > 0)) {
				appendField(sb, "signatureName", signatureName);
			}
		}
		if (imageType != null) {
			appendField(sb, "imageType", imageType);
		}

		// The last header of the body before the file bytes. The blank line after Content-Type
		// ends the headers, so the caller must write the file bytes and then the closing
		// delimiter.
		sb.append("Content-Disposition: form-data; name=\"uploadFile\"; filename=\"");
		sb.append(fileName);
		sb.append("\"");
		sb.append("\r\n");
		sb.append("Content-Type: application/octet-stream\r\n\r\n");
		
		return sb.toString();
	}

	/**
	 * Builds a complete multipart body for a snag comment, closing boundary included, so
	 * uploadComment sends it as is.
	 */
	private String buildCommentPart(SnagComment comment) {
		final StringBuilder sb = new StringBuilder();
		
		// Unlike the photo parts, this formatter keeps the device's default time zone, while the
		// utcDates field is copied from the comment itself.
		SimpleDateFormat kf = new SimpleDateFormat("yyyy.MM.dd.HH.mm.ss");

		sb.append("--+++++\r\n");
		appendField(sb, "projectid", comment.getProjectId());
		appendField(sb, "snagid", comment.getSnagId());
		appendField(sb, "commentText", comment.getComment());
		appendField(sb, "utcDates", comment.getUtcDates());
		
		sb.append("Content-Disposition: form-data; name=\"commentDateTime\"");
		sb.append("\r\n\r\n");
		sb.append(kf.format(DateUtils.toDate(comment.getDateCommentMade().getTime())));
		// Closing boundary (the two trailing dashes), which makes this part the whole request
		// body.
		sb.append("\r\n--+++++--\r\n");

		return sb.toString();
	}

    /**
     * Same layout as buildCfFormPhotoPart but for app.form3 attachments. The form is identified by
     * getHubFormId and there is no registryType field. The caller streams the file right after the
     * returned header.
     */
    private String buildFormPhotoPart(app.form3.Attachment af) {
        StringBuilder sb = new StringBuilder();

        SimpleDateFormat sdf = new SimpleDateFormat("yyyy.MM.dd.HH.mm.ss");
        sdf.setTimeZone(TimeZone.getTimeZone("Europe/London"));
        String dateString = sdf.format(af.getCreatedDate());

        SimpleDateFormat tdf = new SimpleDateFormat("HHmmss");
        tdf.setTimeZone(TimeZone.getTimeZone("Europe/London"));
        String time = tdf.format(af.getCreatedDate());
        String fileName = af.getCreatedBy() + "_" + time + ".jpg";

        String tempPhotoType = "1";
        if (af.getPhotoType() != null) {
            switch (af.getPhotoType()) {
                case "photo":
                    tempPhotoType = "1";
                    break;
                case "markup":
                    tempPhotoType = "2";
                    break;
                case "sketch":
                    tempPhotoType = "3";
                    break;
                case "selfie":
                    tempPhotoType = "4";
                    break;
                default:
                    tempPhotoType = "1";
                    break;
            }
        } else {
            tempPhotoType = "1";
        }

        sb.append("--+++++\r\n");

        appendField(sb, "projectId", af.getProjectId());
        appendField(sb, "formId", af.getHubFormId());
        appendField(sb, "photoType", tempPhotoType);

        // A non-null fieldId marks the photo as belonging to a form field (type 1); otherwise it
        // is a form-level photo (type 0).
        if (af.getFieldId() != null) {
            appendField(sb, "photoFileUploadType", "1");
            appendField(sb, "fieldId", af.getFieldId());
        } else {
            appendField(sb, "photoFileUploadType", "0");
        }

        appendField(sb, "fileUploadDateTime", dateString);
        appendField(sb, "fileUploadName", fileName);
        appendField(sb, "utcDates", "1");
        // A null imageType is sent as "0". The image type is passed through as stored, rather than
        // mapped from an ordinal as in the snag and NCR parts.
        if (af.getImageType() != null) {
            appendField(sb, "imageType", af.getImageType());
        } else {
            appendField(sb, "imageType", "0");
        }

        sb.append("Content-Disposition: form-data; name=\"uploadFile\"; filename=\"");
        sb.append(fileName);
        sb.append("\"");
        sb.append("\r\n");
        sb.append("Content-Type: application/octet-stream\r\n\r\n");

        return sb.toString();
    }

	/**
	 * Builds a complete, closed multipart body for an NCR comment, so uploadNcrComment writes it
	 * without adding a delimiter.
	 */
	private String buildNcrCommentPart(NcrComment comment) {
		final StringBuilder sb = new StringBuilder();
		
		SimpleDateFormat kf = new SimpleDateFormat("yyyy.MM.dd.HH.mm.ss");

		sb.append("--+++++\r\n");

		appendField(sb, "projectId", comment.getProjectId());
		appendField(sb, "ncrNumber", comment.getNcrId());
		appendField(sb, "commentText", comment.getComment());
		
		// The stored session credentials are sent as plain form fields in this body, in addition
		// to the separate login done in doInBackground.
		String username = prefs.getUsername();
		String password = prefs.getPassword();
		appendField(sb, "username", username);
		appendField(sb, "password", password);
		appendField(sb, "utcDates", "1");
		
		
		sb.append("Content-Disposition: form-data; name=\"commentDateTime\"");
		sb.append("\r\n\r\n");
		sb.append(kf.format(DateUtils.toDate(comment.getDateCommentMade().getTime())));
		sb.append("\r\n--+++++--\r\n");

		return sb.toString();
	}

	/**
	 * Builds the text placed before an NCR file's bytes. It has no fileUploadName field; the
	 * author and time of day appear only in the part's filename attribute.
	 */
	private String buildNcrFilePart(NcrFile af) {
		StringBuilder sb = new StringBuilder();

		SimpleDateFormat sdf = new SimpleDateFormat("yyyy.MM.dd.HH.mm.ss");
		sdf.setTimeZone(TimeZone.getTimeZone("Europe/London"));
		String dateString = sdf.format(af.getFileDate());

		SimpleDateFormat tdf = new SimpleDateFormat("HHmmss");
		tdf.setTimeZone(TimeZone.getTimeZone("Europe/London"));
		String time = tdf.format(af.getFileDate());
		// Example: author 7 and a file date of 09:30:00 give 7_093000.jpg.
		String fileName = af.getAuthor() + "_" + time + ".jpg";

		sb.append("--+++++\r\n");

		appendField(sb, "projectId", af.getProjectId());
		appendField(sb, "ncrNumber", af.getNcrId());
		
		String username = prefs.getUsername();
		String password = prefs.getPassword();
		appendField(sb, "username", username);
		appendField(sb, "password", password);		

		appendField(sb, "fileUploadDateTime", dateString);
		appendField(sb, "utcDates", "1");

        // Only the normal and 360 ordinals produce an imageType field; any other stored value
        // leaves it out.
        if (af.getImageType() == ImageType.IMAGE_TYPE_NORMAL.ordinal()) {
            appendField(sb, "imageType", "0");
        } else if (af.getImageType() == ImageType.IMAGE_TYPE_360.ordinal()) {
            appendField(sb, "imageType", "1");
        }

		sb.append("Content-Disposition: form-data; name=\"uploadFile\"; filename=\"");
		sb.append(fileName);
		sb.append("\"").append("\r\n");
		sb.append("Content-Type: application/octet-stream\r\n\r\n");

		return sb.toString();
	}
	
	/**
	 * Prefix for both comment-group uploads: a projectId field followed by the header of a binary
	 * plist part. The plist bytes must follow right after the blank line, then the closing
	 * delimiter.
	 */
	private String buildProjectPart(String projectId) {
		return "--+++++\r\n"
				+"Content-Disposition: form-data; name=\"projectId\"\r\n"
				+"\r\n"
				+projectId+"\r\n"
				+"--+++++\r\n"
				+"Content-Disposition: form-data; name=\"uploadFile\"; filename=\"uploadFile\"\r\n"
				+"Content-Type: application/x-plist\r\n"
				+"\r\n";
	}

	/**
	 * Custom-form counterpart of buildFormPhotoPart. It reads the form id from getFormId and also
	 * sends registryType.
	 */
	private String buildCfFormPhotoPart(Attachment af) {
		StringBuilder sb = new StringBuilder();

		SimpleDateFormat sdf = new SimpleDateFormat("yyyy.MM.dd.HH.mm.ss");
		sdf.setTimeZone(TimeZone.getTimeZone("Europe/London"));
		String dateString = sdf.format(af.getCreatedDate());

		SimpleDateFormat tdf = new SimpleDateFormat("HHmmss");
		tdf.setTimeZone(TimeZone.getTimeZone("Europe/London"));
		String time = tdf.format(af.getCreatedDate());
		String fileName = af.getCreatedBy() + "_" + time + ".jpg";

		String tempPhotoType = "1";
		if (af.getPhotoType() != null) {
			switch (af.getPhotoType()) {
				case "photo":
					tempPhotoType = "1";
					break;
				case "markup":
					tempPhotoType = "2";
					break;
				case "sketch":
					tempPhotoType = "3";
					break;
				case "selfie":
					tempPhotoType = "4";
					break;
				default:
					tempPhotoType = "1";
					break;
			}
		} else {
			tempPhotoType = "1";
		}

		sb.append("--+++++\r\n");

		appendField(sb, "projectId", af.getProjectId());
		appendField(sb, "formId", af.getFormId());
		appendField(sb, "photoType", tempPhotoType);

		if (af.getFieldId() != null) {
			appendField(sb, "photoFileUploadType", "1");
			appendField(sb, "fieldId", af.getFieldId());
		} else {
			appendField(sb, "photoFileUploadType", "0");
		}

		// registryType is always sent, taken unchanged from the attachment.
		appendField(sb, "registryType", af.getRegistryTypeId());

		appendField(sb, "fileUploadDateTime", dateString);
		appendField(sb, "fileUploadName", fileName);
		appendField(sb, "utcDates", "1");
		if (af.getImageType() != null) {
            appendField(sb, "imageType", af.getImageType());
        } else {
            appendField(sb, "imageType", "0");
        }

		sb.append("Content-Disposition: form-data; name=\"uploadFile\"; filename=\"");
		sb.append(fileName);
		sb.append("\"");
		sb.append("\r\n");
		sb.append("Content-Type: application/octet-stream\r\n\r\n");

		return sb.toString();
	}
	
	/**
	 * Builds the text placed before a snag photo's bytes. The snag endpoint expects lowercase
	 * projectid and snagid, photoDateTime instead of fileUploadDateTime, and a file part named
	 * photoFile rather than uploadFile.
	 */
	private String buildSnagPhotoPart(SnagImage fileToUpload) {
		StringBuilder sb = new StringBuilder();

		SimpleDateFormat sdf = new SimpleDateFormat("yyyy.MM.dd.HH.mm.ss");
		sdf.setTimeZone(TimeZone.getTimeZone("Europe/London"));
		String dateString = sdf.format(fileToUpload.getDateCreated());

		SimpleDateFormat tdf = new SimpleDateFormat("HHmmss");
		tdf.setTimeZone(TimeZone.getTimeZone("Europe/London"));
		String time = tdf.format(fileToUpload.getDateCreated());
		String fileName = fileToUpload.getBy() + "_" + time + ".jpg";

		sb.append("--+++++\r\n");

		appendField(sb, "projectid", fileToUpload.getProjectId());
		appendField(sb, "snagid", fileToUpload.getSnagId());
		// Uploads are always sent as new files: the supersede flag and the superseded file id are
		// fixed at zero.
		appendField(sb, "doesSuperseed", "0");
		appendField(sb, "superseededFileId", "0");
		
		String username = prefs.getUsername();
		String password = prefs.getPassword();
		appendField(sb, "username", username);
		appendField(sb, "password", password);		

		appendField(sb, "photoDateTime", dateString);
		appendField(sb, "utcDates", fileToUpload.getUtcDates());

        if (fileToUpload.getImageType() == ImageType.IMAGE_TYPE_NORMAL.ordinal()) {
            appendField(sb, "imageType", "0");
        } else if (fileToUpload.getImageType() == ImageType.IMAGE_TYPE_360.ordinal()) {
            appendField(sb, "imageType", "1");
        }

        sb.append("Content-Disposition: form-data; name=\"photoFile\"; filename=\"");
		sb.append(fileName);
		sb.append("\"").append("\r\n");
		sb.append("Content-Type: application/octet-stream\r\n\r\n");

		return sb.toString();
	}

	/**
	 * Share of the whole run that one item is worth. For example, totalSteps 4 gives 0.25. A
	 * totalSteps below 1 is treated as 1, which avoids a division by zero before doInBackground
	 * sets the count.
	 */
	private double progressStep() {
		double val = totalSteps;
		if (totalSteps < 1) {
			val = 1;
		}
		return 1.0 / val;
	}
	
	/**
	 * Called only from onPostExecute. It sends a final progress value capped at 1, then reports
	 * completion when every counted step has been attempted.
	 */
	private void reportProgress() {
		double val = progress;
		if (val > 1) {
			val = 1;
		}
		listener.onProgress(val);
		
		// Equal counts mean every pending item was attempted. This is also true when login failed
		// and both counts are still zero, so the run-level error added in onPostExecute is
		// reported.
		if (totalSteps == doneSteps) {
			if (errors.size() == 0) {
				listener.onComplete(true, null);
			} else {
				// Joins the errors into a dash list with no trailing newline. For example, ["A",
				// "B"] becomes "- A\n- B".
				int size = errors.size();
				String errorList = "";
				for (int i=0; i<size; i++) {
					errorList = errorList + "- " + errors.get(i);
					if ( i<size-1 ) {
						errorList = errorList + "\n";
					}
				}
				listener.onComplete(false, errorList);
			}
		}
	}
	
	/**
	 * Upload a single item to the server.
	 */
	private String uploadInspectionPhoto(ChecklistAttachment af) {
		// Streams one checklist file to ipadInspectionDataAddFile.do, then acts on the plist
		// reply. Returns null on success, the server message on a refusal, or an "Error uploading"
		// / "Exception occurred" string otherwise.
		String result;
		try {
			// The stored connection-timeout setting is read as seconds. For example, 30 becomes
			// 30000 ms, used for both the connect and read timeouts.
			int retries = settings.getConnectionTimeout();
			int uploadTimeout = 1000 * retries;
			
			// Compose the upload file part
			String delimiter = "\r\n--+++++--\r\n";
			byte[] prefixBytes = buildInspectionPhotoPart(af).getBytes();
			
			
			File fileLoc = FileUtils.getImageUploadDir(context);
			String photoUrl = fileLoc.getPath() + File.separator + af.getFileUrl();
			File photoFile = new File(photoUrl);
			// Throws FileNotFoundException when the local file is missing. The outer catch turns
			// that into an "Exception occurred" result, and the item counts as a failed step.
			FileInputStream is = new FileInputStream(photoFile);
			this.fileLength = photoFile.length();
			
			byte[] postDataBytes = delimiter.getBytes();

			// Must equal the exact number of bytes written below: the prefix, the whole file and
			// the closing delimiter. For example, 900 + 200000 + 13 gives 200913.
			long contentLength = prefixBytes.length + photoFile.length() + postDataBytes.length;
			
			int bytesRead;
			int totalRead = 0;
			// Copy buffer of 66560 bytes. Each chunk is written and flushed before progress is
			// updated.
			byte[] buffer = new byte[1024*65];

			
			// Build the url target...
			String targetUrl = settings.getNorbenixServer() + "/ipadInspectionDataAddFile.do?v="
					+ AppVersionInfo.getVersionDisplay(context) + "&device=" + AppVersionInfo.getPlatform(context) + "&rtnType=1";
			URL url = new URL(targetUrl);
			HttpsURLConnection connection;

			connection = (HttpsURLConnection) url.openConnection();
			connection.setReadTimeout(uploadTimeout);
			connection.setConnectTimeout(uploadTimeout);
			connection.setRequestMethod("POST");
			connection.setDoInput(true);
			connection.setDoOutput(true);
			connection.setRequestProperty("Content-Type","multipart/form-data; boundary=+++++");
			connection.setRequestProperty("Accept","*/*");
			connection.setRequestProperty("User-Agent", "iPadNorbenixApp-1.0");
			connection.setRequestProperty("Content-Length", String.valueOf(contentLength));
		
			OutputStream outputStream = connection.getOutputStream();
			
			// Now write the data...
			outputStream.write(prefixBytes);

			// read returns -1 at end of file, which ends the loop. An empty file skips the loop,
			// so the division by fileLength below never runs with zero.
			while ((bytesRead = is.read(buffer)) > 0) {
				totalRead += bytesRead;
				outputStream.write(buffer, 0, bytesRead);
				outputStream.flush();
				
				// Completed items plus the share of this file sent so far. With totalSteps 4 and
				// doneSteps 2, half a file gives 2 × 0.25 + 0.5 × 0.25 = 0.625.
				progress = (doneSteps * progressStep());
				progress += totalRead / fileLength * progressStep();
				publishProgress(progress);
			}
			
			// Complete the write.
			outputStream.write(postDataBytes);
			
			// The status is read only after the whole body has been written. Any status other than
			// 200 becomes an error without parsing the body.
			int responseCode = connection.getResponseCode();
			String responseType = connection.getResponseMessage();
			
			// Check the response code
			if (responseCode != 200) {		
				result = "Error uploading: " + responseCode + " : " + responseType;
				
			} else {
				result = null;

                InputStream response = connection.getInputStream();
				
				// The reply must be a plist dictionary whose top-level response key equals ok for
				// success. A missing response key makes the toString call throw, and that is
				// caught below.
				NSDictionary top = (NSDictionary) PropertyListParser.parse(response);
				
				NSObject responseNode = top.objectForKey("response");
				String responseString = responseNode.toString();
				
				if (responseString.equals("ok")) {
					// The new server id is read from the top-level attachmentId as an NSNumber
					// before the local record is updated with it.
					NSNumber attachmentIdNode = (NSNumber) top.objectForKey("attachmentId");
					long attachmentId = attachmentIdNode.longValue();

                    // The image is moved only when checklist image downloads are enabled. The id
                    // is set on the attachment first, so the move can use it.
                    if (prefs.isDownloadChecklistImages() && top.objectForKey("attachmentId") != null) {
                        af.setAttachmentId(attachmentId);
                        ImageStoreManager.getInstance(context).movePendingChecklistImage(af);
                    }
					
					// Update attachment record.
					db.updateChecklistFileAttachment(af, attachmentId);
					
				} else {
					result = top.objectForKey("message").toString();
					
					// When the server reports that the signature image already exists, the local
					// file, its thumbnail and the database row are removed, so the item is not
					// queued again. The message is still returned, so it appears in errors.
					if ("unable to create the signature image - as it already exists".equals(result)) {
						
						// remove the local image file
						if (photoFile.exists()) {
							photoFile.delete();
						}
						
						if (af.getThumbnailUrl() != null) {
							String thumbUrl = fileLoc.getPath() + File.separator + af.getThumbnailUrl();
							File thumbFile = new File(thumbUrl);
							if (thumbFile.exists()) {
								thumbFile.delete();
							}
						}
						
						db.deleteChecklistFile(af.getId());
					}
					
				}
				
			}
		} catch (Exception e) {
            // Any failure, including a bad cast or a missing plist key, is reported and turned
            // into a result string. The run then continues with the next item.
            CrashReporter.reportException(context, e);
			result = "Exception occurred: " + e.getMessage();
		}
		
		return result;
	}

	/**
	 * Posts a snag comment to ipadAddSnagComment.do. The reply nests the outcome: a top-level
	 * login must be ok, then results → response must be ok before the local comment is deleted.
	 */
	private String uploadComment(SnagComment comment) {
        String result;
        try {
            byte[] postDataBytes = buildCommentPart(comment).getBytes();
            String targetUrl = settings.getNorbenixServer() + "/ipadAddSnagComment.do";

            URL url = new URL(targetUrl);
            HttpsURLConnection connection = (HttpsURLConnection) url.openConnection();

            // Text-only uploads use a fixed 10-second timeout instead of the configurable one used
            // for file uploads.
            connection.setReadTimeout(10000);
            connection.setConnectTimeout(10000);
            connection.setRequestMethod("POST");
            connection.setDoInput(true);
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "multipart/form-data; boundary=+++++");
            connection.setRequestProperty("Accept", "*/*");
            connection.setRequestProperty("User-Agent", "iPadNorbenixApp-1.0");
            // The body is a single prebuilt byte array, so its length is the full Content-Length.
            connection.setRequestProperty("Content-Length", String.valueOf(postDataBytes.length));

            OutputStream outputStream = connection.getOutputStream();

            // Now write the data...
            outputStream.write(postDataBytes);

            int responseCode = connection.getResponseCode();

            String responseType = connection.getResponseMessage();

            // Check the response code
            if (responseCode != 200) {
                result = "Error uploading: " + responseCode + " : " + responseType;

            } else {
                InputStream response = connection.getInputStream();
                NSDictionary top = (NSDictionary) PropertyListParser.parse(response);

                NSObject responseNode = top.objectForKey("login");
                String responseString = responseNode.toString();
                if (responseString.equals("ok")) {
                    // Reached only when login is ok. A response other than ok is returned as the
                    // error text itself.
                    NSDictionary resultsNode = (NSDictionary) top.objectForKey("results");
                    NSObject resultNode = resultsNode.objectForKey("response");
                    result = resultNode.toString();

                    if (result.equals("ok")) {
                        // The pending comment is deleted only on a full success, so failed
                        // comments stay queued for the next run.
                        db.deleteNewSnagComment(comment);
                        result = null;
                    }

                } else {
                    NSObject messageNode = top.objectForKey("message");
                    if (messageNode != null) {
                        result = messageNode.toString();
                    } else {
                        result = "Unable to read server response.";
                    }
                }
            }
        } catch (Exception e) {
            CrashReporter.reportException(context, e);

            result = "Exception occurred: " + e.getMessage();

        }

        return result;
	}
	
	/**
	 * Uploads all pending app.form3 comments under one map key as one binary plist to
	 * ipadHubCFFormDataSave.do. On success every unuploaded comment for projectId is deleted in
	 * one call.
	 */
	private String uploadFormGroup(String projectId, List<app.form3.WelsaZaComment> group) {
		String result;
		try {
			// The group must not be empty: the first entry supplies the project id for the prefix
			// and builds the dictionary for the whole group.
			app.form3.WelsaZaComment snag = group.get(0);
			
			String projectPart = buildProjectPart(snag.getProjectId());
			byte[] prefixBytes = projectPart.getBytes();
			
			
			NSDictionary dictionary = snag.buildUploadDictionary(group);
			// This array is used only to measure the length. The dictionary is serialized again,
			// straight into the stream, below, so both serializations must give the same byte
			// count for Content-Length to be correct.
			byte[] payload = BinaryPropertyListWriter.writeToArray(dictionary);
			
			
			String delimiter = "\r\n--+++++--\r\n";
			byte[] postDataBytes = delimiter.getBytes();
			long contentLength = prefixBytes.length + payload.length + postDataBytes.length;

			
			// Build the url target...
			String targetUrl = settings.getNorbenixServer() + "/ipadHubCFFormDataSave.do?v="
					+ AppVersionInfo.getVersionDisplay(context) + "&device=" + AppVersionInfo.getPlatform(context) + "&rtnType=1";
			URL url = new URL(targetUrl);
			HttpsURLConnection connection;


			connection = (HttpsURLConnection)url.openConnection();
			connection.setReadTimeout(10000);
			connection.setConnectTimeout(10000);
			connection.setRequestMethod("POST");
			connection.setDoInput(true);
			connection.setDoOutput(true);
	        connection.setRequestProperty("Content-Type","multipart/form-data; boundary=+++++");
	        connection.setRequestProperty("Accept","*/*");
	        connection.setRequestProperty("User-Agent", "iPadNorbenixApp-1.0");
	        connection.setRequestProperty("Content-Length", String.valueOf(contentLength));
		
			OutputStream outputStream = connection.getOutputStream();
			
			
			// Send the structure first....
			outputStream.write(prefixBytes);
			// The plist bytes go between the prefix from buildProjectPart and the closing
			// delimiter, matching the three lengths summed for Content-Length.
			BinaryPropertyListWriter.write(outputStream, dictionary);
			
			// Send the last bit...
			outputStream.write(postDataBytes);
			
			int responseCode = connection.getResponseCode();

			String responseType = connection.getResponseMessage();
			
			CrashReporter.logEvent("UploadSnagCommentsPhotosOperation.doInBackground", "response code : " + responseCode);
			
			// Check the response code
			if (responseCode != 200) {		
				result = "Error uploading: " + responseCode + " : " + responseType;
				
			} else {
                InputStream response = connection.getInputStream();
				NSDictionary top = (NSDictionary) PropertyListParser.parse(response);
				
				NSObject responseNode = top.objectForKey("response");
				String responseString = responseNode.toString();
				CrashReporter.logEvent("UploadSnagCommentsPhotosOperation.doInBackground", "response : " + responseString);
				
				// The deletion is keyed by the map key passed in, while the request itself used
				// the project id of the group's first entry.
				if (responseString.equals("ok")) {
					result = null;
					
					// Update attachment record.
					db.deleteUnuploadedComments(projectId);

				} else {
					NSObject messageNode = top.objectForKey("message");
					if (messageNode != null) {
						result = messageNode.toString();
					} else {
						result = "Unable to read server response.";
					}
				}
				
			}
		} catch (Exception e) {
            CrashReporter.reportException(context, e);

			result = "Exception occurred: " + e.getMessage();
		}
		
		return result;
	}

    /**
     * Streams an app.form3 attachment to ipadHubCFFormDataAddFile.do, the same way
     * uploadInspectionPhoto does. The local file is found by getFileDisplayName, and the record is
     * deleted on success.
     */
    private String uploadFormPhoto(app.form3.Attachment pimageFileRecord) {
		String result;
		try {
			int retries = settings.getConnectionTimeout();
			int uploadTimeout = 1000 * retries;
			
			// Compose the upload file part
			String delimiter = "\r\n--+++++--\r\n";
			byte[] prefixBytes = buildFormPhotoPart(pimageFileRecord).getBytes();
			
			
			File fileLoc = FileUtils.getImageUploadDir(context);
			String photoUrl = fileLoc.getPath() + File.separator + pimageFileRecord.getFileDisplayName();
			File photoFile = new File(photoUrl);
			FileInputStream is = new FileInputStream(photoFile);
			this.fileLength = photoFile.length();
			
			byte[] postDataBytes = delimiter.getBytes();

			long contentLength = prefixBytes.length + photoFile.length() + postDataBytes.length;
			
			int bytesRead;
			int totalRead = 0;
			byte[] buffer = new byte[1024*65];

			
			// Build the url target...
			String targetUrl = settings.getNorbenixServer() + "/ipadHubCFFormDataAddFile.do?v="
					+ AppVersionInfo.getVersionDisplay(context) + "&device=" + AppVersionInfo.getPlatform(context) + "&rtnType=1";
			URL url = new URL(targetUrl);
			HttpsURLConnection connection;

			connection = (HttpsURLConnection)url.openConnection();
					
			connection.setReadTimeout(uploadTimeout);
			connection.setConnectTimeout(uploadTimeout);
			connection.setRequestMethod("POST");
			connection.setDoInput(true);
			connection.setDoOutput(true);
			connection.setRequestProperty("Content-Type","multipart/form-data; boundary=+++++");
			connection.setRequestProperty("Accept","*/*");
			connection.setRequestProperty("User-Agent", "iPadNorbenixApp-1.0");
			connection.setRequestProperty("Content-Length", String.valueOf(contentLength));
		
			OutputStream outputStream = connection.getOutputStream();
			
			// Now write the data...
			outputStream.write(prefixBytes);

			while ((bytesRead = is.read(buffer)) > 0) {
				totalRead += bytesRead;
				outputStream.write(buffer, 0, bytesRead);
				outputStream.flush();
				
				progress = (doneSteps * progressStep());
				progress += totalRead / fileLength * progressStep();
				publishProgress(progress);
			}
			
			// Complete the write.
			outputStream.write(postDataBytes);
			
			int responseCode = connection.getResponseCode();
			String responseType = connection.getResponseMessage();
			
			CrashReporter.logEvent("UploadSnagCommentsPhotosOperation.doInBackground", "response code : " + responseCode);

			// Check the response code
			if (responseCode != 200) {		
				result = "Error uploading: " + responseCode + " : " + responseType;
				
			} else {
                InputStream response = connection.getInputStream();

				NSDictionary top = (NSDictionary) PropertyListParser.parse(response);
				
				NSObject responseNode = top.objectForKey("response");
				String responseString = responseNode.toString();
				CrashReporter.logEvent("UploadSnagCommentsPhotosOperation.doInBackground", "response : " + responseString);
				
				if (responseString.equals("ok")) {
					result = null;
					NSDictionary results = (NSDictionary)top.objectForKey("results");
                    // When form image downloads are enabled, the server's attachmentId, as text,
                    // becomes the name the image is moved under.
                    if (prefs.isDownloadFormImages() && top.objectForKey("attachmentId") != null) {
                        String filename = top.objectForKey("attachmentId").toString();
                        ImageStoreManager.getInstance(context).moveHubFormImage(pimageFileRecord, filename);
                    }

					// Update attachment record.
					db.deleteDalroTraFormFile(pimageFileRecord);
					
				} else {
					NSObject messageNode = top.objectForKey("message");
					if (messageNode != null) {
						result = messageNode.toString();
					} else {
						result = "Unable to read server response.";
					}
				}
				
			}
		} catch (Exception e) {
            CrashReporter.reportException(context, e);

			result = "Exception occurred: " + e.getMessage();
		}
		
		return result;
	}
	
	/**
	 * Posts one NCR comment to ipadAddNcrComment.do and deletes it locally when the top-level
	 * response is ok.
	 */
	private String uploadNcrComment(NcrComment comment) {
        String result;
        try {
            // The comment part already ends with the closing boundary.
            byte[] prefixBytes = buildNcrCommentPart(comment).getBytes();
            // No separate delimiter is added, so the body length is just the prefix length.
            long contentLength = prefixBytes.length;

            // Build the url target...
            String targetUrl = settings.getNorbenixServer() + "/ipadAddNcrComment.do?v=" +
                    AppVersionInfo.getVersionDisplay(context) + "&device=" + AppVersionInfo.getPlatform(context) + "&rtnType=1";
            URL url = new URL(targetUrl);
            HttpURLConnection connection = null;

            // This cast to HttpURLConnection accepts both http and https server URLs. The snag,
            // inspection and hub uploads cast to HttpsURLConnection instead.
            connection = (HttpURLConnection) url.openConnection();
            connection.setReadTimeout(10000);
            connection.setConnectTimeout(10000);
            connection.setRequestMethod("POST");
            connection.setDoInput(true);
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "multipart/form-data; boundary=+++++");
            connection.setRequestProperty("Accept", "*/*");
            connection.setRequestProperty("User-Agent", "iPadNorbenixApp-1.0");
            connection.setRequestProperty("Content-Length", String.valueOf(contentLength));

            OutputStream outputStream = connection.getOutputStream();

            outputStream.write(prefixBytes);

            int responseCode = connection.getResponseCode();

            String responseType = connection.getResponseMessage();

            // Check the response code
            if (responseCode != 200) {
                result = "Error uploading: " + responseCode + " : " + responseType;

            } else {
                InputStream response = connection.getInputStream();

                NSDictionary top = (NSDictionary) PropertyListParser.parse(response);
                NSObject responseNode = top.objectForKey("response");
                String responseString = responseNode.toString();
                CrashReporter.logEvent("uploadNcrComment.doInBackground", "response : " + responseString);

                if (responseString.equals("ok")) {
                    result = null;

                    // Update attachment record.
                    db.deleteNcrComment(comment);

                } else {
                    NSObject messageNode = top.objectForKey("message");
                    if (messageNode != null) {
                        result = messageNode.toString();
                    } else {
                        result = "Unable to read server response.";
                    }
                }

            }
        } catch (Exception e) {
            CrashReporter.reportException(context, e);

            result = "Exception occurred: " + e.getMessage();
        }

        return result;
	}

	/**
	 * Streams an NCR file to ipadAddNcrFile.do. A refused reply returns at once with the message;
	 * an accepted reply optionally moves the image, then deletes the local record.
	 */
	private String uploadNcrFile(NcrFile pimageFileRecord) {
		String result;
		try {
			int retries = settings.getConnectionTimeout();
			int uploadTimeout = 1000 * retries;
			
			// Compose the upload file part
			String delimiter = "\r\n--+++++--\r\n";
			byte[] prefixBytes = buildNcrFilePart(pimageFileRecord).getBytes();
			
			
			File fileLoc = FileUtils.getImageUploadDir(context);
			String photoUrl = fileLoc.getPath() + File.separator + pimageFileRecord.getFileUrl();
			File photoFile = new File(photoUrl);
			FileInputStream is = new FileInputStream(photoFile);
			this.fileLength = photoFile.length();
			
			byte[] postDataBytes = delimiter.getBytes();

			long contentLength = prefixBytes.length + photoFile.length() + postDataBytes.length;
			
			int bytesRead;
			int totalRead = 0;
			byte[] buffer = new byte[1024*65];

			
			// Build the url target...
			String targetUrl = settings.getNorbenixServer() + "/ipadAddNcrFile.do?v=" +
					AppVersionInfo.getVersionDisplay(context) + "&device=" + AppVersionInfo.getPlatform(context) + "&rtnType=1";
			URL url = new URL(targetUrl);
			HttpURLConnection connection;

			connection = (HttpURLConnection)url.openConnection();
					
			connection.setReadTimeout(uploadTimeout);
			connection.setConnectTimeout(uploadTimeout);
			connection.setRequestMethod("POST");
			connection.setDoInput(true);
			connection.setDoOutput(true);
			connection.setRequestProperty("Content-Type","multipart/form-data; boundary=+++++");
			connection.setRequestProperty("Accept","*/*");
			connection.setRequestProperty("User-Agent", "iPadNorbenixApp-1.0");
			connection.setRequestProperty("Content-Length", String.valueOf(contentLength));
		
			OutputStream outputStream = connection.getOutputStream();
			
			// Now write the data...
			outputStream.write(prefixBytes);

			while ((bytesRead = is.read(buffer)) > 0) {
				totalRead += bytesRead;
				outputStream.write(buffer, 0, bytesRead);
				outputStream.flush();
				
				progress = (doneSteps * progressStep());
				progress += totalRead / fileLength * progressStep();
				publishProgress(progress);
			}
			
			// Complete the write.
			outputStream.write(postDataBytes);
			
			int responseCode = connection.getResponseCode();
			String responseType = connection.getResponseMessage();
			
			CrashReporter.logEvent("uploadNcrFile.doInBackground", "response code : " + responseCode);

			// Check the response code
			if (responseCode != 200) {		
				result = "Error uploading: " + responseCode + " : " + responseType;
				
			} else {
                InputStream response = connection.getInputStream();

				NSDictionary top = (NSDictionary) PropertyListParser.parse(response);
				
				NSObject responseNode = top.objectForKey("response");
				String responseString = responseNode.toString();
				CrashReporter.logEvent("uploadNcrFile.doInBackground", "response : " + responseString);
				
				if (responseString.equals("ok")) {
					result = null;
				} else {
					NSObject messageNode = top.objectForKey("message");
					if (messageNode != null) {
						result = messageNode.toString();
					} else {
						result = "Unable to read server response.";
					}
					
					// This early return skips the image move and the record deletion, so the file
					// stays pending.
					return result;
				}

				CrashReporter.logEvent("UploadSnagCommentsPhotosOperation.doInBackground", "response : " + responseString);

                // The server's ncrFileId, as text, names the moved image. It is used only when NCR
                // image downloads are enabled and the key is present.
                if (prefs.isDownloadNcrImages() && top.objectForKey("ncrFileId") != null) {
                    String filename = top.objectForKey("ncrFileId").toString();
                    ImageStoreManager.getInstance(context).moveNcrImage(pimageFileRecord, filename);
                }

                // Update attachment record.
				db.deleteNcrFile(pimageFileRecord);
				
			}
		} catch (Exception e) {
            CrashReporter.reportException(context, e);

			result = "Exception occurred: " + e.getMessage();
		}
		
		return result;
	}

	/**
	 * Custom-form counterpart of uploadFormGroup. It posts one group of WelsaZaComment entries to
	 * ipadCFFormDataSave.do and deletes that key's comments on success.
	 */
	private String uploadCfFormGroup(String projectId, List<WelsaZaComment> group) {
		String result;
		try {
			// As in uploadFormGroup, the group must not be empty. An empty list makes get(0)
			// throw, and that becomes an exception result.
			WelsaZaComment snag = group.get(0);
			
			byte[] prefixBytes = buildProjectPart(snag.getProjectId()).getBytes();
			
			
			NSDictionary dictionary = snag.buildUploadDictionary(group);
			byte[] payload = BinaryPropertyListWriter.writeToArray(dictionary);
			
			
			String delimiter = "\r\n--+++++--\r\n";
			byte[] postDataBytes = delimiter.getBytes();
			long contentLength = prefixBytes.length + payload.length + postDataBytes.length;

			
			// Build the url target...
			String targetUrl = settings.getNorbenixServer() + "/ipadCFFormDataSave.do?v="
					+ AppVersionInfo.getVersionDisplay(context) + "&device=" + AppVersionInfo.getPlatform(context) + "&rtnType=1";
			URL url = new URL(targetUrl);
			HttpURLConnection connection;


			connection = (HttpURLConnection)url.openConnection();
			connection.setReadTimeout(10000);
			connection.setConnectTimeout(10000);
			connection.setRequestMethod("POST");
			connection.setDoInput(true);
			connection.setDoOutput(true);
	        connection.setRequestProperty("Content-Type","multipart/form-data; boundary=+++++");
	        connection.setRequestProperty("Accept","*/*");
	        connection.setRequestProperty("User-Agent", "iPadNorbenixApp-1.0");
	        connection.setRequestProperty("Content-Length", String.valueOf(contentLength));
		
			OutputStream outputStream = connection.getOutputStream();
			
			
			// Send the structure first....
			outputStream.write(prefixBytes);
			BinaryPropertyListWriter.write(outputStream, dictionary);
			
			// Send the last bit...
			outputStream.write(postDataBytes);
			
			int responseCode = connection.getResponseCode();

			String responseType = connection.getResponseMessage();
			
			CrashReporter.logEvent("UploadSnagCommentsPhotosOperation.doInBackground", "response code : " + responseCode);
			
			// Check the response code
			if (responseCode != 200) {		
				result = "Error uploading: " + responseCode + " : " + responseType;
				
			} else {
                InputStream response = connection.getInputStream();
				NSDictionary top = (NSDictionary) PropertyListParser.parse(response);
				
				NSObject responseNode = top.objectForKey("response");
				String responseString = responseNode.toString();
				CrashReporter.logEvent("UploadSnagCommentsPhotosOperation.doInBackground", "response : " + responseString);
				
				if (responseString.equals("ok")) {
					result = null;
					
					// Update attachment record.
					db.deleteWelsaZaComments(projectId);
					
				} else {
					NSObject messageNode = top.objectForKey("message");
					if (messageNode != null) {
						result = messageNode.toString();
					} else {
						result = "Unable to read server response.";
					}
				}
				
			}
		} catch (Exception e) {
            CrashReporter.reportException(context, e);

			result = "Exception occurred: " + e.getMessage();
		}
		
		return result;
	}
	
	/**
	 * Streams a custom-form attachment to ipadCFFormDataAddFile.do. On success it optionally moves
	 * the image under the returned attachmentId, then deletes the local record; on refusal it
	 * returns early and keeps the record.
	 */
	private String uploadCfFormPhoto(Attachment pimageFileRecord) {
		String result;
		try {
			int retries = settings.getConnectionTimeout();
			int uploadTimeout = 1000 * retries;
			
			// Compose the upload file part
			String delimiter = "\r\n--+++++--\r\n";
			byte[] prefixBytes = buildCfFormPhotoPart(pimageFileRecord).getBytes();
			
			
			File fileLoc = FileUtils.getImageUploadDir(context);
			String photoUrl = fileLoc.getPath() + File.separator + pimageFileRecord.getFileDisplayName();
			File photoFile = new File(photoUrl);
			FileInputStream is = new FileInputStream(photoFile);
			this.fileLength = photoFile.length();
			
			byte[] postDataBytes = delimiter.getBytes();

			long contentLength = prefixBytes.length + photoFile.length() + postDataBytes.length;
			
			int bytesRead;
			int totalRead = 0;
			byte[] buffer = new byte[1024*65];

			
			// Build the url target...
			String targetUrl = settings.getNorbenixServer() + "/ipadCFFormDataAddFile.do?v="
					+ AppVersionInfo.getVersionDisplay(context) + "&device=" + AppVersionInfo.getPlatform(context) + "&rtnType=1";
			URL url = new URL(targetUrl);
			HttpURLConnection connection;

			connection = (HttpURLConnection)url.openConnection();
					
			connection.setReadTimeout(uploadTimeout);
			connection.setConnectTimeout(uploadTimeout);
			connection.setRequestMethod("POST");
			connection.setDoInput(true);
			connection.setDoOutput(true);
			connection.setRequestProperty("Content-Type","multipart/form-data; boundary=+++++");
			connection.setRequestProperty("Accept","*/*");
			connection.setRequestProperty("User-Agent", "iPadNorbenixApp-1.0");
			connection.setRequestProperty("Content-Length", String.valueOf(contentLength));
		
			OutputStream outputStream = connection.getOutputStream();
			
			// Now write the data...
			outputStream.write(prefixBytes);

			while ((bytesRead = is.read(buffer)) > 0) {
				totalRead += bytesRead;
				outputStream.write(buffer, 0, bytesRead);
				outputStream.flush();
				
				progress = (doneSteps * progressStep());
				progress += totalRead / fileLength * progressStep();
				publishProgress(progress);
			}
			
			// Complete the write.
			outputStream.write(postDataBytes);
			
			int responseCode = connection.getResponseCode();
			String responseType = connection.getResponseMessage();
			
			CrashReporter.logEvent("UploadSnagCommentsPhotosOperation.doInBackground", "response code : " + responseCode);

			// Check the response code
			if (responseCode != 200) {		
				result = "Error uploading: " + responseCode + " : " + responseType;
				
			} else {
                InputStream response = connection.getInputStream();

				NSDictionary top = (NSDictionary) PropertyListParser.parse(response);
				
				NSObject responseNode = top.objectForKey("response");
				String responseString = responseNode.toString();
				CrashReporter.logEvent("UploadSnagCommentsPhotosOperation.doInBackground", "response : " + responseString);
				
				if (responseString.equals("ok")) {
					result = null;
				} else {
					NSObject messageNode = top.objectForKey("message");
					if (messageNode != null) {
						result = messageNode.toString();
					} else {
						result = "Unable to read server response.";
					}
					
					return result;
				}

				CrashReporter.logEvent("UploadSnagCommentsPhotosOperation.doInBackground", "response : " + responseString);

                if (prefs.isDownloadFormImages() && top.objectForKey("attachmentId") != null) {
                    String filename = top.objectForKey("attachmentId").toString();
                    ImageStoreManager.getInstance(context).moveFormImage(pimageFileRecord, filename);
                }

				// Update attachment record.
				db.deleteWelsaZaFile(pimageFileRecord);
				
			}
		} catch (Exception e) {
            CrashReporter.reportException(context, e);
			result = "Exception occurred: " + e.getMessage();
		}
		
		return result;
	}
	
	/**
	 * Streams a snag photo to ipadAddSnagFile.do. The reply has two layers: the top-level login
	 * must be ok, then results → response must be ok before the image is moved and the pending
	 * record deleted.
	 */
	private String uploadSnagPhoto(SnagImage pimageFileRecord) {
		String result;
		try {
			int retries = settings.getConnectionTimeout();
			int uploadTimeout = 1000 * retries;
			
			// Compose the upload file part
			String delimiter = "\r\n--+++++--\r\n";
			// The prefix ends with the photoFile part header, so the image bytes written next
			// become that part's content.
			byte[] prefixBytes = buildSnagPhotoPart(pimageFileRecord).getBytes();
			
			
			File fileLoc = FileUtils.getImageUploadDir(context);
			String photoUrl = fileLoc.getPath() + File.separator + pimageFileRecord.getImageFileName();
			File photoFile = new File(photoUrl);
			FileInputStream is = new FileInputStream(photoFile);
			this.fileLength = photoFile.length();
			
			byte[] postDataBytes = delimiter.getBytes();
			long contentLength = prefixBytes.length +
					photoFile.length() +
					postDataBytes.length;
			
			
			int bytesRead;
			int totalRead = 0;
			byte[] buffer = new byte[1024*65];
			
			
			// Build the url target...
			String targetUrl = settings.getNorbenixServer() + "/ipadAddSnagFile.do?v="
					+ AppVersionInfo.getVersionDisplay(context) + "&device=" + AppVersionInfo.getPlatform(context) + "&rtnType=1";
			URL url = new URL(targetUrl);
			HttpsURLConnection connection;

			connection = (HttpsURLConnection)url.openConnection();
					
			connection.setReadTimeout(uploadTimeout);
			connection.setConnectTimeout(uploadTimeout);
			connection.setRequestMethod("POST");
			connection.setDoInput(true);
			connection.setDoOutput(true);
			connection.setRequestProperty("Content-Type","multipart/form-data; boundary=+++++");
			connection.setRequestProperty("Accept","*/*");
			connection.setRequestProperty("User-Agent", "iPadNorbenixApp-1.0");
			connection.setRequestProperty("Content-Length", String.valueOf(contentLength));
		
			OutputStream outputStream = connection.getOutputStream();
			
			// Now write the data...
			outputStream.write(prefixBytes);
	
			while ((bytesRead = is.read(buffer)) > 0) {
				totalRead += bytesRead;
				outputStream.write(buffer, 0, bytesRead);
				outputStream.flush();
				
				progress = (doneSteps * progressStep());
				progress += totalRead / fileLength * progressStep();
				publishProgress(progress);
			}
			
			// Complete the write.
			outputStream.write(postDataBytes);
			
			int responseCode = connection.getResponseCode();
			String responseType = connection.getResponseMessage();
			
			CrashReporter.logEvent("UploadSnagCommentsPhotosOperation.doInBackground", "response code : " + responseCode);
			
			// Check the response code
			if (responseCode != 200) {		
				result = "Error uploading: " + responseCode + " : " + responseType;
				
			} else {
                InputStream response = connection.getInputStream();
				
				NSDictionary top = (NSDictionary) PropertyListParser.parse(response);
				
				NSObject loginNode = top.objectForKey("login");
				String loginString = loginNode.toString();
				CrashReporter.logEvent("UploadSnagCommentsPhotosOperation.doInBackground", "login : " + loginString);
				
				// An ok login falls through to the results check; any other login value returns
				// the server message right away.
				if (loginString.equals("ok")) {
				} else {
					NSObject messageNode = top.objectForKey("message");
					if (messageNode != null) {
						result = messageNode.toString();
					} else {
						result = "Unable to read server response.";
					}
					
					return result;
				}
				
				NSDictionary resultsNode = (NSDictionary) top.objectForKey("results");
				
				NSObject responseNode = resultsNode.objectForKey("response");
				String responseString = responseNode.toString();
				CrashReporter.logEvent("UploadSnagCommentsPhotosOperation.doInBackground", "response : " + responseString);
				
				if (responseString.equals("ok")) {
					result = null;

                    // When snag image downloads are enabled, results → fileId, as text, names the
                    // moved image. A missing fileId makes toString throw, and that is caught as an
                    // exception result.
                    if (prefs.isDownloadSnagImages()) {
                        String filename = resultsNode.objectForKey("fileId").toString();
                        if (filename != null) {
                            ImageStoreManager.getInstance(context).movePendingSnagImage(pimageFileRecord, filename);
                        }
                    }
					
					// Update attachment record.
					db.deleteNewSnagFileAttachments(pimageFileRecord.getId());

				} else {
					// A response other than ok is returned as it stands and recorded as the item's
					// error.
					result = responseString;
				}
				
			}
		} catch (Exception e) {
            CrashReporter.reportException(context, e);
			result = "Exception occurred: " + e.getMessage();
		}
		
		return result;
	}
	
	/**
	 * Writes one text field and then the next boundary. For example, ("snagid", "12") adds:
	 * Content-Disposition: form-data; name="snagid", a blank line, 12, then --+++++. This trailing
	 * boundary is why every part builder writes only one opening boundary.
	 */
	private void appendField(StringBuilder sb, String param, String value) {
		sb.append("Content-Disposition: form-data; name=\"");
		sb.append(param).append("\"");
		sb.append("\r\n");
		sb.append("\r\n");
		sb.append(value);
		sb.append("\r\n--+++++\r\n");
	}
	
	/**
	 * Runs the whole upload: a login POST, then one upload per pending item in a fixed order (snag
	 * photos, snag comments, checklist files, custom-form files, custom-form comment groups, NCR
	 * files, NCR comments, hub files, hub comment groups). Item failures go to errors; only login
	 * or setup failures become the return value.
	 */
	@Override
	protected String doInBackground(Void... ignored) {
		String result = null;
		
		try {
			// Start by logging in, to check authentication details...
			String username = prefs.getUsername();
			String password = prefs.getPassword();
			// Both credentials are passed through UrlEncoder before being joined into the
			// application/x-www-form-urlencoded body below.
			username = UrlEncoder.encodeUrl(username);
			password = UrlEncoder.encodeUrl(password);
			
			int retries = settings.getConnectionTimeout();
			// Same seconds-to-milliseconds conversion as the file uploads. For example, 20 gives
			// 20000 ms.
			int networkTimeout = 1000 * retries;
			
			URL url = new URL(settings.getNorbenixServer()
					+ "/ipadAuthentication.do?v=" + AppVersionInfo.getVersionDisplay(context) + "&device=" + AppVersionInfo.getPlatform(context));
			byte[] loginData = ("username=" + username + "&password=" + password).getBytes("UTF-8");
			
			HttpsURLConnection urlConnection = (HttpsURLConnection)url.openConnection();
			urlConnection.setReadTimeout(networkTimeout);
			urlConnection.setConnectTimeout(networkTimeout);
			urlConnection.setRequestMethod("POST");
			urlConnection.setDoInput(true);
			urlConnection.setDoOutput(true);
			urlConnection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
			urlConnection.connect();
			
			OutputStream outputStream = urlConnection.getOutputStream();
			outputStream.write(loginData);
			// Closing the stream ends the login body before the response status is read.
			outputStream.close();
			
			int responseCode;
			String response;
			responseCode = urlConnection.getResponseCode();
			if (responseCode == 200) {

				String login;
				response = "";

                InputStream responseStream = urlConnection.getInputStream();
				
				// The login reply must hold both login and message keys. A missing one makes
				// toString throw, and the catch turns that into the run-level error.
				NSDictionary responseNode = (NSDictionary) PropertyListParser.parse(responseStream);
				NSObject loginNode = responseNode.objectForKey("login");
				NSObject statusNode = responseNode.objectForKey("message");
				
				login = loginNode.toString();
				response = statusNode.toString();
				
				if (login.equals("ok")) {
					// We're logged in... so do work!
					
					List<SnagImage> fileAttachments = db.getNewSnagFileAttachments();
					// Every pending list is read once, up front, so items queued while the task
					// runs wait for the next run.
					List<SnagComment> comments = db.getNewSnagComments();
					
					// Inspections Photos & Signatures.
					List<ChecklistAttachment> inspectionsFiles = db.getUnuploadedChecklistFiles();
					
					// CustomForm Photos & Signatures
					List<Attachment> formFiles = db.getPendingUploadFiles();
					// Comments are grouped by a string key, and each group is one upload and one
					// progress step.
					Map<String, List<WelsaZaComment>> formComments = db.getPendingCommentsByKey();
					
					// NCR Files
					List<NcrFile> ncrFiles = db.getUnuploadedNcrFiles();
					
					// NCR Comments
					List<NcrComment> ncrComments = db.getUnuploadedNcrComments();
					
					// Hub Form Photos & Signatures
					List<app.form3.Attachment> hubFiles = db.getHubFilesReadyForUpload();
					
					// Hub Form Comments
					Map<String, List<app.form3.WelsaZaComment>> hubFormComments = db.getPendingFormComments();
					
					// Set the number of items
					totalSteps += fileAttachments.size() + comments.size() + inspectionsFiles.size() +
							formFiles.size() + formComments.size() +
							ncrFiles.size() + ncrComments.size() +
							hubFiles.size() + hubFormComments.size();
					
					// totalSteps was just set to the sum of all nine counts. Each loop below adds
					// exactly one doneSteps per item it attempts, so a full run ends with the two
					// equal.
					for (SnagImage fileAttachment : fileAttachments) {
						
						// If the task is cancelled, break out
						if (isCancelled()) {
							// break leaves only this loop. isCancelled stays true, so every later
							// loop also breaks on its first check, and nothing more is uploaded.
							break;
						}
						
						// Upload the snag photo
						result = uploadSnagPhoto(fileAttachment);
						
						// Publish progress for this upload run..
						++doneSteps;
						// Resets progress to a whole-step boundary after the item, replacing the
						// partial value set inside the read loop. With totalSteps 4, after the
						// first item it is 0.25.
						progress = doneSteps * progressStep();
						publishProgress(progress);
						
						// Add error to list, if upload was unsuccessful.
						if (result != null) {
							// The error is kept and result cleared, so a failed item never stops
							// the loop or becomes the task's return value.
							errors.add(result);
							result = null;
						}
					}
					
					for (SnagComment comment : comments) {
						
						// If the task is cancelled, break out
						if (isCancelled()) {
							break;
						}
						
						// Upload the comments
						result = uploadComment(comment);
						
						// Publish progress for this upload run..
						++doneSteps;
						progress = (doneSteps * progressStep());
						publishProgress(progress);
						
						// Add error to list, if upload was unsuccessful.
						if (result != null) {
							errors.add(result);
							result = null;
						}
					}
					
					// Loop for the image attachments on the inspections area.
					for (ChecklistAttachment fileAttachment : inspectionsFiles) {
						
						// If the task is cancelled, break out
						if (isCancelled()) {
							break;
						}
						
						result = uploadInspectionPhoto(fileAttachment);
						
						// Publish progress for this upload run..
						++doneSteps;
						progress = (doneSteps * progressStep());
						publishProgress(progress);
						
						// Add error to list, if upload was unsuccessful.
						if (result != null) {
							errors.add(result);
							result = null;
						}
					}
					
					// Loop for the image attachments on the custom form area.
					for (Attachment fileAttachment : formFiles) {
						
						// If the task is cancelled, break out
						if (isCancelled()) {
							break;
						}
						
						result = uploadCfFormPhoto(fileAttachment);
						
						// Publish progress for this upload run..
						++doneSteps;
						progress = (doneSteps * progressStep());
						publishProgress(progress);
						
						// Add error to list, if upload was unsuccessful.
						if (result != null) {
							errors.add(result);
							result = null;
						}
					}
					
					// Loop for the comment on the custom form area.
					for (String group : formComments.keySet()) {
						
						// If the task is cancelled, break out
						if (isCancelled()) {
							break;
						}
						
						// Upload the comments
						result = uploadCfFormGroup(group, formComments.get(group));
						
						// Publish progress for this upload run..
						++doneSteps;
						// A whole comment group counts as one step here, matching
						// formComments.size() being the count of keys in totalSteps.
						progress = (doneSteps * progressStep());
						publishProgress(progress);
						
						// Add error to list, if upload was unsuccessful.
						if (result != null) {
							errors.add(result);
							result = null;
						}
					}
					
					// Upload the NCR files
					for (NcrFile fileAttachment : ncrFiles) {
						
						// If the task is cancelled, break out
						if (isCancelled()) {
							break;
						}
						
						result = uploadNcrFile(fileAttachment);
						
						// Publish progress for this upload run..
						++doneSteps;
						progress = (doneSteps * progressStep());
						publishProgress(progress);
						
						// Add error to list, if upload was unsuccessful.
						if (result != null) {
							errors.add(result);
							result = null;
						}
					}
					
					// Upload the NCR comments
					for (NcrComment comment : ncrComments) {
						
						// If the task is cancelled, break out
						if (isCancelled()) {
							break;
						}
						
						// Upload the comments
						result = uploadNcrComment(comment);
						
						// Publish progress for this upload run..
						++doneSteps;
						progress = (doneSteps * progressStep());
						publishProgress(progress);
						
						// Add error to list, if upload was unsuccessful.
						if (result != null) {
							errors.add(result);
							result = null;
						}
					}
					
					// Upload the Hub Form Photos & Signatures
					for (app.form3.Attachment fileAttachment : hubFiles) {
						
						// If the task is cancelled, break out
						if (isCancelled()) {
							break;
						}
						
						result = uploadFormPhoto(fileAttachment);
						
						// Publish progress for this upload run..
						++doneSteps;
						progress = (doneSteps * progressStep());
						publishProgress(progress);
						
						// Add error to list, if upload was unsuccessful.
						if (result != null) {
							errors.add(result);
							result = null;
						}
					}
					
					// Upload the Hub Form Comments
					for (String group : hubFormComments.keySet()) {
						
						// If the task is cancelled, break out
						if (isCancelled()) {
							break;
						}
						
						// Upload the comments
						result = uploadFormGroup(group, hubFormComments.get(group));
						
						// Publish progress for this upload run..
						++doneSteps;
						// Last step of the last loop. With no cancellation, doneSteps now equals
						// totalSteps.
						progress = (doneSteps * progressStep());
						publishProgress(progress);
						
						// Add error to list, if upload was unsuccessful.
						if (result != null) {
							errors.add(result);
							result = null;
						}
					}
					
					// Individual failures are already in errors. Returning null tells
					// onPostExecute there was no run-level failure.
					result = null;
				} else {
					// The server answered 200 but refused the login. Its message is kept and no
					// items are uploaded.
					result = "Network operation unsuccessful: " + response;
				}
				
			} else {
				// A non-200 status from the login endpoint. The status code is included in the
				// error text.
				result = "Network operation unsuccessful: " + responseCode;
			}
			
		} catch (Exception e) {
			e.printStackTrace();
			
			String message = e.getMessage();

			// Some exceptions carry no message. A fixed text ensures onPostExecute always has a
			// non-null error to add.
			if (message == null) {
				result = "An exception with no message occurred";
			} else {
				result = message;
			}

		}
		
		return result;
	}
	
	/*
	 * (non-Javadoc)
	 * @see android.os.AsyncTask#onCancelled(java.lang.Object)
	 */
	@Override
	protected void onCancelled(String result) {
		// Android calls this instead of onPostExecute once the task is cancelled, so
		// reportProgress and onComplete do not run on that path.
		listener.onCancelled();
	}

	/*
	 * (non-Javadoc)
	 * @see android.os.AsyncTask#onPostExecute(java.lang.Object)
	 */
	@Override
	protected void onPostExecute(String result) {
		// A run-level error from doInBackground is added after the per-item errors, so it shows
		// last in the joined list.
		if (result != null) {
			errors.add(result);
		}
		reportProgress();
	}

    /*
     * (non-Javadoc)
     * @see android.os.AsyncTask#onProgressUpdate(java.lang.Object[])
     */
    @Override
    protected void onProgressUpdate(Double... num) {
        // Receives every publishProgress value on the main thread and caps it at 1 before passing
        // it to the listener.
        listener.onProgress(num[0] > 1 ? 1 : num[0]);
    }
}
