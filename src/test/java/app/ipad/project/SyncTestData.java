/*
 * Builds the starting state the sync tests share: startServerWithSnagPhoto runs a StubServer on a
 * temporary copy of its data whose seed gains a photo record on snag 9001, syncedProject then
 * resets the database helper singleton, logs in and downloads the project, and downloadEForms
 * stores the project's e-forms through EFormNetworkOperation. Both task helpers make AsyncTasks
 * run inline on the calling thread, while their results are still posted to the main looper, so
 * idle must be called before checking what they stored. Result collects what a
 * ScaleListener-driven task reports so a test can assert on its last outcome and the number of
 * reports.
 */
package app.ipad.project;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.util.ReflectionHelpers;

import java.nio.charset.StandardCharsets;
import java.nio.file.DirectoryStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

import app.database.NorbenixDatabaseHelper;
import app.download.EFormNetworkOperation;
import app.listeners.ProgressListener;
import app.listeners.ScaleListener;
import app.prefs.AppPreferences;
import app.prefs.SessionPreferences;
import stubserver.StubServer;
import uk.co.lantavio.android.snagmasterlite.refactored.ui.HomeTestData;
import uk.co.lantavio.android.snagmasterlite.refactored.ui.norbenix.SnagTestData;

/**
 * Test data of the sync tests: the manager (role 2) logged in on a fresh device database with
 * project 1001 of the stand-in server downloaded (SnagTestData: project, plan image, snag 9001).
 * AsyncTasks run on the test thread (SnagTestData.download), so one idle of the main looper runs
 * a whole chain of tasks.
 */
public final class SyncTestData {

    /**
     * Passed to EFormNetworkOperation as the project to fetch, and matches the "_project" value of
     * SNAG_PHOTO.
     */
    public static final String PROJECT_ID = "1001";

    /** A photo the server keeps on snag 9001 (file 9101, the seed's form-page-1.png). */
    private static final String SNAG_PHOTO = "{\"_project\": \"1001\", \"_modified\": 0, \"snagId\": \"9001\", \"norbenixPhotoId\": \"9101\","
            + " \"uniqueKey\": \"9101-9001\", \"by\": \"inspector\", \"displayFilename\": \"tap.png\", \"fileSize\": %d, \"fileType\": \"image\","
            + " \"fileURL\": \"/seed/form-page-1.png\", \"imageType\": 0, \"superseded\": false, \"utcDates\": \"1\","
            + " \"dateUploadedJavaTime\": 1704117600000}";

    /**
     * Only static helpers, so no instances.
     */
    private SyncTestData() {
    }

    /** Starts the stand-in server on a copy of its data whose seed has a photo on snag 9001. */
    public static StubServer startServerWithSnagPhoto() throws Exception {
        // The server's home comes from the stubserver.home system property and otherwise from
        // stubs/server, resolved against the working directory of the test run.
        Path home = Paths.get(System.getProperty("stubserver.home", "stubs/server"));
        // The seed is read from the original data before copying, so only the copy is ever
        // rewritten.
        String seed = new String(Files.readAllBytes(home.resolve("data/seed.json")), StandardCharsets.UTF_8);
        // Each call gets a fresh directory, so one test's edited seed never reaches another's
        // server.
        Path dir = Files.createTempDirectory("sync");
        // Every entry of the data directory is copied, so the image that the photo's fileURL names
        // exists next to the edited seed.
        try (DirectoryStream<Path> files = Files.newDirectoryStream(home.resolve("data"))) {
            for (Path file : files) {
                Files.copy(file, dir.resolve(file.getFileName()));
            }
        }
        // fileSize is the real byte count of the copied image, filled in through %d; a 2048-byte
        // file gives "fileSize": 2048.
        String photo = String.format(SNAG_PHOTO, Files.size(dir.resolve("form-page-1.png")));
        // The regex matches the first "records" key, any spaces, the colon and the opening brace,
        // and puts the snagFile array first inside that object with a comma after it; a seed with
        // no such key is written back unchanged.
        Files.write(dir.resolve("seed.json"), seed.replaceFirst("\"records\"\\s*:\\s*\\{", "\"records\": {\"snagFile\": [" + photo + "],")
                .getBytes(StandardCharsets.UTF_8));
        // The server reads the edited copy, so the original seed file stays as it was.
        return StubServer.start(0, dir.resolve("seed.json"));
    }

    /** The manager logged in (Main shows its home screen) with project 1001 downloaded. */
    public static SessionPreferences syncedProject(Context context, StubServer server) throws Exception {
        // The database helper is a process-wide singleton: each test starts with a new one.
        ReflectionHelpers.setStaticField(NorbenixDatabaseHelper.class, "sInstance", null);
        // This runs after the singleton reset, so any NorbenixDatabaseHelper these steps obtain is
        // a new one and not the previous test's.
        SnagTestData.logIn(context, server);
        HomeTestData.logIn(context);
        new AppPreferences(context).setUserAuthenticationPrompted(false);
        // The download comes after both logins; its AsyncTasks run on the test thread as the class
        // comment states.
        SnagTestData.download(context, server);
        // A new SessionPreferences is built after all the steps, so it reads what they stored.
        return new SessionPreferences(context);
    }

    /**
     * Stores the server's project e-forms of project 1001 (EFormTestData's permit 6001) as the
     * sync's e-form download does.
     */
    public static void downloadEForms(Context context, StubServer server) {
        // Running each AsyncTask's work inline at execute leaves only its posted result for the
        // main looper, which the idle below drains.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        // Every callback is ignored: the test checks the result through what the operation stored,
        // not through the listener.
        new EFormNetworkOperation(context, new ProgressListener() {
            @Override
            public void onProgress(double progress) {
            }

            @Override
            public void onComplete(boolean success, String message) {
            }

            @Override
            public void onComplete(boolean success, String message, boolean retry) {
            }
        }).execute(server.baseUrl(), PROJECT_ID, null, null);
        // Without this idle the operation's result, and any task it starts, would wait on the
        // paused main looper.
        idle();
    }

    /** Runs what the tasks posted to the main thread (their results, and the tasks these start). */
    public static void idle() {
        // Runs everything now due on the main looper, including work posted while it runs, before
        // returning.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A ScaleListener that keeps what a task reported. */
    public static final class Result implements ScaleListener {
        /**
         * Counts onComplete calls, so a test can tell one report (1) from none (0) or from
         * repeats.
         */
        public int completions;
        /**
         * Holds only the latest report, because each onComplete overwrites it.
         */
        public boolean success;
        public String error;

        /**
         * Progress is ignored; only completion is kept.
         */
        @Override
        public void onProgress(double progress) {
        }

        /**
         * A cancel leaves completions unchanged, so it reads as no report.
         */
        @Override
        public void onCancelled() {
        }

        @Override
        public void onComplete(boolean success, String error) {
            // Counted before the values are stored, so completions and the latest success and
            // error always match one another.
            completions++;
            this.success = success;
            this.error = error;
        }
    }
}
