package uk.co.lantavio.android.snagmasterlite.refactored.ui.eforms.hubeforms.addhubeformcomment;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.EditText;

import androidx.appcompat.app.ActionBar;

import app.database.RegistryDatabase;
import app.dialogs.DialogHelper;
import app.form3.WelsaZa;
import app.form3.WelsaZaComment;
import app.prefs.SessionPreferences;
import base.HostActivity;

import uk.co.lantavio.android.snagmasterlite.R;

/**
 * Adds, edits or deletes a comment on a hub e-form. The comment extra is null when a new comment
 * is being added; HUB_REGISTRY_FORM is the form it belongs to.
 */
public class DalroTraFormCommentActivity extends HostActivity {
    private WelsaZaComment comment;
    private WelsaZa dalroTraForm;
    private EditText commentField;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_snag_comment);
        ActionBar bar = getSupportActionBar();
        if (bar != null) {
            bar.setDisplayHomeAsUpEnabled(true);
        }
        comment = (WelsaZaComment) getIntent().getSerializableExtra("comment");
        dalroTraForm = (WelsaZa) getIntent().getSerializableExtra("HUB_REGISTRY_FORM");
        commentField = findViewById(R.id.comment_text);
        if (savedInstanceState == null && comment != null) {
            commentField.append(comment.getComment());
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_add_snag_comment, menu);
        // Only an existing comment can be deleted.
        menu.findItem(R.id.action_delete).setVisible(comment != null);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_save) {
            save();
        } else if (item.getItemId() == R.id.action_delete) {
            DialogHelper.showYesNo(this, "Confirm Deletion", "Are you sure you want to delete this comment?", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    if (which == DialogInterface.BUTTON_POSITIVE) {
                        new RegistryDatabase(DalroTraFormCommentActivity.this).deleteFormComment(comment);
                        setResult(RESULT_OK, getIntent());
                        finish();
                    }
                }
            });
        } else if (item.getItemId() == android.R.id.home) {
            finish();
        } else {
            return false;
        }
        return true;
    }

    /**
     * Empty text never creates a comment, and clearing an existing one deletes it. The author is
     * stored as "username (full name)", or the username alone when there is no full name.
     */
    public void save() {
        RegistryDatabase db = new RegistryDatabase(this);
        String commentText = commentField.getText().toString();
        if (comment == null) {
            if (!commentText.equals("")) {
                SessionPreferences session = new SessionPreferences(this);
                String userName = session.getUsername();
                if (session.getCurrentUserFullName() != null) {
                    userName = userName + " (" + session.getCurrentUserFullName() + ")";
                }
                db.insertHubComment(dalroTraForm, commentText, userName);
            }
        } else if (commentText.equals("")) {
            db.deleteFormComment(comment);
        } else {
            db.updateFormComment(comment, commentText);
        }
        setResult(RESULT_OK, getIntent());
        finish();
    }
}
