package uk.co.lantavio.android.snagmasterlite.refactored.ui.ncr.viewncrpinpointonplan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;
import android.graphics.PointF;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import app.database.NorbenixDatabaseHelper;
import app.database.RegistryDatabase;
import app.ncr2.Ncr;
import uk.co.lantavio.android.snagmasterlite.refactored.ui.ncr.NcrTestData;

@RunWith(RobolectricTestRunner.class)
public class ViewNcrOnPlanActivityTest {

    /** An NCR without a pinpoint of its own is shown at its location's point on the location's plan. */
    @Test
    public void showsTheNcrAtItsLocationOnThePlan() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        NcrTestData.downloadProject(context);
        Ncr ncr = NcrTestData.raiseNcr(new RegistryDatabase(context), "x-local-61", "Leaking pipe", "Mary Manager");

        // As the view NCR screen opens it.
        Intent intent = new Intent(context, ViewNcrOnPlanActivity.class);
        intent.putExtra("NCR_ITEM", ncr);
        ViewNcrOnPlanActivity activity = Robolectric.buildActivity(ViewNcrOnPlanActivity.class, intent).setup().get();

        // Plan 2001 names its tags by location D; the kitchen's tag is at (130, 150).
        assertEquals("Kitchen", activity.getTitle().toString());
        PointF pinpoint = activity.getPinpointLocation();
        assertEquals(130f, pinpoint.x, 0.01f);
        assertEquals(150f, pinpoint.y, 0.01f);
    }

    /** An NCR whose locations match no location record: the screen asks for a sync and closes. */
    @Test
    public void asksForASyncWhenTheNcrsLocationIsNotFound() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        NcrTestData.downloadProject(context);
        Ncr ncr = NcrTestData.raiseNcr(new RegistryDatabase(context), "x-local-62", "Leaking pipe", "Mary Manager");
        // as after a sync that took the kitchen out of the project's locations
        NorbenixDatabaseHelper.getInstance(context).getWritableDatabase()
                .delete("LookupLocationItem", "locationD = ?", new String[]{"Kitchen"});

        Intent intent = new Intent(context, ViewNcrOnPlanActivity.class);
        intent.putExtra("NCR_ITEM", ncr);
        ViewNcrOnPlanActivity activity = Robolectric.buildActivity(ViewNcrOnPlanActivity.class, intent).setup().get();

        assertEquals("There is no floorplan image available. Please perform a Sync", ShadowToast.getTextOfLatestToast());
        assertTrue(activity.isFinishing());
    }
}
