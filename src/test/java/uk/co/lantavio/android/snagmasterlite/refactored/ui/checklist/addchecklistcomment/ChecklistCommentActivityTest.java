/*
 * Robolectric tests for ChecklistCommentActivity, covering both an item comment and a
 * checklist-level comment. Each test syncs a project from a StubServer, inserts a checklist in the
 * RegistryDatabase, and builds the activity from the extras a caller would set. It then edits
 * comment_text and clicks the save menu item. The tests check that the activity finishes, look at
 * the result intent where one is returned, and read the comments back from the database.
 */
package uk.co.lantavio.android.snagmasterlite.refactored.ui.checklist.addchecklistcomment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.widget.EditText;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.checklist.model.Checklist;
import app.checklist.model.ChecklistItem;
import app.checklist2.ChecklistAnswer;
import app.checklist2.Inspection;
import app.checklist2.InspectionComment;
import app.database.RegistryDatabase;
import stubserver.StubServer;
import uk.co.lantavio.android.snagmasterlite.R;
import uk.co.lantavio.android.snagmasterlite.refactored.ui.checklist.ChecklistTestData;

@RunWith(RobolectricTestRunner.class)
public class ChecklistCommentActivityTest {

    /**
     * A new server is started before each test and stopped after it.
     */
    private StubServer server;

    @Before
    public void startServer() throws Exception {
        server = StubServer.start(0);
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /** A comment on a checklist item is stored and handed back in the item comments map. */
    @Test
    @SuppressWarnings("unchecked")
    public void savesACommentOnAChecklistItem() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        Checklist config = ChecklistTestData.syncProject(context, server);
        RegistryDatabase db = new RegistryDatabase(context);
        // The checklist is inserted with -1 as its location, so these tests need no location row.
        Inspection checklist = db.findChecklist(db.insertChecklist(config.getChecklistId(), config.getProjectId(), 1,
                "inspector", -1, "Ian Inspector"));
        ChecklistItem item = db.getChecklistItemConfigs(String.valueOf(config.getChecklistId())).get(0);
        // The answer's key is "<checklistId>-<itemId>". The answer itself ("2") is stored through
        // the same method the app uses, so the activity gets a real ChecklistAnswer.
        ChecklistAnswer answer = db.insertChecklistItem(checklist.getChecklistId() + "-" + item.getItemId(), "2",
                "inspector", item, checklist, db.loadTextItemCountsByChecklist());

        // the extras AddNewChecklistActivity.openCommentEditor sets for an item comment
        Intent intent = new Intent(context, ChecklistCommentActivity.class);
        intent.putExtra("commentType", ChecklistCommentActivity.CommentType.CHECKLIST_ITEM_COMMENT);
        intent.putExtra("checklist", checklist);
        intent.putExtra("checklistItem", answer);
        intent.putExtra("checklistItemConfig", item);
        // An empty map is passed in. The activity adds the new comment under the item's id and
        // returns the map in the result under the same key.
        intent.putExtra("checklistItemCommentsMap", new HashMap<Long, List<InspectionComment>>());
        ChecklistCommentActivity activity = Robolectric.buildActivity(ChecklistCommentActivity.class, intent).setup().get();

        ((EditText) activity.findViewById(R.id.comment_text)).setText("Waste trap is loose");
        ShadowActivity shadow = shadowOf(activity);
        // Clicking save both stores the comment and finishes the activity with RESULT_OK.
        shadow.clickMenuItem(R.id.action_save);

        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadow.getResultCode());
        Map<Long, List<InspectionComment>> comments = (Map<Long, List<InspectionComment>>)
                shadow.getResultIntent().getSerializableExtra("checklistItemCommentsMap");
        // The returned map is keyed by the item config id, and the new comment is the first entry
        // in that item's list.
        assertEquals("Waste trap is loose", comments.get(item.getItemId()).get(0).getComment());
        assertEquals("Waste trap is loose", db.loadChecklistComments(checklist.getProjectId(), checklist.getRowId())
                .get(item.getItemId()).get(0).getComment());
    }

    /** Saving an existing checklist comment with its text emptied deletes it. */
    @Test
    public void deletesAChecklistCommentSavedEmpty() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        Checklist config = ChecklistTestData.syncProject(context, server);
        RegistryDatabase db = new RegistryDatabase(context);
        Inspection checklist = db.findChecklist(db.insertChecklist(config.getChecklistId(), config.getProjectId(), 1,
                "inspector", -1, "Ian Inspector"));
        // A null item makes this a comment on the checklist as a whole. The last argument is the
        // comment's local id string.
        db.insertChecklistComment(checklist.getProjectId(), checklist, null, "Handover booked", "inspector",
                "x-local-1-" + checklist.getChecklistId());
        InspectionComment comment = db.getChecklistComments(checklist.getRowId()).get(0);

        Intent intent = new Intent(context, ChecklistCommentActivity.class);
        // Passing an existing comment makes the activity open with that comment's text filled in,
        // as the assertion below shows.
        intent.putExtra("comment", comment);
        intent.putExtra("commentType", ChecklistCommentActivity.CommentType.CHECKLIST_COMMENT);
        intent.putExtra("checklist", checklist);
        ChecklistCommentActivity activity = Robolectric.buildActivity(ChecklistCommentActivity.class, intent).setup().get();
        assertEquals("Handover booked", ((EditText) activity.findViewById(R.id.comment_text)).getText().toString());

        ((EditText) activity.findViewById(R.id.comment_text)).setText("");
        // Saving with empty text removes the existing comment rather than storing a blank one.
        shadowOf(activity).clickMenuItem(R.id.action_save);

        assertTrue(activity.isFinishing());
        assertTrue(db.getChecklistComments(checklist.getRowId()).isEmpty());
    }
}
