/*
 * Adds, edits or deletes one comment attached to a form. onCreate reads the form and the existing
 * comment from the launch intent; the comment is null when a new one is being written.
 * WelsaZaCommentFragment shows the text and calls save through ConfirmView. save compares the
 * fragment's text with the existing comment to choose insert, update or delete in
 * RegistryDatabase, then returns RESULT_OK with the launch intent and finishes. The menu offers
 * save, a confirmed delete that is shown only for existing comments, and up navigation.
 */
package uk.co.lantavio.android.snagmasterlite.refactored.ui.eforms.projecteforms.addeformcomment;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import androidx.appcompat.app.ActionBar;
import base.HostActivity;

import app.database.RegistryDatabase;
import app.dialogs.DialogHelper;
import app.listeners.ConfirmView;
import app.model.WelsaZa;
import app.model.WelsaZaComment;
import androidx.core.app.NavUtils;
import app.prefs.SessionPreferences;

import uk.co.lantavio.android.snagmasterlite.R;

public class WelsaZaCommentActivity extends HostActivity implements ConfirmView {
    private SessionPreferences session;
    /**
     * Null when creating a new comment; this decides both the path save takes and whether the
     * delete item is shown.
     */
    private WelsaZaComment comment;
    private WelsaZa welsaZa;

    @Override
    public void save() {

        RegistryDatabase db = new RegistryDatabase(WelsaZaCommentActivity.this);

        // If the fragment is not found, nothing is written and the activity stays open.
        WelsaZaCommentFragment regirstryFormCommentFragment = (WelsaZaCommentFragment) getSupportFragmentManager().findFragmentById(R.id.welsaZaCommentFragment);
        if (regirstryFormCommentFragment != null) {
            String commentText = regirstryFormCommentFragment.getCommentText();

            String userUsername = session.getUsername();
            String fullName = session.getCurrentUserFullName();

            // Author label is the username alone, or the username with the full name in brackets,
            // e.g. user1 becomes "user1 (Full Name)".
            String userName = userUsername;
            if (fullName != null) {
                userName = userName + " (" + session.getCurrentUserFullName() + ")";
            }

            // Empty text on a new comment writes nothing, empty text on an existing comment
            // deletes it, and other text inserts or updates. The activity finishes with RESULT_OK
            // in all of these cases.
            if (comment == null) {
                if (!commentText.equals("")) {
                    db.insertRegistryComment(welsaZa, commentText, userName);
                }
            } else {
                if (commentText.equals("")) {
                    db.deleteWelsaZaComment(comment);
                } else {
                    db.updateWelsaZaComment(comment, commentText);
                }
            }
            setResult(RESULT_OK, getIntent());
            finish();
        }
    }

    /*
     * Called when app component is first created
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_regsitry_form_comment);
        ActionBar bar = getSupportActionBar();
        if (bar != null) {
            bar.setDisplayHomeAsUpEnabled(true);
        }
        session = new SessionPreferences(this);

        Intent intent = getIntent();
        comment = (WelsaZaComment) intent.getSerializableExtra("comment");
        welsaZa = (WelsaZa) intent.getSerializableExtra("REGISTRY_FORM");
    }

    /*
     * Inflate options menu
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_add_snag_comment, menu);
        return true;
    }

    /*
     * User has selected an option from menu
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = false;
        // A new database object is created on every menu selection, but only the delete
        // confirmation uses it.
        final RegistryDatabase db = new RegistryDatabase(WelsaZaCommentActivity.this);

        if (item.getItemId() == R.id.action_save) {
            save();
            result = true;

        } else if (item.getItemId() == R.id.action_delete) {
            // The comment is deleted only on the positive button; any other choice keeps the
            // comment and stays on this screen.
            DialogHelper.showYesNo(WelsaZaCommentActivity.this, "Confirm Deletion", "Are you sure you want to delete this comment?", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    if (which == DialogInterface.BUTTON_POSITIVE) {
                        db.deleteWelsaZaComment(comment);
                        Intent result = getIntent();
                        setResult(RESULT_OK, result);
                        finish();
                    }
                }
            });

            result = true;

            // Respond to the action bar's Up/Home button
        } else if (item.getItemId() == android.R.id.home) {
            // With no parent activity declared nothing happens, but the item is still reported as
            // handled.
            Intent upIntent = NavUtils.getParentActivityIntent(this);
            if (upIntent != null) {
                upIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                NavUtils.navigateUpTo(this, upIntent);
            }
            result = true;
        }

        return result;
    }

    /*
     * Called before Android menu shown.
     */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        // A new comment has nothing to delete, so the delete item is hidden.
        if (comment == null) {
            MenuItem deleteitem = menu.findItem(R.id.action_delete);
            deleteitem.setVisible(false);
        }
        return true;
    }

}
