/*
 * Shows a modal dialog that collects PDF options for a checklist and passes them, with the
 * checklist's data id and project id, to the hosting activity through ChecklistPdfActions. The ids
 * come from the activity's intent on first creation and from the saved state after recreation, and
 * onSaveInstanceState writes them back under the same keys. The dialog closes through its buttons:
 * the positive one hands over the checkbox and switch states, and the negative one finishes the
 * host activity.
 */
package checklist.ui;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.Switch;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import app.prefs.SessionPreferences;

import app.util.CrashReporter;

import app.listeners.ChecklistPdfActions;

import uk.co.lantavio.android.snagmasterlite.R;

public class ChecklistPdfDialogFragment extends DialogFragment {

    private static final String TAG = ChecklistPdfDialogFragment.class.getSimpleName();

    private View rootView;
    private String projectId;
    private CheckBox photosCheckBox;
    private CheckBox commentsCheckBox;
    private CheckBox norbenixCheckBox;
    private CheckBox norbenixCommentsPhotosCheckBox;
    private Switch layoutStyleSwitch;
    /**
     * Holds -1 when neither the bundle nor the intent carries CHECKLIST_DATA_ID, and is passed on
     * to the host unchanged.
     */
    private long checklistDataId;
    private ChecklistPdfActions actions;

    // Assigns listener if the host implements it
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Failing at attach time means the click handler below can call actions without a null
        // check.
        if (!(context instanceof ChecklistPdfActions)) {
            throw new ClassCastException(
                    context.toString() + " must implement ChecklistPdfActions");
        }
        actions = (ChecklistPdfActions) context;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        LayoutInflater inflater = LayoutInflater.from(getActivity());
        // Inflated with no parent because the AlertDialog supplies its own container through
        // setView.
        rootView = inflater.inflate(R.layout.fragment_checklist_pdf, null);
        photosCheckBox = rootView.findViewById(R.id.checklist_pdf_photos_checkBox);
        commentsCheckBox = rootView.findViewById(R.id.checklist_pdf_comments_checkbox);
        norbenixCheckBox = rootView.findViewById(R.id.checklist_pdf_norbenix_checkbox);
        norbenixCommentsPhotosCheckBox = rootView.findViewById(R.id.checklist_pdf_norbenix_comments_and_photos_checkbox);
        layoutStyleSwitch = rootView.findViewById(R.id.checklist_pdf_layout_style_switch);
        // If onSaveInstanceState was called, restore data ID from stored bundle
        if (savedInstanceState != null){
            // The keys must match those written in onSaveInstanceState, or a recreated dialog
            // falls back to -1 and null.
            checklistDataId = savedInstanceState.getLong("CHECKLIST_DATA_ID", -1);
            projectId = savedInstanceState.getString("PROJECT_ID");
        // Otherwise try to get it from the parent activity's intent
        } else {
            checklistDataId = requireActivity().getIntent().getLongExtra("CHECKLIST_DATA_ID", -1);
            projectId = requireActivity().getIntent().getStringExtra("PROJECT_ID");
        }
        Dialog dialog = new AlertDialog.Builder(requireContext())
                .setView(rootView).
                        setPositiveButton(getString(R.string.show_pdf), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The widgets are read when the button is pressed, so the host gets the
                        // states the user left them in; the five flags follow the parameter order
                        // of showChecklistPdf.
                        actions.showChecklistPdf(projectId, checklistDataId,
                                photosCheckBox.isChecked(), commentsCheckBox.isChecked(),
                                norbenixCheckBox.isChecked(), norbenixCommentsPhotosCheckBox.isChecked(),
                                layoutStyleSwitch.isChecked());
                    }
                })// Set first button text
                .setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Cancel finishes the whole host activity, not only the dialog.
                        requireActivity().finish();
                    }
                })         // Set second button text
                .create();    // Create alert dialog

        // With both set, back presses and outside touches do nothing, so the user leaves the
        // dialog through one of the two buttons.
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);

        return dialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_checklist_pdf, container, false);
            photosCheckBox = rootView.findViewById(R.id.checklist_pdf_photos_checkBox);
            commentsCheckBox = rootView.findViewById(R.id.checklist_pdf_comments_checkbox);
            norbenixCheckBox = rootView.findViewById(R.id.checklist_pdf_norbenix_checkbox);
            norbenixCommentsPhotosCheckBox = rootView.findViewById(R.id.checklist_pdf_norbenix_comments_and_photos_checkbox);
            layoutStyleSwitch = rootView.findViewById(R.id.checklist_pdf_layout_style_switch);
        }
        new SessionPreferences(getActivity());

        return rootView;
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        // Storing the ids lets a recreated dialog, e.g. after rotation, keep pointing at the same
        // checklist and project.
        CrashReporter.logEvent(TAG, "onSaveInstanceState: ");
        // Save data id
        savedInstanceState.putLong("CHECKLIST_DATA_ID", checklistDataId);
        savedInstanceState.putString("PROJECT_ID", projectId);
        super.onSaveInstanceState(savedInstanceState);
    }


}
