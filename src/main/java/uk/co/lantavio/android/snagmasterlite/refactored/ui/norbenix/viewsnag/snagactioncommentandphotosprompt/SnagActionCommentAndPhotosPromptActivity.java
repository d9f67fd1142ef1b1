/*
 * Prompts for an optional or required comment and optional photos before a status action is sent
 * for a snag. It reads the prompt type, snag, project id, location and required flag from the
 * launching intent, and uses the prompt type as both the screen title and the confirm button
 * label. Photo choices open the camera or gallery screens for the snag. Confirming validates and
 * stores the comment, then returns RESULT_OK carrying the prompt type; leaving any other way keeps
 * Android's default cancelled result.
 */
package uk.co.lantavio.android.snagmasterlite.refactored.ui.norbenix.viewsnag.snagactioncommentandphotosprompt;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import app.database.RegistryDatabase;
import app.dialogs.DialogHelper;
import app.prefs.SessionPreferences;
import base.HostActivity;
import model2.Snag;

import uk.co.lantavio.android.snagmasterlite.R;
import uk.co.lantavio.android.snagmasterlite.refactored.ui.camera.CameraActivity;
import uk.co.lantavio.android.snagmasterlite.refactored.ui.imagegallery.AddGalleryImageActivity;

/**
 * Asked before a status action (close out, sign off, fixed, reject, mis-issue) is sent: the user
 * may add a comment and photos to the snag first. The comment is required when the user has not
 * commented on the snag yet (IS_COMMENT_REQUIRED). Confirming saves the comment for upload and
 * returns PROMPT_TYPE to ViewSnagActivity, which then sends the action.
 */
public class SnagActionCommentAndPhotosPromptActivity extends HostActivity implements View.OnClickListener,
        DialogInterface.OnClickListener {

    private String promptType;
    private Snag snag;
    private String projectId;
    private String currentLocation;
    private boolean commentRequired;
    private EditText commentText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_snag_action_prompt);

        promptType = getIntent().getStringExtra("PROMPT_TYPE");
        snag = (Snag) getIntent().getSerializableExtra("SNAG");
        projectId = getIntent().getStringExtra("PROJECT_ID");
        currentLocation = getIntent().getStringExtra("CURRENT_LOCATION");
        // Defaults to false when the caller omits the extra.
        commentRequired = getIntent().getBooleanExtra("IS_COMMENT_REQUIRED", false);

        setTitle(promptType);
        commentText = findViewById(R.id.snag_action_prompt_comment);
        if (commentRequired) {
            // Only the hint changes here; the requirement is enforced in confirm.
            commentText.setHint(R.string.comment_required);
        }
        findViewById(R.id.snag_action_prompt_add_photo).setOnClickListener(this);
        Button confirmButton = findViewById(R.id.snag_action_prompt_confirm);
        confirmButton.setText(promptType);
        confirmButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.snag_action_prompt_add_photo) {
            DialogHelper.createListDialog(this, "Select Image Source", new String[]{"Camera", "Gallery"}, this).show();
        } else if (view.getId() == R.id.snag_action_prompt_confirm) {
            confirm();
        }
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Index 0 opens the camera, and any other index opens the gallery.
        Intent intent = new Intent(this, which == 0 ? CameraActivity.class : AddGalleryImageActivity.class);
        intent.putExtra("SNAG_SNAG_ID", snag.getNorbenixSnagId());
        intent.putExtra("CURRENT_LOCATION", currentLocation);
        intent.putExtra("PROJECT_ID", projectId);
        // The screen starts without waiting for a result, so the prompt stays open to add more
        // photos or confirm.
        startActivity(intent);
    }

    private void confirm() {
        // Trimming makes a comment of only spaces count as empty, so "   " becomes "" and fails
        // when a comment is required.
        String text = commentText.getText().toString().trim();
        if (text.isEmpty() && commentRequired) {
            DialogHelper.showMessage(this, promptType, getString(R.string.comment_required));
            return;
        }
        if (!text.isEmpty()) {
            // The comment is stored before the result is set, so it is already saved when the
            // caller sends the action; an empty optional comment stores nothing.
            new RegistryDatabase(this).insertSnagComment(snag, text, new SessionPreferences(this).getUsername());
        }
        Intent intent = new Intent();
        // The echoed prompt type tells the caller which action to send.
        intent.putExtra("PROMPT_TYPE", promptType);
        setResult(RESULT_OK, intent);
        finish();
    }
}
