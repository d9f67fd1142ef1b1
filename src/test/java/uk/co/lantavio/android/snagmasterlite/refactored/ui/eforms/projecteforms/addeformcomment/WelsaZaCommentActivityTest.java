/*
 * Drives the add-comment flow end to end under Robolectric against a stub server that is started
 * and logged into before each test and stopped after it. The test downloads the registry
 * definition and its forms, opens the edit screen on the first form, and switches to the comments
 * tab. It then follows the for-result launch into the comment screen, saves a comment, and reads
 * the stored comment back from the local registry database by project, form and registry type ids.
 */
package uk.co.lantavio.android.snagmasterlite.refactored.ui.eforms.projecteforms.addeformcomment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.widget.EditText;

import com.google.android.material.bottomnavigation.BottomNavigationView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;

import java.util.List;

import app.database.RegistryDatabase;
import app.model.WelsaZa;
import app.model.WelsaZaComment;
import app.registry2.RegistryDefinition;
import stubserver.StubServer;
import uk.co.lantavio.android.snagmasterlite.R;
import uk.co.lantavio.android.snagmasterlite.refactored.ui.eforms.projecteforms.EFormTestData;
import uk.co.lantavio.android.snagmasterlite.refactored.ui.eforms.projecteforms.addeform.EditWelsaZaActivity;

@RunWith(RobolectricTestRunner.class)
public class WelsaZaCommentActivityTest {

    /**
     * A new stub server per test; tearDown stops it, so no test sees another's server state.
     */
    private StubServer server;
    private Context context;

    @Before
    public void setUp() throws Exception {
        context = RuntimeEnvironment.getApplication();
        // The server must be running before logIn, because logging in talks to it.
        server = EFormTestData.startServer();
        EFormTestData.logIn(context, server);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** J30c: "add comment" on the form's comments tab; the comment waits for the next upload. */
    @Test
    public void addsACommentToTheForm() throws Exception {
        RegistryDefinition registry = EFormTestData.downloadDefinitions(context, server);
        // get(0) needs the stub to serve at least one form for this registry, or it throws
        // IndexOutOfBoundsException.
        WelsaZa form = EFormTestData.downloadForms(context, server, registry).get(0);
        Intent editIntent = new Intent(context, EditWelsaZaActivity.class);
        editIntent.putExtra("PROJECT_ID", EFormTestData.PROJECT_ID);
        editIntent.putExtra("REGISTRY", registry);
        editIntent.putExtra("REGISTRY_FORM", form);
        EditWelsaZaActivity edit = Robolectric.buildActivity(EditWelsaZaActivity.class, editIntent).setup().get();
        ((BottomNavigationView) edit.findViewById(R.id.navigation)).setSelectedItemId(R.id.navigation_form_comments_files_edit);
        // The tab's fragment may be added by a pending transaction; running it now keeps the next
        // findViewById from returning null.
        edit.getSupportFragmentManager().executePendingTransactions();
        edit.findViewById(R.id.add_comment_layout).performClick();

        // This is null if the click started nothing for a result, so an NPE here means the
        // add-comment launch is broken.
        Intent intent = shadowOf(edit).getNextStartedActivityForResult().intent;
        WelsaZaCommentActivity activity = Robolectric.buildActivity(WelsaZaCommentActivity.class, intent).setup().get();
        ((EditText) activity.findViewById(R.id.comment_text)).setText("Isolation checked by M. Manager");
        activity.onOptionsItemSelected(new RoboMenuItem(R.id.action_save));

        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        // A new database object on the same context reads the stored rows, so this checks what the
        // save persisted.
        List<WelsaZaComment> comments = new RegistryDatabase(context).getRegistryComments(EFormTestData.PROJECT_ID,
                form.getFormId(), form.getRegistryTypeId());
        assertEquals(1, comments.size());
        assertEquals("Isolation checked by M. Manager", comments.get(0).getComment());
        // The created-by text joins the logged-in user name with the full name in brackets, both
        // from the session logIn set up.
        assertEquals("manager (Mary Manager)", comments.get(0).getCreatedBy());
    }
}
