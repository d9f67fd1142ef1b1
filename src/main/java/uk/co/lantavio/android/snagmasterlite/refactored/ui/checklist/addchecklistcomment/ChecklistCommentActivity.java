/*
 * Creates, edits or deletes one text comment, either on a whole inspection checklist or on a
 * single checklist item, and hands the outcome back to the screen that launched it. Its state
 * comes from the launch intent, or from the saved bundle after recreation, and onSaveInstanceState
 * writes it back under the same keys. The comment type, the existing comment (null for a new one),
 * the checklist, the answer, the item config and a map of item comments all travel this way. The
 * fragment supplies the typed text; saving from the action bar or from the fragment's Done key
 * runs the save method that matches the type. For item comments the map is changed in step with
 * the database and returned in the result intent; checklist comments return only the type.
 */
package uk.co.lantavio.android.snagmasterlite.refactored.ui.checklist.addchecklistcomment;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import app.checklist.model.ChecklistItem;

import app.checklist2.ChecklistAnswer;
import app.checklist2.Inspection;
import app.checklist2.InspectionComment;

import app.database.RegistryDatabase;

import app.dialogs.DialogHelper;

import app.listeners.CommentView;

import app.prefs.SessionPreferences;

import app.util.AppLog;

import uk.co.lantavio.android.snagmasterlite.R;
import androidx.core.app.NavUtils;
import androidx.appcompat.app.AppCompatActivity;


/**
 * Implements CommentView so the embedded fragment can read the comment and its type and trigger a
 * save without knowing this class.
 */
public class ChecklistCommentActivity extends AppCompatActivity implements CommentView {

    private static final String LOG_TAG = ChecklistCommentActivity.class.getSimpleName();

    private CommentType commentType;
    /**
     * The comment being edited; null means a new comment is being written, which also hides the
     * delete action in onPrepareOptionsMenu.
     */
    private InspectionComment comment;
    private Inspection checklist;
    private ChecklistItem checklistItemConfig;
    private ChecklistAnswer checklistItem;
    /**
     * Comments per checklist item, keyed by a long id; it arrives from the caller and goes back in
     * the result so the caller can refresh without reloading.
     */
    private Map<Long, List<InspectionComment>> checklistItemCommentsMap;

    private SessionPreferences settings;

    /**
     * Chooses which save path runs: checklist-level comments carry no answer and no map, item
     * comments carry both.
     */
    public enum CommentType {
        CHECKLIST_COMMENT,
        CHECKLIST_ITEM_COMMENT;
    }

    /**
     * Prefix plus the current time in milliseconds, e.g. "x-local-1700000000000"; callers append
     * checklist and item ids so ids made in the same millisecond for different targets still
     * differ.
     */
    private String generateLocalId() {
        return "x-local-" + System.currentTimeMillis();
    }

