/*
 * Keeps a local store of images for snag, checklist, form and NCR records, fetched by background
 * work and recorded in RegistryDatabase. getInstance must run first: it calls init, which sets the
 * context, database, store key and settings that every other method reads. queueImageDownloads2
 * picks records per enabled category, skips those already stored or too big for the free space,
 * and builds WorkManager requests into tasksAwaitingQueue. checkAndQueueTasks enqueues them in
 * batches, and onImageCaptured counts each finished image and triggers the next batch. The move
 * methods rename uploaded images into the store and register them; the delete methods remove files
 * and rows on a background executor.
 */
package app.imagestore;

import android.content.Context;
import android.text.format.Formatter;

import androidx.work.Data;
import androidx.work.NetworkType;
import androidx.work.OneTimeWorkRequest;

import androidx.work.Constraints;
import androidx.work.WorkManager;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.checklist2.ChecklistAttachment;
import app.concurrent.AppExecutors;
import app.database.RegistryDatabase;
import app.form3.Attachment;
import app.model.types.ImageStoreType;
import app.ncr2.NcrFile;
import app.prefs.AppPreferences;
import app.prefs.SessionPreferences;
import app.util.CrashReporter;
import app.util.FileUtils;
import model2.PhotoUpload;
import model2.SnagImage;

import uk.co.lantavio.android.snagmasterlite.R;
import uk.co.lantavio.android.snagmasterlite.refactored.imageStore.ImageStoreDownloadWorker;

/**
 * One shared instance is reached through getInstance. Each call re-runs init, so the instance
 * always uses the Context, database and preferences of the most recent caller.
 */
public class ImageStoreManager {

    /**
     * Monitor used only around construction in getInstance.
     */
    private static final Object lock = new Object();

    private static ImageStoreManager instance;

    private Context context;

    /**
     * Receives every status passed to updateImageDownloadStatus, including null when a delete
     * method only asks for a refresh.
     */
    private ResultListener listener;

    private RegistryDatabase dao;

    /**
     * Holds requests that have been built but not yet handed to WorkManager. It is replaced by a
     * new list at the start of each queueImageDownloads2 run and drained from the front by
     * checkAndQueueTasks.
     */
    private List<OneTimeWorkRequest> tasksAwaitingQueue;

    /**
     * Number of requests handed to WorkManager in the current run; checkAndQueueTasks compares it
     * with completedTasks to decide when the next batch may go.
     */
    private int queuedTasks;

    /**
     * Images recorded by onImageCaptured in the current run, never raised above totalTasks.
     */
    private int completedTasks;

    /**
     * Number of requests built in the current run; used as the denominator of the progress status.
     */
    private int totalTasks;

    /**
     * Set by cancelDownloads and cleared only at the start of queueImageDownloads2. While set,
     * processFiles stops its loop, later categories are skipped and onImageCaptured ignores
     * results.
     */
    private boolean cancelled;

    /**
     * Last non-null status; getStatus falls back to "Idle" while this is still null.
     */
    private String status;

    private SessionPreferences settings;

    /**
     * Set in init from AppPreferences. It is the prefix of every image URL and is stored with each
     * image row.
     */
    private String storeKey;

    /**
     * Set in init from SessionPreferences and passed as a filter argument to the per-category
     * database queries.
     */
    private String serverUrl;

    /**
     * Used both as the log tag and as the WorkManager tag, so cancelDownloads can cancel every
     * request built here with one call.
     */
    private static final String TAG = "b";


    /**
     * Builds one download request for a record and parks it in tasksAwaitingQueue. Nothing is
     * enqueued here; checkAndQueueTasks does that later in batches.
     */
    private void queueImageDownloadForImage2(Object file) {

        CrashReporter.logEvent(TAG, "Start of queueImageDownloadForImage()");

        String imageURL = getImageUrl(file);
        CrashReporter.logEvent(TAG, " imageURL: " + imageURL);

        // Wi-Fi-only mode needs an unmetered network; otherwise any connected network is enough.
        NetworkType networkType = NetworkType.UNMETERED;

        if (!settings.isWifiOnly()) {
            networkType = NetworkType.CONNECTED;
        }

        // WorkManager holds the request until the battery and storage are not low and the chosen
        // network type is available.
        Constraints constraints = new Constraints.Builder()
                .setRequiresBatteryNotLow(true)
                .setRequiresStorageNotLow(true)
                .setRequiredNetworkType(networkType)
                .build();

        // URL, target file name, row key and class name are passed to ImageStoreDownloadWorker as
        // its input data.
        Data.Builder data = new Data.Builder();

        data.putString("imageStoreUrl", imageURL);
        data.putString("imageStoreFileName", getImageFileName(file));
        Long pk = getImageStorePk(file);
        // getImageStorePk returns null for unsupported classes. putLong takes a primitive long, so
        // a null Long would fail on unboxing, and the key is simply left out instead.
        if(pk != null) {
            data.putLong("imageStoreImagePk", pk);
        }
        // The runtime class name goes along with the key so the type of record travels with the
        // request.
        data.putString("imageStoreObjectType", file.getClass().getName());

        Data inputData = data.build();

        OneTimeWorkRequest work = new OneTimeWorkRequest.Builder(ImageStoreDownloadWorker.class)
                .setConstraints(constraints)
                .setInputData(inputData)
                .addTag(TAG)
                .build();

        // Only pending at this point; the request counts toward totalTasks even before it is
        // enqueued.
        tasksAwaitingQueue.add(work);

        CrashReporter.logEvent(TAG, "queueImageDownloadForImage(): tasksAwaitingQueue.Size() = " + tasksAwaitingQueue.size());
        CrashReporter.logEvent(TAG, "queueImageDownloadForImage(): totalTasks) = " + totalTasks);

        totalTasks += 1;

        CrashReporter.logEvent(TAG, "queueImageDownloadForImage(): totalTasks) = " + totalTasks);

    }

