/*
 * Shows a dialog with a scrolling picker for choosing one value from a registry field's list, then
 * reports the choice to the host activity. newInstance packs the title, both field objects and the
 * current text into arguments. onCreateDialog reads them and inflates the picker view.
 * onCreateView, which DialogFragment calls after onCreateDialog, fills the picker from the
 * database with a blank entry first and preselects the current text. Done calls saveSelection,
 * which maps the picker index back to its string and passes it to the ItemPresenter captured in
 * onAttach.
 */
package app.ui2;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.NumberPicker;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import app.database.RegistryDatabase;
import app.listeners.ItemPresenter;
import app.model.WelsaZaField;
import app.registry2.ConfigField;
import app.registry2.RegistryFieldItem;

import java.util.ArrayList;
import java.util.List;

import uk.co.lantavio.android.snagmasterlite.R;

public class ScrollPickerDialogFragment extends DialogFragment {

    private List<String> values;
    private String title;
    private ConfigField configField;
    private WelsaZaField formField;
    private String existingText;
    private ItemPresenter host;
    private NumberPicker picker;
    private View pickerView;

    public static ScrollPickerDialogFragment newInstance(String title, ConfigField configField, WelsaZaField formField, String existingText) {
        ScrollPickerDialogFragment fragment = new ScrollPickerDialogFragment();
        Bundle args = new Bundle();
        args.putString("title", title);
        args.putSerializable("configField", configField);
        args.putSerializable("formField", formField);
        args.putString("existingText", existingText);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Choosing index 0, the blank entry, sends a single space rather than null; values and picker
     * are only set in onCreateView, which must have run before Done is pressed.
     */
    private void saveSelection() {
        int position = picker.getValue();
        String value = values.get(position);
        host.setFieldValue(configField, formField, value);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        if (getArguments() != null) {
            title = getArguments().getString("title");
            configField = (ConfigField) getArguments().getSerializable("configField");
            formField = (WelsaZaField) getArguments().getSerializable("formField");
            existingText = getArguments().getString("existingText");
        }

        // Inflated here so the AlertDialog can embed it; onCreateView then reuses this same view
        // instead of inflating another.
        pickerView = LayoutInflater.from(getContext()).inflate(R.layout.fragment_registry_form_list_scroll_picker, null);

        Dialog dialog = new AlertDialog.Builder(requireContext())
                .setView(pickerView)
                .setTitle(title)
                .setPositiveButton(getString(R.string.done), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        saveSelection();
                    }
                })
                .setNegativeButton(getString(R.string.cancel), null)
                .create();
        // Back presses and outside taps can't dismiss the dialog; Cancel has no listener, so it
        // closes the dialog and leaves the field unchanged.
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        if (dialog.getWindow() != null) {
            // Clearing the dim flag keeps the screen behind the dialog at full brightness.
            dialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        }
        return dialog;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        try {
            host = (ItemPresenter) context;
        } catch (ClassCastException e) {
            throw new ClassCastException(context.toString() + " must implement EditWelsaZaActions");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        if (pickerView == null) {
            pickerView = inflater.inflate(R.layout.fragment_registry_form_list_scroll_picker, container, false);
        }

        // configField must already be set from the arguments, which onCreateDialog has done by
        // this point.
        RegistryDatabase db = new RegistryDatabase(getContext());
        picker = pickerView.findViewById(R.id.scroll_picker);
        values = new ArrayList<>();
        values.add(" ");

        List<RegistryFieldItem> items = db.getFieldListItems(configField.getId());
        for (RegistryFieldItem item : items) {
            values.add(item.getItemText());
        }

        picker.setMinValue(0);
        picker.setMaxValue(values.size() - 1);

        if (existingText != null) {
            // index 0 of the picker holds the blank entry, so list items are shifted by one
            for (int i = 0; i < items.size(); i++) {
                if (items.get(i).getItemText().equals(existingText)) {
                    // For example, with items A and B and existingText B, the loop stops at i = 1
                    // and selects index 2; with no match the picker stays on the blank entry at 0.
                    picker.setValue(i + 1);
                    break;
                }
            }
        }

        String[] values2 = values.toArray(new String[0]);
        // The array has exactly max minus min plus one entries, as NumberPicker requires, so
        // getValue can index values directly.
        picker.setDisplayedValues(values2);

        return pickerView;
    }
}
