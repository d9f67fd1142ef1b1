/*
 * Robolectric tests of the read-only NCR view, opened with the NCR serialized under NCR_ITEM.
 * After setup and a looper idle, the screen has loaded the NCR's labels, comments and files, which
 * the tests read through its getters. Its menu offers plan and map items, and the tests check that
 * both stay hidden for an NCR with no pinpoint and no GPS fix. Starting a comment from here opens
 * the comment screen with the same NCR.
 */
package uk.co.lantavio.android.snagmasterlite.refactored.ui.ncr.viewncr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenu;

import app.database.RegistryDatabase;
import app.ncr2.Ncr;
import uk.co.lantavio.android.snagmasterlite.R;
import uk.co.lantavio.android.snagmasterlite.refactored.ui.ncr.NcrTestData;
import uk.co.lantavio.android.snagmasterlite.refactored.ui.ncr.addncrcomment.NcrCommentActivity;

@RunWith(RobolectricTestRunner.class)
public class ViewNcrActivityTest {

    /** Viewing an NCR: its details with the project's location labels, its comments and files, and a new comment from here. */
    @Test
    public void showsTheNcrAndStartsANewComment() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        NcrTestData.downloadProject(context);
        RegistryDatabase db = new RegistryDatabase(context);
        Ncr ncr = NcrTestData.raiseNcr(db, "x-local-21", "Leaking pipe", "Mary Manager");
        // One stored comment gives the comments list a known size of one.
        db.insertNcrComment(ncr, "Plumber booked", "manager (Mary Manager)");

        Intent intent = new Intent(context, ViewNcrActivity.class);
        intent.putExtra("NCR_ITEM", ncr);
        ViewNcrActivity activity = Robolectric.buildActivity(ViewNcrActivity.class, intent).setup().get();
        // Idling lets loading posted to the main looper finish before the rows are counted.
        shadowOf(Looper.getMainLooper()).idle();

        RecyclerView rows = activity.findViewById(R.id.ncr_add_recycler_view);
        // The detail form has twelve rows for this NCR; changing the form's layout changes this
        // count.
        assertEquals(12, rows.getAdapter().getItemCount());
        assertEquals("Mary Manager", activity.getManagedBy());
        // The building row shows the project's label for that level rather than the location's own
        // value.
        assertEquals("Block", activity.getBuildingLabel());
        assertEquals("Kitchen", activity.getRoom());
        assertEquals("Acme Plumbing", activity.getFor());
        assertEquals("Plumbing", activity.getPackage());
        // A freshly raised NCR has no closed date, so the getter returns null.
        assertNull(activity.getClosedDate());
        assertEquals(1, activity.getComments().size());

        // null means a new comment: the started Intent must carry the NCR but no comment extra.
        activity.onCommentSelected(null);
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(NcrCommentActivity.class.getName(), started.getComponent().getClassName());
        assertEquals("x-local-21", ((Ncr) started.getSerializableExtra("ncrItem")).getNcrItemId());
        assertFalse(started.hasExtra("comment"));
    }

    @Test
    public void planAndMapAreOfferedOnlyWhenTheNcrHasThem() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        NcrTestData.downloadProject(context);
        Ncr ncr = NcrTestData.raiseNcr(new RegistryDatabase(context), "x-local-22", "Cracked tile", "Mary Manager");

        Intent intent = new Intent(context, ViewNcrActivity.class);
        intent.putExtra("NCR_ITEM", ncr);
        ViewNcrActivity activity = Robolectric.buildActivity(ViewNcrActivity.class, intent).setup().get();
        RoboMenu menu = new RoboMenu(context);
        // Only the create step runs here, so the visibility checked below is whatever menu
        // creation leaves.
        activity.onCreateOptionsMenu(menu);

        // Raised without a pinpoint (-1) and without a GPS fix.
        assertFalse(menu.findItem(R.id.pinpoint).isVisible());
        assertFalse(menu.findItem(R.id.gps_mapping).isVisible());
        // No files were attached, so the file list is empty.
        assertTrue(activity.getFiles().isEmpty());
    }
}
