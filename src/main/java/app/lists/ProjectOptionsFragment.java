/*
 * Shows a project's options as a dialog: a searchable list with a Plans row, the NCR and form
 * registers, and the checklists, each section built from the view model's data and the session's
 * role settings. onCreateDialog sets up the preferences, view model and project that onCreateView,
 * refreshList and onItemClick rely on later. refreshList rebuilds both the sectioned adapter and
 * the listItems list on every search change and on every resume. onItemClick maps a clicked
 * position through listItems to either a key string or a row map. A click either opens a nested
 * group dialog as a child fragment, or dismisses the parent chooser and hands the item to the host
 * through AttachmentCallbacks.
 */
package app.lists;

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
import android.widget.Button;
import android.widget.ListView;
import android.widget.SearchView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.lifecycle.ViewModelProvider;

import uk.co.lantavio.android.snagmasterlite.R;
import app.checklist.model.Checklist;
import app.checklist4.ChecklistGroupDialog;
import app.injection.ViewModelFactories;
import app.listeners.AttachmentCallbacks;
import app.planlist3.PlanListFragment;
import app.prefs.AppPreferences;
import app.prefs.SessionPreferences;
import app.project.ProjectChooserFragment;
import app.projects.ChecklistGroupDialogFragment;
import app.registry.RegistryItem;
import app.snag.attachment.SectionedAdapter;
import adapters.Section;
import base.HostActivity;
import model2.Project;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The fragment is its own listener: list row clicks go to onItemClick and the projects button goes
 * to onClick.
 */
