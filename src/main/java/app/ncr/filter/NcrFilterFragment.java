package app.ncr.filter;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import app.listeners.ProgressView;
import app.prefs.SessionPreferences;
import app.snag.attachment.SectionedAdapter;
import app.ui.adapter.PlanListAdapter;
import app.ui.adapter.StatusListAdapter;

/**
 * Builds a sectioned filter list and forwards taps to the host activity through ProgressView.
 */
public class NcrFilterFragment extends Fragment implements AdapterView.OnItemClickListener {

    private ListView listView;
    private SessionPreferences data;
    private ProgressView actions;
    private SectionedAdapter adapter;

    public static NcrFilterFragment newInstance() {
        return new NcrFilterFragment();
    }

    public NcrFilterFragment() {
    }

    @Override
    public void L0(Bundle savedInstanceState) {
        super.L0(savedInstanceState);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        try {
            // The host must implement ProgressView; otherwise attaching fails at once with a clear
            // message.
            actions = (ProgressView) context;
        } catch (ClassCastException e) {
            throw new ClassCastException(context.toString() + " must implement NcrFilterActions");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Preferences and list view are rebuilt with every view creation.
        data = new SessionPreferences(q());
        listView = new ListView(q());
        listView.setOnItemClickListener(this);

        return listView;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Dispatch relies on the literal row labels set in loadAdapters; changing a label there
        // without changing it here makes the tap do nothing. If loadAdapters has not yet run,
        // adapter is null here.
        String item = adapter.getItem(position).toString();
        switch (item) {
            case "All Managers":
                actions.showAllManagers();
                break;
            case "All Open NCRs":
                actions.showAllOpenNcrs();
                break;
            case "All Recipients":
                actions.showAllRecipients();
                break;
        }
    }

    @Override
    public void r1() {
        super.r1();

        // The adapter is rebuilt each time r1 runs, so it picks up filter preferences changed
        // elsewhere.
        loadAdapters();
    }

    public void loadAdapters() {
        adapter = new SectionedAdapter(q());
        adapter.addSection("Manager", new PlanListAdapter(q(), new String[] {"All Managers"}, data.getSelectedOriginator()));
        adapter.addSection("Status", new StatusArrayAdapter(q(), new String[] {"All Open NCRs"}, data.getSelectedNcrStatus()));

        Intent i1 = q().getIntent();
        // A missing "PROJECT_ID" extra passes null to StatusListAdapter.
        String projId = i1.getStringExtra("PROJECT_ID");
        adapter.addSection("Recipients", new StatusListAdapter(q(), projId, new String[] {"All Recipients"}));
        listView.setAdapter(adapter);
    }
}
