/*
 * Shows a dialog for editing the category text of one snag and hands the edited text to the host
 * activity. onAttach stores the host as a FilterListener. onCreateDialog then creates the database
 * and settings, and titles the window with the project name. onCreateView uses the database: it
 * looks up the snag named by the activity intent's "SNAG" extra and loads that snag's category
 * into the text field. Either the Done button or the keyboard's done action sends the current text
 * to listener.updateCategory. This relies on DialogFragment calling onCreateDialog before
 * onCreateView, because database is first assigned there.
 */
package app.category2;

import android.app.Dialog;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Point;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import model2.Snag;

import app.database.RegistryDatabase;

import app.listeners.FilterListener;

import app.prefs.SessionPreferences;

import app.util.KeyboardUtils;

import uk.co.lantavio.android.snagmasterlite.R;

public class CategoryEditDialog extends DialogFragment
        implements View.OnClickListener, TextView.OnEditorActionListener {

    /**
     * Both commit paths, the Done button and the keyboard action, read this field.
     */
    private EditText editText;
    /**
     * Set in onAttach and used for the project id in the title and for every commit.
     */
    private FilterListener listener;
    /**
     * Assigned in onCreateDialog and read in onCreateView, so it is null until the dialog is
     * built.
     */
    private RegistryDatabase database;
    /**
     * Only onStart reads this, to decide whether to resize on start.
     */
    private SessionPreferences settings;

    // Portrait and landscape use different proportions of the screen.
    private void resizeWindow() {

        // The method can run from onConfigurationChanged, so a missing dialog, window or window
        // manager just skips the resize.
        if (getDialog() != null) {

            final Window window = getDialog().getWindow();

            if (window != null) {

                final Point point = new Point();
                final WindowManager windowManager = window.getWindowManager();

                if (windowManager != null) {

                    // Fills point with the display size in pixels, which the proportions below
                    // scale.
                    windowManager.getDefaultDisplay().getSize(point);

                    final int width = point.x;
                    final int height = point.y;
                    final int orientation = getResources().getConfiguration().orientation;

                    // For a 1080x1920 portrait screen the window becomes 810x960; for a 1920x1080
                    // landscape screen it becomes 960x918.
                    if (orientation == Configuration.ORIENTATION_PORTRAIT) {

                        window.setLayout((int)(width * 0.75), (int)(height * 0.5));
                    }
                    else {

                        window.setLayout((int)(width * 0.5), (int)(height * 0.85));
                    }

                    window.setGravity(Gravity.CENTER);
                }
            }
        }
    }

    @Override
    public Dialog onCreateDialog(final Bundle savedInstanceState) {

        final Dialog dialog = super.onCreateDialog(savedInstanceState);
        database = new RegistryDatabase(getActivity());
        settings = new SessionPreferences(getActivity());

        // getProjectName is called directly on the lookup result, so the listener's project id
        // must match a stored project.
        dialog.setTitle(database.getProjectByProjectId(listener.getProjectId()).getProjectName());

        if (dialog.getWindow() != null) {

            // Clearing the dim flag leaves the activity behind the dialog at full brightness.
            dialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        }

        return dialog;
    }

    @Override
    public void onAttach(final Context context) {

        super.onAttach(context);

        try {

            // A host that does not implement FilterListener fails here, at attach time, rather
            // than at the first commit.
            this.listener = (FilterListener) context;
        }
        catch (final ClassCastException cce) {

            throw new ClassCastException(context.toString() + " must implement SnagUpdateCategoryActions");
        }
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {

        final View view = inflater.inflate(R.layout.fragment_edit_category_text, container, false);

        final Button cancelButton = view.findViewById(R.id.edit_category_cancel_button);
        cancelButton.setOnClickListener(this);

        final Button doneButton = view.findViewById(R.id.edit_category_done_button);
        doneButton.setOnClickListener(this);

        editText = view.findViewById(R.id.edit_category_editText);
        final Snag snagRequest = (Snag)requireActivity().getIntent().getSerializableExtra("SNAG");
        // The extra only supplies the snag id and project id; the text shown comes from the record
        // returned by the database.
        final Snag snag = database.findSnag(snagRequest.getNorbenixSnagId(), snagRequest.getProjectId());

        editText.setText(snag.getCategory());
        // Places the cursor after the last character; for "Roof" the selection index is 4.
        editText.setSelection(snag.getCategory().length());
        editText.setOnEditorActionListener(this);
        editText.requestFocus();

        KeyboardUtils.showKeyboard(requireContext());

        return view;
    }

    @Override
    public void onClick(final View view) {

        // These two checks are independent, but the button ids differ, so at most one branch runs
        // per click.
        if (view.getId() == R.id.edit_category_cancel_button) {

            dismiss();
        }

        if (view.getId() == R.id.edit_category_done_button) {

            // The keyboard is hidden before the text is handed on; this path does not call
            // dismiss().
            KeyboardUtils.hideKeyboard(requireContext(), editText);

            final String categoryName = editText.getText().toString();

            listener.updateCategory(categoryName);
        }
    }

    @Override
    public void onConfigurationChanged(final Configuration configuration) {

        super.onConfigurationChanged(configuration);

        // Re-applies the proportions after rotation; unlike onStart, this does not check
        // isTablet().
        resizeWindow();
    }

    @Override
    public boolean onEditorAction(final TextView view, final int actionId, final KeyEvent event) {

        // Only the done action commits; returning false for other actions leaves them to the
        // default handling.
        if (actionId == EditorInfo.IME_ACTION_DONE) {

            KeyboardUtils.hideKeyboard(requireContext(), editText);

            final String categoryName = editText.getText().toString();

            listener.updateCategory(categoryName);

            return true;
        }

        return false;
    }

    @Override
    public void onStart() {

        super.onStart();

        // On start, only tablets get the proportional size; other devices keep the default dialog
        // size until a configuration change.
        if (settings.isTablet()) {

            resizeWindow();
        }
    }
}
