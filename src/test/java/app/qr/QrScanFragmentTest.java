package app.qr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import model2.SnagLocation;
import stubserver.StubServer;
import uk.co.lantavio.android.snagmasterlite.refactored.ui.HomeTestData;
import uk.co.lantavio.android.snagmasterlite.refactored.ui.MainActivityRefactored;
import uk.co.lantavio.android.snagmasterlite.refactored.ui.norbenix.viewsnagslist.NorbenixListActivity;

/**
 * J11: a scanned location QR code (a plist of the project and the four location names, as the
 * location search reads it) is handed to the home screen, which opens that location.
 */
@RunWith(RobolectricTestRunner.class)
public class QrScanFragmentTest {

    private StubServer server;
    private MainActivityRefactored main;

    @Before
    public void start() throws Exception {
        server = StubServer.start(0);
        Context context = RuntimeEnvironment.getApplication();
        HomeTestData.downloadProject(context, server);
        HomeTestData.logIn(context).setCurrentProjectId(HomeTestData.PROJECT_ID);
        main = HomeTestData.startMain(context);
    }

    @After
    public void stopServer() {
        server.stop();
    }

    private static String code(String loc3, String loc4) {
        return "<?xml version=\"1.0\" encoding=\"UTF-8\"?><plist version=\"1.0\"><dict>"
                + "<key>projectId</key><string>1001</string><key>loc1</key><string>Block A</string>"
                + "<key>loc2</key><string>Ground</string><key>loc3</key><string>" + loc3 + "</string>"
                + "<key>loc4</key><string>" + loc4 + "</string></dict></plist>";
    }

    @Test
    public void opensTheScannedLocation() {
        main.onCodeScanned(code("Flat 1", "Kitchen"));

        Intent opened = shadowOf(main).getNextStartedActivityForResult().intent;
        assertEquals(NorbenixListActivity.class.getName(), opened.getComponent().getClassName());
        SnagLocation location = (SnagLocation) opened.getSerializableExtra("LOCATION");
        assertEquals("Kitchen", location.getLocationD());
    }

    @Test
    public void saysSoWhenNoLocationHasTheCode() {
        main.onCodeScanned(code("Flat 9", "Attic"));

        assertNull(shadowOf(main).getNextStartedActivityForResult());
        assertEquals("No location found for this QR code",
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }
}
