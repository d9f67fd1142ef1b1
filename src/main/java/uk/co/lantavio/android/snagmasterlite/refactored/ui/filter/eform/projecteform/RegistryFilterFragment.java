/*
 * Shows the registry filter summary as one list with Manager, Status and Recipients sections, each
 * holding a single label, and forwards a tap to the host screen to open the matching detailed
 * filter. The host must implement LifecycleView, which onAttach checks. loadFilterOptions rebuilds
 * the whole adapter on every resume and whenever the host calls it after a filter changes.
 */
package uk.co.lantavio.android.snagmasterlite.refactored.ui.filter.eform.projecteform;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import app.ui.adapter.PlanListAdapter;

import androidx.fragment.app.Fragment;

import app.snag.attachment.SectionedAdapter;

import app.listeners.LifecycleView;

import app.prefs.SessionPreferences;

import status.StatusListAdapter;

public class RegistryFilterFragment extends Fragment implements AdapterView.OnItemClickListener
{
    private ListView listView;
    private SessionPreferences filterStore;
    /**
     * Replaced on each load; onItemClick reads the clicked item from it, so clicks see the latest
     * sections.
     */
    private SectionedAdapter adapter;
    private LifecycleView actions;

    @Override
    public void onAttach(Context context)
    {
        super.onAttach(context);
        try
        {
            actions = (LifecycleView) context;
        }
        catch (ClassCastException e)
        {
            // A host that is not a LifecycleView fails here, at attach time, with a message naming
            // the host.
            throw new ClassCastException(context.toString()
                    + " must implement RegistryFilterActions");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState)
    {
        filterStore = new SessionPreferences(getActivity());

        listView = new ListView(getActivity());
        listView.setOnItemClickListener(this);
        return listView;
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l)
    {
        Object itemAtPosition = adapter.getItem(i);
        // Dispatch is by the text of the clicked item, so these labels must match the ones built
        // in loadFilterOptions; any other text does nothing.
        switch (itemAtPosition.toString())
        {
            case "All Managers":
                actions.openOriginatorFilter();
                break;
            case "All":
                actions.openStatusFilter();
                break;
            case "All Recipients":
                actions.openRecipientsFilter();
                break;
        }
    }

    @Override
    public void onResume()
    {
        super.onResume();

        loadFilterOptions();
    }

    public void loadFilterOptions()
    {
        adapter = new SectionedAdapter(getActivity());

        String[] options = new String[]{"All Managers"};
        PlanListAdapter planAdapter = new PlanListAdapter(getActivity(), options,
                filterStore.getSelectedOriginator());

        adapter.addSection("Manager", planAdapter);

        StatusListAdapter statusAdapter = new StatusListAdapter(
                getActivity(), new String[]{"All"}, filterStore.getSelectedStatus());

        adapter.addSection("Status", statusAdapter);


        // Recipients
        String projectId = getActivity().getIntent().getStringExtra("PROJECT_ID");
        options = new String[]{"All Recipients"};
        // The fully qualified name is needed because another class named StatusListAdapter is
        // imported; this one takes the project id rather than a saved selection.
        app.ui.adapter.StatusListAdapter recipientsAdapter = new app.ui.adapter.StatusListAdapter(
                getActivity(), projectId, options);

        adapter.addSection("Recipients", recipientsAdapter);

        listView.setAdapter(adapter);
    }
}
