/*
 * Shows a searchable dialog list of registry items for one project and registry group, and passes
 * the tapped item to the host activity. The list is rebuilt from RegistryDatabase on resume and on
 * each change of the search text. For role-three sessions, only cached registries with a positive
 * count are kept. Picking an item dismisses this dialog and up to two parent dialogs before the
 * host callback runs. The dialog is sized to three quarters of the screen on start and after each
 * configuration change.
 */
package app.projects;

import android.app.Dialog;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Point;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SearchView;

import androidx.fragment.app.DialogFragment;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import app.database.RegistryDatabase;
import app.listeners.AttachmentCallbacks;
import app.lists.ProjectOptionsFragment;
import app.prefs.SessionPreferences;
import app.project.ProjectChooserFragment;
import app.registry.RegistryItem;

import uk.co.lantavio.android.snagmasterlite.R;

public class ChecklistGroupDialogFragment extends DialogFragment
        implements AdapterView.OnItemClickListener {

    private AttachmentCallbacks actions;
    private SearchView searchView;
    private String query;
    private ListView listView;
    private List<RegistryItem> groups;
    private String registryGroup;
    private String projectId;
    private SessionPreferences settings;
    private RegistryDatabase repository;

    public ChecklistGroupDialogFragment() {
    }

    public static ChecklistGroupDialogFragment newInstance(String projectId, String registryGroup) {
        ChecklistGroupDialogFragment f = new ChecklistGroupDialogFragment();
        Bundle args = new Bundle();
        args.putString("projectId", projectId);
        args.putString("registryGroup", registryGroup);
        f.setArguments(args);
        return f;
    }

    private void loadGroups() {

        // Role three keeps a registry only if it came from the cache and countMap holds a count
        // above zero for its id; for example, with counts {7=3, 9=0}, cached id 7 stays, while
        // cached id 9 and any uncached registry are dropped.
        if (settings.isRoleThree()) {
            groups = new ArrayList<>();
            List<RegistryItem> registries = repository.searchRegistries(projectId, registryGroup, query);
            Map<Long,Integer> countMap = repository.countDalroTraForms(projectId, null);
            for (RegistryItem registry : registries) {
                int count = 0;

                if (registry.isFromCache() && countMap.containsKey(registry.getId())) {
                    Integer temp = countMap.get(registry.getId());
                    if (null != temp) {
                        count = temp.intValue();
                    }
                }

                if (count > 0) {
                    groups.add(registry);
                }
            }
        } else {
            groups = repository.searchRegistries(projectId, registryGroup, query);
        }
        // A new adapter is built on every load; list positions match indexes in groups, which
        // onItemClick relies on.
        PlanListAdapter adapter = new PlanListAdapter(getActivity(), groups);
        listView.setAdapter(adapter);
    }

    private void adjustDialogSize() {

        if (getDialog() != null) {
            Window window = getDialog().getWindow();
            if (window != null) {
                Point size = new Point();
                if (window.getWindowManager() != null) {
                    window.getWindowManager().getDefaultDisplay().getSize(size);
                    // For example, a 1080x1920 screen gives a centred 810x1440 dialog.
                    window.setLayout((int) (size.x * 0.75), (int) (size.y * 0.75));
                    window.setGravity(Gravity.CENTER);
                }
            }
        }

    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        // The arguments come from newInstance; without them the title is null and the search runs
        // with a null project and group.
        if (getArguments() != null) {
            registryGroup = getArguments().getString("registryGroup");
            projectId = getArguments().getString("projectId");
        }
        dialog.setTitle(registryGroup);
        if (dialog.getWindow() != null) {
            // Content behind the dialog is left undimmed.
            dialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        }
        return dialog;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host must implement AttachmentCallbacks, because onItemClick reports the choice
        // through it.
        if (!(context instanceof AttachmentCallbacks)) {
            throw new RuntimeException(
                    context.toString() + " must implement ProjectOptionsActions");
        }
        actions = (AttachmentCallbacks) context;
    }

    @Override public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {

        repository = new RegistryDatabase(getActivity());

        settings = new SessionPreferences(getActivity());

        View view = inflater.inflate(R.layout.fragment_checklist_group, container, false);

        searchView = view.findViewById(R.id.project_eform_search_view);
        // Seeds the query before the listener is set; onResume reads it again.
        query = searchView.getQuery().toString();
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override public boolean onQueryTextSubmit(String query) {
                // Returning false leaves submit to the SearchView's default handling; the list
                // already follows every keystroke.
                return false;
            }

            @Override public boolean onQueryTextChange(String newText) {
                // Every text change runs the database search again.
                query = newText;
                loadGroups();
                return true;
            }
        });

        listView =
                (ListView) view.findViewById(R.id.fragment_project_checklist_group_list_listview);

        listView.setOnItemClickListener(this);

        return view;
    }

    @Override public void onDetach() {
        super.onDetach();
        actions = null;
    }

    @Override public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        adjustDialogSize();
    }

    @Override public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

        // Dismisses this dialog first, then its ProjectOptionsFragment parent and that parent's
        // ProjectChooserFragment parent when present; the casts assume those parent types.
        dismiss();

        ProjectOptionsFragment projectOptionsFragment =
                (ProjectOptionsFragment) getParentFragment();

        if (projectOptionsFragment != null) {
            projectOptionsFragment.dismiss();
            ProjectChooserFragment registryFragment =
                    (ProjectChooserFragment) projectOptionsFragment.getParentFragment();
            if (registryFragment != null) {
                registryFragment.dismiss();
            }
        }

        // groups still holds the list the clicked row came from, even after the dismissals.
        actions.onRegistryItemSelected(groups.get(position));
    }

    @Override
    public void onResume() {
        super.onResume();
        // Re-reads the query so the reload on return matches the text in the search field.
        query = searchView.getQuery().toString();
        loadGroups();
    }

    @Override
    public void onStart() {
        super.onStart();
        // The dialog window exists by onStart, so the size is applied here.
        adjustDialogSize();
    }

}
