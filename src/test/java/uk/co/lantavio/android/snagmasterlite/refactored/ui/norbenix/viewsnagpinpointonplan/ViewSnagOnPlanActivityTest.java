package uk.co.lantavio.android.snagmasterlite.refactored.ui.norbenix.viewsnagpinpointonplan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.PointF;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import app.database.NorbenixDatabaseHelper;
import stubserver.StubServer;
import uk.co.lantavio.android.snagmasterlite.refactored.ui.norbenix.SnagTestData;

@RunWith(RobolectricTestRunner.class)
public class ViewSnagOnPlanActivityTest {

    private StubServer server;

    @Before
    public void startServer() throws Exception {
        server = StubServer.start(0);
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /** The snag's pinpoint is placed on its plan at the snag's plan fractions. */
    @Test
    public void showsThePinpointOnThePlan() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        SnagTestData.logIn(context, server);
        SnagTestData.download(context, server);

        Intent intent = new Intent(context, ViewSnagOnPlanActivity.class);
        intent.putExtra("SNAG", SnagTestData.snag9001(context));
        ViewSnagOnPlanActivity activity = Robolectric.buildActivity(ViewSnagOnPlanActivity.class, intent).setup().get();

        // The plan names its tags by location D (tagSubTextField).
        assertEquals("Kitchen", activity.getTitle().toString());
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(activity.getPlanImagePath(), bounds);
        PointF pinpoint = activity.getPinpointLocation();
        assertEquals(0.2f * bounds.outWidth, pinpoint.x, 0.01f);
        assertEquals(0.3f * bounds.outHeight, pinpoint.y, 0.01f);
    }

    /** A snag whose plan image is not downloaded yet: the screen asks for a sync and closes. */
    @Test
    public void asksForASyncWhenThePlanImageIsNotDownloaded() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        SnagTestData.logIn(context, server);
        SnagTestData.download(context, server);
        // as after the project download, before its plan image is downloaded
        NorbenixDatabaseHelper.getInstance(context).getWritableDatabase().delete("PlanImages", null, null);

        Intent intent = new Intent(context, ViewSnagOnPlanActivity.class);
        intent.putExtra("SNAG", SnagTestData.snag9001(context));
        ViewSnagOnPlanActivity activity = Robolectric.buildActivity(ViewSnagOnPlanActivity.class, intent).setup().get();

        assertEquals("There is no floorplan image available. Please perform a Sync", ShadowToast.getTextOfLatestToast());
        assertTrue(activity.isFinishing());
    }

    /** A snag whose locations match no location record: the screen asks for a sync and closes. */
    @Test
    public void asksForASyncWhenTheSnagsLocationIsNotFound() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        SnagTestData.logIn(context, server);
        SnagTestData.download(context, server);
        // as after a sync that took the kitchen out of the project's locations
        NorbenixDatabaseHelper.getInstance(context).getWritableDatabase()
                .delete("LookupLocationItem", "locationD = ?", new String[]{"Kitchen"});

        Intent intent = new Intent(context, ViewSnagOnPlanActivity.class);
        intent.putExtra("SNAG", SnagTestData.snag9001(context));
        ViewSnagOnPlanActivity activity = Robolectric.buildActivity(ViewSnagOnPlanActivity.class, intent).setup().get();

        assertEquals("There is no floorplan image available. Please perform a Sync", ShadowToast.getTextOfLatestToast());
        assertTrue(activity.isFinishing());
    }
}
