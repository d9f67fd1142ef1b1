/*
 * Robolectric test of SnagLocationsActivity, the GPS map screen, opened as NorbenixListActivity
 * opens it. After a login and download against a fresh StubServer, the test calls showSnagList
 * with snag 9001 as a map cluster would. It checks the title, taps the first row of the
 * GpsMapNorbenixListFragment's awaiting-fix list, and expects ViewSnagActivity to be started for
 * that snag.
 */
package uk.co.lantavio.android.snagmasterlite.refactored.ui.norbenix.viewsnagsongpsmap;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.util.ArrayList;
import java.util.Collections;

import model2.Snag;
import stubserver.StubServer;
import uk.co.lantavio.android.snagmasterlite.refactored.ui.norbenix.SnagTestData;
import uk.co.lantavio.android.snagmasterlite.refactored.ui.norbenix.viewsnag.ViewSnagActivity;

@RunWith(RobolectricTestRunner.class)
public class SnagLocationsActivityTest {

    private StubServer server;

    @Before
    public void startServer() throws Exception {
        server = StubServer.start(0);
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /** A map cluster's snags shown as the GPS map list open from there. */
    @Test
    public void clusterListOpensItsSnag() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        SnagTestData.logIn(context, server);
        SnagTestData.download(context, server);
        // 9001 is read from the local database after the download, so the test needs the download
        // to have run first.
        Snag snag = SnagTestData.snag9001(context);

        // As NorbenixListActivity opens it from its GPS button.
        Intent intent = new Intent(context, SnagLocationsActivity.class);
        intent.putExtra("PROJECT_ID", SnagTestData.PROJECT_ID);
        intent.putExtra("IS_NORBENIX_LIST", true);
        intent.putExtra("LOCATION", SnagTestData.kitchen(context));
        // The list is wrapped in an ArrayList so the extra is passed as a Serializable.
        intent.putExtra("NORBENIX_LIST_FROM_PINPOINT", new ArrayList<>(Collections.singletonList(snag)));
        SnagLocationsActivity activity = Robolectric.buildActivity(SnagLocationsActivity.class, intent).setup().get();

        // A tap on a cluster's info window lists the cluster's snags.
        activity.showSnagList(Collections.singletonList(snag));
        // Running the main looper lets the list fragment transaction commit before it is found by
        // its tag.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("GPS map list", activity.getTitle().toString());

        ListView list = activity.getSupportFragmentManager().findFragmentByTag("GpsMapNorbenixListFragment").getView()
                .findViewById(uk.co.lantavio.android.snagmasterlite.R.id.fragment_filtering_list_awaiting_fix_list);
        // Position 0 is the snag row, so this section list starts with the snag and not with a
        // header row.
        list.performItemClick(null, 0, 0);
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(ViewSnagActivity.class.getName(), started.intent.getComponent().getClassName());
        assertEquals("9001", ((Snag) started.intent.getSerializableExtra("SNAG")).getNorbenixSnagId());
    }
}
