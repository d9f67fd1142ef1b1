/*
 * Robolectric tests of SketchingActivity2, the freehand sketch and signature screen. Before each
 * test the database helper singleton is cleared and a new StubServer is started. open and draw are
 * static helpers for starting the activity with AsyncTasks run inline and for drawing one diagonal
 * finger stroke. Each test then presses save and checks the result: a snag image row and file, a
 * checklist signature file with the ink in the right place, a marked-up photo replacing the
 * original, or nothing saved for an empty sketch.
 */
package uk.co.lantavio.android.snagmasterlite.refactored.ui.sketch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PointF;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;
import java.util.Map;

import app.checklist.model.Checklist;
import app.checklist2.ChecklistAttachment;
import app.database.NorbenixDatabaseHelper;
import app.database.RegistryDatabase;
import app.util.FileUtils;
import model2.SnagImage;
import stubserver.StubServer;
import uk.co.lantavio.android.snagmasterlite.R;
import uk.co.lantavio.android.snagmasterlite.refactored.ui.checklist.ChecklistTestData;
import uk.co.lantavio.android.snagmasterlite.refactored.ui.norbenix.SnagTestData;

@RunWith(RobolectricTestRunner.class)
public class SketchingActivity2Test {

    private StubServer server;

    @Before
    public void startServer() throws Exception {
        // The helper is a process-wide singleton; each test gets a fresh database.
        ReflectionHelpers.setStaticField(NorbenixDatabaseHelper.class, "sInstance", null);
        server = StubServer.start(0);
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /**
     * AsyncTasks run inline and the main looper is idled after setup, so any loading the activity
     * starts on creation has finished when it is returned.
     */
    public static SketchingActivity2 open(Intent intent) {
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        SketchingActivity2 activity = Robolectric.buildActivity(SketchingActivity2.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    /**
     * A finger stroke across the middle of the picture. The screen's first frames are drawn here
     * (Robolectric draws none), which is when the view loads its picture.
     */
    public static void draw(SketchingActivity2 activity) {
        SketchingView2 view = activity.findViewById(R.id.sketch_view);
        // Draws up to three frames on an offscreen bitmap the size of the view, idling after each
        // one, and stops early once isReady reports the picture loaded.
        for (int i = 0; i < 3 && !view.isReady(); i++) {
            view.draw(new Canvas(Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888)));
            shadowOf(Looper.getMainLooper()).idle();
        }
        // One base time serves as the down time of every event. Event times step by 10 ms, so the
        // stroke runs from t to t + 30.
        long t = SystemClock.uptimeMillis();
        int[] actions = {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP};
        // The fractions of the picture's width and height give a diagonal: down at 30%, moves to
        // 50% and 70%, then up at the last point, 70%.
        float[] along = {0.3f, 0.5f, 0.7f, 0.7f};
        for (int i = 0; i < actions.length; i++) {
            // Points are chosen in picture (source) coordinates and converted to view coordinates,
            // so the stroke falls at the same place in the picture however the view scales it.
            PointF p = view.sourceToViewCoord(view.getSWidth() * along[i], view.getSHeight() * along[i]);
            view.dispatchTouchEvent(MotionEvent.obtain(t, t + 10 * i, actions[i], p.x, p.y, 0));
        }
    }

    /** J30i: a freehand sketch made for a snag is saved as the snag's new image. */
    @Test
    public void savesTheSketchToTheSnag() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        SnagTestData.logIn(context, server);
        SnagTestData.download(context, server);

        // ViewSnagActivity.openSketch
        Intent intent = new Intent(context, SketchingActivity2.class);
        // The extras set here are the snag, location and project ones. No IMAGE or SIGNATURE extra
        // is set, so this is a plain new sketch for the snag.
        intent.putExtra("SNAG_SNAG_ID", "9001");
        intent.putExtra("CURRENT_LOCATION", "Flat 1 Kitchen");
        intent.putExtra("PROJECT_ID", SnagTestData.PROJECT_ID);
        SketchingActivity2 activity = open(intent);
        draw(activity);
        activity.onOptionsItemSelected(new RoboMenuItem(R.id.action_save));

        // Exactly one new attachment for 9001 must exist. Its file in the image upload directory
        // must be non-empty.
        List<SnagImage> images = new RegistryDatabase(context).getNewSnagFileAttachments("9001");
        assertEquals(1, images.size());
        assertTrue(new File(FileUtils.getImageUploadDir(context), images.get(0).getImageFileName()).length() > 0);
        // Saving also closes the screen.
        assertTrue(activity.isFinishing());
    }

    /**
     * A signature captured for a checklist is saved as that checklist's signature file of its
     * number, the stroke where it was drawn in the signature box.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void savesTheChecklistSignature() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        Checklist config = ChecklistTestData.syncProject(context, server);
        RegistryDatabase db = new RegistryDatabase(context);
        // The checklist is inserted with an "inspector" creator, and the test keeps the returned
        // row id. That row id, not the config's checklist id, is what the signature is stored
        // under.
        long checklistRowId = db.insertChecklist(config.getChecklistId(), ChecklistTestData.PROJECT_ID, 1, "inspector", -1, "Ian Inspector");

        // AddNewChecklistActivity: sign-off signature 1
        Intent intent = new Intent(context, SketchingActivity2.class);
        intent.putExtra("INSPECTION_DATA_ID", config.getChecklistId());
        intent.putExtra("CHECKLIST_ID", checklistRowId);
        intent.putExtra("SIGNATURE", true);
        intent.putExtra("CURRENT_LOCATION", "Flat 1");
        intent.putExtra("PROJECT_ID", ChecklistTestData.PROJECT_ID);
        intent.putExtra("SIGNATURE_NUMBER", 1);
        SketchingActivity2 activity = open(intent);
        draw(activity);
        activity.onOptionsItemSelected(new RoboMenuItem(R.id.action_save));

        // The signature is looked up by checklist row id and keyed by signature number. Key 1
        // matches the SIGNATURE_NUMBER extra.
        Map<Integer, ChecklistAttachment> signatures = db.getChecklistFilesBySignature(checklistRowId, 2);
        assertEquals(1, signatures.size());
        assertEquals("inspector", signatures.get(1).getCreatedBy());
        File saved = new File(FileUtils.getImageUploadDir(context), signatures.get(1).getFileDisplayName());
        assertTrue(saved.length() > 0);
        // The stroke runs from 30% to 70% of the box, across and down.
        Bitmap signature = BitmapFactory.decodeFile(saved.getPath());
        // The samples lie on the stroke's diagonal at 30%, 50% and 69% of the saved image. 0.69 is
        // used instead of 0.7, so the sample stays inside the end of the stroke. A red channel
        // below 128 means dark ink, and the failure message shows the fraction and the pixel in
        // hex.
        for (float at : new float[]{0.3f, 0.5f, 0.69f}) {
            int pixel = signature.getPixel((int) (signature.getWidth() * at), (int) (signature.getHeight() * at));
            assertTrue(at + ": " + Integer.toHexString(pixel), Color.red(pixel) < 128);
        }
        // A quarter across and three quarters down lies off the diagonal, so it must keep the
        // white background.
        assertEquals(Color.WHITE, signature.getPixel(signature.getWidth() / 4, signature.getHeight() * 3 / 4));
    }

    /** Marking up a photo (from the image viewer) replaces it: the old photo's row goes, the marked-up copy is saved. */
    @Test
    public void aMarkupReplacesThePhoto() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        SnagTestData.logIn(context, server);
        RegistryDatabase db = new RegistryDatabase(context);
        // An 800x600 JPEG is written under the same file name as the attachment row inserted next,
        // so the viewer has a real photo to mark up.
        try (FileOutputStream out = new FileOutputStream(new File(FileUtils.getImageUploadDir(context), "1000-nffu-9001.jpg"))) {
            Bitmap.createBitmap(800, 600, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        db.insertSnagFileAttachment("9001", "manager", "New file.jpg", 1000, "1000-nffu-9001.jpg", "th_1000-nffu-9001.jpg", "1001", false);
        // The photo is read back through the database, giving the SnagImage object the image
        // viewer would pass as OBJECT_TO_DISPLAY.
        SnagImage photo = db.getNewSnagFileAttachments("9001").get(0);

        // WebViewFragment.openSketchForSnag
        Intent intent = new Intent(context, SketchingActivity2.class);
        intent.putExtra("IMAGE", true);
        intent.putExtra("OBJECT_TO_DISPLAY", photo);
        intent.putExtra("SNAG_SNAG_ID", "9001");
        intent.putExtra("CURRENT_LOCATION", "Flat 1 Kitchen");
        intent.putExtra("DESCRIPTION", "");
        intent.putExtra("MARK_UP", true);
        intent.putExtra("PROJECT_ID", SnagTestData.PROJECT_ID);
        SketchingActivity2 activity = open(intent);
        draw(activity);
        activity.onOptionsItemSelected(new RoboMenuItem(R.id.action_save));

        List<SnagImage> images = db.getNewSnagFileAttachments("9001");
        assertEquals(1, images.size());
        // Still exactly one attachment, but under a new file name: the original row was removed
        // and the marked-up copy added.
        assertTrue(!images.get(0).getImageFileName().equals("1000-nffu-9001.jpg"));
    }

    /** Saving an empty sketch closes the screen and saves nothing. */
    @Test
    public void anEmptySketchIsNotSaved() {
        // No login or download is done here. Nothing is drawn before save, so the sketch is empty.
        Context context = RuntimeEnvironment.getApplication();
        Intent intent = new Intent(context, SketchingActivity2.class);
        intent.putExtra("SNAG_SNAG_ID", "9001");
        intent.putExtra("PROJECT_ID", SnagTestData.PROJECT_ID);
        SketchingActivity2 activity = open(intent);
        activity.onOptionsItemSelected(new RoboMenuItem(R.id.action_save));

        // Zero new attachments for 9001, and the screen still finishes, just as after a real save.
        assertEquals(0, new RegistryDatabase(context).getNewSnagFileAttachments("9001").size());
        assertTrue(activity.isFinishing());
    }
}
