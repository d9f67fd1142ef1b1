/*
 * Robolectric tests for the screen that shows one snag, snag 9001, after a stub-server login and
 * project download. Two tests switch the current user and role before opening, then check which
 * prompt or comment screen is started for a result. They hand that screen's answer back through
 * receiveResult and read the ACTION and NEWCOMMENT extras the view screen finishes with. The other
 * two seed the local database first, with an attachment or a comment, then check the image rows or
 * whether a comment is still required.
 */
package uk.co.lantavio.android.snagmasterlite.refactored.ui.norbenix.viewsnag;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import app.prefs.AppPreferences;
import app.prefs.SessionPreferences;
import stubserver.StubServer;
import uk.co.lantavio.android.snagmasterlite.R;
import uk.co.lantavio.android.snagmasterlite.refactored.ui.norbenix.SnagTestData;
import uk.co.lantavio.android.snagmasterlite.refactored.ui.norbenix.addsnagcomment.SnagCommentActivity;
import uk.co.lantavio.android.snagmasterlite.refactored.ui.norbenix.viewsnag.snagactioncommentandphotosprompt.SnagActionCommentAndPhotosPromptActivity;

@RunWith(RobolectricTestRunner.class)
public class ViewSnagActivityTest {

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
     * The looper is idled after setup so work the screen posts while loading its sections has run
     * before the test looks at its views.
     */
    private ViewSnagActivity open() {
        Intent intent = new Intent(context, ViewSnagActivity.class);
        intent.putExtra("SNAG", SnagTestData.snag9001(context));
        ViewSnagActivity activity = Robolectric.buildActivity(ViewSnagActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    /**
     * An inspector (full access) closes out the issued snag: the prompt asks for their first
     * comment, and the snag goes back to the list with the COMPLETE action.
     */
    @Test
    public void closeOutGoesBackWithTheAction() {
        // Both the current user and the saved login are switched, so the screen sees an inspector
        // with role 4 in place of the user setUp logged in.
        new AppPreferences(context).setCurrentUser("inspector");
        new SessionPreferences(context).saveLogin("inspector", "inspector1", 4, "inspector@example.com", "Ian Inspector");
        ViewSnagActivity activity = open();
        TextView closeOut = activity.findViewById(R.id.textview_view_snag_action_left);
        assertEquals(context.getString(R.string.close_out), closeOut.getText().toString());
        // The left action reads Close out for this user, and clicking it starts the prompt for a
        // result instead of changing the snag at once.
        closeOut.performClick();

        ShadowActivity.IntentForResult prompt = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(SnagActionCommentAndPhotosPromptActivity.class.getName(), prompt.intent.getComponent().getClassName());
        assertEquals(context.getString(R.string.close_out), prompt.intent.getStringExtra("PROMPT_TYPE"));
        // Required, since this inspector has no comment on the snag yet.
        assertTrue(prompt.intent.getBooleanExtra("IS_COMMENT_REQUIRED", false));

        Intent answer = new Intent().putExtra("PROMPT_TYPE", context.getString(R.string.close_out));
        // Replays the prompt's OK answer into the view screen, as if the prompt had just finished.
        shadowOf(activity).receiveResult(prompt.intent, Activity.RESULT_OK, answer);

        assertTrue(activity.isFinishing());
        assertEquals("COMPLETE", shadowOf(activity).getResultIntent().getStringExtra("ACTION"));
        // The answer carries no comment type, so the result reports no new comment.
        assertFalse(shadowOf(activity).getResultIntent().getBooleanExtra("NEWCOMMENT", true));
    }

    /** A client's (role 9) reject, given with a comment, goes back as SIGN OFF REJECTED. */
    @Test
    public void clientRejectIsSignOffRejected() {
        new AppPreferences(context).setCurrentUser("client");
        new SessionPreferences(context).saveLogin("client", "client1", 9, "client@example.com", "Cora Client");
        ViewSnagActivity activity = open();

        // Goes straight to a reject comment without tapping a button; the null is passed as the
        // method's second argument.
        activity.openComment(SnagCommentActivity.CommentType.REJECT, null);
        ShadowActivity.IntentForResult comment = shadowOf(activity).getNextStartedActivityForResult();
        // The answer carries the REJECT type, and for role 9 the screen turns that into the sign
        // off rejected action with a new comment.
        Intent answer = new Intent().putExtra("commentType", SnagCommentActivity.CommentType.REJECT);
        shadowOf(activity).receiveResult(comment.intent, Activity.RESULT_OK, answer);

        assertEquals("SIGN OFF REJECTED", shadowOf(activity).getResultIntent().getStringExtra("ACTION"));
        assertTrue(shadowOf(activity).getResultIntent().getBooleanExtra("NEWCOMMENT", false));
    }

    /** The images section: its row to add one, then each image with its size. */
    @Test
    public void listsTheImagesUnderTheAddRow() {
        // 2560 bytes at 1024 per Kb should show as 2.5 Kb.
        new app.database.RegistryDatabase(context).insertSnagFileAttachment("9001", "manager", "site.jpg", 2560, "site.jpg", "site_thumb.jpg", SnagTestData.PROJECT_ID, false);
        ViewSnagActivity activity = open();
        ListView rows = (ListView) activity.getSupportFragmentManager().findFragmentById(R.id.viewSnagFragment).getView();
        int add = 0;
        // Walks the adapter until the add row's marker item appears; there is no bound, so a list
        // without that marker would fail with an index error instead of an assertion.
        while (!"TAPTOADD".equals(rows.getAdapter().getItem(add))) {
            add++;
        }
        ViewGroup addRow = (ViewGroup) rows.getAdapter().getView(add, null, rows);
        assertEquals("Add new image", ((TextView) addRow.getChildAt(0)).getText().toString());
        // The attachment's row directly follows the add row.
        View image = rows.getAdapter().getView(add + 1, null, rows);
        assertEquals("2.5 Kb", ((TextView) image.findViewById(R.id.list_item_snag_attachment_text2)).getText().toString());
    }

    /** Once the user has commented, the prompt no longer requires a comment. */
    @Test
    public void ownCommentMakesTheCommentOptional() {
        // The comment is by the user setUp logged in as, so it counts as the user's own.
        new app.database.RegistryDatabase(context).insertSnagComment(SnagTestData.snag9001(context), "Seen it", "manager");
        ViewSnagActivity activity = open();
        ViewSnagFragment fragment = (ViewSnagFragment) activity.getSupportFragmentManager().findFragmentById(R.id.viewSnagFragment);
        // Reloaded by hand so the comment is taken into account before the check.
        fragment.loadSections();

        assertFalse(activity.isCommentRequired());
    }
}
