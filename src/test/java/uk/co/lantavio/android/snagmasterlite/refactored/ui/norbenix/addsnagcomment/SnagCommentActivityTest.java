/*
 * Robolectric tests for the snag comment screen, run against a stub server that is started before
 * and stopped after every test. Each test logs in, downloads the project and loads snag 9001, then
 * opens the screen through open. A comment extra makes the screen edit that comment; without one
 * it writes a new one. The save is triggered by passing a menu item with the save id to
 * onOptionsItemSelected. The outcome is read from the local queue of comments still waiting for
 * upload.
 */
package uk.co.lantavio.android.snagmasterlite.refactored.ui.norbenix.addsnagcomment;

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
import org.robolectric.fakes.RoboMenuItem;

import java.util.List;

import app.database.RegistryDatabase;
import model2.Snag;
import model2.SnagComment;
import stubserver.StubServer;
import uk.co.lantavio.android.snagmasterlite.R;
import uk.co.lantavio.android.snagmasterlite.refactored.ui.norbenix.SnagTestData;

@RunWith(RobolectricTestRunner.class)
public class SnagCommentActivityTest {

    /**
     * Started for each test, so the downloads in the tests read only this test's data.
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

    /**
     * The comment type is always COMMENT here. A null comment leaves the extra out, which opens
     * the screen for a new comment; a given comment is opened for change.
     */
    private SnagCommentActivity open(Context context, Snag snag, SnagComment comment) {
        Intent intent = new Intent(context, SnagCommentActivity.class);
        intent.putExtra("commentType", SnagCommentActivity.CommentType.COMMENT);
        intent.putExtra("snag", snag);
        if (comment != null) {
            intent.putExtra("comment", comment);
        }
        return Robolectric.buildActivity(SnagCommentActivity.class, intent).setup().get();
    }

    /** A comment saved on a snag waits in NewSnagComment for upload, and the result says so. */
    @Test
    public void savesTheCommentForUpload() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        SnagTestData.logIn(context, server);
        SnagTestData.download(context, server);
        Snag snag = SnagTestData.snag9001(context);

        SnagCommentActivity activity = open(context, snag, null);
        ((EditText) activity.findViewById(R.id.comment_text)).setText("Washer replaced, please check");
        // A fake menu item with the save id stands in for a tap on the toolbar's save action.
        activity.onOptionsItemSelected(new RoboMenuItem(R.id.action_save));

        // The newest comment comes first.
        List<SnagComment> comments = new RegistryDatabase(context).getNewSnagComments();
        assertEquals("Washer replaced, please check", comments.get(0).getComment());
        assertEquals("9001", comments.get(0).getSnagId());
        // The author recorded is the user the test login signed in as.
        assertEquals("manager", comments.get(0).getBy());
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        // The type comes back in the result, so the caller can tell a plain comment from other
        // kinds.
        assertEquals(SnagCommentActivity.CommentType.COMMENT, shadowOf(activity).getResultIntent().getSerializableExtra("commentType"));
    }

    /** Emptying a comment that is not yet uploaded deletes it. */
    @Test
    public void emptiedCommentIsDeleted() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        SnagTestData.logIn(context, server);
        SnagTestData.download(context, server);
        Snag snag = SnagTestData.snag9001(context);
        RegistryDatabase db = new RegistryDatabase(context);
        // Queues a comment that has not been uploaded, to be edited below.
        db.insertSnagComment(snag, "Typo", "manager");
        // Counted before the edit, so the check does not depend on how many comments the download
        // left queued.
        int comments = db.getNewSnagComments().size();

        // The newest comment is first in the queue, so index 0 is the one just inserted.
        SnagCommentActivity activity = open(context, snag, db.getNewSnagComments().get(0));
        ((EditText) activity.findViewById(R.id.comment_text)).setText("");
        activity.onOptionsItemSelected(new RoboMenuItem(R.id.action_save));

        // Exactly one entry fewer: saving an empty text removed the comment instead of storing it
        // empty.
        assertEquals(comments - 1, db.getNewSnagComments().size());
    }
}