    /**
     * Starts a fresh download run: it resets the counters and cancellation, builds requests
     * category by category against a shrinking space allowance, and then sends the first batch.
     * cancelDownloads also calls it on an executor thread when a restart is asked for.
     */
    public void queueImageDownloads2() {

        CrashReporter.logEvent(TAG, "Start of queueImageDownloads()");

        // The counters must be zeroed before any request is built, because processFiles and
        // checkAndQueueTasks read and change them during this run.
        queuedTasks = 0;
        completedTasks = 0;
        totalTasks = 0;
        cancelled = false;
        // A new list drops any requests left unsent by a previous run.
        tasksAwaitingQueue = new ArrayList<>();

        updateImageDownloadStatus("Idle");

        // Map of images already in the store for this store key, keyed by unique key, so
        // processFiles can skip records that are already downloaded.
        Map<String, PhotoUpload> imageStoreContents = dao.getStoredImages(storeKey, null, "uniqueKey");

        CrashReporter.logEvent(TAG, "imageStoreContents: " + imageStoreContents);
        CrashReporter.logEvent(TAG, "imageStoreContents: " + imageStoreContents.size());

        // getFreeMemory gives gigabytes, so three factors of 1024 turn it back into bytes; for
        // example 2.5 becomes 2,684,354,560. The product stays a double, so it cannot overflow an
        // int.
        double totalSpaceInBytes = getFreeMemory()*1024*1024*1024;

        CrashReporter.logEvent(TAG, "queueImageDownloads: getTotalFreeSpace() "+getFreeMemory());
        CrashReporter.logEvent(TAG, "queueImageDownloads: allowableSpace "+totalSpaceInBytes);

        List<Object> files;

        // Each category runs only when its setting is on and the query returned records. The
        // cancelled check stops later categories once cancelDownloads has run.
        if (settings.isDownloadSnagImages()) {
            files = dao.loadSnagAttachments(null, serverUrl, settings.isMyImagesOnly(),
                    settings.isOpenItemsOnly(), settings.isRoleNine());
            if (files != null && files.size() > 0 && !cancelled) {
                updateImageDownloadStatus("Processing Snag Images");
                // Each processFiles call returns the bytes it queued, which are taken off the
                // allowance left for the categories that follow.
                totalSpaceInBytes -= processFiles(files, imageStoreContents, totalSpaceInBytes);
            }
        }

        if (settings.isDownloadChecklistImages()) {
            files = dao.findChecklistFiles(serverUrl, settings.isMyImagesOnly(), settings.isOpenItemsOnly());
            if (files != null && files.size() > 0 && !cancelled) {
                updateImageDownloadStatus("Processing Checklist Images");
                totalSpaceInBytes -= processFiles(files, imageStoreContents, totalSpaceInBytes);
            }
        }

        if (settings.isDownloadFormImages()) {
            files = dao.getPendingUploadFiles(serverUrl, settings.isMyImagesOnly(), settings.isOpenItemsOnly());
            List<Object> files2 = dao.findSignedFiles(serverUrl, settings.isMyImagesOnly(), settings.isOpenItemsOnly());
            // Forms come from two queries and are processed if either list has records. Both lists
            // draw on the same allowance one after the other.
            if (((files2 != null && files2.size() > 0) || (files != null && files.size() > 0)) && !cancelled) {
                updateImageDownloadStatus("Processing Form Images");
                if(files != null && files.size() > 0) {
                    totalSpaceInBytes -= processFiles(files, imageStoreContents, totalSpaceInBytes);
                }
                if(files2 != null && files2.size() > 0) {
                    totalSpaceInBytes -= processFiles(files2, imageStoreContents, totalSpaceInBytes);
                }
            }
        }

        if (settings.isDownloadNcrImages()) {
            files = dao.getNcrFilesToUploadFiltered(serverUrl, settings.isMyImagesOnly(), settings.isOpenItemsOnly());
            if(files != null && files.size() > 0 && !cancelled) {
                updateImageDownloadStatus("Processing NCR Images");
                totalSpaceInBytes -= processFiles(files, imageStoreContents, totalSpaceInBytes);
            }
        }

        // Here queuedTasks and completedTasks are both 0, so if anything was built, the first
        // batch of up to 100 requests is enqueued at once.
        checkAndQueueTasks();

        CrashReporter.logEvent(TAG, "queueImageDownloads: queuedTasks " + queuedTasks);

        // No request was enqueued, so nothing will call back to change the status; it is set to
        // Idle directly.
        if (queuedTasks == 0) {
            updateImageDownloadStatus("Idle");
        }
    }

