package uk.co.lantavio.android.snagmasterlite.refactored.ui.info.imagedownloadsettings;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.Switch;

import androidx.recyclerview.widget.RecyclerView;
import androidx.work.Configuration;
import androidx.work.WorkManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.Map;

import app.prefs.SessionPreferences;
import info.SettingsFragment;
import uk.co.lantavio.android.snagmasterlite.R;
import uk.co.lantavio.android.snagmasterlite.refactored.ui.HomeTestData;
import uk.co.lantavio.android.snagmasterlite.refactored.ui.MainActivityRefactored;

/** J7: the image download settings, opened from the settings page, store each switch for the image store. */
@RunWith(RobolectricTestRunner.class)
public class ImageDownloadSettingsFragmentTest {

    private Context context;
    private RecyclerView list;

    private Switch switchLabelled(int label) {
        String text = context.getString(label);
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i).findViewById(R.id.switch_image_download_setting);
            if (row != null && text.contentEquals(((Switch) row).getText())) {
                return (Switch) row;
            }
        }
        throw new AssertionError("no switch " + text);
    }

    @Before
    public void openImageDownloadSettings() {
        context = RuntimeEnvironment.getApplication();
        try {
            WorkManager.getInstance(context);
        } catch (IllegalStateException notYet) {
            // the image store queues its downloads with WorkManager
            WorkManager.initialize(context, new Configuration.Builder().setExecutor(Runnable::run).build());
        }
        HomeTestData.logIn(context);
        MainActivityRefactored main = HomeTestData.startMain(context);
        shadowOf(main).clickMenuItem(R.id.main_settings);
        shadowOf(Looper.getMainLooper()).idle();
        ListView rows = (ListView) ((SettingsFragment) main.getSupportFragmentManager().findFragmentByTag("settings")).getView();
        for (int i = 0; i < rows.getAdapter().getCount(); i++) {
            Object row = rows.getAdapter().getItem(i);
            if (row instanceof Map && "Image Download Settings".equals(((Map<?, ?>) row).get("label"))) {
                shadowOf(rows).performItemClick(i);
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
        ImageDownloadSettingsFragment fragment = (ImageDownloadSettingsFragment)
                main.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
        list = (RecyclerView) fragment.getView();
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 4000);
    }

    @Test
    public void storesTheImageTypesToDownload() {
        SessionPreferences session = new SessionPreferences(context);
        boolean snagImages = session.isDownloadSnagImages();
        Switch snag = switchLabelled(R.string.download_snag_images);
        assertTrue(snag.isChecked() == snagImages);

        snag.performClick();
        assertTrue(new SessionPreferences(context).isDownloadSnagImages() != snagImages);
    }

    /** Switching Wi-Fi only on is stored at once; switching it off asks first, and cancelling keeps it on. */
    @Test
    public void asksBeforeUsingTheDataAllowance() {
        Switch wifi = switchLabelled(R.string.wi_fi_only);
        if (!wifi.isChecked()) {
            wifi.performClick();
        }
        assertTrue(new SessionPreferences(context).isWifiOnly());

        wifi.performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        assertTrue(new SessionPreferences(context).isWifiOnly());
    }
}
