/*
 * Lists the current project's signees matching the filter text and reports the tapped one to the
 * host, which must implement PlanListener.
 */
package app.signee;

import android.content.Context;
import android.view.View;
import android.widget.AdapterView;

import java.util.List;

import model2.Signee;

import app.listeners.PlanListener;
import app.util.KeyboardUtils;
import signee.SigneeAdapter;

public class SigneeListFragment extends app.filter2.BaseSnagListFragment
{
    private List<Signee> signees;
    private PlanListener actions;

    @Override
    public void onAttach(Context context)
    {
        super.onAttach(context);

        try
        {
            // A host that is not a PlanListener fails here at attach time, with the cast error
            // rethrown under a descriptive message.
            actions = (PlanListener) context;
        }
        catch (ClassCastException e)
        {
            throw new ClassCastException(context.toString()
                    + " must implement SigneeActions");
        }
    }

    @Override
    protected void filterItems(String text)
    {
        signees = snagStore.getSignees(actions.getProjectId(), text);
        // signees is replaced on each filter, so onItemClick indexes the same list the adapter
        // shows.
        SigneeAdapter adapter = new SigneeAdapter(getActivity(), signees, actions.getSelectedSignee());

        listView.setAdapter(adapter);
    }

    @Override
    public void onItemClick(AdapterView<?> l, View v, int position, long id)
    {
        KeyboardUtils.hideKeyboard(requireContext(), filterEditText);
        // Positions map directly onto signees, as this list has no section headers.
        actions.onSigneeSelected(signees.get(position));
    }
}