    // Queues downloads for files not yet in the image store while the queued size fits the allowed space.
    private double processFiles(List<Object> files, Map<String, PhotoUpload> imageStoreContents, double allowableSpace) {

        // Running total of the sizes queued in this call. It is returned so the caller can lower
        // the allowance for the next category.
        double bytes = 0;

        for(Object file : files) {

            // Cancellation is checked before each record, so a run cancelled mid-list stops
            // queuing at once.
            if(cancelled) {
                break;
            }

            // Each supported class gives its key and size through its own getters. Any other class
            // leaves the key null and the size 0.
            String uniqueKey = null;
            int fileSize = 0;
            if (file.getClass().equals(SnagRecord.class)) {
                uniqueKey = ((SnagRecord) file).getSnagCode();
                fileSize = ((SnagRecord) file).getPosition();
            } else if (file.getClass().equals(ChecklistAttachment.class)) {
                uniqueKey = ((ChecklistAttachment) file).getUniqueKey();
                fileSize = ((ChecklistAttachment) file).getFileSize();
            } else if (file.getClass().equals(Attachment.class)) {
                uniqueKey = ((Attachment) file).getKey();
                fileSize = ((Attachment) file).getFileSize();
            } else if (file.getClass().equals(app.model.Attachment.class)) {
                uniqueKey = ((app.model.Attachment) file).getUniqueKey();
                fileSize = ((app.model.Attachment) file).getFileSize();
            } else if (file.getClass().equals(NcrFile.class)) {
                uniqueKey = ((NcrFile) file).getCompositeKey();
                fileSize = ((NcrFile) file).getFileSize();
            }

            CrashReporter.logEvent(TAG, "file.getImageStoreKey() = " + uniqueKey);
            CrashReporter.logEvent(TAG, "does image exists in Image store : " + imageStoreContents.containsKey(uniqueKey));
            // Records whose key is already in the store are skipped and add nothing to bytes.
            if(!imageStoreContents.containsKey(uniqueKey)) {

                CrashReporter.logEvent(TAG, "processFiles: formatShortFileSize : " + Formatter.formatShortFileSize(context, fileSize));
                CrashReporter.logEvent(TAG, "processFiles: formatShortFileSize allowableSpace : " + Formatter.formatShortFileSize(context, (long) allowableSpace));
                CrashReporter.logEvent(TAG, "processFiles: formatShortFileSize (queuedBytes + fileBytes) : " + Formatter.formatShortFileSize(context, (long) (bytes + fileSize)));
                CrashReporter.logEvent(TAG, "processFiles: bytes < space : "+ (bytes + fileSize <= allowableSpace));
                // A record that does not fit is skipped, but the loop goes on, so smaller ones can
                // still fit. With an allowance of 1,000,000 and 900,000 queued, a 150,000 file is
                // skipped (1,050,000) but a later 80,000 file is queued (980,000).
                if (bytes + fileSize <= allowableSpace) {
                    CrashReporter.logEvent(TAG, "Start work manager method here");

                    queueImageDownloadForImage2(file);

                    bytes += fileSize;
                }
            }
        }
        return bytes;
    }

    /**
     * For each record it finds the matching store row by getUniqueKey and collects the hits. The
     * file and the row are then deleted on the shared executor. The status refresh at the end runs
     * before that background work has finished.
     */
    private void deleteImages(List<Object> files) {

        List<PhotoUpload> filesToDelete = new ArrayList<>();

        Map<String, PhotoUpload> imageStoreContents = dao.getStoredImages(storeKey, null, "uniqueKey");

        for (Object file : files) {

            // Records with no stored image return null and are left out.
            PhotoUpload item = imageStoreContents.get(getUniqueKey(file));

            if (item != null) {
                filesToDelete.add(item);
            }
        }

        AppExecutors.getInstance().getExecutor().execute(new Runnable() {
            @Override
            public void run() {
                for (PhotoUpload item : filesToDelete) {
                    // The on-disk path is the store directory plus the file name saved in the row.
                    File deleteMe = new File(getImageStoreDir().getPath() + File.separator + item.getFileName());
                    boolean x = deleteMe.delete();
                    CrashReporter.logEvent(TAG, "ImageStore file deleted : " + x);
                    dao.deleteStoredImage(item);
                }
            }
        });

        updateImageDownloadStatus(null);
    }

    /**
     * A null status leaves the saved status as it is, but the listener is still called with that
     * null.
     */
    private void updateImageDownloadStatus(String newStatus) {

        if (newStatus != null) {
            status = newStatus;
        }

        CrashReporter.logEvent(TAG, "updateImageDownloadStatus: sendNotificationWithNewStatus "+newStatus);

        if (listener != null) {
            listener.onResult(newStatus);
        }
    }

    /**
     * Sums file lengths in bytes, recursing into subdirectories. A plain file gives its own
     * length; null, an empty directory or one whose listing fails (listFiles returns null) gives
     * 0.
     */
    private long calculateFolderSize(File directory) {

        long length = 0;

        if(directory != null) {

            if (directory.isFile()) {
                length += directory.length();
            } else if (directory.listFiles() != null && directory.listFiles().length > 0) {
                for (File file : directory.listFiles()) {
                    if (file.isFile()) {
                        length += file.length();
                    } else
                        length += calculateFolderSize(file);
                }
            }
        }
        return length;
    }

