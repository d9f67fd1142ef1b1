/*
 * Checks the hub form comment screen against the local database. A comment typed on a new form is
 * stored for that form under the logged-in user, clearing an existing comment deletes it, and an
 * empty new comment stores nothing. The form is built in memory with a local "x-local-" id, so no
 * server is used.
 */
package uk.co.lantavio.android.snagmasterlite.refactored.ui.eforms.hubeforms.addhubeformcomment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import app.database.RegistryDatabase;
import app.form3.WelsaZa;
import app.form3.WelsaZaComment;
import uk.co.lantavio.android.snagmasterlite.R;
import uk.co.lantavio.android.snagmasterlite.refactored.ui.eforms.hubeforms.HubFormTestData;

@RunWith(RobolectricTestRunner.class)
public class DalroTraFormCommentActivityTest {

    /**
     * A null comment opens the screen for a new comment. A given one opens it to edit that
     * comment.
     */
    private DalroTraFormCommentActivity open(Context context, WelsaZa form, WelsaZaComment comment) {
        // the extras the form screens set
        Intent intent = new Intent(context, DalroTraFormCommentActivity.class);
        if (comment != null) {
            intent.putExtra("comment", comment);
        }
        intent.putExtra("HUB_REGISTRY_FORM", form);
        return Robolectric.buildActivity(DalroTraFormCommentActivity.class, intent).setup().get();
    }

    /** Comment on a hub e-form: the comment is kept for the form, by the user, until synced; clearing it deletes it. */
    @Test
    public void addsAndClearsAComment() {
        Context context = RuntimeEnvironment.getApplication();
        // The logged-in user is needed, because the stored comment records who made it.
        HubFormTestData.logIn(context);
        WelsaZa form = new WelsaZa();
        form.setProjectId(HubFormTestData.PROJECT_ID);
        form.setRegistryConfigId(HubFormTestData.DEF_ID);
        form.setHubFormId("x-local-1");
        RegistryDatabase db = new RegistryDatabase(context);

        DalroTraFormCommentActivity add = open(context, form, null);
        ((EditText) add.findViewById(R.id.comment_text)).setText("Scaffold inspected");
        // Saving finishes the screen with RESULT_OK, as the assertions below check.
        shadowOf(add).clickMenuItem(R.id.action_save);

        assertEquals(Activity.RESULT_OK, shadowOf(add).getResultCode());
        assertTrue(add.isFinishing());
        List<WelsaZaComment> comments = db.getHubComments(HubFormTestData.PROJECT_ID, "x-local-1");
        assertEquals(1, comments.size());
        assertEquals("Scaffold inspected", comments.get(0).getComment());
        // Built from the login's user name "manager" and name "Mary Manager", given as "user
        // (name)".
        assertEquals("manager (Mary Manager)", comments.get(0).getCreatedBy());

        DalroTraFormCommentActivity edit = open(context, form, comments.get(0));
        assertEquals("Scaffold inspected", ((EditText) edit.findViewById(R.id.comment_text)).getText().toString());
        ((EditText) edit.findViewById(R.id.comment_text)).setText("");
        shadowOf(edit).clickMenuItem(R.id.action_save);

        assertEquals(0, db.getHubComments(HubFormTestData.PROJECT_ID, "x-local-1").size());
    }

    /** Saving an empty new comment stores nothing. */
    @Test
    public void emptyCommentIsNotStored() {
        Context context = RuntimeEnvironment.getApplication();
        HubFormTestData.logIn(context);
        WelsaZa form = new WelsaZa();
        form.setProjectId(HubFormTestData.PROJECT_ID);
        // No definition id is set. Since the comment is empty, nothing is stored either way.
        form.setHubFormId("x-local-2");

        DalroTraFormCommentActivity add = open(context, form, null);
        shadowOf(add).clickMenuItem(R.id.action_save);

        assertEquals(0, new RegistryDatabase(context).getHubComments(HubFormTestData.PROJECT_ID, "x-local-2").size());
    }
}
