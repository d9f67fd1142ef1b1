/*
 * Robolectric tests of the NCR comment screen, which adds or edits one comment on the NCR passed
 * in the Intent. open() always puts the NCR under ncrItem and adds the existing comment under
 * comment only when editing. The screen's title and what Save does follow from whether that extra
 * is present. Each test saves through the menu, then reads the comments and the NCR's hasComments
 * flag back from the database.
 */
package uk.co.lantavio.android.snagmasterlite.refactored.ui.ncr.addncrcomment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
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
import app.ncr2.Ncr;
import app.ncr2.NcrComment;
import uk.co.lantavio.android.snagmasterlite.R;
import uk.co.lantavio.android.snagmasterlite.refactored.ui.ncr.NcrTestData;

@RunWith(RobolectricTestRunner.class)
public class NcrCommentActivityTest {

    private NcrCommentActivity open(Context context, Ncr ncr, NcrComment comment) {
        // As the view NCR screen opens it.
        Intent intent = new Intent(context, NcrCommentActivity.class);
        intent.putExtra("ncrItem", ncr);
        if (comment != null) {
            intent.putExtra("comment", comment);
        }
        // Only setup runs here; the tests check the saved results straight after the menu tap.
        return Robolectric.buildActivity(NcrCommentActivity.class, intent).setup().get();
    }

    /** A comment typed on an NCR is stored for upload under the user's name. */
    @Test
    public void addsACommentToAnNcr() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        NcrTestData.downloadProject(context);
        RegistryDatabase db = new RegistryDatabase(context);
        Ncr ncr = NcrTestData.raiseNcr(db, "x-local-31", "Leaking pipe", "Mary Manager");

        NcrCommentActivity activity = open(context, ncr, null);
        // No comment extra was passed, so the screen opens in add mode.
        assertEquals("New Comment", activity.getTitle().toString());
        ((EditText) activity.findViewById(R.id.ncr_comment_edit_text)).setText("Plumber booked for Monday");
        // Saving stores the typed text as a new comment and finishes the screen with RESULT_OK.
        shadowOf(activity).clickMenuItem(R.id.action_save);

        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        List<NcrComment> comments = db.getNcrComments(NcrTestData.PROJECT_ID, "x-local-31");
        assertEquals(1, comments.size());
        assertEquals("Plumber booked for Monday", comments.get(0).getComment());
        // The author is built from the logged-in username followed by the display name in
        // brackets.
        assertEquals("manager (Mary Manager)", comments.get(0).getAuthor());
        // A new comment starts as not uploaded, so it is queued for the next upload.
        assertFalse(comments.get(0).getHasBeenUploaded());
        // Adding the first comment also sets the NCR's hasComments flag.
        assertTrue(db.findNcrItem("x-local-31", NcrTestData.PROJECT_ID).getHasComments());
    }

    @Test
    public void emptyingTheLastCommentDeletesIt() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        NcrTestData.downloadProject(context);
        RegistryDatabase db = new RegistryDatabase(context);
        Ncr ncr = NcrTestData.raiseNcr(db, "x-local-32", "Leaking pipe", "Mary Manager");
        // The comment is inserted directly and then read back to get the stored record the screen
        // will edit.
        db.insertNcrComment(ncr, "Plumber booked", "manager (Mary Manager)");
        NcrComment comment = db.getNcrComments(NcrTestData.PROJECT_ID, "x-local-32").get(0);

        // The NCR is read again after the insert so the Intent carries its current stored state.
        NcrCommentActivity activity = open(context, db.findNcrItem("x-local-32", NcrTestData.PROJECT_ID), comment);
        assertEquals("Edit Comment", activity.getTitle().toString());
        ((EditText) activity.findViewById(R.id.ncr_comment_edit_text)).setText("");
        shadowOf(activity).clickMenuItem(R.id.action_save);

        assertTrue(db.getNcrComments(NcrTestData.PROJECT_ID, "x-local-32").isEmpty());
        // Once no comments are left, the NCR's hasComments flag is cleared.
        assertFalse(db.findNcrItem("x-local-32", NcrTestData.PROJECT_ID).getHasComments());
    }
}
