/*
 * Robolectric test of the plan screen for one NCR, passed under NCR_ITEM. When the NCR has no
 * pinpoint of its own, the screen uses the point of its location's tag on that location's plan. It
 * also titles itself with the location D name. The test checks both right after setup.
 */
package uk.co.lantavio.android.snagmasterlite.refactored.ui.ncr.viewncrpinpointonplan;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.content.Intent;
import android.graphics.PointF;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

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
        // No looper idle follows setup, so the title and the pinpoint are checked as creation set
        // them.
        ViewNcrOnPlanActivity activity = Robolectric.buildActivity(ViewNcrOnPlanActivity.class, intent).setup().get();

        // Plan 2001 names its tags by location D; the kitchen's tag is at (130, 150).
        assertEquals("Kitchen", activity.getTitle().toString());
        PointF pinpoint = activity.getPinpointLocation();
        // The point holds floats, so each coordinate is compared within 0.01.
        assertEquals(130f, pinpoint.x, 0.01f);
        assertEquals(150f, pinpoint.y, 0.01f);
    }
}
