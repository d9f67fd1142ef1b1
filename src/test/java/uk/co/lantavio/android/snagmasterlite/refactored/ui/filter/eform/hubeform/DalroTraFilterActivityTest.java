/*
 * Robolectric test that opens the hub e-form filter screen with only a project id and taps two of
 * its rows. It checks that each tap starts its own filter screen for a result. The shadow activity
 * records each started intent instead of launching it, so the intent is read right after each
 * click.
 */
package uk.co.lantavio.android.snagmasterlite.refactored.ui.filter.eform.hubeform;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import uk.co.lantavio.android.snagmasterlite.R;
import uk.co.lantavio.android.snagmasterlite.refactored.ui.eforms.hubeforms.HubFormTestData;
import uk.co.lantavio.android.snagmasterlite.refactored.ui.filter.eform.hubeform.viewhubeformrecipientsfilter.DalroTraRecipientsFilterActivity;
import uk.co.lantavio.android.snagmasterlite.refactored.ui.filter.eform.hubeform.viewhubeformstatusfilter.DalroTraStatusFilterActivity;

@RunWith(RobolectricTestRunner.class)
public class DalroTraFilterActivityTest {

    /** J30f: the hub e-form filters list manager, status and recipients, each opening its own filter. */
    @Test
    public void opensTheFilterOfTheRowTapped() {
        Context context = RuntimeEnvironment.getApplication();
        // Logging in before the activity is built means the session already exists when the filter
        // screen is created.
        HubFormTestData.logIn(context);

        // the extras Main's filter item sets (no plan shown)
        Intent intent = new Intent(context, DalroTraFilterActivity.class);
        intent.putExtra("PROJECT_ID", HubFormTestData.PROJECT_ID);
        // setup() runs the activity through create, start and resume, so the list fragment has a
        // view before it is looked up.
        DalroTraFilterActivity filters = Robolectric.buildActivity(DalroTraFilterActivity.class, intent).setup().get();
        ListView rows = (ListView) filters.getSupportFragmentManager().findFragmentById(R.id.registry_filter_fragment).getView();

        // Manager, Status and Recipients sections of one row each
        assertEquals(6, rows.getCount());
        shadowOf(rows).performItemClick(3);
        // getNextStartedActivityForResult takes the next recorded request off the list. Reading it
        // once per click keeps each assertion on the intent that click started.
        Intent status = shadowOf(filters).getNextStartedActivityForResult().intent;
        assertEquals(DalroTraStatusFilterActivity.class.getName(), status.getComponent().getClassName());
        // The project id given to the filter screen is passed on to the status filter.
        assertEquals(HubFormTestData.PROJECT_ID, status.getStringExtra("PROJECT_ID"));

        shadowOf(rows).performItemClick(5);
        Intent recipients = shadowOf(filters).getNextStartedActivityForResult().intent;
        assertEquals(DalroTraRecipientsFilterActivity.class.getName(), recipients.getComponent().getClassName());
    }
}
