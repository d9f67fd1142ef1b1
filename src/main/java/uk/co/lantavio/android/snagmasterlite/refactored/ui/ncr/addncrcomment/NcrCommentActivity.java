/*
 * Creates, edits or deletes one comment on an NCR item. The comment (null when new) and the NCR
 * item come from the launching intent or from saved state. The hosted NcrCommentFragment reads the
 * comment through getComment and asks for a save through saveComment. saveComment uses whether a
 * comment already exists, and whether the text is empty, to insert, update or delete. Saving or
 * confirming a delete ends the activity with RESULT_OK and the launching intent.
 */
package uk.co.lantavio.android.snagmasterlite.refactored.ui.ncr.addncrcomment;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.NavUtils;

import app.database.RegistryDatabase;
import app.dialogs.DialogHelper;
import app.listeners.ServiceCallbacks;
import app.ncr2.Ncr;
import app.ncr2.NcrComment;
import app.prefs.SessionPreferences;
import app.util.AppLog;

import java.util.List;

import uk.co.lantavio.android.snagmasterlite.R;

public class NcrCommentActivity extends AppCompatActivity implements ServiceCallbacks {

    /**
     * Supplies the username and full name used as the comment's author.
     */
    private SessionPreferences settings;
    private NcrComment comment;
    private Ncr ncrItem;
    private RegistryDatabase repository;
    private static final String TAG = NcrCommentActivity.class.getSimpleName();

    /**
     * Clears the item's has-comments flag when the last comment is removed; it never sets the flag
     * to true.
     */
    private void updateNcrItemStatus() {
        List<NcrComment> comments = repository.getNcrComments(ncrItem.getProjectId(), ncrItem.getNcrItemId());
        if (comments.size() <= 0) {
            repository.updateNcrItemHasComments(ncrItem, false);
        }
    }


    @Override
    public void saveComment() {
        // Reads the text from the fragment with the layout id; if that fragment is missing,
        // nothing is saved and the activity stays open.
        NcrCommentFragment fragment = (NcrCommentFragment) getSupportFragmentManager().findFragmentById(R.id.fragment_ncr_comment);
        if (fragment != null) {
            String commentText = fragment.getCommentText();
            String author = settings.getUsername();

            if (settings.getCurrentUserFullName() != null) {
                // The author becomes "username (full name)", or just the username when no full
                // name is stored.
                author += " (" + settings.getCurrentUserFullName() + ")";
            }

            if (comment == null) {
                // Empty text on a new comment saves nothing, but the activity still finishes with
                // RESULT_OK. The check is exact, so whitespace alone counts as text.
                if (!commentText.equals("")) {
                    repository.insertNcrComment(ncrItem, commentText, author);
                }
            } else {
                // Clearing an existing comment's text deletes it, then updates the item's
                // has-comments flag.
                if (commentText.equals("")) {
                    repository.deleteNcrComment(comment);
                    updateNcrItemStatus();
                } else {
                    repository.updateNcrComment(comment, commentText);
                }
            }

            setResult(RESULT_OK, getIntent());
            finish();
        }
    }

    @Override
    public NcrComment getComment() {
        return comment;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        settings = new SessionPreferences(this);
        repository = new RegistryDatabase(this);

        // Saved state takes precedence over the intent, using the same keys that
        // onSaveInstanceState writes.
        if (savedInstanceState != null) {
            comment = (NcrComment) savedInstanceState.getSerializable("comment");
            ncrItem = (Ncr) savedInstanceState.getSerializable("ncrItem");
        } else {
            Intent intent = getIntent();
            comment = (NcrComment) intent.getSerializableExtra("comment");
            ncrItem = (Ncr) intent.getSerializableExtra("ncrItem");
        }

        // Both fields are set before the layout is inflated, because the fragment in it reads the
        // comment through getComment when it builds its view.
        setContentView(R.layout.activity_ncr_comment);

        if (comment == null) {
            setTitle("New Comment");
        } else {
            setTitle("Edit Comment");
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_add_snag_comment, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // This local copy is separate from the repository field; only the delete confirmation
        // below uses it.
        final RegistryDatabase repository = new RegistryDatabase(this);

        if (item.getItemId() == R.id.action_save) {
            saveComment();
            return true;
        }

        // Delete is offered only for an existing comment, because onPrepareOptionsMenu hides it
        // when comment is null.
        if (item.getItemId() == R.id.action_delete) {
            // User wants to delete comment - Check they definitely want to perform this action.
            DialogHelper.showYesNo(this, "Confirm Deletion", "Are you sure you want to delete this comment?", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    if (which == DialogInterface.BUTTON_POSITIVE) {
                        // Proceed with deletion
                        repository.deleteNcrComment(comment);
                        updateNcrItemStatus();
                        Intent data = getIntent();
                        setResult(RESULT_OK, data);
                        finish();
                    }
                }
            });

            return true;
        } else if (item.getItemId() == android.R.id.home) {
            Intent parentIntent = NavUtils.getParentActivityIntent(this);
            if (parentIntent != null) {
                // These flags make up-navigation reuse an existing parent activity in the task
                // instead of stacking a new copy.
                parentIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP |
                        Intent.FLAG_ACTIVITY_SINGLE_TOP);
                NavUtils.navigateUpTo(this, parentIntent);
            }
            return true;
        }
        // Returning false lets other handlers deal with unrecognised items.
        return false;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);

        if (comment == null) {
            menu.findItem(R.id.action_delete).setVisible(false);
        }

        // Both actions always sit on the action bar, not in the overflow menu.
        menu.findItem(R.id.action_delete).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        menu.findItem(R.id.action_save).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        return true;
    }

    @Override
    protected void onSaveInstanceState(@NonNull Bundle outState) {
        AppLog.logEvent(TAG, "onSaveInstanceState: ");
        // Only the comment and the NCR item are kept; the text being edited is not saved in this
        // bundle.
        outState.putSerializable("comment", comment);
        outState.putSerializable("ncrItem", ncrItem);
        super.onSaveInstanceState(outState);
    }
}
