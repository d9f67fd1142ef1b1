/*
 * A WorkManager job that downloads one image over HTTPS into the image store directory, then links
 * it to the record it belongs to. The input data supplies the URL, file name, record key and
 * record type name. doWork connects using the timeout from preferences and accepts only a 200
 * response. It writes the body to a file only if the file's canonical path lies inside the store
 * directory. It then looks up the record through fetchModel and hands it to
 * ImageStoreManager.onImageCaptured. Being stopped, any other response code, or any exception all
 * end in Result.failure, which WorkManager does not retry.
 */
package uk.co.lantavio.android.snagmasterlite.refactored.imageStore;

import android.content.Context;

import androidx.work.Worker;
import androidx.work.WorkerParameters;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;

import javax.net.ssl.HttpsURLConnection;

import app.checklist2.ChecklistAttachment;
import app.database.RegistryDatabase;
import app.form3.Attachment;
import app.imagestore.ImageStoreManager;
import app.imagestore.SnagRecord;
import app.ncr2.NcrFile;
import app.prefs.AppPreferences;
import app.util.CrashReporter;

public class ImageStoreDownloadWorker extends Worker {

    private final static String TAG = ImageStoreDownloadWorker.class.getSimpleName();

    private final Context context;
    private final RegistryDatabase dataStore;
    private final AppPreferences preferences;


    public ImageStoreDownloadWorker(Context context, WorkerParameters workerParams) {
        super(context, workerParams);
        this.context = context;
        dataStore = new RegistryDatabase(this.context);
        preferences = new AppPreferences(this.context);
    }

    /**
     * Canonical paths resolve ".." and symbolic links before the comparison. A separator is
     * appended so that a directory "/x/img" does not accept "/x/img2/a.jpg", whose path also
     * starts with "/x/img".
     */
    private static boolean isInsideDir(File dir, File file) throws IOException {
        String dirPath = dir.getCanonicalPath();
        if (!dirPath.endsWith(File.separator)) {
            dirPath = dirPath + File.separator;
        }
        return file.getCanonicalPath().startsWith(dirPath);
    }

    // Looks up the stored record that the downloaded image belongs to
    private Object fetchModel(long imagePk, String imageObjectType) {

        // The type arrives as a fully qualified class name. This is why the two Attachment
        // classes, which are in different packages, stay distinct. An unknown name returns null,
        // and then no record is updated.
        if (imageObjectType.equals(SnagRecord.class.getName())) {
            return dataStore.findSnagFileAttachment(imagePk);
        } else if (imageObjectType.equals(ChecklistAttachment.class.getName())) {
            return dataStore.getChecklistFile(imagePk);
        } else if (imageObjectType.equals(Attachment.class.getName())) {
            return dataStore.getDalroTraFormFile(imagePk);
        } else if (imageObjectType.equals(app.model.Attachment.class.getName())) {
            return dataStore.getWelsaZaFile(imagePk);
        } else if (imageObjectType.equals(NcrFile.class.getName())) {
            return dataStore.getNcrFile(imagePk);
        }

        return null;
    }

    @Override
    public Result doWork() {

        // The preference is in seconds. For example, 30 becomes 30000 ms, used for both the
        // connect and the read timeout.
        int connectionTimeout = preferences.getConnectionTimeout() * 1000;
        ImageStoreManager imageStoreManager = ImageStoreManager.getInstance(context);

        try {

            // A worker stopped before it begins skips the download and falls through to failure.
            if (!isStopped()) {

                androidx.work.Data inputData = getInputData();
                String imageStoreUrl = inputData.getString("imageStoreUrl");
                String imageFileName = inputData.getString("imageStoreFileName");
                // If the key is absent, -1 is used.
                long imagePk = inputData.getLong("imageStoreImagePk", -1L);
                String imageObjectType = inputData.getString("imageStoreObjectType");

                CrashReporter.logEvent(TAG, "doWork: Url = " + imageStoreUrl);

                // A null or malformed URL throws here, and a non-HTTPS URL fails the cast below.
                // In both cases the outer catch turns this into failure.
                URL url = new URL(imageStoreUrl);
                HttpsURLConnection httpsURLConnection = (HttpsURLConnection) url.openConnection();
                httpsURLConnection.setReadTimeout(connectionTimeout);
                httpsURLConnection.setConnectTimeout(connectionTimeout);
                httpsURLConnection.setRequestMethod("GET");
                httpsURLConnection.setUseCaches(false);
                httpsURLConnection.setDoInput(true);
                httpsURLConnection.connect();

                final int responseCode = httpsURLConnection.getResponseCode();
                CrashReporter.logEvent(TAG, "response code: " + responseCode);

                // Any other status code falls through to failure without reading the body.
                if (responseCode == HttpsURLConnection.HTTP_OK) {

                    InputStream inputStream;
                    OutputStream outputStream;

                    CrashReporter.logEvent(TAG, "fileName: " + imageFileName);

                    inputStream = httpsURLConnection.getInputStream();

                    BufferedInputStream bufferedInputStream = new BufferedInputStream(inputStream);

                    File path = imageStoreManager.getImageStoreDir();
                    File file = new File(path, imageFileName);

                    // The check runs before the output file is opened, so a name such as "../x"
                    // cannot create or overwrite files outside the store.
                    if (!isInsideDir(path, file)) {
                        bufferedInputStream.close();
                        inputStream.close();
                        throw new IOException("File name outside image store: " + imageFileName);
                    }

                    outputStream = new FileOutputStream(file);

                    BufferedOutputStream bufferedOutputStream = new BufferedOutputStream(outputStream);

                    try {
                        // Copies in chunks of up to 1 MiB.
                        byte data[] = new byte[1024 * 1024];
                        int count;
                        while ((count = bufferedInputStream.read(data)) != -1) {
                            bufferedOutputStream.write(data, 0, count);
                        }
                        // This flushes only the raw file stream. The bytes still held in
                        // bufferedOutputStream are written when it is closed in the finally block,
                        // which closes it before outputStream.
                        outputStream.flush();
                    } catch (Exception e) {
                        e.printStackTrace();
                        // Rethrown so that the outer catch logs the error and returns failure.
                        throw e;
                    } finally {
                        bufferedInputStream.close();
                        inputStream.close();
                        bufferedOutputStream.close();
                        outputStream.close();
                    }

                    // Without a type name the file is kept but no record is updated, and the job
                    // still reports success.
                    if (imageObjectType != null) {

                        Object model = fetchModel(imagePk, imageObjectType);

                        if (model != null) {
                            imageStoreManager.onImageCaptured(model, imageFileName);
                        }
                    }

                    return Result.success();
                }
            }
        } catch (Exception e) {
            CrashReporter.logEvent(TAG, "Unable to save image " + e);
        }

        return Result.failure();
    }
}
