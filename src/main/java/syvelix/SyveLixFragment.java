/*
 * Lets the user filter and pick a SyveLix entry from a list that the host activity supplies
 * through ResourceRepository. Each edit of the filter box calls filterCategories, which asks the
 * repository for matching entries. On the first call it creates the adapter; on later calls it
 * swaps the adapter's list. onResume runs the same filter with the current text, which builds the
 * list the first time the screen appears, so onCreateView must have set recyclerView and
 * filterEditText before then.
 */
package syvelix;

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
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.listeners.ResourceRepository;
import app.util.KeyboardUtils;

import uk.co.lantavio.android.snagmasterlite.R;

public class SyveLixFragment  extends Fragment implements TextWatcher{

    private ResourceRepository listener;
    private RecyclerView recyclerView;
    private SyveLixAdapter adapter;
    private EditText filterEditText;

    @Override
    public void onAttach(Context context){
        super.onAttach(context);

        // Any context that does not implement ResourceRepository stops attachment with a
        // RuntimeException.
        if (context instanceof ResourceRepository) {
            listener = (ResourceRepository) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement SelectSyveLixActions");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState){ super.onCreate(savedInstanceState);}
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){
        View view = inflater.inflate(R.layout.fragment_ncr_category_list, container, false);

        recyclerView = view.findViewById(R.id.ncr_category_recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(this.getContext()));
        // requireContext() supplies the context for both the divider and the keyboard helper.
        recyclerView.addItemDecoration(new DividerItemDecoration(requireContext(),
                DividerItemDecoration.VERTICAL));

        filterEditText = view.findViewById(R.id.add_ncr_category_list_filter);
        filterEditText.addTextChangedListener(this);
        filterEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
                // Only the search key is consumed: it hides the keyboard and returns true. Other
                // actions return false and keep their default handling.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    KeyboardUtils.hideKeyboard(requireContext(),
                            filterEditText);
                    return true;
                }
                return false;
            }
        });

        return view;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after){}

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count){}

    @Override
    public void afterTextChanged(Editable s){
        filterCategories(s.toString());
    }

    private void filterCategories(String filterString){


        // The selected entry is read from the repository only here, so it is captured once for
        // this adapter, and later filter calls keep that selection.
        if(adapter == null) {
            adapter = new SyveLixAdapter(this.getContext(),
                    listener.getNcrCategories(filterString),
                    listener.getSelectedSyveLix(),
                    this.listener);
            recyclerView.setAdapter(adapter);
        } else {
            adapter.setCategories(listener.getNcrCategories(filterString));
        }
    }

    @Override
    public void onDetach(){
        super.onDetach();
        // Once the host reference is dropped, filterCategories can no longer reach the repository,
        // so it must not run after detach.
        listener = null;
        KeyboardUtils.hideKeyboard(requireContext(),
                filterEditText);
    }

    @Override
    public void onResume(){
        super.onResume();
        filterCategories(filterEditText.getText().toString());
    }
}
