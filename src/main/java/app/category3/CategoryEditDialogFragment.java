/*
 * Lets the user edit the category text of one snag in a dialog and passes the result to the
 * hosting activity. The host, cast to FilterListener in onAttach, supplies the project id for the
 * title and receives the edited text through onCategoryEdited. The database and preferences
 * objects are created in onCreateDialog, which DialogFragment runs before onCreateView, so both
 * are ready when onCreateView and onStart use them.
 */
package app.category3;

import android.app.Dialog;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Point;
import android.os.Bundle;
import android.view.Display;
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

import app.database.RegistryDatabase;
import app.listeners.FilterListener;
import app.prefs.SessionPreferences;
import app.util.KeyboardUtils;
import model2.Snag;
import uk.co.lantavio.android.snagmasterlite.R;

public class CategoryEditDialogFragment extends DialogFragment implements Button.OnClickListener, EditText.OnEditorActionListener {

    private RegistryDatabase categoryRepository;

    private EditText editText;
    private SessionPreferences appSettings;

    private FilterListener actions;

    /**
     * Portrait windows get 75% of the width and 50% of the height, otherwise 50% and 85%. A
     * 1080x1920 portrait screen gives 810x960, and 1920x1080 landscape gives 960x918, with the
     * casts truncating. Nothing changes when the dialog, window or window manager is absent.
     */
    private void updateDialogLayout() {
        if (getDialog() != null) {
            Window window = getDialog().getWindow();
            if (window != null) {
                Point size = new Point();
                if (window.getWindowManager() != null) {
                    Display display = window.getWindowManager().getDefaultDisplay();
                    display.getSize(size);
                    int width = size.x;
                    int height = size.y;
                    int currentOrientation = getResources().getConfiguration().orientation;
                    if (currentOrientation == Configuration.ORIENTATION_PORTRAIT) {
                        window.setLayout((int) (width * 0.75), (int) (height * 0.5));
                    } else {
                        window.setLayout((int) (width * 0.5), (int) (height * 0.85));
                    }
                    window.setGravity(Gravity.CENTER);
                }
            }
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog ret = super.onCreateDialog(savedInstanceState);
        // Created here because onCreateView, which runs afterwards, reads the snag through this
        // repository.
        categoryRepository = new RegistryDatabase(getActivity());
        appSettings = new SessionPreferences(getActivity());
        // actions was set in onAttach, which runs earlier, so the host's project id is available
        // here.
        String projectName = categoryRepository.getProjectByProjectId(actions.getProjectId()).getProjectName();
        ret.setTitle(projectName);

        if (ret.getWindow() != null) {
            ret.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        }
        return ret;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        try {
            // The host must implement FilterListener, and a failed cast is rethrown with the
            // host's description in the message.
            actions = (FilterListener) context;
        } catch (ClassCastException e) {
            throw new ClassCastException(context.toString() + " must implement " +
                    "SnagUpdateCategoryActions");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // inflate layout presenting user with text edit control pre-populated with
        // supplied category
        View rootView = inflater.inflate(R.layout.fragment_edit_category_text, container, false);

        Button cancelButton = rootView.findViewById(R.id.edit_category_cancel_button);
        cancelButton.setOnClickListener(this);

        Button doneButton = rootView.findViewById(R.id.edit_category_done_button);
        doneButton.setOnClickListener(this);

        // show provided category text in edit control
        editText = rootView.findViewById(R.id.edit_category_editText);

        // The snag comes from the activity's launch intent and is reloaded by its id and project
        // id, so the edit box shows the stored category rather than the copy carried in the
        // intent.
        Snag snag = (Snag) requireActivity().getIntent().getSerializableExtra("SNAG");
        Snag refreshed = categoryRepository.findSnag(snag.getNorbenixSnagId(), snag.getProjectId());
        editText.setText(refreshed.getCategory2());
        // Placing the cursor after the last character means typing appends to the existing
        // category.
        editText.setSelection(refreshed.getCategory2().length());

        editText.setOnEditorActionListener(this);

        // set focus and open soft keyboard
        editText.requestFocus();
        KeyboardUtils.showKeyboard(requireContext());

        return rootView;
    }

    @Override
    public void onClick(View view) {
        // Cancel only dismisses, while Done hides the keyboard and hands the current text,
        // possibly empty, to the host without dismissing the dialog here.
        if (view.getId() == R.id.edit_category_cancel_button) {
            dismiss();
        }
        if (view.getId() == R.id.edit_category_done_button) {
            KeyboardUtils.hideKeyboard(requireContext(), editText);
            String categoryText = editText.getText().toString();
            actions.onCategoryEdited(categoryText);
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // The window is resized on every configuration change, unlike onStart, which resizes only
        // on tablets.
        updateDialogLayout();
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // Returning true consumes the done action, and other actions return false so the editor
        // applies its default handling.
        if (actionId == EditorInfo.IME_ACTION_DONE) {
            KeyboardUtils.hideKeyboard(requireContext(), editText);
            String categoryText = editText.getText().toString();
            actions.onCategoryEdited(categoryText);

            return true;
        }
        return false;
    }

    @Override
    public void onStart() {
        super.onStart();

        if (appSettings.isTablet()) {
            updateDialogLayout();
        }
    }

}
