/*
 * Lists a project's signees, filtered by text, and reports the tapped one to a host implementing
 * PlanListener. Each filter change reloads the list and builds a new SigneeAdapter that marks the
 * host's current selection.
 */
package app.ui.signee;

import android.content.Context;
import android.view.View;
import android.widget.AdapterView;

import java.util.List;

import app.filter2.BaseSnagListFragment;
import app.listeners.PlanListener;
import app.util.KeyboardUtils;
import model2.Signee;
import signee.SigneeAdapter;

public class SigneeListFragment extends BaseSnagListFragment {

    private List<Signee> signees;
    private PlanListener actions;

    @Override
    protected void filterItems(String filter) {
        signees = snagStore.getSignees(actions.getProjectId(), filter);
        SigneeAdapter adapter = new SigneeAdapter(getActivity(), signees, actions.getSelected());
        listView.setAdapter(adapter);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        KeyboardUtils.hideKeyboard(requireContext(), filterEditText);
        // The position indexes the same signees list the current adapter was built from, so the
        // tapped row and the reported Signee match.
        actions.onSigneeSelected(signees.get(position));
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        try {
            actions = (PlanListener) context;
        } catch (ClassCastException e) {
            throw new ClassCastException(context.toString()
                    + " must implement SigneeActions");
        }
    }
}
