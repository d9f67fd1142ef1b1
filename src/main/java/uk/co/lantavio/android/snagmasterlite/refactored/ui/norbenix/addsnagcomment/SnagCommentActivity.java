/*
 * Lets the user add, edit or delete a single snag comment. The comment type, the existing comment
 * (null when adding) and the snag come from saved state or the launching intent, and the type sets
 * the screen title. Saving can start from the menu's save item or from the fragment's keyboard
 * Done action, because both reach saveComment through RefreshListener. saveComment reads the text
 * from the embedded SnagCommentFragment and inserts, updates or deletes through RegistryDatabase.
 * Saving and confirmed deletion both finish with RESULT_OK and the comment type in the result
 * intent.
 */
package uk.co.lantavio.android.snagmasterlite.refactored.ui.norbenix.addsnagcomment;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;

import app.database.RegistryDatabase;

import app.prefs.SessionPreferences;

import app.util.CrashReporter;

import app.dialogs.DialogHelper;

import model2.SnagComment;
import model2.Snag;



import uk.co.lantavio.android.snagmasterlite.R;

import app.listeners.RefreshListener;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.NavUtils;

/**
 * The Activity that contains the SnagCommentFragment
 */

public class SnagCommentActivity extends AppCompatActivity implements RefreshListener {

    //region Constants
    private static final String TAG = SnagCommentActivity.class.getSimpleName();
    /**
     * Stored under the "commentType" key in intents and bundles; it picks the title and is sent
     * back in the result so the caller knows which kind of comment was edited.
     */
    public enum CommentType { COMMENT, REJECT, MISISSUE }
    //endregion

    //region Fields
    private CommentType commentType;
    /**
     * Null means a new comment is being added, so save inserts and the delete item is hidden;
     * non-null means an existing comment is being edited.
     */
    private SnagComment comment;
    /**
     * The snag a new comment is inserted against; it is only read on the insert path.
     */
    private Snag snag;
    /**
     * Supplies the username stored with each inserted comment.
     */
    private SessionPreferences presenter;
    //endregion

    //region Lifecycle
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_snag_comment);

        if(getSupportActionBar() != null) getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // Restore the saved state, else read it from the intent
        if (savedInstanceState != null){
            // Saved state wins over the intent so the three values survive recreation such as
            // rotation; the keys must match those written in onSaveInstanceState.
            commentType = (CommentType) savedInstanceState.getSerializable("commentType");
            comment = (SnagComment) savedInstanceState.getSerializable("comment");
            snag = (Snag) savedInstanceState.getSerializable("snag");
        }
        else{
            commentType = (CommentType) getIntent().getSerializableExtra("commentType");
            comment = (SnagComment) getIntent().getSerializableExtra("comment");
            snag = (Snag) getIntent().getSerializableExtra("snag");
        }
        presenter = new SessionPreferences(this);

        // Depending upon comment type, set the title
        if (commentType==CommentType.COMMENT)
            setTitle("New Comment");
        else if(commentType==CommentType.REJECT)
            setTitle("Reason (Reject. Required)");
        else if(commentType==CommentType.MISISSUE)
            setTitle("Reason (Mis-issue. Required");
    }
    //endregion

    //region Menu
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.menu_add_snag_comment, menu);
        return true;
    }
    //endregion

    //region Events
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Opened on every menu selection and declared final so the delete dialog's listener can
        // capture it.
        final RegistryDatabase database = new RegistryDatabase(this);

        //region Save Option
        if ((item.getItemId() == R.id.action_save)){
            saveComment();
            return true;
        }
        //endregion

        //region Delete option
        if(item.getItemId() == R.id.action_delete) {
            // The comment is deleted only on the positive button; any other button leaves the
            // screen open and the data unchanged.
            DialogHelper.showYesNo(this, "Confirm Deletion", "Are you sure you want to delete this comment?", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    if (which==DialogInterface.BUTTON_POSITIVE) {
                        database.deleteNewSnagComment(comment);
                        // Reusing the launching intent returns its original extras with the
                        // comment type added.
                        Intent intent = getIntent();
                        intent.putExtra("commentType", commentType);
                        setResult(RESULT_OK, intent);
                        finish();
                    }
                }
            });
            return true;
        }
        //endregion

        //region Back
        // Handle Up navigation
        else if (item.getItemId()==android.R.id.home){
            // This is null when no parent activity is declared, and the item is still consumed
            // without navigating.
            Intent upIntent = NavUtils.getParentActivityIntent(this);
            if (upIntent != null){
                // CLEAR_TOP with SINGLE_TOP brings back an existing parent instance rather than
                // stacking a new copy on top.
                upIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP |
                        Intent.FLAG_ACTIVITY_SINGLE_TOP);
                NavUtils.navigateUpTo(this, upIntent);
            }
            return true;
        }
        //endregion

        return false;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu)
    {
        super.onPrepareOptionsMenu(menu);
        MenuItem menuItem;

        // A new comment has nothing to delete, so the delete item is hidden; it stays visible
        // while an existing comment is edited.
        if(comment == null)
        {
            menuItem = menu.findItem(R.id.action_delete);
            menuItem.setVisible(false);
        }

        return true;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        CrashReporter.logEvent(TAG, "onSaveInstanceState: ");

        outState.putSerializable("commentType",commentType );
        outState.putSerializable("comment", comment);
        outState.putSerializable("snag", snag);
        super.onSaveInstanceState(outState);
    }
    //endregion

    //region RefreshListener members
    @Override
    public void saveComment() {

        RegistryDatabase database = new RegistryDatabase(this);

        // Get the comment
        SnagCommentFragment snagFragment = (SnagCommentFragment) getSupportFragmentManager().findFragmentById(R.id.snagCommentFragment);
        // If the fragment is not found, nothing is saved and the activity stays open.
        if (snagFragment != null){
            String text = snagFragment.getCommentText();
            String username = presenter.getUsername();
            // If comment was null we are adding a new comment. Either an ordinary comment or a reject / mis-issue
            // comment, stored with the comment text and username.
            if (comment==null) {
                // The check is an exact match on "", so text of only spaces is still inserted;
                // empty text writes nothing but the screen still finishes with RESULT_OK.
                if (!text.equals("")) {
                    database.insertSnagComment(snag, text, username);
                }
            }
            // Else we are doing an update here, again to either put normal comment or reject / mis-issue comment.
            // If the text is blank, the comment is deleted
            else {
                // Clearing all the text of an existing comment deletes it instead of storing an
                // empty comment.
                if (text.equals("")) {
                    database.deleteNewSnagComment(comment);
                }
                else
                {
                    database.updateNewSnagComment(comment, text);
                }
            }

            // Send back the comment type
            Intent intent = getIntent();
            intent.putExtra("commentType", commentType);
            setResult(RESULT_OK, intent);
            finish();
        }
    }
    //endregion
}
