/*
 * Lets the user type a category name and hands it to the hosting activity, which must implement
 * MainView. onCreateView wires the cancel and done buttons to onClick and the keyboard's done
 * action to onEditorAction, prefills the current name and shows the keyboard. A non-empty entry is
 * passed to setCategoryName. An empty one passes null and pops the back stack, which cancel also
 * does. onResume sets the title from the project loaded from the database.
 */
package app.ui.category;

import android.content.Context;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;


import app.database.RegistryDatabase;
import app.listeners.MainView;
import app.util.KeyboardUtils;
import model2.Project;

import uk.co.lantavio.android.snagmasterlite.R;
import androidx.fragment.app.DialogFragment;

public class CategoryTextFragment extends DialogFragment implements View.OnClickListener, TextView.OnEditorActionListener {

    private MainView callbacks;
    private RegistryDatabase database;
    private EditText categoryEditText;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        try {
            callbacks = (MainView) context;
        } catch (ClassCastException e) {
            throw new ClassCastException(context.toString() + " must implement AddNewNorbenixActions");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_select_category_text, container, false);

        database = new RegistryDatabase(requireContext());
        
        Button cancelButton  = rootView.findViewById(R.id.select_category_cancel_button);
        cancelButton.setOnClickListener(this);

        Button doneButton  = rootView.findViewById(R.id.select_category_done_button);
        doneButton.setOnClickListener(this);

        categoryEditText = rootView.findViewById(R.id.select_category_editText);
        if (callbacks.getCurrentCategoryName() != null) {
	        categoryEditText.setText(callbacks.getCurrentCategoryName());
	        // The cursor moves to the end of the prefilled text, so typing adds to the current
	        // name.
	        categoryEditText.setSelection(callbacks.getCurrentCategoryName().length());
        }
        categoryEditText.setOnEditorActionListener(this);
        categoryEditText.requestFocus();
        // The keyboard is requested after the field takes focus so that input goes to the category
        // field.
        KeyboardUtils.showKeyboard(requireContext());
        
        return rootView;
    }

    @Override
	public void onDetach() {
		super.onDetach();
        
        //Close the software keyboard:
        if (categoryEditText != null) {
            // categoryEditText is null if the view was never created, so the keyboard is hidden
            // only when the field exists.
            KeyboardUtils.hideKeyboard(requireContext(), categoryEditText);
        }
	}

	@Override
	public void onClick(View view) {
        if (view.getId() == R.id.select_category_cancel_button) {
            KeyboardUtils.hideKeyboard(requireContext(), categoryEditText);
			if (getFragmentManager() != null) {
				// Cancel leaves the current category untouched and only pops the back stack.
				getFragmentManager().popBackStack();
			}
		}

        if (view.getId() == R.id.select_category_done_button) {
        	KeyboardUtils.hideKeyboard(requireContext(), categoryEditText);
        	String category = categoryEditText.getText().toString();
        	// A non-empty name is handed over without popping the back stack here; an empty field
        	// sends null and then pops.
        	if (category.length() > 0) {
            	callbacks.setCategoryName(category);
        	} else {
            	callbacks.setCategoryName(null);
    			if (getFragmentManager() != null) {
    				getFragmentManager().popBackStack();
    			}
        	}
		}
	}

	@Override
	public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
		// Only the done action is handled and consumed. Other actions return false so the editor's
		// default handling still runs.
		if (actionId == android.view.inputmethod.EditorInfo.IME_ACTION_DONE) {
        	KeyboardUtils.hideKeyboard(requireContext(), categoryEditText);
        	String category = categoryEditText.getText().toString();
        	if (category.length() > 0) {
            	callbacks.setCategoryName(category);
        	} else {
            	callbacks.setCategoryName(null);
    			if (getFragmentManager() != null) {
    				getFragmentManager().popBackStack();
    			}
        	}
			return true;
		}
		return false;
	}
	
    @Override
    public void onResume() {
        super.onResume();
        
        // Show the category title:
		database = new RegistryDatabase(requireContext());
		Project project = database.getProjectByProjectId(callbacks.getProjectId());
		callbacks.setCategoryTitle(project.getNorbenixCategory2Name());
    }
}