    /**
     * Sends the next batch to WorkManager when the previous one has fully completed, then reports
     * progress. It is called once after a run is built and again after each image that
     * onImageCaptured records.
     */
    private void checkAndQueueTasks() {

        CrashReporter.logEvent(TAG, "checkAndQueueTasks: completedTasks = " + completedTasks);
        CrashReporter.logEvent(TAG, "checkAndQueueTasks: queuedTasks " + queuedTasks);
        CrashReporter.logEvent(TAG, "checkAndQueueTasks: totalTasks " + totalTasks);

        int nextBatchToQueue;

        // Enqueue the next batch of at most 100 requests once all queued ones have completed.
        if (queuedTasks == completedTasks && tasksAwaitingQueue.size() > 0) {

            List<OneTimeWorkRequest> itemRemove = new ArrayList<>();

            // Takes the smaller of the pending count and 100. With 250 pending, the batches are
            // 100, 100 and 50, each sent only after every earlier request has completed.
            nextBatchToQueue = (tasksAwaitingQueue.size() < 100) ? tasksAwaitingQueue.size() : 100;

            for (int i = 0; i < nextBatchToQueue; i++) {
                OneTimeWorkRequest uploadWorker = tasksAwaitingQueue.get(i);
                WorkManager.getInstance(context).enqueue(uploadWorker);
                queuedTasks += 1;
                itemRemove.add(uploadWorker);
            }
            // Removal happens after the loop, so the indexes used by get(i) do not shift while the
            // batch is being read.
            for (OneTimeWorkRequest item : itemRemove) {
                tasksAwaitingQueue.remove(item);
            }
        }
        // Status goes out on every tenth completion or when the queued work has caught up. With
        // 250 total, after the 100th completion the next batch is enqueued first, so queuedTasks
        // becomes 200 and progress "100 of 250" is shown, not "complete".
        if (completedTasks % 10 == 0 || queuedTasks == completedTasks) {
            if (totalTasks > 0) {
                if (queuedTasks == completedTasks) {
                    // This branch is reached only when no requests were left pending, since any
                    // remaining batch would have been enqueued just above.
                    updateImageDownloadStatus(context.getString(R.string.downloading_complete, completedTasks));
                } else {
                    updateImageDownloadStatus(context.getString(R.string.downloading_images, completedTasks, totalTasks));
                }
            } else {
                updateImageDownloadStatus("Idle");
            }
        }
    }

    /**
     * Runs on every getInstance call. It creates a new RegistryDatabase and reloads the store key
     * and settings, so preference changes take effect on the next getInstance.
     */
    private void init(Context context) {

        this.context = context;
        this.dao = new RegistryDatabase(context);

        AppPreferences app = new AppPreferences(context);
        this.storeKey = app.getNorbenixServer();

        this.settings = new SessionPreferences(context);
        this.serverUrl = settings.getCurrentUserFullName();
    }

    /**
     * The URL is storeKey followed directly by the record's file URL, with no separator added.
     * Unsupported classes give null.
     */
    private String getImageUrl(Object file) {

        StringBuilder imageUrlBuilder = new StringBuilder();

        if (file.getClass().equals(SnagRecord.class)) {
            return imageUrlBuilder.append(storeKey)
                    .append(((SnagRecord) file).getNote()).toString();
        } else if (file.getClass().equals(ChecklistAttachment.class)) {
            return imageUrlBuilder.append(storeKey)
                    .append(((ChecklistAttachment) file).getFileUrl()).toString();
        } else if (file.getClass().equals(Attachment.class)) {
            return imageUrlBuilder.append(storeKey)
                    .append(((Attachment) file).getFileUrl()).toString();
        } else if (file.getClass().equals(app.model.Attachment.class)) {
            return imageUrlBuilder.append(storeKey)
                    .append(((app.model.Attachment) file).getFileUrl()).toString();
        } else if (file.getClass().equals(NcrFile.class)) {
            return imageUrlBuilder.append(storeKey)
                    .append(((NcrFile) file).getFileUrl()).toString();
        }
        return null;
    }

    /**
     * Any null, empty or "FILE" extension becomes "jpg", and the result is lowercased, so "PNG"
     * gives ".png". Snag names are built from site, sequence and project code; the other types use
     * getUniqueKey. Unsupported classes give null.
     */
    private String getImageFileName(Object file) {

        String extension;

        if (file.getClass().equals(SnagRecord.class)) {
            extension = ((SnagRecord) file).getFileExtension();
            extension = (extension == null || extension.length() == 0 || "FILE".equals(extension)) ? "jpg" : extension;
            return "snag_"
                    + ((SnagRecord) file).getSite() + "_"
                    + ((SnagRecord) file).getSequence() + "_"
                    + ((SnagRecord) file).getProjectCode() + "."
                    + extension.toLowerCase();
        } else if (file.getClass().equals(ChecklistAttachment.class)) {
            extension = ((ChecklistAttachment) file).getFileExtension();
            extension = (extension == null || extension.length() == 0 || "FILE".equals(extension)) ? "jpg" : extension;
            return getUniqueKey(file)
                    + "."
                    + extension.toLowerCase();
        } else if (file.getClass().equals(Attachment.class)) {
            extension = ((Attachment) file).getFileExtension();
            extension = (extension == null || extension.length() == 0 || "FILE".equals(extension)) ? "jpg" : extension;
            return getUniqueKey(file)
                    + "."
                    + extension.toLowerCase();
        } else if (file.getClass().equals(app.model.Attachment.class)) {
            extension = ((app.model.Attachment) file).getFileExtension();
            extension = (extension == null || extension.length() == 0 || "FILE".equals(extension)) ? "jpg" : extension;
            return getUniqueKey(file)
                    + "."
                    + extension.toLowerCase();
        } else if (file.getClass().equals(NcrFile.class)) {
            extension = ((NcrFile) file).getFileExtension();
            extension = (extension == null || extension.length() == 0 || "FILE".equals(extension)) ? "jpg" : extension;
            return getUniqueKey(file)
                    + "."
                    + extension.toLowerCase();
        }
        return null;
    }

    /**
     * The null check runs outside the lock, and the lock wraps only construction. init runs on
     * every call, not just the first.
     */
    public static ImageStoreManager getInstance(Context context) {

        if (instance == null) {
            synchronized (ImageStoreManager.lock) {
                instance = new ImageStoreManager();
            }
        }
        instance.init(context);

        return instance;
    }

    /**
     * Row key for the input data of the request. The getter differs per type, and any other class
     * gives null.
     */
    private Long getImageStorePk(Object file) {

        if (file.getClass().equals(SnagRecord.class)) {
            return ((SnagRecord) file).getId();
        } else if (file.getClass().equals(ChecklistAttachment.class)) {
            return ((ChecklistAttachment) file).getId();
        } else if (file.getClass().equals(Attachment.class)) {
            return ((Attachment) file).getRowId();
        } else if (file.getClass().equals(app.model.Attachment.class)) {
            return ((app.model.Attachment) file).getAttachmentRowId();
        } else if (file.getClass().equals(NcrFile.class)) {
            return ((NcrFile) file).getRowId();
        }
        return null;
    }

