/*
 * Downloads a file from the configured server into the file cache while showing a cancellable
 * progress dialog, then asks the listener to open it. onPreExecute builds and shows the dialog.
 * doInBackground skips the network when the cache already holds the file; otherwise it streams the
 * GET body and publishes percentages. onPostExecute builds a content URI with a MIME type taken
 * from the file extension. The progress bar is a static field set by createProgressDialog and used
 * by onProgressUpdate, so it points at the bar of the most recently built dialog.
 */
package app.form.network;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.MimeTypeMap;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.Locale;

import javax.net.ssl.HttpsURLConnection;

import app.listeners.IntentListener;
import app.prefs.AppPreferences;
import app.util.AppLog;
import app.util.FileCache;
import app.util.NetworkUtils;

import uk.co.lantavio.android.snagmasterlite.R;

public class FileDownloadTask extends AsyncTask<Void, Integer, String> {

	private final Context context;
	final FileCache fileStore;
	final String fileName;
	private String urlSuffix;
	/**
	 * Expected size in bytes used for the percentage; zero or less turns progress updates off.
	 */
	private int fileSize;
	private HttpsURLConnection connection;
	private final IntentListener listener;
	private Dialog progressDialog;
	private static ProgressBar progressBar;
	/**
	 * Set in onPreExecute so the cancel button's click listener can reach this task.
	 */
	private FileDownloadTask activeTask;
    
	public FileDownloadTask(Context context, IntentListener listener, String fileName, String urlSuffix, int fileSize) {
		this.context = context;
		this.listener = listener;
        this.fileStore = new FileCache(context);
        this.fileName = fileName;
        this.urlSuffix = urlSuffix;
        this.fileSize = fileSize;
        AppLog.logEvent("DisplayFileAction", "Constructor " + "fileSize = " + fileSize);
	}
	
    /**
     * Builds the dialog but does not show it. Because it is not cancelable, the cancel button is
     * the only way to close it. Building it replaces the static progressBar.
     */
    public static Dialog createProgressDialog(Context context, String title, View.OnClickListener cancelClickListener) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setCancelable(false);

        builder.setTitle(title);
        
        final LayoutInflater inflater = LayoutInflater.from(context);
        final View layout = inflater.inflate(R.layout.download_file_progress_dialog, null);
        
        builder.setView(layout);

        Button cancelButton = layout.findViewById(R.id.cancel_button);
        cancelButton.setOnClickListener(cancelClickListener);

        progressBar = layout.findViewById(R.id.download_file_progressBar);

