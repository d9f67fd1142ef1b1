/*
 * Tests the hub registry list with Robolectric. The test passes the registry and project id as
 * intent extras, checks that the list starts empty, picks the refresh menu item, and then polls
 * until the progress bar hides. Only then does it count rows and look up the form in the
 * RegistryDatabase. The StubServer from HubFormTestData is stopped in the finally block, so a
 * failed assertion does not leave it running.
 */
package uk.co.lantavio.android.snagmasterlite.refactored.ui.eforms.hubeforms.viewhubeformslist;

import static org.junit.Assert.assertEquals;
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

import app.database.RegistryDatabase;
import app.form2.ProjectForm;
import stubserver.StubServer;
import uk.co.lantavio.android.snagmasterlite.R;
import uk.co.lantavio.android.snagmasterlite.refactored.ui.eforms.hubeforms.HubFormTestData;

@RunWith(RobolectricTestRunner.class)
public class DalroTraListActivityTest {

    /** Runs the main looper until the list is no longer refreshing (the download runs on its own thread). */
    static void waitForRefresh(DalroTraListActivity activity) throws InterruptedException {
        // The loop gives up after 400 passes of 50 ms, about 20 seconds, so a refresh that never
        // ends cannot hang the test. On timeout it returns quietly and leaves the failure to the
        // assertions. Each pass idles the main looper so that work posted from the download thread
        // can update the views and hide the bar.
        for (int i = 0; i < 400 && activity.findViewById(R.id.activity_registry_list_progressBar).isShown(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** J30d: the list of a hub registry, refreshed from the server, shows the form kept there. */
    @Test
    public void refreshBringsTheServerFormIntoTheList() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        StubServer server = HubFormTestData.startServer();
        try {
            ProjectForm diary = HubFormTestData.connect(context, server);
            Intent intent = new Intent(context, DalroTraListActivity.class);
            intent.putExtra("HUB_REGISTRY", diary);
            intent.putExtra("PROJECT_ID", HubFormTestData.PROJECT_ID);
            DalroTraListActivity activity = Robolectric.buildActivity(DalroTraListActivity.class, intent).setup().get();
            RecyclerView list = activity.findViewById(R.id.registry_list_recycler_view);
            assertEquals("Site diary registry", activity.getTitle().toString());
            // No row exists before the refresh, so the later count of 2 can only come from the
            // download.
            assertEquals(0, list.getAdapter().getItemCount());

            shadowOf(activity).clickMenuItem(R.id.refresh_menu_item);
            waitForRefresh(activity);

            // one header row and the form's row
            assertEquals(2, list.getAdapter().getItemCount());
            // The form must also be stored on the device, not only shown in the list.
            assertTrue(new RegistryDatabase(context).queryDalroTraForm(HubFormTestData.SERVER_FORM_ID) != null);
        } finally {
            server.stop();
        }
    }
}