    /**
     * Store size in bytes divided by 1024 three times, for example 536,870,912 bytes gives 0.5. An
     * empty or missing folder gives 0.
     */
    private double calculateImageStoreSize() {

        long length;

        double fileSpace = 0;

        File folder = new File(getImageStoreDir().getAbsolutePath());

        length = calculateFolderSize(folder);

        CrashReporter.logEvent(TAG, "calculateImageStoreSize: length = " + length);

        if (length > 0) {
            fileSpace = ((double) length / 1024) / 1024 / 1024;
        }

        return fileSpace;
    }

    /**
     * Two decimal places in the default locale with "GB" appended, for example 0.5 gives "0.50GB".
     */
    private String formatGigabytes(double space) {
        String x = String.format("%.2f",  space);
        return x + "GB";
    }

    // Free space in GB, keeping 1 GB in reserve.
    private double getFreeMemory() {

        // Measures the volume that holds the app's internal files directory.
        String storageDirectory = context.getFilesDir().getAbsoluteFile().toString();
        File external;

        external = new File(storageDirectory);

        // For example 3 GiB free gives 2.0 after the reserve and the division.
        double available = external.getFreeSpace()- (1 * (double) 1024 * (double) 1024 * (double) 1024);

        available = (((available / (double) 1024) / (double) 1024) / (double) 1024);

        CrashReporter.logEvent(TAG, "Free Memory: = " + available);
        CrashReporter.logEvent(TAG, "Free Memory: formatShortFileSize : " + Formatter.formatShortFileSize(context, (long) available));

        // Volumes with less than the reserve free would give a negative value, which is clamped to
        // 0.
        return (available < 0 ? 0 : available);
    }

    /**
     * Total bytes are divided by 1024 twice, then 1024 is subtracted and the result divided by
     * 1000. For example 34,359,738,368 bytes gives 32,768, then 31.744.
     */
    private double getTotalMemory2() {

        String storageDirectory = context.getFilesDir().getAbsoluteFile().toString();
        File external;

        external = new File(storageDirectory);

        double total = external.getTotalSpace() / (1024 * (double) 1024);

        total = (total - 1024) / 1000;

        CrashReporter.logEvent(TAG, "Total Memory: = " + total);

        return total;
    }

    /**
     * Total from getTotalMemory2 minus free from getFreeMemory, each computed with its own
     * arithmetic.
     */
    private Double getUsedMemory2() {
        return getTotalMemory2()-getFreeMemory();
    }


    /**
     * Sets the attachment id to remoteKey before anything else, so the id changes even if the move
     * fails. The file named by the display name in the upload folder is renamed to key plus ".jpg"
     * in the store. The row is inserted only when renameTo returns true.
     */
    public void moveHubFormImage(Attachment attachment, String remoteKey) {

        attachment.setAttachmentId(remoteKey);

        File fromFolder = FileUtils.getImageUploadDir(context);

        if (fromFolder != null) {

            StringBuilder stringBuilder = new StringBuilder();
            String path0 = stringBuilder.append(fromFolder.getPath()).append(File.separator)
                    .append(attachment.getFileDisplayName()).toString();
            File fileToMove = new File(path0);

            File imageStoreDir = getImageStoreDir();
            String newImageName = attachment.getKey() + ".jpg";
            File newFile = new File(imageStoreDir + File.separator + newImageName);
            // renameTo returns false instead of throwing, for example when the source is missing.
            boolean success = fileToMove.renameTo(newFile);

            CrashReporter.logEvent(TAG, "ImageStore has pending image moved to ImageStore folder : " + success);

            if (success) {
                dao.insertStoredImageForProject(attachment.getProjectId(), ImageStoreType.IMAGE_STORE_TYPE_HUB_FORM_FILE,
                        attachment.getFileSize(), attachment.getKey(), newImageName, storeKey);
            }
        }
    }

    /**
     * Moves an uploaded snag image into the store as "snag_" plus project id, snag id and
     * remoteKey with ".jpg", and registers it only if the rename succeeded. Nothing happens when
     * the upload folder is null.
     */
    public void movePendingSnagImage(SnagImage snagImage, String remoteKey) {

        File fromFolder = FileUtils.getImageUploadDir(context);

        if (fromFolder != null) {

            StringBuilder stringBuilder = new StringBuilder();
            String path0 = stringBuilder.append(fromFolder.getPath()).append(File.separator)
                    .append(snagImage.getImageFileName()).toString();
            File fileToMove = new File(path0);

            File imageStoreDir = getImageStoreDir();
            String newImageName = "snag_" + snagImage.getProjectId()
                    + "_" + snagImage.getSnagId()
                    + "_" + remoteKey + ".jpg";
            File newFile = new File(imageStoreDir + File.separator + newImageName);
            boolean success = fileToMove.renameTo(newFile);

            CrashReporter.logEvent(TAG, "ImageStore has pending image moved to ImageStore folder : " + success);

            if (success) {
                dao.insertStoredSnagImage(snagImage, remoteKey, newImageName, storeKey);
            }
        }
    }

