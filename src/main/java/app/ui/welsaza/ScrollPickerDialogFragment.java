/*
 * Single-choice dialog that picks one value for a form field from a NumberPicker wheel. The
 * options come from RegistryDatabase items for configField's row id, with a blank entry first, and
 * existingText preselects a match. Done saves the chosen text through CommentListener.saveValue,
 * and Cancel closes without saving. onCreateDialog reads the arguments and inflates the picker
 * view; onCreateView, which runs after it, reuses that view and fills the wheel.
 */
package app.ui.welsaza;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.NumberPicker;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import java.util.ArrayList;
import java.util.List;

import app.database.RegistryDatabase;
import app.form2.FormField;
import app.form2.DalroTraItem;
import app.form3.WelsaZaField;
import app.listeners.CommentListener;

import uk.co.lantavio.android.snagmasterlite.R;

public class ScrollPickerDialogFragment extends DialogFragment {

    private String title;
    private FormField configField;
    private WelsaZaField formField;
    private View pickerView;
    private NumberPicker picker;
    private String existingText;
    private CommentListener actions;
    private List<String> values;

    @NonNull
    public static ScrollPickerDialogFragment newInstance(String title, FormField configField, WelsaZaField formField, String existingText) {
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
     * The wheel value indexes values, so position 0 saves the blank entry " " and position n saves
     * the n-th item.
     */
    private void saveSelection() {
        int position = this.picker.getValue();
        String text = this.values.get(position);
        actions.saveValue(this.configField, this.formField, text);
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        if (getArguments() != null) {
            this.title = getArguments().getString("title");
            this.configField = (FormField) getArguments().getSerializable("configField");
            this.formField = (WelsaZaField) getArguments().getSerializable("formField");
            this.existingText = getArguments().getString("existingText");
        }
        Context context = getContext();
        // Inflated with no parent because the dialog supplies the container through setView;
        // onCreateView fills this same view.
        this.pickerView = LayoutInflater.from(context).inflate(R.layout.fragment_registry_form_list_scroll_picker, null);

        AlertDialog.Builder builder = new AlertDialog.Builder(requireContext())
                .setView(pickerView)
                .setTitle(this.title)
                .setPositiveButton(this.getString(R.string.done), new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        saveSelection();
                    }
                })
                .setNegativeButton(this.getString(R.string.cancel), null);

        AlertDialog dialog = builder.create();
        // With both set, the back key and outside touches do not close the dialog, so only the two
        // buttons do.
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);

        if (dialog.getWindow() != null) {
            dialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        }

        return dialog;
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);

        try {
            this.actions = (CommentListener) context;
        } catch (ClassCastException e) {
            throw new ClassCastException(context + " must implement HubEditWelsaZaActions");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Only inflates when onCreateDialog did not already make the view.
        if (this.pickerView == null) {
            this.pickerView = inflater.inflate(R.layout.fragment_registry_form_list_scroll_picker, container, false);
        }

        RegistryDatabase dataHelper = new RegistryDatabase(getContext());

        this.picker = this.pickerView.findViewById(R.id.scroll_picker);

        this.values = new ArrayList<>();
        // Index 0 is a blank option, so the user can pick no value.
        this.values.add(" ");

        List<DalroTraItem> items = dataHelper.getHubFieldListItemsForField(this.configField.getRowId());
        for (DalroTraItem item : items) {
            this.values.add(item.getItemText());
        }

        this.picker.setMinValue(0);
        // Three items give four values, a range of 0 to 3.
        this.picker.setMaxValue(this.values.size()-1);

        if (this.existingText != null) {
            // The search runs over items, not values, which causes the offset below. The first
            // match wins when texts repeat.
            for (int i = 0; i < items.size(); i++) {
                if (items.get(i).getItemText().equals(this.existingText)) {
                    //plus 1 as we have a blank option with index 0
                    this.picker.setValue(i + 1);
                    break;
                }
            }
        }

        // The displayed array has exactly one entry for each value from 0 to size-1, matching the
        // range set above.
        String[] pickerValues = this.values.toArray(new String[this.values.size()]);
        this.picker.setDisplayedValues(pickerValues);

        return this.pickerView;
    }
}
