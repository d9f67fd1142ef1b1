/*
 * Dialog that lets the user type a category name as free text and passes it to the host activity,
 * which must implement MainView. onCreateView prefills the field from the host's current text,
 * focuses it and shows the keyboard. The Done button and the keyboard's Done action share the same
 * handling, while Cancel only closes the dialog. The keyboard is hidden on every exit path,
 * including detach, and onResume shows the project's name through the host.
 */
package app.category;

import android.content.Context;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;


import app.database.RegistryDatabase;
import app.listeners.MainView;
import app.util.KeyboardUtils;
import model2.Project;
import uk.co.lantavio.android.snagmasterlite.R;
import androidx.fragment.app.DialogFragment;

public class CategoryTextFragment extends DialogFragment implements View.OnClickListener, TextView.OnEditorActionListener
{
    private EditText categoryEditText;
    private MainView listener;

    private RegistryDatabase dataSource;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        try
        {
            listener = (MainView) context;
        }
        catch (ClassCastException e)
        {
            throw new ClassCastException(context.toString() + " must implement AddNewNorbenixActions");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View result = inflater.inflate(R.layout.fragment_select_category_text, container, false);

        dataSource = new RegistryDatabase(requireContext());

        Button cancelButton = result.findViewById(R.id.select_category_cancel_button); // Cancels the entry of a category
        cancelButton.setOnClickListener(this);

        Button doneButton = result.findViewById(R.id.select_category_done_button);
        doneButton.setOnClickListener(this);

        categoryEditText = result.findViewById(R.id.select_category_editText);
        
        // The field is prefilled only when the host already holds text, and the cursor is placed
        // at the end, so for "Walls" it sits at position 5.
        if (listener.getCategoryText() != null)
        {
            categoryEditText.setText(listener.getCategoryText());
            categoryEditText.setSelection(listener.getCategoryText().length());
        }
        
        categoryEditText.setOnEditorActionListener(this);
        categoryEditText.requestFocus();
        KeyboardUtils.showKeyboard(requireContext());

        return result;
    }

    @Override
    public void onDetach()
    {
        super.onDetach();

        // categoryEditText is only assigned in onCreateView, so it is null if the view was never
        // created, and this guard skips hiding the keyboard in that case.
        if (categoryEditText != null)
        {
            KeyboardUtils.hideKeyboard(requireContext(), categoryEditText);
        }
    }

    @Override
    public void onClick(View v) {
        // The two ids are checked separately, so a view that matches neither id is ignored.
        if (v.getId() == R.id.select_category_cancel_button)
        {
            KeyboardUtils.hideKeyboard(requireContext(), categoryEditText);
            // getFragmentManager() returns null once the fragment is no longer attached, so the
            // back stack pop is skipped in that case.
            if (getFragmentManager() != null)
            {
                getFragmentManager().popBackStack();
            }
        }

        if (v.getId() == R.id.select_category_done_button)
        {
            KeyboardUtils.hideKeyboard(requireContext(), categoryEditText);
            String category = categoryEditText.getText().toString();
            // Non-empty text is only stored. Empty text stores null and also calls X0 on getFragmentManager() when
            // getFragmentManager() is present, the same as Cancel.
            if (category.length() > 0)
            {
                listener.setCategoryText(category);
            }
            else
            {
                listener.setCategoryText(null);
                if (getFragmentManager() != null)
                {
                    getFragmentManager().popBackStack();
                }
            }
        }
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {

        // Only the IME Done action is handled, in the same way as the Done button. Returning true
        // consumes that action, while any other action returns false and keeps the default editor
        // behaviour.
        if (actionId == EditorInfo.IME_ACTION_DONE)
        {
            KeyboardUtils.hideKeyboard(requireContext(), categoryEditText);
            String category = categoryEditText.getText().toString();
            if (category.length() > 0)
            {
                listener.setCategoryText(category);
            }
            else
            {
                listener.setCategoryText(null);
                if (getFragmentManager() != null)
                {
                    getFragmentManager().popBackStack();
                }
            }
            return true;
        }

        return false;
    }

    @Override
    public void onResume()
    {
        super.onResume();
        // A fresh RegistryDatabase replaces the one made in onCreateView. getProjectByProjectId
        // must return a project, because its name is read without a null check.
        dataSource = new RegistryDatabase(getActivity());

        Project project = dataSource.getProjectByProjectId(listener.getProjectId());
        listener.showProjectName(project.getProjectName());
    }
}
