/*
 * Tests the image-store download path built on WorkManager, against a stub server that holds one
 * snag photo. setUp sets up WorkManager once per process with an inline executor, prunes finished
 * work, syncs a project and switches on snag image downloads. queueImageDownloads2 enqueues
 * requests tagged b, and queued reads their WorkSpecs back from WorkManager's database. Each test
 * builds WorkerParameters from a queued spec and calls ImageStoreDownloadWorker.doWork directly
 * rather than waiting for constraints. The tests check the stored file and its database record,
 * the failure when the server is gone, and that the pending JobScheduler jobs point at a service
 * guarded by BIND_JOB_SERVICE.
 */
package uk.co.lantavio.android.snagmasterlite.refactored.imageStore;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.Manifest;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.Context;
import android.content.pm.ServiceInfo;

import androidx.work.Configuration;
import androidx.work.ListenableWorker;
import androidx.work.WorkInfo;
import androidx.work.WorkManager;
import androidx.work.WorkerParameters;
import androidx.work.impl.WorkManagerImpl;
import androidx.work.impl.model.WorkSpec;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import app.database.RegistryDatabase;
import app.imagestore.ImageStoreManager;
import app.ipad.project.SyncTestData;
import app.prefs.AppPreferences;
import app.prefs.SessionPreferences;
import model2.PhotoUpload;
import stubserver.StubServer;

/**
 * The image download worker: with snag images switched on, the image store queues one download per server
 * image, and the worker saves the image into the store and records it there.
 */
@RunWith(RobolectricTestRunner.class)
public class ImageStoreDownloadWorkerTest {

    private StubServer server;
    private Context context;

    @Before
    public void setUp() throws Exception {
        context = RuntimeEnvironment.getApplication();
        try {
            // getInstance throws IllegalStateException until initialize has run. WorkManager lives
            // for the whole process, so only the first test of the run initializes it.
            WorkManager.getInstance(context);
        } catch (IllegalStateException notYet) {
            WorkManager.initialize(context, new Configuration.Builder().setExecutor(Runnable::run).build());
        }
        // Drops finished work left by earlier tests, so only this test's requests are seen.
        WorkManager.getInstance(context).pruneWork();
        server = SyncTestData.startServerWithSnagPhoto();
        SessionPreferences session = SyncTestData.syncedProject(context, server);
        // Downloads are switched on and both filters switched off before anything is queued.
        session.setDownloadSnagImages(true);
        session.setMyImagesOnly(false);
        session.setOpenItemsOnly(false);
    }

    @After
    public void stopServer() {
        // Cancels this test's requests so none are carried into the next test.
        WorkManager.getInstance(context).cancelAllWorkByTag("b");
        server.stop();
    }

    /** The requests the image store has queued and not yet run. */
    private List<WorkSpec> queued() throws Exception {
        List<WorkSpec> specs = new java.util.ArrayList<>();
        // getWorkInfosByTag returns a future, and the 10-second timeout keeps a stuck query from
        // hanging the test.
        for (WorkInfo info : WorkManager.getInstance(context).getWorkInfosByTag("b").get(10, TimeUnit.SECONDS)) {
            // Only waiting requests count, so cancelled or finished ones are skipped.
            if (info.getState() == WorkInfo.State.ENQUEUED) {
                // Room refuses the main thread.
                specs.add(Executors.newSingleThreadExecutor().submit(() -> WorkManagerImpl.getInstance(context)
                        .getWorkDatabase().workSpecDao().getWorkSpec(info.getId().toString())).get());
            }
        }
        return specs;
    }

    @Test
    public void downloadsTheQueuedImageIntoTheStore() throws Exception {
        ImageStoreManager.getInstance(context).queueImageDownloads2();
        List<WorkSpec> specs = queued();
        // One server image gives exactly one download request.
        assertEquals(1, specs.size());
        assertEquals(ImageStoreDownloadWorker.class.getName(), specs.get(0).workerClassName);

        // WorkManager runs the request once its constraints (network, battery, storage) are met.
        WorkerParameters parameters = new WorkerParameters(java.util.UUID.fromString(specs.get(0).id), specs.get(0).input,
                Collections.singletonList("b"), new WorkerParameters.RuntimeExtras(), 0, 0, Runnable::run, null, null, null, null);
        ListenableWorker.Result result = new ImageStoreDownloadWorker(context, parameters).doWork();

        assertEquals(ListenableWorker.Result.success(), result);
        // The worker's input names the file it writes into the image store.
        String fileName = specs.get(0).input.getString("imageStoreFileName");
        File stored = new File(ImageStoreManager.getInstance(context).getImageStoreDir(), fileName);
        // The stored bytes must equal the stub server's image file, read by a path relative to the
        // working directory.
        assertArrayEquals(Files.readAllBytes(Paths.get("stubs/server/data/form-page-1.png")), Files.readAllBytes(stored.toPath()));
        // The download is also recorded in the database under the current server.
        Map<String, PhotoUpload> store = new RegistryDatabase(context).getStoredImages(new AppPreferences(context).getNorbenixServer(), null, "uniqueKey");
        assertEquals(1, store.size());
        assertEquals(fileName, store.values().iterator().next().getFileName());

        // An image already in the store is not queued again.
        WorkManager.getInstance(context).cancelAllWorkByTag("b");
        // After the cancel, queueing again finds the image already recorded and enqueues nothing.
        ImageStoreManager.getInstance(context).queueImageDownloads2();
        assertEquals(0, queued().size());
    }

    /** A request whose image the server does not have fails and stores nothing. */
    @Test
    public void aMissingImageFailsTheRequest() throws Exception {
        ImageStoreManager.getInstance(context).queueImageDownloads2();
        List<WorkSpec> specs = queued();
        // The server is stopped after queueing, so the worker cannot fetch the image.
        server.stop();

        WorkerParameters parameters = new WorkerParameters(java.util.UUID.fromString(specs.get(0).id), specs.get(0).input,
                Collections.singletonList("b"), new WorkerParameters.RuntimeExtras(), 0, 0, Runnable::run, null, null, null, null);

        assertEquals(ListenableWorker.Result.failure(), new ImageStoreDownloadWorker(context, parameters).doWork());
        // A failed download leaves no record in the store.
        assertEquals(0, new RegistryDatabase(context).getStoredImages(new AppPreferences(context).getNorbenixServer(), null, "uniqueKey").size());
    }

    /** The queued download waits in JobScheduler for WorkManager's job service, which the manifest declares as a device requires. */
    @Test
    public void theQueuedDownloadIsAJobOfADeclaredJobService() throws Exception {
        ImageStoreManager.getInstance(context).queueImageDownloads2();
        assertEquals(1, queued().size());

        // WorkManager keeps the context it was first set up with, in an earlier test of the run.
        Context workContext = WorkManagerImpl.getInstance(context).getApplicationContext();
        // Pending jobs come from the JobScheduler of the context WorkManager was set up with.
        List<JobInfo> jobs = workContext.getSystemService(JobScheduler.class).getAllPendingJobs();
        assertFalse(jobs.isEmpty());
        for (JobInfo job : jobs) {
            ServiceInfo service = workContext.getPackageManager().getServiceInfo(job.getService(), 0);
            // Every job's service has to require BIND_JOB_SERVICE; an empty job list already
            // failed the assertion above.
            assertEquals(Manifest.permission.BIND_JOB_SERVICE, service.permission);
        }
    }
}