    /**
     * Sets the NCR file id to remoteKey first, then moves the display-named upload to composite
     * key plus ".jpg" and registers it on success.
     */
    public void moveNcrImage(NcrFile ncrFile, String remoteKey) {

        ncrFile.setNorbenixFileId(remoteKey);

        File fromFolder = FileUtils.getImageUploadDir(context);

        if (fromFolder != null) {

            StringBuilder stringBuilder = new StringBuilder();
            String path0 = stringBuilder.append(fromFolder.getPath()).append(File.separator)
                    .append(ncrFile.getDisplayFilename()).toString();
            File fileToMove = new File(path0);

            File imageStoreDir = getImageStoreDir();
            String newImageName = ncrFile.getCompositeKey() + ".jpg";
            File newFile = new File(imageStoreDir + File.separator + newImageName);
            boolean success = fileToMove.renameTo(newFile);

            CrashReporter.logEvent(TAG, "ImageStore has pending image moved to ImageStore folder : " + success);

            if (success) {
                dao.insertStoredImageForProject(ncrFile.getProjectId(), ImageStoreType.IMAGE_STORE_TYPE_NCR_FILE,
                        ncrFile.getFileSize(), ncrFile.getCompositeKey(), newImageName, storeKey);
            }
        }
    }


    // Deletes stored images older than seven days that no snag, checklist, form or NCR file refers to.
    public void deleteOldImages() {

        final ArrayList<PhotoUpload> filesToDelete = new ArrayList<>();

        Calendar calendar = Calendar.getInstance();

        calendar.setTime(new Date());
        // The cutoff is exactly seven days before now, taken when the method is called.
        calendar.add(Calendar.DAY_OF_YEAR, -7);
        Date newDate = calendar.getTime();

        Map<?, ?> snagAttachments = dao.loadSnagFileAttachments(null);

        Map<String, PhotoUpload> imageStoreContents = dao.getStoredImages(storeKey, null, "uniqueKey");


        // Each of these lookup maps is keyed by getUniqueKey, so a store row is kept if its unique
        // key matches any current checklist, form, upload or NCR record.
        Map<String, ChecklistAttachment> checklistFiles = new HashMap<>();
        for (Object file : dao.findChecklistFiles(null, false, false)) {
            String uniqueKey = getUniqueKey(file);
            // The cast expects every returned object to be of this class; any other type would
            // throw ClassCastException.
            ChecklistAttachment checklistAttachment = (ChecklistAttachment) file;
            checklistFiles.put(uniqueKey, checklistAttachment);
        }

        Map<String, Attachment> registryFiles = new HashMap<>();
        for (Object file : dao.getPendingUploadFiles(null, false, false)) {
            String uniqueKey = getUniqueKey(file);
            Attachment attachment = (Attachment) file;
            registryFiles.put(uniqueKey, attachment);
        }

        Map<String, app.model.Attachment> formFiles = new HashMap<>();
        for (Object file : dao.findSignedFiles(null, false, false)) {
            String uniqueKey = getUniqueKey(file);
            app.model.Attachment attachment = (app.model.Attachment) file;
            formFiles.put(uniqueKey, attachment);
        }

        Map<String, NcrFile> ncrFiles = new HashMap<>();
        for (Object item : dao.getNcrFilesToUploadFiltered(null, false, false)) {
            String uniqueKey = getUniqueKey(item);
            NcrFile ismsNcrFileEntity = (NcrFile) item;
            ncrFiles.put(uniqueKey, ismsNcrFileEntity);
        }

        for (PhotoUpload item : imageStoreContents.values()) {

            // Snag images are matched by a key made of photo id, "-", snag id and "-image", not by
            // the row's unique key.
            if (!snagAttachments.containsKey(item.getNorbenixPhotoId() + "-" + item.getSnagId() + "-image")) {
                if (!checklistFiles.containsKey(item.getUniqueKey())) {
                    if (!formFiles.containsKey(item.getUniqueKey())) {
                        if (!registryFiles.containsKey(item.getUniqueKey())) {
                            if (!ncrFiles.containsKey(item.getUniqueKey())) {

                                File file = new File(getImageStoreDir() + File.separator + item.getFileName());

                                // Age is taken from the file's lastModified time. A missing file
                                // gives 0, which is before the cutoff, so its row is removed too.
                                Date sourceTime = new Date(file.lastModified());

                                if (sourceTime.before(newDate)) {
                                    filesToDelete.add(item);
                                }
                            }
                        }
                    }
                }
            }
        }

        // Files and rows are deleted on the executor, so the status refresh below can run before
        // the deletion finishes.
        AppExecutors.getInstance().getExecutor().execute(new Runnable() {
            @Override
            public void run() {
                for (PhotoUpload item : filesToDelete) {
                    File deleteMe = new File(getImageStoreDir() + File.separator + item.getFileName());
                    boolean x = deleteMe.delete();
                    CrashReporter.logEvent(TAG, "ImageStore old image file deleted : " + x);
                    dao.deleteStoredImage(item);
                }
            }
        });
        updateImageDownloadStatus(null);
    }


    /**
     * Clears stored images that match the records from loadSnagFileAttachments.
     */
    public void deleteUnusedImages() {
        deleteImages(dao.loadSnagFileAttachments());
        updateImageDownloadStatus(null);
    }

    public void deleteChecklistImages() {
        deleteImages(dao.findChecklistFiles(null, false, false));
        updateImageDownloadStatus(null);
    }


    /**
     * Form images come from two queries, and each list is cleared separately.
     */
    public void deleteFormImages() {
        deleteImages(dao.findSignedFiles(null, false, false));
        deleteImages(dao.getPendingUploadFiles(null, false, false));
        updateImageDownloadStatus(null);
    }


    public void deleteNcrImages() {
        deleteImages(dao.getNcrFilesToUploadFiltered(null, false, false));
        updateImageDownloadStatus(null);
    }


