/*
 * Checks the e-form viewing screen under Robolectric against a local stub server. Each test logs
 * in during setUp, reaches the form the way a user does through the registry list, and then checks
 * one tab or action. openServerForm needs the login from setUp to have run first. Assertions read
 * both the screen's views and what the server recorded or was asked for, and tearDown stops the
 * server so the next test starts with a new one.
 */
package uk.co.lantavio.android.snagmasterlite.refactored.ui.eforms.projecteforms.vieweform;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomnavigation.BottomNavigationView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.util.List;
import java.util.Map;

import app.registry2.RegistryDefinition;
import stubserver.StubServer;
import uk.co.lantavio.android.snagmasterlite.R;
import uk.co.lantavio.android.snagmasterlite.refactored.ui.eforms.projecteforms.EFormTestData;
import uk.co.lantavio.android.snagmasterlite.refactored.ui.eforms.projecteforms.vieweformslist.RegistryListActivity;

@RunWith(RobolectricTestRunner.class)
public class ViewWelsaZaActivityTest {

    /**
     * A new server is started before each test and stopped after it; tests read its stored records
     * and its request log to see what the app sent.
     */
    private StubServer server;
    private Context context;

    @Before
    public void setUp() throws Exception {
        context = RuntimeEnvironment.getApplication();
        // The login comes after the server starts because it talks to this server, and
        // openServerForm relies on it having run.
        server = EFormTestData.startServer();
        EFormTestData.logIn(context, server);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** The permit as the user reaches it: the registry's list, refreshed, and a tap on its row. */
    private ViewWelsaZaActivity openServerForm() throws Exception {
        // The definition returned here is handed to the list screen through its REGISTRY extra.
        RegistryDefinition registry = EFormTestData.downloadDefinitions(context, server);
        Intent listIntent = new Intent(context, RegistryListActivity.class);
        listIntent.putExtra("REGISTRY", registry);
        listIntent.putExtra("PROJECT_ID", EFormTestData.PROJECT_ID);
        RegistryListActivity list = Robolectric.buildActivity(RegistryListActivity.class, listIntent).setup().get();
        // The refresh menu item loads the registry's forms, and settle runs before the recycler is
        // read so the refreshed rows are in place.
        list.onOptionsItemSelected(new RoboMenuItem(R.id.refresh_menu_item));
        EFormTestData.settle();
        row(list.findViewById(R.id.registry_list_recycler_view), 1).performClick();
        // Under Robolectric the click does not open the next screen; it only records the intent.
        // The intent is taken here, checked to target ViewWelsaZaActivity, and then used to build
        // that activity by hand.
        Intent intent = shadowOf(list).getNextStartedActivity();
        assertEquals(ViewWelsaZaActivity.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(ViewWelsaZaActivity.class, intent).setup().get();
    }

    private static View row(RecyclerView list, int position) {
        // Robolectric does not lay views out by itself, so the recycler is measured and laid out
        // at a fixed 1080 by 4000. Without this, findViewHolderForAdapterPosition gives null for
        // rows that were never bound. The tall height lets more rows be bound at once.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 4000);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /**
     * Selecting the bottom navigation item switches the tab, and the fragment then held in
     * fragment_container is returned, so callers get the tab just shown.
     */
    private static Fragment showTab(ViewWelsaZaActivity activity, int tab) {
        ((BottomNavigationView) activity.findViewById(R.id.navigation)).setSelectedItemId(tab);
        return activity.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /** The label above a value of the e-mail tab. */
    private static String labelOf(View value) {
        ViewGroup parent = (ViewGroup) value.getParent();
        // This relies on each label being the sibling just before its value in the same parent. If
        // the value is first in its parent, getChildAt(-1) returns null and the getText call
        // throws.
        return ((TextView) parent.getChildAt(parent.indexOfChild(value) - 1)).getText().toString();
    }

    /** J30b: a form opened from its list shows its fields and its details. */
    @Test
    public void showsTheFormsValuesAndDetails() throws Exception {
        ViewWelsaZaActivity activity = openServerForm();
        // The recycler lives in the tab fragment's view rather than the activity layout, so it is
        // looked up there.
        RecyclerView fields = showTab(activity, R.id.navigation_form_information).getView().findViewById(R.id.form_info_recycler_view);
        // Row 0 is the "General Details" header, then the page header and the fields of page 1.
        View description = row(fields, 2);
        assertEquals("Work description", text(description, R.id.form_detail_label_text));
        assertEquals("Hot works in plant room", text(description, R.id.form_detail_value_text));

        RecyclerView details = showTab(activity, R.id.navigation_form_details).getView().findViewById(R.id.form_detail_recycler_view);
        assertEquals("PTW-1", text(row(details, 1), R.id.form_detail_value_text));
        assertEquals("Permit to work", text(row(details, 2), R.id.form_detail_value_text));
    }

    /** J30b: the form is e-mailed through the server, with the recipient the user typed. */
    @Test
    public void emailsTheForm() throws Exception {
        ViewWelsaZaActivity activity = openServerForm();
        Fragment email = showTab(activity, R.id.navigation_form_email);
        // Each label is found through labelOf, so these checks also pin the label-before-value
        // order of the e-mail layout.
        assertEquals("To", labelOf(email.getView().findViewById(R.id.rf_email_address_layout)));
        assertEquals("Subject", labelOf(email.getView().findViewById(R.id.rf_email_subject_value_text)));
        assertEquals("Message", labelOf(email.getView().findViewById(R.id.rf_email_message_value_text)));
        // What the address dialog hands back.
        email.onActivityResult(0, Activity.RESULT_OK, new Intent().putExtra("snagmaster.TEXT", "client@example.com; "));
        // The result handed to onActivityResult above carries a trailing "; " that the later
        // assertion expects to be gone from the sent address. settle lets the send reach the
        // server before the store is read.
        email.getView().findViewById(R.id.rf_send_email_button).performClick();
        EFormTestData.settle();

        // records returns copies of every stored e-mail record, so a size of one means exactly one
        // send, and its formId ties it to the opened form.
        List<Map<String, Object>> sent = server.store().records("email");
        assertEquals(1, sent.size());
        assertEquals("client@example.com", sent.get(0).get("emailToAddress"));
        assertEquals(EFormTestData.SERVER_FORM_ID, sent.get(0).get("formId"));
    }

    /** J30b: the form's PDF comes from the server and opens in a PDF viewer. */
    @Test
    public void opensTheFormsPdf() throws Exception {
        ViewWelsaZaActivity activity = openServerForm();
        // Clearing the log after opening limits the password check below to requests made while
        // fetching the PDF.
        server.requestUrls().clear();
        // The action is triggered by calling onActionSelected with its text, not through a menu
        // tap.
        activity.onActionSelected("View PDF");
        EFormTestData.settle();

        Intent view = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("application/pdf", view.getType());
        // The expected file is form_data_ plus the server form id plus .pdf in the external cache
        // dir. File.length gives 0 for a missing file, so a length above zero shows bytes were
        // written.
        File pdf = new File(context.getExternalCacheDir(), "form_data_" + EFormTestData.SERVER_FORM_ID + ".pdf");
        assertTrue(pdf.length() > 0);
        // The login sends the password in the form body, never in a URL.
        assertFalse(server.requestUrls().toString(), server.requestUrls().toString().contains("password="));
    }

    /** Without a recipient the e-mail is not sent and the user is told why. */
    @Test
    public void refusesAnEmailWithoutARecipient() throws Exception {
        ViewWelsaZaActivity activity = openServerForm();
        Fragment email = showTab(activity, R.id.navigation_form_email);
        // Send is tapped with no address ever handed back to the fragment, so the screen must
        // refuse.
        email.getView().findViewById(R.id.rf_send_email_button).performClick();
        EFormTestData.settle();

        // startsWith is used so that text following the first sentence does not fail the check.
        String message = shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getMessage().toString();
        assertTrue(message, message.startsWith("At least one email address is required."));
        // An empty list for the email kind shows nothing reached the server.
        assertTrue(server.store().records("email").isEmpty());
    }
}