    /**
     * Picks one action from two facts: whether a comment already exists and whether the text is
     * empty. New plus text inserts, new plus empty stores nothing, existing plus empty deletes,
     * and existing plus text updates. Nothing happens, and the screen stays open, if the fragment
     * cannot be found.
     */
    @Override
    public void saveChecklistItemComment() {
        RegistryDatabase database = new RegistryDatabase(this);
        InspectionComment comment;
        ChecklistCommentFragment checklistCommentFragment = (ChecklistCommentFragment)getSupportFragmentManager().findFragmentById(R.id.checklistCommentFragment);

        if (checklistCommentFragment != null) {
            String commentText = checklistCommentFragment.getCommentText();
            // The author label is the username, followed by the full name in parentheses when one
            // is stored, e.g. "user1 (Full Name)".
            String user = settings.getUsername();

            if(settings.getCurrentUserFullName() != null)
                user += " (" + settings.getCurrentUserFullName() + ")";

            if (this.comment == null) {
                if (!commentText.equals("")) {
                    // Checklist 12 and item 7 give "x-local-<millis>-12-7".
                    final String localId = generateLocalId() + "-" + checklist.getChecklistId()
                                                              + "-" + checklistItemConfig.getItemId();
                    // This assigns the local variable, not the field, so this.comment stays null;
                    // a null return from the insert skips the map update below.
                    comment = database.insertChecklistComment(checklist.getProjectId(), checklist,
                                                                        checklistItem, commentText,
                                                                                   user, localId);

                    if (comment != null) {
                        // An existing list for the answer's config id gets the new comment
                        // appended; otherwise a fresh list is stored under the inserted comment's
                        // inspections item id.
                        if (checklistItemCommentsMap.containsKey(checklistItem.getChecklistItemConfigId())) {
                            List<InspectionComment> checklistItemComments = checklistItemCommentsMap.get(checklistItem.getChecklistItemConfigId());
                            if (checklistItemComments != null) {
                                checklistItemComments.add(comment);
                            }

                        } else {
                            List<InspectionComment> checklistItemComments = new ArrayList<>();
                            checklistItemComments.add(comment);
                            checklistItemCommentsMap.put(comment.getInspectionsItemId(), checklistItemComments);
                        }
                    }
                }
            } else {
                // Clearing the text of an existing comment is treated as a request to delete it.
                if (commentText.equals("")) {
                    long result = database.deleteChecklistComment(this.comment);
                    // The cached copy is only removed when the database reports at least one
                    // deleted row; matching is by row id, and the break stops the loop right after
                    // the list changes so iteration never continues over a modified list.
                    if(result > 0) {
                        if (checklistItemCommentsMap.containsKey(checklistItem.getChecklistItemConfigId())) {
                            List<InspectionComment> checklistItemComments = checklistItemCommentsMap.get(checklistItem.getChecklistItemConfigId());
                            if (checklistItemComments != null) {
                                for (InspectionComment c : checklistItemComments) {
                                    if (c.getRowId() == this.comment.getRowId()) {
                                        checklistItemComments.remove(c);
                                        break;
                                    }
                                }
                            }
                        }
                    }

                } else {
                    // After a successful update the cached comment's text is changed in place, so
                    // the caller sees the new text in the returned map.
                    long result = database.updateChecklistComment(this.comment, commentText);
                    if(result > 0) {
                        if (checklistItemCommentsMap.containsKey(checklistItem.getChecklistItemConfigId())) {
                            List<InspectionComment> checklistItemComments = checklistItemCommentsMap.get(checklistItem.getChecklistItemConfigId());
                            if (checklistItemComments != null) {
                                for (InspectionComment c : checklistItemComments) {
                                    if (c.getRowId() == this.comment.getRowId()) {
                                        c.setComment(commentText);
                                        break;
                                    }
                                }
                            }
                        }
                    }
                }
            }

            // The launching intent is reused as the result, so its original extras come back
            // alongside the updated map and the type; RESULT_OK is set even when nothing was
            // stored.
            Intent intent = this.getIntent();
            intent.putExtra("checklistItemCommentsMap", ((Serializable)checklistItemCommentsMap));
            intent.putExtra("commentType", this.commentType);
            setResult(RESULT_OK, intent);
            finish();
        }
    }

    @Override
    public CommentType getCommentType() {
        return commentType;
    }

    /**
     * Same insert, delete or update decision as for item comments, but with no answer and no map;
     * the database results are not examined.
     */
    @Override
    public void saveChecklistComment() {
        RegistryDatabase database = new RegistryDatabase(this);

        ChecklistCommentFragment checklistCommentFragment = (ChecklistCommentFragment)getSupportFragmentManager().findFragmentById(R.id.checklistCommentFragment);

        if (checklistCommentFragment != null) {
            String commentText = checklistCommentFragment.getCommentText();
            String user = settings.getUsername();

            if(settings.getCurrentUserFullName() != null)
                user += " (" + settings.getCurrentUserFullName() + ")";

            if (this.comment == null) {
                if (!commentText.equals("")) {
                    // No item id is appended here, e.g. checklist 12 gives "x-local-<millis>-12".
                    final String localId = generateLocalId() + "-" + checklist.getChecklistId();
                    // A null answer is what makes this a checklist-level comment rather than an
                    // item comment.
                    database.insertChecklistComment(checklist.getProjectId(), checklist,
                                                                null, commentText, user, localId);
                }
            } else {
                if (commentText.equals("")) {
                    database.deleteChecklistComment(this.comment);

                } else {
                    database.updateChecklistComment(this.comment, commentText);
                }
            }

            // Only the type is added to the result here; no map is sent back.
            Intent intent = this.getIntent();
            intent.putExtra("commentType", this.commentType);
            setResult(RESULT_OK, intent);
            finish();
        }
    }

    @Override
    public InspectionComment getComment() {
        return comment;
    }

