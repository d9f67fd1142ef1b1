/*
 * Shows an editable comment with a live count of the characters remaining out of 500. On creation
 * it fills the field from the "comment" extra of the host activity's intent, the same extra the
 * host uses to choose between update and insert. The host must implement ConfirmView. The
 * keyboard's done action hides the keyboard and calls the host's save, which reads the text back
 * through getCommentText.
 */
package uk.co.lantavio.android.snagmasterlite.refactored.ui.eforms.projecteforms.addeformcomment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import app.listeners.ConfirmView;
import app.model.WelsaZaComment;
import app.util.KeyboardUtils;

import uk.co.lantavio.android.snagmasterlite.R;

public class WelsaZaCommentFragment extends Fragment implements TextWatcher, TextView.OnEditorActionListener {
    private EditText commentField;
    private TextView charsRemainingView;
    private ConfirmView actions;

    @Override
    public void afterTextChanged(Editable s) {
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // A host without ConfirmView fails at attach time, so onEditorAction can call actions
        // without a null check.
        if (context instanceof ConfirmView) {
            actions = (ConfirmView) context;
        } else {
            throw new ClassCastException(context.toString() + " must implement WelsaZaCommentActions");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_snag_comment, container, false);
        commentField = view.findViewById(R.id.comment_text);
        charsRemainingView = view.findViewById(R.id.charsRemaining);

        // The watcher is registered before the field is filled below, so filling it also updates
        // the remaining-count label.
        commentField.addTextChangedListener(this);
        commentField.setOnEditorActionListener(this);

        // Load existing comment if exists
        Intent intent = requireActivity().getIntent();
        WelsaZaComment comment = (WelsaZaComment) intent.getSerializableExtra("comment");
        if (comment != null) {
            commentField.append(comment.getComment());
        } else {
            commentField.setText("");
        }
        return view;
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        if (actionId == EditorInfo.IME_ACTION_DONE) {
            KeyboardUtils.hideKeyboard(requireContext(), commentField);
            actions.save();
            return true;
        }
        // Other editor actions return false so their default handling still runs.
        return false;
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        try {
            // Example: 120 characters gives "380 characters remaining (Max. 500)"; the count goes
            // negative if the text is longer than 500.
            int charsRemaining = 500 - s.length();
            charsRemainingView.setText(charsRemaining + " characters remaining (Max. 500)");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public String getCommentText() {
        String commentText = commentField.getText().toString();
        return commentText;
    }
}
