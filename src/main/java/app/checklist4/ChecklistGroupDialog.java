/*
 * Lists the checklists of one checklist group for a project, narrowed by a search box, and reports
 * the one the user taps. newInstance stores the project id and group in the arguments;
 * onCreateDialog copies them into fields and titles the window with the group. onCreateView
 * creates the database and wires the search view so that each text change re-runs refreshList.
 * onResume also reloads the list, and that is the first load, since refreshList needs fields set
 * in both earlier callbacks. A tap closes this dialog and up to two parent dialogs, then passes
 * the matching Checklist to the host's onChecklistSelected.
 */
package app.checklist4;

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

import java.util.List;

import app.checklist.model.Checklist;

import app.database.RegistryDatabase;

import app.listeners.AttachmentCallbacks;

import app.lists.ProjectOptionsFragment;

import app.prefs.SessionPreferences;

import app.project.ProjectChooserFragment;

import uk.co.lantavio.android.snagmasterlite.R;

public class ChecklistGroupDialog extends DialogFragment
                                       implements AdapterView.OnItemClickListener {

    private SearchView searchView;
    private ListView listView;
    private RegistryDatabase database;
    /**
     * Current search text, reloaded from the search view in onResume and updated on every text
     * change.
     */
    private String query;
    private String projectId;
    private AttachmentCallbacks listener;
    /**
     * Backs the current adapter, so positions in onItemClick index into it.
     */
    private List<Checklist> plans;
    private String group;

    private void refreshList() {

        // Needs projectId and group from onCreateDialog and database and listView from
        // onCreateView.
        plans = database.loadChecklistConfigsByGroup(projectId, group, query);

        final PlanListAdapter adapter = new PlanListAdapter(getActivity(), plans);

        listView.setAdapter(adapter);
    }

    // Sizes the dialog to three quarters of the screen in each direction.
    private void resizeWindow() {

        if (getDialog() != null) {

            final Window window = getDialog().getWindow();

            if (window != null) {

                final Point point = new Point();
                final WindowManager windowManager = window.getWindowManager();

                if (windowManager != null) {

                    windowManager.getDefaultDisplay().getSize(point);
                    // For a 1080x1920 screen the window becomes 810x1440.
                    window.setLayout(((int)(point.x * 0.75)), (int)(point.y * 0.75));
                    window.setGravity(Gravity.CENTER);
                }
            }
        }
    }

    @Override
    public Dialog onCreateDialog(final Bundle savedInstanceState) {

        final Dialog dialog = super.onCreateDialog(savedInstanceState);

        // Without arguments group and projectId stay null, so the title and the query both get
        // null.
        if (getArguments() != null) {

            group = getArguments().getString("checklistGroup");
            projectId = getArguments().getString("projectId");
        }

        dialog.setTitle(group);

        if (dialog.getWindow() != null) {

            dialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        }

        return dialog;
    }

    /**
     * Use this to create the dialog; the argument keys must match the ones read in onCreateDialog.
     */
    public static ChecklistGroupDialog newInstance(final String projectId, final String group) {

        final ChecklistGroupDialog dialog = new ChecklistGroupDialog();

        final Bundle args = new Bundle();
        args.putString("projectId", projectId);
        args.putString("checklistGroup", group);

        dialog.setArguments(args);

        return dialog;
    }

    @Override
    public void onAttach(final Context context) {

        super.onAttach(context);

        // A host that does not implement AttachmentCallbacks fails at attach time with a
        // RuntimeException.
        if (!(context instanceof AttachmentCallbacks)) {
            throw new RuntimeException(context.toString()
                    + " must implement ProjectOptionsActions");
        }

        this.listener = (AttachmentCallbacks) context;
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {

        database = new RegistryDatabase(getActivity());
        final SessionPreferences settings = new SessionPreferences(getActivity());
        final View view = inflater.inflate(R.layout.fragment_checklist_group, container, false);

        searchView = view.findViewById(R.id.project_eform_search_view);
        // Reads any text already in the search view so the first load uses it.
        query = searchView.getQuery().toString();

        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {

            public boolean onQueryTextChange(final String text) {

                // Each keystroke reloads the list from the database with the new text.
                query = text;
                refreshList();
                return true;
            }

            public boolean onQueryTextSubmit(final String text) {

                // Returning false leaves submit to the SearchView's default handling; filtering
                // already happened as the user typed.
                return false;
            }
        });

        listView = view.findViewById(R.id.fragment_project_checklist_group_list_listview);

        listView.setOnItemClickListener(this);

        return view;
    }

    @Override
    public void onDetach() {

        super.onDetach();
        // Clearing the reference drops the host once the fragment is detached.
        this.listener = null;
    }

    @Override
    public void onConfigurationChanged(final Configuration configuration) {

        super.onConfigurationChanged(configuration);

        resizeWindow();
    }

    @Override
    public void onItemClick(final AdapterView<?> parent, final View view, final int position, final long id) {

        // Closes this dialog, then its parent and grandparent when present; the casts assume those
        // parents are ProjectOptionsFragment and ProjectChooserFragment.
        dismiss();

        final ProjectOptionsFragment f = (ProjectOptionsFragment)getParentFragment();

        if (f != null) {

            f.dismiss();

            final ProjectChooserFragment p = (ProjectChooserFragment)f.getParentFragment();

            if (p != null) {

                p.dismiss();
            }
        }

        // Reads plans before any later refresh could replace it, so the position still matches the
        // row shown.
        listener.onChecklistSelected(plans.get(position));
    }

    @Override
    public void onResume() {

        super.onResume();

        // Re-reads the query so a list restored on resume matches the text that is visible.
        query = searchView.getQuery().toString();
        refreshList();
    }

    @Override
    public void onStart() {

        super.onStart();

        // Unlike the category dialogs, this always resizes on start, whatever the device.
        resizeWindow();
    }
}
