/*
 * Drives WebViewActivity under Robolectric with a photo that exists only on the device. setUp
 * writes a real 800 by 600 JPEG into the upload folder and records it as a new attachment of snag
 * 9001. viewImage then opens the activity with that record, as the snag screen does. One test
 * deletes the photo through the toolbar button and its confirmation dialog. The other starts
 * markup, checks the extras handed to SketchingActivity2, and checks that the viewer finishes once
 * a result comes back. Both tests read the database instance created in setUp.
 */
package uk.co.lantavio.android.snagmasterlite.refactored.ui.webview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;
import android.view.View;

import androidx.appcompat.widget.Toolbar;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;

import android.app.AlertDialog;

import app.database.NorbenixDatabaseHelper;
import app.database.RegistryDatabase;
import app.prefs.SessionPreferences;
import app.util.FileUtils;
import model2.SnagImage;
import uk.co.lantavio.android.snagmasterlite.R;
import uk.co.lantavio.android.snagmasterlite.refactored.ui.sketch.SketchingActivity2;

@RunWith(RobolectricTestRunner.class)
public class WebViewActivityTest {

    private Context context;
    private RegistryDatabase db;

    @Before
    public void setUp() throws Exception {
        // The helper is a process-wide singleton; each test gets a fresh database.
        ReflectionHelpers.setStaticField(NorbenixDatabaseHelper.class, "sInstance", null);
        context = RuntimeEnvironment.getApplication();
        new SessionPreferences(context).saveLogin("manager", "manager1", 2, "manager@example.com", "Mary Manager");
        db = new RegistryDatabase(context);
        // A photo taken for snag 9001 and not uploaded yet, as the camera stores it.
        try (FileOutputStream out = new FileOutputStream(new File(FileUtils.getImageUploadDir(context), "1000-nffu-9001.jpg"))) {
            Bitmap.createBitmap(800, 600, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        // The file and thumbnail names follow the file written above, so the record in project
        // 1001 points at that JPEG.
        db.insertSnagFileAttachment("9001", "manager", "New file.jpg", 1000, "1000-nffu-9001.jpg", "th_1000-nffu-9001.jpg", "1001", false);
    }

    /** ViewSnagActivity: a tap on one of the snag's new photos. */
    private WebViewActivity viewImage() {
        Intent intent = new Intent(context, WebViewActivity.class);
        // get(0) is the single attachment inserted in setUp.
        intent.putExtra("IMAGE", db.getNewSnagFileAttachments("9001").get(0));
        intent.putExtra("SNAG_SNAG_ID", "9001");
        intent.putExtra("CURRENT_LOCATION", "Flat 1 Kitchen");
        intent.putExtra("PROJECT_ID", "1001");
        WebViewActivity activity = Robolectric.buildActivity(WebViewActivity.class, intent).setup().get();
        // Idling the main looper runs work posted during creation before any test acts on the
        // screen.
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    /**
     * These menu items carry their own action views, so clicks must go to the button inside the
     * view rather than through the menu item; this returns that button.
     */
    private static View action(WebViewActivity activity, int item, int button) {
        Toolbar toolbar = activity.findViewById(R.id.toolbar_webview_pending_fragment);
        return toolbar.getMenu().findItem(item).getActionView().findViewById(button);
    }

    /** J30j: the snag's new photo is shown full screen and deleted once the user confirms. */
    @Test
    public void deletesTheShownPhoto() {
        WebViewActivity activity = viewImage();
        // Only the prefix is checked; the text after "on " is left open.
        assertTrue(activity.getTitle().toString().startsWith("Pending: by manager on "));

        action(activity, R.id.action_delete, R.id.delete).performClick();
        // This is the dialog the delete click just showed; the deletion is checked only after its
        // positive button.
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The main looper is drained before the database is read, so any posted deletion work has
        // run.
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(0, db.getNewSnagFileAttachments("9001").size());
        assertTrue(activity.isFinishing());
    }

    /** Markup opens the sketch screen on the shown photo; when it returns, the viewer closes. */
    @Test
    public void marksUpTheShownPhoto() {
        WebViewActivity activity = viewImage();
        action(activity, R.id.action_markup, R.id.markup).performClick();

        Intent sketch = shadowOf(activity).getNextStartedActivity();
        assertEquals(SketchingActivity2.class.getName(), sketch.getComponent().getClassName());
        assertTrue(sketch.getBooleanExtra("MARK_UP", false));
        // Here IMAGE is read as a boolean flag, unlike the IMAGE extra this test sends, which
        // holds the attachment.
        assertTrue(sketch.getBooleanExtra("IMAGE", false));
        assertEquals("1000-nffu-9001.jpg", ((SnagImage) sketch.getSerializableExtra("OBJECT_TO_DISPLAY")).getImageFileName());
        assertEquals("9001", sketch.getStringExtra("SNAG_SNAG_ID"));

        // Even a cancelled result makes the viewer finish.
        shadowOf(activity).receiveResult(sketch, android.app.Activity.RESULT_CANCELED, null);
        assertTrue(activity.isFinishing());
    }
}
