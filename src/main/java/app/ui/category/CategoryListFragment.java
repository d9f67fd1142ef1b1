/*
 * Lists the current project's categories, filtered by text, and reports the tapped one to the
 * hosting activity, which must implement MainView. filterItems reloads the list into a new adapter
 * that also receives the active category filter. onItemClick indexes that same list, so positions
 * match what the adapter shows. On resume, the activity's title is set from the project's category
 * name.
 */
package app.ui.category;

import android.content.Context;
import android.view.View;
import android.widget.AdapterView;

import java.util.List;

import app.filter2.BaseSnagListFragment;
import app.list.SettingsListAdapter;
import app.listeners.MainView;
import app.util.KeyboardUtils;
import model2.Project;
import model2.SnagCategory;

public class CategoryListFragment extends BaseSnagListFragment {

    private MainView callbacks;
    private List<SnagCategory> categories;
    
    @Override
	public void onAttach(Context context) {
		super.onAttach(context);
    	try {
        	callbacks = (MainView)context;
    	} catch (ClassCastException e) {
    		throw new ClassCastException(context.toString() + " must implement AddNewNorbenixActions");
    	}
	}

	@Override
    protected void filterItems(String filter) {
    	// snagStore, listView and filterEditText are inherited from BaseSnagListFragment; the list
    	// is kept so onItemClick can map a position back to a category.
    	categories = snagStore.getCategoriesByProject(callbacks.getProjectId(), filter);
        SettingsListAdapter adapter = new SettingsListAdapter(requireContext(), categories, callbacks.getCategoryFilter());
        listView.setAdapter(adapter);
    }

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The keyboard is hidden before the selection is handed on, so it does not stay open over
		// the next screen.
		KeyboardUtils.hideKeyboard(requireContext(), filterEditText);
		callbacks.onCategorySelected(categories.get(position));
	}
	
    @Override
    public void onResume() {
        super.onResume();
        
		Project project = snagStore.getProjectByProjectId(callbacks.getProjectId());
		callbacks.setCategoryTitle(project.getNorbenixCategory2Name());
    }

}