        return builder.create();
    }
    
	@Override
	protected String doInBackground(Void... params) {
		AppLog.logEvent("DisplayFileAction", "doInBackground ");
		// Cancellation is checked only here, before any work; the read loop below does not test it
		// again.
		if (isCancelled()) {
			return "CANCELLED";
		}
		// A cached file skips the download entirely and null is returned, so onPostExecute opens
		// the cached copy.
		if (!fileStore.hasFile(fileName)) {
			if (!NetworkUtils.isNetworkAvailable(context)) {
				return "No network connection available to load file";
			}
			AppPreferences settings = new AppPreferences(context);
			int connectTimeout = settings.getConnectionTimeout();

			try {
				String urlStr = settings.getNorbenixServer() + urlSuffix;
				URL urlDownload = new URL(urlStr);
				connection = (HttpsURLConnection) urlDownload.openConnection();
				
		        // Preferences hold seconds, and the connection takes milliseconds.
		        connection.setReadTimeout(connectTimeout * 1000);
		        connection.setConnectTimeout(connectTimeout * 1000);
		        connection.setRequestMethod("GET");
		        connection.setDoInput(true);
		        connection.setDoOutput(false);

		        connection.connect();
		        
		        int responseCode = connection.getResponseCode();
		        if (responseCode == HttpsURLConnection.HTTP_OK) {
		        	// Download the file:
		        	byte [] image;
		        	InputStream in = connection.getInputStream();
		            ByteArrayOutputStream baos = new ByteArrayOutputStream();
		            int bytesRead = 0, totalBytes = 0;
					int BUFFER_SIZE = 1024 * 1024;
		            byte[] buffer = new byte[BUFFER_SIZE];
		            try {
			            while ((bytesRead = in.read(buffer)) > 0) {
		            		totalBytes += bytesRead;
			            	if (fileSize > 0) {
				            	// The product is computed as a long so large downloads do not
				            	// overflow an int; for example, 524288 bytes read of a
				            	// 2097152-byte file gives 25.
				            	publishProgress((int) ((totalBytes * 100L) / fileSize));
			            	}
			                baos.write(buffer, 0, bytesRead);
			            }
			            image = baos.toByteArray();
			            // Saved only after the whole body is read, so a read error part way
			            // through leaves nothing in the cache.
			            fileStore.saveFile(image, fileName);
		            } catch (IOException ex) {
						return "Error: exception: " + ex.getMessage();
		            }
		            baos.close();
		        } else {
		        	// Any non-200 code becomes an error text, and the toast shows it.
		        	return "Error: " + responseCode + " when making a call to the server";
		        }
			} catch (Exception ex) {
				ex.printStackTrace();
				return "Error: exception: " + ex.getMessage();
			}
		}
		return null;
	}
	
    @Override
    protected void onPostExecute(final String result) {
		AppLog.logEvent("DisplayFileAction", "doInBackground ");
        super.onPostExecute(result);
        if (result == null ) {
			Intent intent = new Intent(Intent.ACTION_VIEW);
			File file = new File(context.getExternalCacheDir(), fileName);

			// Derive the MIME type from the file extension:
			String filename = file.getPath();
			// Takes the text after the last dot, so report.PDF gives PDF, which is lowercased to
			// pdf for the lookup. With no dot, the whole path is used.
			String extension = filename.substring(filename.lastIndexOf(".") + 1);
			MimeTypeMap mime = MimeTypeMap.getSingleton();
			String type = mime.getMimeTypeFromExtension(extension.toLowerCase());

			// The authority is the package name plus .provider, which has to match a FileProvider
			// declared for the app; the flag below grants the receiving app read access.
			Uri uri = FileProvider.getUriForFile(context,
					context.getApplicationContext()
                    	.getPackageName() + ".provider", file);
			intent.setDataAndType(uri, type);
			intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

			try {
				progressDialog.dismiss();
				listener.openFile(intent);
			} catch (Exception e) {
				// Any exception from dismissing or opening, such as no app handling the type, is
				// reported with the extension in upper case.
				Toast.makeText(context, "There are no apps installed capable of opening this file (" + extension.toUpperCase(Locale.getDefault()) + ")", Toast.LENGTH_LONG).show();
			}
		} else {
			progressDialog.dismiss();
			if ("CANCELLED".equals(result)) {
				activeTask = null;
			} else {
				Toast.makeText(context, "Unable to retrieve file from Snagmaster server: " + result, Toast.LENGTH_SHORT).show();
			}
		}
		// Runs on both branches so the listener learns the download ended.
		listener.onDownloadFinished(true);
    }
    
    @Override
    protected void onProgressUpdate(Integer... values) {
		AppLog.logEvent("DisplayFileAction", "onProgressUpdate: " + " values[0] = " + values[0]);
		progressBar.setProgress(values[0]);
    }

    @Override
    protected void onCancelled(String result) {
		AppLog.logEvent("DisplayFileAction", "onCancelled ");
		activeTask = null;
		// AsyncTask calls this instead of onPostExecute for a cancelled task, so the end of the
		// download is reported here too.
		listener.onDownloadFinished(true);
    }
    
    @Override
    protected void onPreExecute() {
		AppLog.logEvent("DisplayFileAction", "onPreExecute ");
    	activeTask = this;
        progressDialog = FileDownloadTask.createProgressDialog(context, "File", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // cancel(true) also interrupts the background thread; the dialog is dismissed here
                // because onPostExecute will not run.
                activeTask.cancel(true);
                progressDialog.dismiss();
            }
        });
        progressDialog.show();
    }
}
