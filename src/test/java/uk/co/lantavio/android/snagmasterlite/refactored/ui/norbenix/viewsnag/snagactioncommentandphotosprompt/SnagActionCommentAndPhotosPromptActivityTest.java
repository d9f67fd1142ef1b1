/*
 * Robolectric tests for the prompt shown before a snag action, here always Close out on snag 9001,
 * after a stub-server login and project download. open sets whether a comment is required, and
 * each test clicks Confirm with or without typing one. Each test then checks whether the screen
 * finished and how the queue of comments waiting for upload changed. The prompt type extra is
 * handed back in the result so the screen that started the prompt knows which action was
 * confirmed.
 */
package uk.co.lantavio.android.snagmasterlite.refactored.ui.norbenix.viewsnag.snagactioncommentandphotosprompt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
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

import app.database.RegistryDatabase;
import stubserver.StubServer;
import uk.co.lantavio.android.snagmasterlite.R;
import uk.co.lantavio.android.snagmasterlite.refactored.ui.norbenix.SnagTestData;

@RunWith(RobolectricTestRunner.class)
public class SnagActionCommentAndPhotosPromptActivityTest {

    private StubServer server;
    private Context context;

    @Before
    public void setUp() throws Exception {
        server = StubServer.start(0);
        context = RuntimeEnvironment.getApplication();
        SnagTestData.logIn(context, server);
        SnagTestData.download(context, server);
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /**
     * The location, prompt type, snag and project extras are the same for every test; only the
     * comment requirement changes.
     */
    private SnagActionCommentAndPhotosPromptActivity open(boolean commentRequired) {
        Intent intent = new Intent(context, SnagActionCommentAndPhotosPromptActivity.class);
        intent.putExtra("CURRENT_LOCATION", "Flat 1");
        intent.putExtra("PROMPT_TYPE", context.getString(R.string.close_out));
        intent.putExtra("SNAG", SnagTestData.snag9001(context));
        intent.putExtra("PROJECT_ID", SnagTestData.PROJECT_ID);
        intent.putExtra("IS_COMMENT_REQUIRED", commentRequired);
        return Robolectric.buildActivity(SnagActionCommentAndPhotosPromptActivity.class, intent).setup().get();
    }

    /** The close out is confirmed with a comment: the comment waits for upload and the type goes back. */
    @Test
    public void confirmSavesTheCommentAndReturnsThePromptType() {
        SnagActionCommentAndPhotosPromptActivity activity = open(true);
        ((EditText) activity.findViewById(R.id.snag_action_prompt_comment)).setText("Checked on site");
        activity.findViewById(R.id.snag_action_prompt_confirm).performClick();

        // Confirming with text both queues the comment and finishes the screen with RESULT_OK.
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals(context.getString(R.string.close_out), shadowOf(activity).getResultIntent().getStringExtra("PROMPT_TYPE"));
        // The newest comment comes first.
        assertEquals("Checked on site", new RegistryDatabase(context).getNewSnagComments().get(0).getComment());
    }

    /** A user who has not commented on the snag yet cannot confirm without a comment. */
    @Test
    public void requiredCommentIsMissing() {
        // The queue size before, so the test checks for no change instead of a fixed count.
        int comments = new RegistryDatabase(context).getNewSnagComments().size();
        SnagActionCommentAndPhotosPromptActivity activity = open(true);
        activity.findViewById(R.id.snag_action_prompt_confirm).performClick();

        // With the comment required and the text empty, Confirm neither finishes the screen nor
        // queues anything.
        assertFalse(activity.isFinishing());
        assertEquals(comments, new RegistryDatabase(context).getNewSnagComments().size());
    }

    /** Without the need for a comment, confirming saves none. */
    @Test
    public void optionalCommentLeftEmpty() {
        int comments = new RegistryDatabase(context).getNewSnagComments().size();
        // With the comment optional, an empty text is allowed; the screen finishes and the queue
        // size stays the same.
        SnagActionCommentAndPhotosPromptActivity activity = open(false);
        activity.findViewById(R.id.snag_action_prompt_confirm).performClick();

        assertTrue(activity.isFinishing());
        assertEquals(comments, new RegistryDatabase(context).getNewSnagComments().size());
    }
}
