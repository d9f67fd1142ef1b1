/*
 * Opens the server page from the login form's settings: the settings list's Version row replaces
 * the container with ServerSettingFragment. A valid https address and the seek bar are saved to
 * AppPreferences, and the page returns to the settings list with the action bar back and, after
 * back, the login form's own title. Addresses that are not https or that end with a slash are
 * refused with an alert, and the stored server is left unchanged.
 */
package app.ui.serversetting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SeekBar;

import androidx.appcompat.app.ActionBar;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import app.prefs.AppPreferences;
import info.SettingsFragment;
import uk.co.lantavio.android.snagmasterlite.R;
import uk.co.lantavio.android.snagmasterlite.refactored.ui.HomeTestData;
import uk.co.lantavio.android.snagmasterlite.refactored.ui.MainActivityRefactored;

/** The server address and connection timeout, set from the settings' Version row before logging in. */
@RunWith(RobolectricTestRunner.class)
public class ServerSettingFragmentTest {

    private Context context;
    private MainActivityRefactored main;
    private ServerSettingFragment serverSetting;

    @Before
    public void openServerSetting() {
        context = RuntimeEnvironment.getApplication();
        new AppPreferences(context).setAboutPrompted(true);
        main = HomeTestData.startMain(context);
        // No user is logged in, so Main shows the login form and its settings button.
        main.findViewById(R.id.login_settings_button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        SettingsFragment settings = (SettingsFragment) main.getSupportFragmentManager().findFragmentByTag("settings");
        // The settings fragment's view is itself the ListView of rows.
        ListView rows = (ListView) settings.getView();
        // row 0 is the "Snagmaster" header, row 1 the version
        shadowOf(rows).performItemClick(1);
        // Lets the server page commit so it is the container's fragment.
        shadowOf(Looper.getMainLooper()).idle();
        serverSetting = (ServerSettingFragment) main.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
    }

    @Test
    public void savesTheServerAndTimeout() {
        ((EditText) serverSetting.getView().findViewById(R.id.serverSettingText)).setText("https://localhost:8443");
        ((SeekBar) serverSetting.getView().findViewById(R.id.seekBar1)).setProgress(40);
        serverSetting.getView().findViewById(R.id.serverSettingSaveButton).performClick();
        // Lets the save and the return to the settings page run.
        shadowOf(Looper.getMainLooper()).idle();

        AppPreferences settings = new AppPreferences(context);
        assertEquals("https://localhost:8443", settings.getNorbenixServer());
        // Progress 40 is saved as a 60 second timeout, so the seek bar's value is not stored as it
        // is.
        assertEquals(60, settings.getConnectionTimeout());
        // Saving returns the container to the settings list.
        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.fragment_container) instanceof SettingsFragment);
        // The server page hid the action bar; the settings page has it again, and so the login form after it.
        assertTrue(main.getSupportActionBar().isShowing());
        // The login form has the app's title, not the settings page's, and no Up arrow.
        main.onBackPressed();
        // Lets the back navigation to the login form finish.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Snagmaster Lite", main.getTitle().toString());
        // The mask isolates the Up flag, which must be cleared on the login form.
        assertEquals(0, main.getSupportActionBar().getDisplayOptions() & ActionBar.DISPLAY_HOME_AS_UP);
    }

    @Test
    public void refusesAnAddressThatIsNotHttps() {
        // Kept to show that a refused address never reaches the preferences.
        String before = new AppPreferences(context).getNorbenixServer();
        ((EditText) serverSetting.getView().findViewById(R.id.serverSettingText)).setText("http://localhost:8443");
        serverSetting.getView().findViewById(R.id.serverSettingSaveButton).performClick();

        // The alert is shown right away on the click, so no idle is needed before reading it.
        assertEquals("The server URL must begin with https://",
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        // The stored server is still the value from before the refused save.
        assertEquals(before, new AppPreferences(context).getNorbenixServer());
    }

    @Test
    public void refusesAnAddressEndingWithASlash() {
        ((EditText) serverSetting.getView().findViewById(R.id.serverSettingText)).setText("https://localhost:8443/");
        serverSetting.getView().findViewById(R.id.serverSettingSaveButton).performClick();

        // A trailing slash is refused even when the address is https.
        assertEquals("The server URL must not end with '/'",
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }
}
