/*
 * Shows an editable comment field with a live count of characters left out of 500. The field is
 * preloaded from the comment in saved state or in the host activity's "comment" intent extra. The
 * host must implement RefreshListener. The keyboard Done action hides the keyboard and calls the
 * host's saveComment, which reads the text back through getCommentText.
 */
package uk.co.lantavio.android.snagmasterlite.refactored.ui.norbenix.addsnagcomment;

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

import model2.SnagComment;

import app.util.KeyboardUtils;
import app.util.CrashReporter;

import app.listeners.RefreshListener;

import uk.co.lantavio.android.snagmasterlite.R;

/**
 * A simple {@link Fragment} subclass.
 */

public class SnagCommentFragment extends Fragment implements TextWatcher, TextView.OnEditorActionListener {

    //region Constants
    private static final String TAG = SnagCommentFragment.class.getSimpleName();
    //endregion

    //region Fields
    private EditText commentText;
    private TextView charsRemaining;
    private RefreshListener listener;
    private SnagComment comment;
    //endregion


    public SnagCommentFragment() {
        // Required empty public constructor
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Attaching to a host that does not implement RefreshListener throws, so listener is never
        // null once the fragment is attached.
        if (context instanceof RefreshListener)
            listener = (RefreshListener) context;
        else
            throw new ClassCastException(context.toString() +" must implement SnagCommentActions");
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_snag_comment, container, false);
        commentText = view.findViewById(R.id.comment_text);
        charsRemaining = view.findViewById(R.id.charsRemaining);
        commentText.addTextChangedListener(this);
        commentText.setOnEditorActionListener(this);

        // Uses the same "comment" key as the activity, so both resolve the same comment after
        // recreation or on first launch.
        if (savedInstanceState != null)
            comment = (SnagComment) savedInstanceState.getSerializable("comment");
        else
            comment = (SnagComment) requireActivity().getIntent().getSerializableExtra("comment");

        // append leaves the cursor after the existing text and fires onTextChanged, so the counter
        // reflects the loaded comment straight away.
        if (comment != null)
            commentText.append(comment.getComment());
        else
            commentText.setText("");

        return view;
    }


    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // Any other action returns false, which lets the default editor handling run.
        if (actionId==EditorInfo.IME_ACTION_DONE){
            KeyboardUtils.hideKeyboard(requireContext(), commentText);
            listener.saveComment();
            return true;
        }
        return false;
    }
    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
    @Override
    public void afterTextChanged(Editable s) {}

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        try {
            int chars = s.length();
            // Recomputed from the full text on every change, so 120 characters shows "380
            // characters remaining (Max. 500)".
            charsRemaining.setText((500 - chars + " characters remaining (Max. 500)"));
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        CrashReporter.logEvent(TAG, "onSaveInstanceState: ");
        savedInstanceState.putSerializable("comment", comment);
        super.onSaveInstanceState(savedInstanceState);
    }

    /**
     * Read by the activity's saveComment; it needs onCreateView to have run first so that
     * commentText is set.
     */
    public String getCommentText() { return commentText.getText().toString(); }
}
