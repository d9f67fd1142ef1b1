/*
 * Tests the image download settings page, reached through the main screen's settings menu. Before
 * each test, WorkManager is set up with a synchronous executor if it is not already set up. A
 * server holding one snag photo is started and a project synced, with images of all users and all
 * items, and the page is opened. The page's RecyclerView is then measured and laid out so its rows
 * exist as children. switchLabelled finds a switch by its label among those children, and status()
 * lays the list out again and reads the status text. After each test, the work tagged "b" is
 * cancelled and the server stopped.
 */
package uk.co.lantavio.android.snagmasterlite.refactored.ui.info.imagedownloadsettings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.Switch;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.work.Configuration;
import androidx.work.WorkManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.Map;
import java.util.concurrent.ExecutorService;

import app.concurrent.AppExecutors;
import app.ipad.project.SyncTestData;
import app.prefs.SessionPreferences;
import info.SettingsFragment;
import stubserver.StubServer;
import uk.co.lantavio.android.snagmasterlite.R;
import uk.co.lantavio.android.snagmasterlite.refactored.ui.HomeTestData;
import uk.co.lantavio.android.snagmasterlite.refactored.ui.MainActivityRefactored;

/** The image download settings, opened from the settings page, store each switch for the image store. */
@RunWith(RobolectricTestRunner.class)
public class ImageDownloadSettingsFragmentTest {

    private StubServer server;
    private Context context;
    /**
     * The page's RecyclerView, set in setUp and read by both helpers.
     */
    private RecyclerView list;

    /** The download status, as the page shows it now. */
    private String status() {
        // A new measure and layout pass lets the RecyclerView bind any change made since the last
        // pass before the status text is read.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 4000);
        return ((TextView) list.findViewById(R.id.textview_image_download_settings_status)).getText().toString();
    }

    /**
     * Only children already laid out are searched, so a row outside the 4000 px laid out is not
     * found. The search ends in AssertionError if no switch matches.
     */
    private Switch switchLabelled(int label) {
        String text = context.getString(label);
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i).findViewById(R.id.switch_image_download_setting);
            // A child without the switch (such as the status row) returns null and is skipped.
            // contentEquals compares the label with the switch's CharSequence text.
            if (row != null && text.contentEquals(((Switch) row).getText())) {
                return (Switch) row;
            }
        }
        throw new AssertionError("no switch " + text);
    }

    @Before
    public void openImageDownloadSettings() throws Exception {
        context = RuntimeEnvironment.getApplication();
        try {
            // getInstance throws IllegalStateException until WorkManager is set up. WorkManager
            // can be set up only once, so later tests reuse the first set-up.
            WorkManager.getInstance(context);
        } catch (IllegalStateException notYet) {
            // the image store queues its downloads with WorkManager
            WorkManager.initialize(context, new Configuration.Builder().setExecutor(Runnable::run).build());
        }
        // The server keeps a photo on snag 9001; any user's images, of open and closed items alike.
        server = SyncTestData.startServerWithSnagPhoto();
        SessionPreferences session = SyncTestData.syncedProject(context, server);
        session.setMyImagesOnly(false);
        session.setOpenItemsOnly(false);
        MainActivityRefactored main = HomeTestData.startMain(context);
        shadowOf(main).clickMenuItem(R.id.main_settings);
        shadowOf(Looper.getMainLooper()).idle();
        ListView rows = (ListView) ((SettingsFragment) main.getSupportFragmentManager().findFragmentByTag("settings")).getView();
        // Settings rows are maps keyed by "label", and the one labelled "Image Download Settings"
        // is clicked. Rows that are not maps are skipped.
        for (int i = 0; i < rows.getAdapter().getCount(); i++) {
            Object row = rows.getAdapter().getItem(i);
            if (row instanceof Map && "Image Download Settings".equals(((Map<?, ?>) row).get("label"))) {
                shadowOf(rows).performItemClick(i);
            }
        }
        // Idling runs the fragment change the click started, so the settings fragment is in the
        // container for the lookup below.
        shadowOf(Looper.getMainLooper()).idle();
        ImageDownloadSettingsFragment fragment = (ImageDownloadSettingsFragment)
                main.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
        list = (RecyclerView) fragment.getView();
        // Without a layout pass the RecyclerView has no children, and switchLabelled would find
        // nothing.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 4000);
    }

    @After
    public void stopServer() throws Exception {
        // The downloads the switches started are not left queued for the next tests.
        ((ExecutorService) AppExecutors.getInstance().getExecutor()).submit(() -> WorkManager.getInstance(context).cancelAllWorkByTag("b")).get();
        server.stop();
    }

    @Test
    public void storesTheImageTypesToDownload() {
        SessionPreferences session = new SessionPreferences(context);
        // The current value is read first, so the test holds whatever the stored value was.
        boolean snagImages = session.isDownloadSnagImages();
        Switch snag = switchLabelled(R.string.download_snag_images);
        assertTrue(snag.isChecked() == snagImages);

        snag.performClick();
        // A new SessionPreferences reads back the stored value, which shows the click stored the
        // change.
        assertTrue(new SessionPreferences(context).isDownloadSnagImages() != snagImages);
    }

    /** Switching Wi-Fi only on is stored at once; switching it off asks first, and cancelling keeps it on. */
    @Test
    public void asksBeforeUsingTheDataAllowance() {
        Switch wifi = switchLabelled(R.string.wi_fi_only);
        // Turns Wi-Fi only on if it is off, so the test always begins from "on".
        if (!wifi.isChecked()) {
            wifi.performClick();
        }
        assertTrue(new SessionPreferences(context).isWifiOnly());

        wifi.performClick();
        // Switching it off brings up the dialog. Pressing its negative button cancels, so the
        // stored value stays on.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        assertTrue(new SessionPreferences(context).isWifiOnly());
    }

    /** Snag images switched on start a download, whose progress the page's status shows as it goes. */
    @Test
    public void theStatusFollowsTheDownload() throws Exception {
        switchLabelled(R.string.download_snag_images).performClick();
        // The image store queues the downloads on its own thread.
        ((ExecutorService) AppExecutors.getInstance().getExecutor()).submit(() -> { }).get();
        shadowOf(Looper.getMainLooper()).idle();

        // The status shows the download with 0 and 1 as its arguments, matching the one snag photo
        // the server holds.
        assertEquals(context.getString(R.string.downloading_images, 0, 1), status());
    }
}