public class ProjectOptionsFragment extends DialogFragment
        implements AdapterView.OnItemClickListener, View.OnClickListener {

    private SessionPreferences settings;
    private AppPreferences preferences;

    /**
     * Read from the arguments set by newInstance and stays null if none were given. It is passed
     * to the view model factory and to every dialog and callback opened from here.
     */
    private String projectId;
    private SearchView searchView;
    private ListView plansListView;
    /**
     * Current search text. Null or empty means no filter, and it also switches the registry and
     * checklist lists from grouped rows to one row per item.
     */
    private String searchQuery;
    private Project project;
    /**
     * Holds the last result of loadFormItems. refreshList reads this field right after calling the
     * builder, so the builder must store its result before returning.
     */
    private List<Map<String, Object>> formItems;
    private List<Map<String, Object>> checklistItems;
    /**
     * Records, position by position, what refreshList put in the list: key strings such as "PLANS"
     * or "NCR REGISTERS", and the row maps. onItemClick indexes it by the clicked position.
     */
    private List<Object> listItems;

    private ProjectOptionsViewModel viewModel;
    private AttachmentCallbacks actionsListener;

    /**
     * Adds the dialog as a child fragment under the given tag, unless one with that tag already
     * exists. Pending transactions run first, so a dialog committed by an earlier quick click can
     * already be found and is not added a second time.
     */
    private void showDialog(DialogFragment dialog, String fragment) {

        getChildFragmentManager().executePendingTransactions();
        if (getChildFragmentManager().findFragmentByTag(fragment) == null) {

            FragmentTransaction ft = getChildFragmentManager().beginTransaction();

            ft.add(dialog, fragment);

            ft.commit();
        }
    }

    /**
     * Builds one map per row under the key "CHECKLIST_CONFIG", holding either a group name String
     * or a single Checklist. With no search text, checklists that share a group collapse into one
     * group row, and ungrouped ones stay as their own rows. Example: checklists A and B in group
     * "Fire" plus ungrouped C give two rows, "Fire" and C. With search text, every matching
     * checklist gets its own row.
     */
    private List<Map<String, Object>> buildChecklistItems() {
        List<Checklist> checklists = viewModel.loadChecklists(searchQuery);

        List<Map<String, Object>> entries = new ArrayList<>();

        for (int i = 0; i < checklists.size(); i++) {

            Checklist recordFilter = checklists.get(i);

            if (searchQuery == null || searchQuery.length() <= 0) {

                if (recordFilter.getChecklistGroup() != null) {

                    String group = recordFilter.getChecklistGroup();

                    if (entries.size() > 0) {
                        boolean groupFound = false;
                        for (Map<String, Object> entry : entries) {
                            // containsValue matches the group name against the row's values. A
                            // second checklist of the same group therefore only marks the existing
                            // row as found and does not add another.
                            if (entry.containsValue(group)) {

                                entry.put("CHECKLIST_CONFIG", group);
                                groupFound = true;

                            }
                        }
                        if (!groupFound) {
                            Map<String, Object> item = new HashMap<>();
                            item.put("CHECKLIST_CONFIG", group);
                            entries.add(item);
                        }

                    } else {
                        Map<String, Object> item = new HashMap<>();
                        item.put("CHECKLIST_CONFIG", group);
                        entries.add(item);
                    }
                } else {
                    Map<String, Object> item = new HashMap<>();
                    item.put("CHECKLIST_CONFIG", recordFilter);
                    entries.add(item);
                }

            } else {
                Map<String, Object> item = new HashMap<>();
                item.put("CHECKLIST_CONFIG", recordFilter);
                entries.add(item);
            }
        }

        // Case-sensitive ordering by group name or checklist name, so "Zone" sorts before "area".
        Collections.sort(entries, new Comparator<Map<String, Object>>() {

            @Override
            public int compare(final Map<String, Object> object1, final Map<String, Object> object2) {


                String reference1 = object1.get("CHECKLIST_CONFIG") instanceof String ? (String) object1.get("CHECKLIST_CONFIG") : ((Checklist) object1.get("CHECKLIST_CONFIG")).getChecklistName();
                String reference2 = object2.get("CHECKLIST_CONFIG") instanceof String ? (String) object2.get("CHECKLIST_CONFIG") : ((Checklist) object2.get("CHECKLIST_CONFIG")).getChecklistName();

                return reference1.compareTo(reference2);
            }
        });
        // Stored in the field because refreshList hands checklistItems, not the return value, to
        // the adapter and to listItems.
        checklistItems = entries;
        return checklistItems;
    }

    /**
     * Delegates to the view model. The role flag both loads item counts and hides registries whose
     * count is zero.
     */
    private List<Map<String, Object>> loadFormItems() {

        formItems = viewModel.buildRegistryItems(searchQuery, settings.isRoleThree());

        return formItems;
    }


    /**
     * Every section, not just Plans, is shown only when a current user is recorded and the session
     * is logged in. onItemClick applies the same test.
     */
    private boolean canShowPlans() {

        return !preferences.getCurrentUser().equals("") && settings.isLoggedIn();
    }


    /**
     * Stores the id under "projectId", the key onCreateDialog reads back.
     */
    public static ProjectOptionsFragment newInstance(String inspectionId) {
        ProjectOptionsFragment fragment = new ProjectOptionsFragment();

        Bundle args = new Bundle();
        args.putString("projectId", inspectionId);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Row data for the Section adapter: the given label, an empty value, the text type and no tag.
     */
    private HashMap<String, String> createFieldMap(String title) {

        HashMap<String, String> fieldMap = new HashMap<>();
        fieldMap.put("label", title);
        fieldMap.put("value", "");
        fieldMap.put("type", "text");
        fieldMap.put("tag", null);
        return fieldMap;
    }

    /**
     * Rebuilds the whole list from scratch, adding sections to the adapter and the matching
     * entries to listItems. Nothing is added unless canShowPlans holds, and then an empty adapter
     * is set. The NCR and form registers need full access or role three plus project visibility.
     * Checklists appear only if any match the search.
     */
    private void refreshList() {

        SectionedAdapter sectionedAdapter = new SectionedAdapter(getActivity());

        listItems = new ArrayList<>();
        if (canShowPlans()) {

            List<Map<String, String>> sectionItems = new ArrayList<>();

            sectionItems.add(createFieldMap("Plans"));

            Section adapter = new Section(getActivity(), sectionItems);
            sectionedAdapter.addSection("PLANS", adapter);

            listItems.add("PLANS HEADER");
            listItems.add("PLANS");

            if (settings.hasFullAccess() || settings.isRoleThree()) {
                List<Map<String, Object>> items = new ArrayList<>();

                if (project.isNcrVisible() || project.isEformsVisible()) {
                    listItems.add("NCR REGISTERS HEADER");
                }
                if (project.isNcrVisible()) {

                    Map<String, Object> entry = new HashMap<>();
                    // With search text, the fixed NCR Register row stays only if its title
                    // contains the text, ignoring case. For example "reg" keeps it and "plan"
                    // drops it.
                    if (searchQuery != null && searchQuery.length() > 0) {

                        if ("NCR Register".toLowerCase().contains(searchQuery.toLowerCase())) {

                            entry.put("REGISTRY_CONFIG", "NCR Register");
                            items.add(entry);
                            listItems.add("NCR REGISTERS");
                        }
                    } else {
                        entry.put("REGISTRY_CONFIG", "NCR Register");
                        items.add(entry);
                        listItems.add("NCR REGISTERS");
                    }

                }


                if (project.isEformsVisible()) {
                    // loadFormItems fills formItems, so this call must come before formItems is
                    // added to listItems.
                    items.addAll(loadFormItems());
                    listItems.addAll(formItems);
                }

                if (project.isNcrVisible() || project.isEformsVisible()) {
                    RegistryConfigAdapter adapter2 = new RegistryConfigAdapter(getActivity(), items);
                    sectionedAdapter.addSection("FORM REGISTERS", adapter2);
                }
            }
            // Calling the builder here also refreshes checklistItems, which the adapter and
            // listItems read below. This happens even when the role check then leaves the section
            // out.
            if (buildChecklistItems().size() > 0) {
                if (settings.hasFullAccess() || settings.isRoleThree()) {
                    ChecklistConfigAdapter adapter3 = new ChecklistConfigAdapter(getActivity(), checklistItems);
                    // The section heading joins the project's inspections name with " registry".
                    String sectionLabel = viewModel.getProject().getInspectionsName() + " registry";
                    listItems.add("CHECKLIST REGISTERS HEADER");
                    listItems.addAll(checklistItems);
                    sectionedAdapter.addSection(sectionLabel, adapter3);
                }
            }
        }
        plansListView.setAdapter(sectionedAdapter);
    }

    /**
     * Sizes the dialog to three quarters of the display in each direction and centres it; a 1200
     * by 800 display gives 900 by 600. Does nothing when the dialog, its window or the window
     * manager is missing.
     */
    private void resizeWindow() {

        if (getDialog() != null) {

            Window dialogWindow = getDialog().getWindow();

            if (dialogWindow != null) {
                Point size = new Point();
                if (dialogWindow.getWindowManager() != null) {

                    dialogWindow.getWindowManager().getDefaultDisplay().getSize(size);

                    int width = (int) (size.x * 0.75);
                    int height = (int) (size.y * 0.75);

                    dialogWindow.setLayout(width, height);
                    dialogWindow.setGravity(Gravity.CENTER);
                }
            }
        }
    }

    /**
     * Sets up the state the rest of the fragment reads: the session settings, the project id from
     * the arguments, the app preferences, the view model and the project.
     */
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        settings = new SessionPreferences(getActivity());

        if (getArguments() != null && getArguments().getString("projectId") != null) {
            projectId = getArguments().getString("projectId");
        }
        preferences = new AppPreferences(requireContext());
        ProjectOptionsViewModelFactory viewModelFactory = ViewModelFactories.createSessionViewModel(getActivity(), projectId);

        ProjectOptionsViewModel sessionViewModel = new ViewModelProvider(this, viewModelFactory).get(ProjectOptionsViewModel.class);

        viewModel = sessionViewModel;

        Dialog dialog = super.onCreateDialog(savedInstanceState);

        // The title comes from the project the view model loaded once, when it was created.
        project = sessionViewModel.getProject();
        dialog.setTitle(project.getProjectName());

        if (dialog.getWindow() != null) {
            // Clearing FLAG_DIM_BEHIND leaves the screen behind the dialog undimmed.
            dialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        }
        return dialog;
    }

    /**
     * The host must implement AttachmentCallbacks, which receives every open-registry, open-NCR
     * and open-checklist action. Any other host throws ClassCastException at attach time.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof AttachmentCallbacks) {
            actionsListener = (AttachmentCallbacks) context;

        } else {
            throw new ClassCastException(context.toString()
                    + " must implement ProjectOptionsActions");
        }

    }

    /**
     * Uses settings created in onCreateDialog, which must already have run. On phones the action
     * bar gets an up arrow. The query is read once here, then the text listener keeps it current
     * and rebuilds the list on every change.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_project_options, container, false);

        if(!settings.isTablet()){
            HostActivity hostActivity =(HostActivity)getActivity();
            if(hostActivity != null && hostActivity.getSupportActionBar() != null) {
                hostActivity.getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            }
        }
        Button button = view.findViewById(R.id.projects_button);
        button.setOnClickListener(this);

        searchView = view.findViewById(R.id.project_options_search_view);
        searchQuery = searchView.getQuery().toString();

        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String s) {
                // Returning false leaves submit handling to the SearchView, since filtering
                // already happens as the text changes.
                return false;
            }

            @Override
            public boolean onQueryTextChange(String s) {
                searchQuery = s;
                refreshList();
                return true;
            }
        });

        plansListView = view.findViewById(R.id.project_options_plans_listview);
        plansListView.setOnItemClickListener(this);


        return view;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Drops the host reference so this fragment does not hold it after detaching.
        actionsListener = null;
    }

    /**
     * Dismisses the dialog. On a logged-in tablet, when this dialog was not opened inside another
     * fragment, it then shows the project chooser through the same fragment manager.
     */
    @Override
    public void onClick(View v) {

        //Close the dialog
        if (v.getId() == R.id.projects_button) {
            dismiss();

            if (settings.isTablet() && settings.isLoggedIn() && getParentFragment() == null) {
                ProjectChooserFragment fragment = new ProjectChooserFragment();
                if (getFragmentManager() != null) {
                    fragment.show(getFragmentManager(), "ProjectChooserFragment");
                }
            }
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Re-applies the three-quarter sizing after rotation or another configuration change, on
        // phones as well as tablets.
        resizeWindow();
    }

    /**
     * Looks up the clicked position in listItems and does nothing unless canShowPlans holds. Key
     * strings open the plan list (tablets only) or the NCR register. A row map holding a group
     * name String opens a group dialog. Any other row map dismisses the parent chooser and passes
     * the RegistryItem or Checklist to the host.
     */
    @Override
    public void onItemClick(AdapterView<?> a, View v, int which, long id) {

        if (canShowPlans()) {

            Object item = listItems.get(which);
            if (item instanceof String) {

                switch ((String) item) {

                    case "PLANS":

                        if (settings.isTablet()) {
                            showDialog(PlanListFragment.newInstance(projectId), "projectPlanListFragmentDialog");
                        }
                        break;
                    case "NCR REGISTERS":
                        // The parent, if any, is a ProjectChooserFragment. It is dismissed before
                        // the host is asked to open the register.
                        ProjectChooserFragment dialogParent = (ProjectChooserFragment) getParentFragment();
                        if (dialogParent != null) {
                            dialogParent.dismiss();
                        }

                        actionsListener.openNcrRegister(projectId);
                        break;
                }

            } else {

                Map<?, ?> map = (Map<?, ?>) item;


                // Registry rows hold either a title group name, which opens the group dialog for
                // that title, or a single RegistryItem.
                if (map.get("REGISTRY_CONFIG") != null) {

                    if (map.get("REGISTRY_CONFIG") instanceof String) {

                        String group = (String) map.get("REGISTRY_CONFIG");
                        showDialog(ChecklistGroupDialogFragment.newInstance(projectId, group), "registryGroupDialog");

                    } else {
                        ProjectChooserFragment dialogParent = (ProjectChooserFragment) getParentFragment();
                        if (dialogParent != null) {
                            dialogParent.dismiss();
                        }

                        RegistryItem registry = (RegistryItem) map.get("REGISTRY_CONFIG");

                        actionsListener.openRegistry(registry);

                    }

                }
                // Checklist rows follow the same pattern under the "CHECKLIST_CONFIG" key, opening
                // ChecklistGroupDialog for a group.
                if (map.get("CHECKLIST_CONFIG") != null) {

                    if (map.get("CHECKLIST_CONFIG") instanceof String) {

                        String group = (String) map.get("CHECKLIST_CONFIG");
                        showDialog(ChecklistGroupDialog.newInstance(projectId, group), "checklistGroupDialog");

                    } else {
                        ProjectChooserFragment dialogParent = (ProjectChooserFragment) getParentFragment();
                        if (dialogParent != null) {
                            dialogParent.dismiss();
                        }

                        Checklist checklist = (Checklist) map.get("CHECKLIST_CONFIG");

                        actionsListener.openChecklist(checklist);

                    }

                }

            }
        }
    }



    /**
     * Re-reads the current search text and rebuilds the list each time the fragment resumes, which
     * is also the first time the list is filled.
     */
    @Override
    public void onResume() {
        super.onResume();

        searchQuery = searchView.getQuery().toString();
        refreshList();
    }


    /**
     * Sizing is forced at start only on tablets, so phones keep the default dialog size until a
     * configuration change.
     */
    @Override
    public void onStart() {
        super.onStart();

        if (settings.isTablet()) {
            resizeWindow();

        }
    }


}
