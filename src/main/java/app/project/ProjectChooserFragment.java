/*
 * Shows the list of projects a user can open. On tablets it appears as a dialog sized to three
 * quarters of the display; on phones it appears with an up button. The list and its adapter come
 * from ProjectListViewModel as a map with "data" and "adapter" entries, and the observer stores
 * the data list in projects, which onItemClick later indexes. Tapping a local project shows an
 * inactive-project message, and tapping an unsynced one shows a sync message. Any other tap is
 * reported to the host through DataLoadCallback, and on tablets a project options dialog is also
 * opened.
 */
package app.project;

import android.app.Dialog;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Point;
import android.os.Bundle;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;

import java.util.List;
import java.util.Map;

import app.listeners.DataLoadCallback;
import app.prefs.SessionPreferences;
import app.prefs.AppPreferences;
import app.injection.ViewModelFactories;
import app.lists.ProjectOptionsFragment;
import app.dialogs.DialogHelper;
import app.snag.attachment.SectionedAdapter;
import model2.Project;

import base.HostActivity;

import uk.co.lantavio.android.snagmasterlite.R;

public class ProjectChooserFragment extends DialogFragment implements AdapterView.OnItemClickListener {

    private ListView projectList;
    private TextView noProjectsText;
    /**
     * Created in onCreateView and read again in onStart and selectProject, both of which come
     * after onCreateView in the fragment lifecycle.
     */
    private SessionPreferences preferences;
    /**
     * Filled by the view model observer and still null until the first load arrives; item clicks
     * index into it.
     */
    private List<ProjectListItem> projects;

    /**
     * The hosting activity, set in onAttach.
     */
    private DataLoadCallback chooserListener;

    /**
     * Pending transactions are executed first so that a dialog committed just before can be found
     * by its tag. A new dialog is added only when no fragment tagged "dialog" exists, which stops
     * repeated taps from stacking dialogs.
     */
    private void showDialogFragment(DialogFragment dialogFragment) {
        getFragmentManager().executePendingTransactions();
        Fragment frag = getFragmentManager().findFragmentByTag("dialog");
        if (frag == null) {
            FragmentTransaction ft = getFragmentManager().beginTransaction();
            ft.add(dialogFragment, "dialog");
            ft.commit();
        }
    }

    /**
     * The message body includes the server address read from AppPreferences.
     */
    private void showInactiveProjectDialog() {
        AppPreferences prefs = new AppPreferences(requireContext());
        String title = getString(R.string.inactive_project);
        String body = getString(R.string.inactive_project_message, prefs.getNorbenixServer());
        DialogHelper.showMessage(getContext(), title, body);
    }

    private void selectProject(ProjectListItem project) {
        // Unsynced projects stop here: the listener is not told, and no options dialog opens.
        if (!project.isSynced()) {
            String title = "Project";
            String body = "Snagmaster does not have all the required information for this project. A Sync must be performed. Do you want to perform a Sync now?";
            DialogHelper.showMessage(getActivity(), title, body);
            return;
        }

        Project pjt = project.toProject();
        // The listener receives a Project rebuilt from the list item by toProject.
        chooserListener.onProjectSelected(pjt);
        if (preferences.isTablet()) {
            ProjectOptionsFragment fragment = ProjectOptionsFragment.newInstance(project.getProjectId());
            showDialogFragment(fragment);
        }
    }

