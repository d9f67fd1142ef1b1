/*
 * Lists the signees of the listener's project, narrowed by the base fragment's filter text, and
 * reports a tapped signee back to the host activity.
 */
package signee;

import android.content.Context;
import android.view.View;
import android.widget.AdapterView;

import java.util.List;

import model2.Signee;

import app.filter2.BaseSnagListFragment;

import app.listeners.PlanListener;

import app.util.KeyboardUtils;

public class SigneeListFragment extends BaseSnagListFragment {

    private List<Signee> signees;
    /**
     * The host activity, cast in onAttach. It supplies the project, the selected signee and the
     * screen title, and it receives the selection.
     */
    private PlanListener listener;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        try {
            // A host that is not a PlanListener fails at once with a ClassCastException.
            listener = (PlanListener) context;
        } catch (ClassCastException castException) {
            throw new ClassCastException(context.toString() + " must implement SigneeActions");
        }
    }

    @Override
    protected void filterItems(String filterString) {
        // Each filter change reloads from the store and replaces the adapter, so this field holds
        // the same list the visible rows came from.
        signees = snagStore.getSignees(listener.getProject(), filterString);
        SigneeAdapter adapter = new SigneeAdapter(getActivity(), signees, listener.getSelectedSignee());
        listView.setAdapter(adapter);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        KeyboardUtils.hideKeyboard(requireContext(), filterEditText);
        // The position indexes signees directly, which is valid because the adapter was built from
        // that same list.
        listener.onSigneeSelected(signees.get(position));
    }

    @Override
    public void onResume() {
        super.onResume();
        // Sets the screen title to "Manager" on each resume.
        listener.setScreenTitle("Manager");
    }
}