    /**
     * A saved bundle takes priority over the intent because it holds state written by
     * onSaveInstanceState. All fields are set before the layout is applied, so anything it builds
     * can query getComment and getCommentType.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            this.commentType = (CommentType)savedInstanceState.getSerializable("commentType");
            this.comment = (InspectionComment)savedInstanceState.getSerializable("comment");
            this.checklist = (Inspection)savedInstanceState.getSerializable("checklist");
            this.checklistItem = (ChecklistAnswer)savedInstanceState.getSerializable("checklistItem");
            this.checklistItemConfig = (ChecklistItem)savedInstanceState.getSerializable("checklistItemConfig");
            this.checklistItemCommentsMap = (Map<Long, List<InspectionComment>>)savedInstanceState.getSerializable("checklistItemCommentsMap");

        } else {
            Intent intent = getIntent();
            this.commentType = (CommentType)intent.getSerializableExtra("commentType");
            this.comment = (InspectionComment)intent.getSerializableExtra("comment");
            this.checklist = (Inspection)getIntent().getSerializableExtra("checklist");
            this.checklistItem = (ChecklistAnswer)getIntent().getSerializableExtra("checklistItem");
            this.checklistItemConfig = (ChecklistItem)getIntent().getSerializableExtra("checklistItemConfig");
            this.checklistItemCommentsMap = (Map<Long, List<InspectionComment>>)getIntent().getSerializableExtra("checklistItemCommentsMap");
        }

        setContentView(R.layout.activity_checklist_comment);

        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        // Both save methods read the username and full name from these settings.
        settings = new SessionPreferences(this);
        if(commentType == ChecklistCommentActivity.CommentType.CHECKLIST_COMMENT) {
            setTitle("New Comment");
        } else if(commentType == ChecklistCommentActivity.CommentType.CHECKLIST_ITEM_COMMENT) {
            setTitle("New Comment");
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu to use in the action bar
        getMenuInflater().inflate(R.menu.menu_add_snag_comment, menu);
        return true;
    }

    /**
     * Save dispatches by comment type and a null type does nothing but still counts as handled.
     * Delete first asks for confirmation, and Home navigates up to the parent screen.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        Intent intent;

        // Declared final so the anonymous dialog listener below can use the same database object.
        final RegistryDatabase database = new RegistryDatabase(this);

        // Handle presses on the action bar menu items
        switch (item.getItemId()) {
            case R.id.action_save:
                if(commentType == ChecklistCommentActivity.CommentType.CHECKLIST_COMMENT) {
                    saveChecklistComment();

                } else if(commentType == ChecklistCommentActivity.CommentType.CHECKLIST_ITEM_COMMENT) {
                    saveChecklistItemComment();
                }
                return true;

            case R.id.action_delete:

                // Deletion runs only when the user confirms. The screen then always closes with
                // RESULT_OK; the cached list loses the comment only for item comments and only
                // when at least one row was deleted.
                DialogInterface.OnClickListener deleteCommentHandler = new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        switch (which){
                            case DialogInterface.BUTTON_POSITIVE:
                                // The comment is non-null here because onPrepareOptionsMenu hides
                                // this action when there is no comment.
                                long result = database.deleteChecklistComment(comment);
                                if(result > 0) {
                                    if (commentType == ChecklistCommentActivity.CommentType.CHECKLIST_ITEM_COMMENT) {
                                        if (checklistItemCommentsMap.containsKey(checklistItem.getChecklistItemConfigId())) {
                                            List<InspectionComment> checklistItemComments = checklistItemCommentsMap.get(checklistItem.getChecklistItemConfigId());
                                            if (checklistItemComments != null) {
                                                for (InspectionComment c : checklistItemComments) {
                                                    if (c.getRowId() == comment.getRowId()) {
                                                        checklistItemComments.remove(c);
                                                        break;
                                                    }
                                                }
                                            }
                                        }
                                    }
                                }

                                Intent intent = getIntent();
                                intent.putExtra("checklistItemCommentsMap", ((Serializable)checklistItemCommentsMap));
                                intent.putExtra("commentType", commentType);
                                setResult(RESULT_OK, intent);
                                finish();
                                break;

                            // Declining leaves the screen open with the text unchanged.
                            case DialogInterface.BUTTON_NEGATIVE:
                                break;
                        }
                    }
                };


                String dialogTitle = "Confirm Deletion",
                        dialogMsg  = "Are you sure you want to delete this comment?";

                DialogHelper.showYesNo(this, dialogTitle, dialogMsg, deleteCommentHandler);
                return true;

            // CLEAR_TOP with SINGLE_TOP returns to the existing parent instance instead of
            // stacking a new one; if no parent is declared the intent is null and nothing happens,
            // but the press is still consumed.
            case android.R.id.home:
                intent = NavUtils.getParentActivityIntent(this);
                if (intent != null) {
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP |
                            Intent.FLAG_ACTIVITY_SINGLE_TOP);

                    NavUtils.navigateUpTo(this, intent);
                }

                return true;

            default:
                return false;
        }
    }

    /**
     * Deleting makes sense only for a comment that already exists, so the delete action is hidden
     * while writing a new one.
     */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        if(comment == null) {
            MenuItem menuItem = menu.findItem(R.id.action_delete);
            menuItem.setVisible(false);
        }

        return true;
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {

        AppLog.logEvent(LOG_TAG, "onSaveInstanceState: ");

        // Keys must match those read in onCreate; the map is cast to Serializable to fit the
        // bundle.
        outState.putSerializable("commentType", commentType);
        outState.putSerializable("comment", comment);
        outState.putSerializable("checklist", checklist);
        outState.putSerializable("checklistItem", checklistItem);
        outState.putSerializable("checklistItemConfig", checklistItemConfig);
        outState.putSerializable("checklistItemCommentsMap", ((Serializable)checklistItemCommentsMap));

        super.onSaveInstanceState(outState);
    }
}
