/*
 * Shows the comment text box, prefilled with the host's existing comment, and a
 * remaining-characters line that updates as the user types. On the keyboard's Done action it hides
 * the keyboard and asks the host to save. The host must implement CommentView, which supplies the
 * comment and its type and performs the save, calling back into getCommentText to read the text.
 */
package uk.co.lantavio.android.snagmasterlite.refactored.ui.checklist.addchecklistcomment;

import android.content.Context;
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

import app.checklist2.InspectionComment;

import app.listeners.CommentView;

import app.util.KeyboardUtils;

import uk.co.lantavio.android.snagmasterlite.R;

public class ChecklistCommentFragment extends Fragment  implements TextWatcher,
                                                                    TextView.OnEditorActionListener
{
    private CommentView actions;
    private EditText commentText;
    private TextView charsRemaining;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Fails at attach time if the host cannot serve as a CommentView, before any later call
        // through actions could fail.
        if (!(context instanceof CommentView)) {
            throw new ClassCastException(context.toString()
                    + " must implement ChecklistCommentActions");
        }

        actions = (CommentView) context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View rootView = inflater.inflate(R.layout.fragment_snag_comment, container, false);

        commentText   = rootView.findViewById(R.id.comment_text);
        charsRemaining   = rootView.findViewById(R.id.charsRemaining);

        commentText.addTextChangedListener(this);
        commentText.setOnEditorActionListener(this);

        InspectionComment comment = actions.getComment();

        if(comment != null) {
            // Appending rather than setting text leaves the cursor after the existing comment,
            // ready to continue typing.
            commentText.append(comment.getComment());
        } else {
            commentText.setText("");
        }

        return rootView;
    }

    @Override
    public boolean onEditorAction(TextView textView, int actionId, KeyEvent event) {

        boolean handled = false;

        // Only Done is handled; any other action returns false so the default handling still
        // applies. Any type other than CHECKLIST_COMMENT, including null, goes to the item save.
        if ( actionId == EditorInfo.IME_ACTION_DONE ) {
            KeyboardUtils.hideKeyboard(requireContext(), commentText);

            if(actions.getCommentType() == ChecklistCommentActivity.CommentType.CHECKLIST_COMMENT) {
                actions.saveChecklistComment();
            } else {
                actions.saveChecklistItemComment();
            }

            handled = true;
        }

        return handled;
    }

    @Override
    public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        try {
            // The count is 500 minus the current length, e.g. 120 characters shows "380 characters
            // remaining (Max. 500)"; it is not clamped, so 510 characters shows -10.
            charsRemaining.setText(500 - s.length() + " characters remaining (Max. " + 500 + ")");
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public void afterTextChanged(Editable s) {

    }

    /**
     * Needs the view to exist, since commentText is assigned only in onCreateView.
     */
    public String getCommentText() {
        return commentText.getText().toString();
    }
}
