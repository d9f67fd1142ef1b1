/*
 * Starts Main logged in with the downloaded project current, then checks both scanner entry points
 * and how a scanned code is handled. The menu scan and the location search's scan each request the
 * camera with their own request code; grantCamera answers it and looks for the toast that shows
 * the scanner started. onCodeScanned is called directly with a plist built by code: a known
 * location starts NorbenixListActivity for that location, and an unknown one shows an alert
 * instead.
 */
package app.qr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;

import androidx.appcompat.widget.Toolbar;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import app.prefs.SessionPreferences;
import app.project.ProjectChooserFragment;
import model2.SnagLocation;
import stubserver.StubServer;
import uk.co.lantavio.android.snagmasterlite.R;
import uk.co.lantavio.android.snagmasterlite.refactored.ui.HomeTestData;
import uk.co.lantavio.android.snagmasterlite.refactored.ui.MainActivityRefactored;
import uk.co.lantavio.android.snagmasterlite.refactored.ui.norbenix.viewsnagslist.NorbenixListActivity;

/**
 * A scanned location QR code (a plist of the project and the four location names, as the
 * location search reads it) is handed to the home screen, which opens that location.
 */
@RunWith(RobolectricTestRunner.class)
public class QrScanFragmentTest {

    private StubServer server;
    private MainActivityRefactored main;
    private Context context;

    @Before
    public void start() throws Exception {
        server = StubServer.start(0);
        context = RuntimeEnvironment.getApplication();
        HomeTestData.downloadProject(context, server);
        HomeTestData.logIn(context).setCurrentProjectId(HomeTestData.PROJECT_ID);
        // Main is started for every test, so each test begins on the home screen.
        main = HomeTestData.startMain(context);
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /**
     * The names are put into the XML without escaping, so they must not hold characters such as <
     * or &; project, loc1 and loc2 are fixed.
     */
    private static String code(String loc3, String loc4) {
        return "<?xml version=\"1.0\" encoding=\"UTF-8\"?><plist version=\"1.0\"><dict>"
                + "<key>projectId</key><string>1001</string><key>loc1</key><string>Block A</string>"
                + "<key>loc2</key><string>Ground</string><key>loc3</key><string>" + loc3 + "</string>"
                + "<key>loc4</key><string>" + loc4 + "</string></dict></plist>";
    }

    /**
     * The answer to the camera request (code 0 from the QR scan, 2 from the location search's scan)
     * starts the scanner. Robolectric has no Play services barcode library, so the scanner finds it
     * can't load and, storage being low here, says so: the sign that it started.
     */
    private void grantCamera(int requestCode) {
        // The request code tells which scan asked for the camera.
        assertEquals(requestCode, shadowOf(main).getLastRequestedPermission().requestCode);
        // The broadcast is sticky, so a receiver registered later still gets it.
        context.sendStickyBroadcast(new Intent(Intent.ACTION_DEVICE_STORAGE_LOW));
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        // Robolectric delivers no permission answer, so the result callback is called directly
        // after the grant.
        main.onRequestPermissionsResult(requestCode, new String[] {Manifest.permission.CAMERA}, new int[] {PackageManager.PERMISSION_GRANTED});
        assertEquals(context.getString(R.string.low_qr_code_library_storage), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void startsTheQrScannerOnceTheCameraIsGranted() {
        // The menu scan asks for the camera first; the idle lets that request happen.
        shadowOf(main).clickMenuItem(R.id.main_scan_qr_code);
        shadowOf(Looper.getMainLooper()).idle();
        grantCamera(0);
    }

    @Test
    public void startsTheLocationScannerOnceTheCameraIsGranted() {
        // The location search needs a current plan as well as a project.
        new SessionPreferences(context).setCurrentPlanId(HomeTestData.PLAN_ID);
        main.openLocationSearch(HomeTestData.PROJECT_ID);
        shadowOf(Looper.getMainLooper()).idle();
        // The idle above lets the search dialog commit, so it can be found by its tag.
        Toolbar toolbar = main.getSupportFragmentManager().findFragmentByTag("locationSearchFragmentDialog").getView().findViewById(R.id.toolbar);
        // Runs the toolbar's scan action as a tap on it would.
        toolbar.getMenu().performIdentifierAction(R.id.action_scan_qr_code, 0);
        grantCamera(2);
    }

    /**
     * On a phone the scanner shows in place of the home screen; it hands the code on and dismisses
     * itself, and back from the location's list is the home screen again.
     */
    @Test
    public void opensTheScannedLocation() {
        shadowOf(main).clickMenuItem(R.id.main_scan_qr_code);
        shadowOf(Looper.getMainLooper()).idle();
        // The code names Block A, Ground, Flat 1, Kitchen, a location that the downloaded project
        // has.
        main.onCodeScanned(code("Flat 1", "Kitchen"));
        ((QrScanFragment) main.getSupportFragmentManager().findFragmentByTag("qrScan")).dismiss();
        // Lets the dismissal and the start of the location's list run.
        shadowOf(Looper.getMainLooper()).idle();

        Intent opened = shadowOf(main).getNextStartedActivityForResult().intent;
        assertEquals(NorbenixListActivity.class.getName(), opened.getComponent().getClassName());
        SnagLocation location = (SnagLocation) opened.getSerializableExtra("LOCATION");
        assertEquals("Kitchen", location.getLocationD());
        // The scanner left no back stack entry, so back from the list returns to the home screen.
        assertEquals(0, main.getSupportFragmentManager().getBackStackEntryCount());
        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.fragment_container) instanceof ProjectChooserFragment);
    }

    @Test
    public void saysSoWhenNoLocationHasTheCode() {
        // No stored location has Flat 9 and Attic, so nothing opens.
        main.onCodeScanned(code("Flat 9", "Attic"));

        // Null shows that no activity was started for a result.
        assertNull(shadowOf(main).getNextStartedActivityForResult());
        assertEquals("No location found for this QR code",
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }
}