    /**
     * Removes stored images for the records from five queries, each filtered by serverUrl.
     */
    public void deleteSnagImages() {
        deleteImages(dao.getSnagAttachmentsForSignee(null, serverUrl));
        deleteImages(dao.findChecklistFilesByOriginator(serverUrl));
        deleteImages(dao.getPendingRegistryFiles(serverUrl));
        deleteImages(dao.getUploadableFormFiles(serverUrl));
        deleteImages(dao.getNcrFilesByRecorder(serverUrl));
        updateImageDownloadStatus(null);
    }


    /**
     * Removes stored images for the records from five unfiltered queries; the snag query takes the
     * role-nine setting.
     */
    public void deleteAllImages() {
        deleteImages(dao.loadOpenSnagAttachments(null, settings.isRoleNine()));
        deleteImages(dao.getChecklistFilesToUpload());
        deleteImages(dao.findUnuploadedFiles());
        deleteImages(dao.getFilesToUpload());
        deleteImages(dao.getNcrFilesToUpload());
        updateImageDownloadStatus(null);
    }


    public void setListener(ResultListener listener) {
        this.listener = listener;
    }


    /**
     * Returns the store path for the object's row, or null when no row exists. The file itself is
     * not checked for existence.
     */
    public File getImageFile(Object object) {
        PhotoUpload imageInImageStore = dao.findStoredImage(object, storeKey);
        if(imageInImageStore != null) {
            return new File(getImageStoreDir() + File.separator + imageInImageStore.getFileName());
        } else {
            return null;
        }
    }

    public File getImageFileForObject(Object object) {
        return getImageFile(object);
    }


    /**
     * Records a downloaded image for a supported class: it inserts the row, counts one completion
     * and calls checkAndQueueTasks to report progress or send the next batch. When cancelled, or
     * for an unsupported class, nothing happens.
     */
    public void onImageCaptured(Object object, String newImageName) {

        if (object.getClass().equals(SnagRecord.class)) {
            if (!cancelled) {
                dao.insertStoredImage((SnagRecord) object, newImageName, storeKey);
                // The cap keeps completedTasks at or below totalTasks, so progress never shows
                // more done than planned.
                if (completedTasks < totalTasks) {
                    completedTasks += 1;
                }
                checkAndQueueTasks();
            }
        } else if (object.getClass().equals(ChecklistAttachment.class)) {
            if (!cancelled) {
                ChecklistAttachment checklistAttachment = (ChecklistAttachment) object;
                dao.insertStoredImage(checklistAttachment.getProjectId(), checklistAttachment.getUniqueKey(),
                        ImageStoreType.IMAGE_STORE_TYPE_CHECKLIST_FILE, checklistAttachment.getFileSize(),
                        newImageName, storeKey);
                if (completedTasks < totalTasks) {
                    completedTasks += 1;
                }
                checkAndQueueTasks();
            }
        } else if (object.getClass().equals(Attachment.class)) {
            if (!cancelled) {
                Attachment attachment = (Attachment) object;
                dao.insertStoredImage(attachment.getProjectId(), attachment.getKey(),
                        ImageStoreType.IMAGE_STORE_TYPE_HUB_FORM_FILE, attachment.getFileSize(),
                        newImageName, storeKey);
                if (completedTasks < totalTasks) {
                    completedTasks += 1;
                }
                checkAndQueueTasks();
            }
        } else if (object.getClass().equals(app.model.Attachment.class)) {
            if (!cancelled) {
                app.model.Attachment formAttachment = (app.model.Attachment) object;
                dao.insertStoredImage(formAttachment.getProjectId(), formAttachment.getUniqueKey(),
                        ImageStoreType.IMAGE_STORE_TYPE_FORM_FILE, formAttachment.getFileSize(),
                        newImageName, storeKey);
                if (completedTasks < totalTasks) {
                    completedTasks += 1;
                }
                checkAndQueueTasks();
            }
        } else if (object.getClass().equals(NcrFile.class)) {
            if (!cancelled) {
                NcrFile ncrFile = (NcrFile) object;
                dao.insertStoredImage(ncrFile.getProjectId(), ncrFile.getCompositeKey(),
                        ImageStoreType.IMAGE_STORE_TYPE_NCR_FILE, ncrFile.getFileSize(), newImageName, storeKey);
                if (completedTasks < totalTasks) {
                    completedTasks += 1;
                }
                checkAndQueueTasks();
            }
        }
    }


    /**
     * Cancels all WorkManager work tagged TAG and sets cancelled so late results are ignored. With
     * restart, a new run starts on the executor, and queueImageDownloads2 clears cancelled again.
     */
    public void cancelDownloads(boolean restart) {

        WorkManager.getInstance(context).cancelAllWorkByTag(TAG);
        cancelled = true;

        updateImageDownloadStatus("Cancelling");

        if (restart) {

            AppExecutors.getInstance().getExecutor().execute(new Runnable() {
                @Override
                public void run() {
                    queueImageDownloads2();
                }
            });
        }
    }


    public File getImageStoreDir() {
        return FileUtils.getServerImageDir(context);
    }


    /**
     * "Idle" until a non-null status has been set.
     */
    public String getStatus() {
        return (this.status != null ? status : "Idle");
    }