    /**
     * Sets the window to 75% of the display in each dimension; for example, a 1200 by 800 display
     * gives a 900 by 600 dialog. It does nothing if the dialog, its window or the window manager
     * is missing.
     */
    private void resizeDialog() {
        if (getDialog() != null) {
            Window window = getDialog().getWindow();
            if (window != null) {
                Point size = new Point();
                if (window.getWindowManager() != null) {
                    Display display = window.getWindowManager().getDefaultDisplay();
                    display.getSize(size);
                    window.setLayout((int) (size.x * 0.75), (int) (size.y * 0.75));
                    window.setGravity(Gravity.CENTER);
                }
            }
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        dialog.setTitle("Projects");
        if (dialog.getWindow() != null) {
            // Clearing FLAG_DIM_BEHIND leaves the screen behind the dialog at full brightness.
            dialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        }
        return dialog;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host must implement DataLoadCallback, so attaching fails at once with
        // ClassCastException rather than failing later at the first selection.
        if (!(context instanceof DataLoadCallback)) {
            throw new ClassCastException(context.toString() + " must implement ProjectChooserActions");
        }
        chooserListener = (DataLoadCallback) context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_project_chooser, container, false);
        preferences = new SessionPreferences(getActivity());

        // The provider is scoped to this fragment, so the loaded list is kept across configuration
        // changes for as long as the fragment lives.
        ProjectListViewModelFactory viewModelFactory = ViewModelFactories.createSyncViewModel(requireActivity().getApplication(), preferences.isRoleNine());
        ProjectListViewModel projectListViewModel =
                new ViewModelProvider(this, viewModelFactory).get(ProjectListViewModel.class);

        // Phones get an up button on the action bar; the cast requires the activity to be a
        // HostActivity.
        if (!preferences.isTablet()) {
            HostActivity activity = (HostActivity) getActivity();
            if(activity != null) {
                if(activity.getSupportActionBar() != null) {
                    activity.getSupportActionBar().setDisplayHomeAsUpEnabled(true);
                }
            }
        }

        projectList = rootView.findViewById(R.id.project_listview);
        projectList.setOnItemClickListener(this);
        noProjectsText = rootView.findViewById(R.id.no_projects_message_textview);

        AppPreferences prefs = new AppPreferences(requireContext());
        // set up no project message and the activate link
        String messageText = "<html><head></head><body>";
        messageText += "<h6>No Projects Available</h6>";
        messageText += "<p>\n\nThe projects that you have access to have shown no activity for 90 days and so stop synchronising with the App. You can still access these projects via ";
        messageText += "<a href=\"" + prefs.getNorbenixServer() + "\">" + prefs.getNorbenixServer() + "</a></p>";
        messageText += "<p>\n\nTo enable synchronisation for a project, login via the web portal and create an item (e.g. snag, comment, NCR, form, checklist). The project will synchronise with the App again the following day.</p>";
        messageText += "</body></html>";
        noProjectsText.setLinksClickable(true);
        noProjectsText.setText(Html.fromHtml(messageText));
        noProjectsText.setMovementMethod(LinkMovementMethod.getInstance());

        projectListViewModel.getProjects().observe(this, new Observer<Map<String, Object>>() {
            @Override
            public void onChanged(@Nullable Map<String, Object> projectData) {
                if (projectData != null) {
                    // The cast relies on ProjectListViewModel storing a list of ProjectListItem
                    // under "data".
                    projects = (List<ProjectListItem>) projectData.get("data");
                    // A null or empty list hides the list and shows the no-projects message
                    // instead.
                    if (projects == null || projects.size() == 0) {
                        projectList.setVisibility(View.GONE);
                        noProjectsText.setVisibility(View.VISIBLE);
                    } else {
                        SectionedAdapter adapter = (SectionedAdapter) projectData.get("adapter");
                        projectList.setAdapter(adapter);
                        projectList.setVisibility(View.VISIBLE);
                        noProjectsText.setVisibility(View.GONE);
                    }
                }
            }
        });
        return rootView;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Resizing again after a configuration change recomputes the 75% size from the new display
        // dimensions.
        resizeDialog();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // project list contains a header row
        ProjectListItem project = projects.get(position - 1);
        // Local items are treated as inactive and are never passed to selectProject.
        if (project.isLocal()) {
            showInactiveProjectDialog();
        } else {
            selectProject(project);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Only tablets are resized here.
        if (preferences.isTablet()) {
            resizeDialog();
        }
    }
}
