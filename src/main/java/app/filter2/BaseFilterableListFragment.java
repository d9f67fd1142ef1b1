/*
 * Base for dialog fragments that show a RecyclerView list narrowed by a text field. Subclasses
 * implement filterItems, which gets the field's whole current text on every edit and again on each
 * resume. onCreateView inflates the shared layout, registers the fragment as the field's
 * TextWatcher, and hides the keyboard on the search action or when the list starts being dragged.
 * It exposes the views and the preferences to subclasses through protected fields.
 */
package app.filter2;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.prefs.SessionPreferences;
import app.util.KeyboardUtils;

import uk.co.lantavio.android.snagmasterlite.R;
import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.DividerItemDecoration;

public abstract class BaseFilterableListFragment extends DialogFragment implements TextWatcher {
    protected RecyclerView recyclerView;
    protected SessionPreferences settingsDatabase;
    protected EditText filterEditText;
    protected LinearLayout buttonLayout;
    protected TextView emptyMessage;
    protected View rootView;

    /**
     * Receives the full text of the field, not only the changed characters; the text may be empty.
     */
    protected abstract void filterItems(String filterText);

    /**
     * Reads the field created in onCreateView, so it must not be called before the view exists.
     */
    protected String getFilterText() {
        return filterEditText.getText().toString();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_filterable_list, container, false);
        filterEditText = rootView.findViewById(R.id.edittext_list_filter);
        filterEditText.addTextChangedListener(this);
        filterEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    // Returning true consumes the search action after hiding the keyboard; other
                    // actions fall through to the default handling.
                    KeyboardUtils.hideKeyboard(requireContext(), filterEditText);
                    return true;
                }
                return false;
            }
        });
        buttonLayout = rootView.findViewById(R.id.button_layout_group);
        recyclerView = rootView.findViewById(R.id.recycler_view_trade_packages);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerView.addItemDecoration(new DividerItemDecoration(requireContext(), LinearLayoutManager.VERTICAL));
        // Tells the RecyclerView that changes to its items do not change its own size, which lets
        // it skip some layout passes.
        recyclerView.setHasFixedSize(true);
        
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // Only the start of a user drag hides the keyboard; flings and settling do not.
                if (newState == RecyclerView.SCROLL_STATE_DRAGGING) {
                    KeyboardUtils.hideKeyboard(rootView.getContext(), filterEditText);
                }
            } 
        });
        emptyMessage = rootView.findViewById(R.id.textview_list_no_items_message);
        settingsDatabase = new SessionPreferences(getActivity());
 
        return rootView;
    }

    @Override
    public void beforeTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
    }

    @Override
    public void onTextChanged(CharSequence filterChar, int arg1, int arg2, int arg3) {
        // Runs on every change to the text, whether typed or set from code, so filtering follows
        // each keystroke.
        filterItems(filterChar.toString());
    }

    @Override
    public void afterTextChanged(Editable arg0) {
    }
    
    @Override
    public void onResume() {
        super.onResume();
        // Filters again on return so the list matches the text still in the field.
        filterItems(getFilterText());
    }
}
