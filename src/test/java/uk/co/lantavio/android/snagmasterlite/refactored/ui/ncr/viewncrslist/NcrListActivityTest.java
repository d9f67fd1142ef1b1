/*
 * Robolectric tests of the NCR list for one project, opened with PROJECT_ID. The list reads the
 * project's NCRs from the database and groups them under header rows. It shows a message when none
 * are found, and a tap on a locally raised NCR sends it to the add screen for editing. For the
 * role 3 user the add menu item is hidden. open() idles the main looper so the list's loading
 * completes before anything is checked.
 */
package uk.co.lantavio.android.snagmasterlite.refactored.ui.ncr.viewncrslist;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenu;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import app.database.RegistryDatabase;
import uk.co.lantavio.android.snagmasterlite.R;
import uk.co.lantavio.android.snagmasterlite.refactored.ui.ncr.NcrTestData;
import uk.co.lantavio.android.snagmasterlite.refactored.ui.ncr.addncr.AddNcrActivity;

@RunWith(RobolectricTestRunner.class)
public class NcrListActivityTest {

    private NcrListActivity open(Context context) {
        Intent intent = new Intent(context, NcrListActivity.class);
        intent.putExtra("PROJECT_ID", NcrTestData.PROJECT_ID);
        NcrListActivity activity = Robolectric.buildActivity(NcrListActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    /** The project's NCRs are listed under their date, and a tap on one raised here opens it for editing. */
    @Test
    public void listsTheProjectsNcrsAndOpensOneForEditing() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        NcrTestData.downloadProject(context);
        RegistryDatabase db = new RegistryDatabase(context);
        NcrTestData.raiseNcr(db, "x-local-1", "Leaking pipe", "Mary Manager");
        NcrTestData.raiseNcr(db, "x-local-2", "Cracked tile", "Ian Inspector");

        NcrListActivity activity = open(context);

        RecyclerView list = activity.findViewById(R.id.ncr_list_recycler_view);
        // Measuring and laying out at 1000 by 2000 makes the RecyclerView bind its view holders;
        // without a layout, findViewHolderForAdapterPosition returns null.
        list.measure(0, 0);
        list.layout(0, 0, 1000, 2000);
        // Two NCRs raised on the same day make one date header plus two rows, so three items.
        assertEquals(3, list.getAdapter().getItemCount());
        assertEquals(View.GONE, activity.findViewById(R.id.fragment_ncr_list_no_ncrs_message).getVisibility());
        // Not sent yet: raised today.
        TextView raised = list.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.ncr_raised_date_text_view);
        // The expected text uses the dd/MM/yy pattern in the default locale, so it matches
        // wherever the test runs.
        assertEquals(new SimpleDateFormat("dd/MM/yy", Locale.getDefault()).format(new Date()), raised.getText().toString());

        list.findViewHolderForAdapterPosition(1).itemView.performClick();
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(AddNcrActivity.class.getName(), started.getComponent().getClassName());
        assertEquals(NcrTestData.PROJECT_ID, started.getStringExtra("projectId"));
        // Only the prefix is checked, since which of the two NCRs sits first under the header
        // isn't pinned here.
        assertTrue(started.getStringExtra("editLocalNcrId").startsWith("x-local-"));
    }

    @Test
    public void emptyListSaysSoAndASubcontractorCannotAdd() {
        Context context = RuntimeEnvironment.getApplication();
        // A role 3 user is logged in and no project is downloaded, so the list has nothing to
        // show.
        NcrTestData.logIn(context).saveLogin("subbie", "subbie1", 3, "subbie@example.com", "Sam Subcontractor");

        NcrListActivity activity = open(context);

        TextView message = activity.findViewById(R.id.fragment_ncr_list_no_ncrs_message);
        assertEquals(View.VISIBLE, message.getVisibility());
        // The message is split over two lines by a newline.
        assertEquals("No NCR's\nfound", message.getText().toString());
        RoboMenu menu = new RoboMenu(context);
        activity.onCreateOptionsMenu(menu);
        // Prepare runs after create, so the role check that hides Add has been applied by the time
        // the item is read.
        activity.onPrepareOptionsMenu(menu);
        assertFalse(menu.findItem(R.id.add_ncr_item).isVisible());
    }
}
