/*
 * Lists the Inspections of one checklist configuration grouped into sections, one ChecklistAdapter
 * per key of the map the SnagViewModel returns for the filter text and configId. newInstance
 * stores the name, configuration id and question count in arguments that onCreate reads back, and
 * these feed the titles, the query and each row's progress. onItemClick turns a flat position back
 * into an Inspection using the same map that built the adapter. It then opens the Inspection
 * through the host only if it belongs to the session's current project.
 */
package app.listing;

import android.app.Dialog;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Point;
import android.os.Bundle;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Toast;

import androidx.lifecycle.ViewModelProvider;

import java.util.List;
import java.util.Map;

import model2.Project;

import app.checklist2.Inspection;
import app.filter2.BaseSnagListFragment;
import app.injection.ViewModelFactories;
import app.listeners.InfoPageActions;
import app.prefs.SessionPreferences;
import app.snag.attachment.SectionedAdapter;
import app.util.KeyboardUtils;
import base.HostActivity;

/**
 * Lists checklists of one configuration awaiting upload, grouped into sections; the host must
 * implement InfoPageActions.
 */
public class PendingChecklistDialog extends BaseSnagListFragment
{
    private Map<String, List<Inspection>> groupedChecklists;
    private SnagViewModel viewModel;

    private SessionPreferences session;
    private InfoPageActions actions;

    private String checklistName;
    private long configId;
    /**
     * Passed to every row as the progress denominator.
     */
    private long questionCount;

    /**
     * Does nothing without a dialog or window; otherwise a 1000x600 display gives a 750x450
     * centred window.
     */
    private void resizeDialog()
    {
        if (getDialog() == null) return;

        Window w = getDialog().getWindow();
        if (w != null)
        {
            Point size = new Point();

            if (w.getWindowManager() != null)
            {
                Display d = w.getWindowManager().getDefaultDisplay();
                d.getSize(size);

                w.setLayout((int) (size.x * 0.75), (int) (size.y * 0.75));
                w.setGravity(Gravity.CENTER);
            }
        }
    }

    /**
     * Bundled arguments survive the fragment being recreated by the system; the keys must match
     * those read in onCreate.
     */
    public static PendingChecklistDialog newInstance(String checklistName, long configId, long questionCount)
    {
        Bundle bundle = new Bundle();
        bundle.putString("argChecklistName", checklistName);
        bundle.putLong("argChecklistConfigId", configId);
        bundle.putLong("argQuestionCount", questionCount);

        PendingChecklistDialog fragment = new PendingChecklistDialog();
        fragment.setArguments(bundle);

        return fragment;
    }

    /** Read here, before the dialog (tablets) or the page (phones) is built. */
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        if (getArguments() != null)
        {
            checklistName = getArguments().getString("argChecklistName");
            configId = getArguments().getLong("argChecklistConfigId");
            questionCount = getArguments().getLong("argQuestionCount");
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState)
    {
        Dialog dialogBox = super.onCreateDialog(savedInstanceState);

        dialogBox.setTitle(checklistName + " Pending Upload");

        // Clearing FLAG_DIM_BEHIND leaves the screen behind the dialog undimmed.
        if (dialogBox.getWindow() != null) dialogBox.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);

        return dialogBox;
    }

    @Override
    public void onAttach(Context context)
    {
        super.onAttach(context);

        // Fails at attach time, so later calls through actions never meet a host lacking
        // InfoPageActions.
        if (context instanceof InfoPageActions) actions = (InfoPageActions) context;
        else throw new ClassCastException(context.toString() + " must implement InfoPageActions");
    }

    @Override
    protected void filterItems(String text)
    {
        // Both the typed text and configId narrow the query; groupedChecklists is replaced
        // together with the adapter, so clicks decode against what is shown.
        groupedChecklists = viewModel.getItems(text, configId);
        SectionedAdapter adapter = new SectionedAdapter(getActivity());

        for (String key : groupedChecklists.keySet()) adapter.addSection(key, new ChecklistAdapter(getActivity(), groupedChecklists.get(key), checklistName, questionCount));

        listView.setAdapter(adapter);
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        session = new SessionPreferences(getActivity());

        SnagViewModelFactory factory = ViewModelFactories.createStatsViewModel(requireContext());
        // The view model is set up before super.onCreateView runs.
        viewModel = new ViewModelProvider(this, factory).get(SnagViewModel.class);

        setHasOptionsMenu(true);

        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig)
    {
        super.onConfigurationChanged(newConfig);
        resizeDialog();
    }

    @Override
    public void onItemClick(AdapterView<?> l, View v, int position, long id)
    {
        // The keyboard is dismissed before any toast or navigation.
        KeyboardUtils.hideKeyboard(requireContext(), filterEditText);

        Inspection planSnag = null;

        // each section takes one header row followed by its items
        for (String key : groupedChecklists.keySet())
        {
            List<Inspection> items = groupedChecklists.get(key);

            if (items == null) continue;

            // With sections of 3 and 2, position 5 fails 5 < 4, becomes 1, and selects index 0 of
            // the second section.
            if (position < items.size() + 1)
            {
                planSnag = items.get(position-1);
                break;
            }

            position -= (items.size() + 1);
        }

        if (planSnag == null) return;

        // Checklists from another project are not opened here; a long toast near the top names
        // that project when snagStore knows it, or else gives a generic hint.
        if (!planSnag.getProjectId().equals(session.getCurrentProjectId())) {
            Project project = snagStore.getProjectByProjectId(planSnag.getProjectId());

            if (project != null) {
                Toast toast = Toast.makeText(getActivity(), "To edit this checklist please go to project - " + project.getProjectName(), Toast.LENGTH_LONG);
                // Offset 500 pixels down from the top edge.
                toast.setGravity(Gravity.TOP, 0, 500);
                toast.show();
            } else {
                Toast toast = Toast.makeText(getActivity(), "To edit this checklist please go to the project that created it", Toast.LENGTH_LONG);
                toast.setGravity(Gravity.TOP, 0, 500);
                toast.show();
            }
        } else {
            // The flag is true for a never-uploaded checklist and false otherwise, matching the
            // New/Edit title its row shows.
            if (!planSnag.hasBeenUploaded()) actions.openChecklist(planSnag, checklistName,true);
            else actions.openChecklist(planSnag, checklistName, false);
        }
    }

    @Override
    public void onResume()
    {
        super.onResume();

        // Off tablets, the host activity's title and options menu are updated; on tablets onStart
        // resizes the dialog instead.
        if(! session.isTablet())
        {
            HostActivity hostActivity = (HostActivity) getActivity();

            if (hostActivity != null)
            {
                hostActivity.setTitle(checklistName + " Pending Upload");

                if (hostActivity.getSupportActionBar() != null) hostActivity.getSupportActionBar().invalidateOptionsMenu();
            }
        }
    }

    @Override
    public void onStart()
    {
        super.onStart();

        // Resizing here, once the dialog window exists, gives it three quarters of the display in
        // each direction.
        if (session.isTablet()) resizeDialog();
    }
}