    /**
     * Takes the store's share of used space, rounds it, and removes that share from the used
     * percentage. With a 2 GB store, 20 GB used and 50% used overall, the share is 10, giving 50 -
     * 0.5 × 10 = 45.
     */
    public int getUsedPercentage() {
        double imageStoreSpaceUsed = (calculateImageStoreSize() / getUsedMemory2())*100;
        CrashReporter.logEvent(TAG, "imageStoreSpaceUsed Percentage Memory: = " + (int) Math.round(imageStoreSpaceUsed));
        CrashReporter.logEvent(TAG, "imageStoreSpaceUsed getMemoryAsPercentage(): = " + getUsedMemoryPercentage());
        CrashReporter.logEvent(TAG, "imageStoreSpaceUsed (((float) getMemoryAsPercentage() / 100) * imageStoreSpaceUsed): = " + (((float) getUsedMemoryPercentage() / 100) * (int) Math.round(imageStoreSpaceUsed)));
        return Math.round(getUsedMemoryPercentage() - (((float) getUsedMemoryPercentage() / 100) * (int) Math.round(imageStoreSpaceUsed)));
    }


    public String getFreeMemoryText() {
        return formatGigabytes(getFreeMemory());
    }


    public String getImageStoreSizeText() {

        File file = new File(getImageStoreDir().getAbsolutePath());

        // A missing store folder is reported as "0.00GB" without measuring.
        if (!file.exists()) {
            return "0.00GB";
        }

        long length = calculateFolderSize(file);

        CrashReporter.logEvent(TAG, "calculateImageStoreSize: length = " + length);

        double fileSpace = 0;

        if (length > 0) {
            // Same bytes-to-gigabytes division as calculateImageStoreSize.
            fileSpace = ((double) length / 1024) / 1024 / 1024;
        }

        CrashReporter.logEvent(TAG, "Image Store Memory: = " + fileSpace);

        return formatGigabytes(fileSpace);
    }


    public String getUsedMemoryText() {
        CrashReporter.logEvent(TAG, "Used Memory: = " + formatGigabytes(getUsedMemory2()));
        return formatGigabytes(getUsedMemory2());
    }


    /**
     * Used divided by total, times 100, rounded to the nearest int. For example 12.4 used of
     * 31.744 gives 39.
     */
    public int getUsedMemoryPercentage() {
        CrashReporter.logEvent(TAG, "Percentage Memory: getUsedMemory() = " + getUsedMemory2());
        CrashReporter.logEvent(TAG, "Percentage Memory: getTotalMemory() = " + getTotalMemory2());
        double percentage = (getUsedMemory2() / getTotalMemory2()) * 100;
        CrashReporter.logEvent(TAG, "Percentage Memory: = " + (int) Math.round(percentage));
        return (int) Math.round(percentage);
    }

    /**
     * Store lookup key per record type. It is shared by the filtering, deletion and file-name
     * code, so all of them must agree. Any other class gives null.
     */
    public String getUniqueKey(Object file) {
        if (file.getClass().equals(SnagRecord.class)) {
            return ((SnagRecord) file).getSnagCode();
        } else if (file.getClass().equals(ChecklistAttachment.class)) {
            return ((ChecklistAttachment) file).getUniqueKey();
        } else if (file.getClass().equals(Attachment.class)) {
            return ((Attachment) file).getKey();
        } else if (file.getClass().equals(app.model.Attachment.class)) {
            return ((app.model.Attachment) file).getUniqueKey();
        } else if (file.getClass().equals(NcrFile.class)) {
            return ((NcrFile) file).getCompositeKey();
        } else {
            return null;
        }
    }

    /**
     * Moves the display-named upload to unique key plus ".jpg" in the store and registers it as a
     * checklist file on success. Unlike the other move methods, no remote id is set.
     */
    public void movePendingChecklistImage(ChecklistAttachment checklistAttachment) {

        File fromFolder = FileUtils.getImageUploadDir(context);

        if (fromFolder != null) {

            StringBuilder stringBuilder = new StringBuilder();
            String path0 = stringBuilder.append(fromFolder.getPath()).append(File.separator)
                    .append(checklistAttachment.getFileDisplayName()).toString();
            File fileToMove = new File(path0);

            File imageStoreDir = getImageStoreDir();
            String newImageName = checklistAttachment.getUniqueKey() + ".jpg";
            File newFile = new File(imageStoreDir + File.separator + newImageName);
            boolean success = fileToMove.renameTo(newFile);

            CrashReporter.logEvent(TAG, "ImageStore has pending image moved to ImageStore folder : " + success);

            if (success) {
                dao.insertStoredImageForProject(checklistAttachment.getProjectId(), ImageStoreType.IMAGE_STORE_TYPE_CHECKLIST_FILE,
                        checklistAttachment.getFileSize(), getUniqueKey(checklistAttachment), newImageName, storeKey);
            }
        }
    }


    /**
     * Sets the attachment id to remoteKey first, then moves the display-named upload to unique key
     * plus ".jpg" and registers it as a form file only if the rename succeeded.
     */
    public void moveFormImage(app.model.Attachment attachment, String remoteKey) {

        attachment.setAttachmentId(remoteKey);

        File fromFolder = FileUtils.getImageUploadDir(context);

        if (fromFolder != null) {

            StringBuilder stringBuilder = new StringBuilder();
            String path0 = stringBuilder.append(fromFolder.getPath()).append(File.separator)
                    .append(attachment.getFileDisplayName()).toString();
            File fileToMove = new File(path0);

            File imageStoreDir = getImageStoreDir();
            String newImageName = attachment.getUniqueKey() + ".jpg";
            File newFile = new File(imageStoreDir + File.separator + newImageName);
            boolean success = fileToMove.renameTo(newFile);

            CrashReporter.logEvent(TAG, "ImageStore has pending image moved to ImageStore folder : " + success);

            if (success) {
                dao.insertStoredImageForProject(attachment.getProjectId(), ImageStoreType.IMAGE_STORE_TYPE_FORM_FILE,
                        attachment.getFileSize(), attachment.getUniqueKey(), newImageName, storeKey);
            }
        }
    }
}
