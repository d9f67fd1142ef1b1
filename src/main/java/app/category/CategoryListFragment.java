/*
 * Shows the current project's categories, narrowed by a filter string, and hands the tapped one to
 * the host activity, which must implement MainView; onResume also shows the project's name through
 * the host.
 */
package app.category;

import android.content.Context;
import android.view.View;
import android.widget.AdapterView;

import java.util.List;

import app.filter2.BaseSnagListFragment;
import app.list.ChoiceListAdapter;
import app.listeners.MainView;
import app.util.KeyboardUtils;
import model2.CategoryRecord;
import model2.Project;

public class CategoryListFragment extends BaseSnagListFragment
{
    private List<CategoryRecord> items;
    private MainView listener;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        try
        {
            // The host is cast once here; a host of any other type fails attach with a
            // ClassCastException built from the host's toString().
            listener = (MainView) context;
        }
        catch (ClassCastException e)
        {
            throw new ClassCastException(context.toString() + " must implement AddNewNorbenixActions");
        }
    }

    @Override
    protected void filterItems(String filter)
    {
        // items must stay the same list that is given to the adapter, because onItemClick indexes
        // it by the clicked row position.
        items = snagStore.getCategories(listener.getProjectId(), filter);
        ChoiceListAdapter adapter = new ChoiceListAdapter(getActivity(), items, listener.getSelectedCategory());
        listView.setAdapter(adapter);
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id)
    {
        KeyboardUtils.hideKeyboard(requireContext(), filterEditText);
        listener.onCategorySelected(items.get(position));
    }

    @Override
    public void onResume()
    {
        super.onResume();
        Project project = snagStore.getProjectByProjectId(listener.getProjectId());
        listener.showProjectName(project.getProjectName());
    }
}
