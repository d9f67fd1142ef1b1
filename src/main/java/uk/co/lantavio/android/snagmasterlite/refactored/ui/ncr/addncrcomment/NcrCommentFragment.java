/*
 * Hosts the text box for writing or editing an NCR comment. The host activity must implement
 * ServiceCallbacks, which supplies the existing comment and performs the save. onCreateView fills
 * the box from the comment and connects this fragment as both text watcher and editor action
 * listener. Each text change updates the count of characters remaining, and the keyboard's Done
 * key hides the keyboard and saves. The host reads the final text through getCommentText.
 */
package uk.co.lantavio.android.snagmasterlite.refactored.ui.ncr.addncrcomment;

import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import app.ncr2.NcrComment;

import app.listeners.ServiceCallbacks;

import app.util.KeyboardUtils;

import uk.co.lantavio.android.snagmasterlite.R;

public class NcrCommentFragment extends Fragment implements TextWatcher, EditText.OnEditorActionListener {

    /**
     * Host callbacks, set in onAttach; a host that does not implement them throws
     * ClassCastException.
     */
    private ServiceCallbacks actions;
    private TextView charsRemainingView;
    private EditText editText;

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        if (context instanceof ServiceCallbacks) {
            actions = (ServiceCallbacks) context;
        } else {
            throw new ClassCastException(context.toString() + " must implement AddNcrCommentsActions");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_ncr_comment, container, false);
        editText = view.findViewById(R.id.ncr_comment_edit_text);
        charsRemainingView = view.findViewById(R.id.chars_Remaining);

        // Add some useful listeners
        editText.addTextChangedListener(this);
        editText.setOnEditorActionListener(this);

        // Default inputType
        editText.setRawInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_SENTENCES);
        editText.setImeOptions(EditorInfo.IME_ACTION_DONE);

        NcrComment comment = actions.getComment();

        if (comment != null) {
            // Appending places the cursor after the existing comment text.
            editText.append(comment.getComment());
        } else {
            editText.setText("");
        }

        return view;
    }

    @Override
    public void afterTextChanged(Editable input) { }

    @Override
    public boolean onEditorAction(TextView view, int actionId, KeyEvent event) {
        if (actionId == EditorInfo.IME_ACTION_DONE) {
            KeyboardUtils.hideKeyboard(requireActivity(), editText);
            actions.saveComment();
            // Returning true marks the Done action as handled; other actions fall through to
            // default handling.
            return true;
        }
        return false;
    }

    @Override
    public void beforeTextChanged(CharSequence input, int start, int count, int after) { }

    @Override
    public void onTextChanged(CharSequence input, int start, int before, int count) {
        try {
            // The count comes only from the current length, so 20 characters shows 480 remaining
            // and 510 would show -10.
            charsRemainingView.setText((500 - input.length()) + " characters remaining (Max. 500)");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Called by the host's saveComment; it needs onCreateView to have run, because editText is set
     * there.
     */
    public String getCommentText() {
        return editText.getText().toString();
    }
}
