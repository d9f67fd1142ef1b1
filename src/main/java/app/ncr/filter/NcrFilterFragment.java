/*
 * Shows NCR filter choices as one list in three sections (Manager, Status, Recipients) and
 * forwards a tap on an "All ..." row to the host activity. onAttach stores the host as
 * ProgressView. onCreateView builds a bare ListView and opens the session preferences. onResume
 * then builds the sectioned adapter, and the fragment lifecycle guarantees both fields exist by
 * that point.
 */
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
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        try {
            // The host must implement ProgressView, because onItemClick calls its showAll methods.
            // A wrong host therefore fails at attach time rather than on the first tap.
            actions = (ProgressView) context;
        } catch (ClassCastException e) {
            throw new ClassCastException(context.toString() + " must implement NcrFilterActions");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        data = new SessionPreferences(getActivity());
        listView = new ListView(getActivity());
        listView.setOnItemClickListener(this);

        return listView;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The tapped entry's text picks the action. Any text other than the three labels falls
        // through the switch and does nothing.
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
    public void onResume() {
        super.onResume();

        // The adapter is rebuilt on every resume, so selections saved in SessionPreferences while
        // the fragment was hidden show up again.
        loadAdapters();
    }

    public void loadAdapters() {
        adapter = new SectionedAdapter(getActivity());
        // The saved originator and NCR status are passed in so each section can reflect the
        // current choice.
        adapter.addSection("Manager", new PlanListAdapter(getActivity(), new String[] {"All Managers"}, data.getSelectedOriginator()));
        adapter.addSection("Status", new StatusArrayAdapter(getActivity(), new String[] {"All Open NCRs"}, data.getSelectedNcrStatus()));

        Intent i1 = getActivity().getIntent();
        // PROJECT_ID comes from the launching activity's intent. If that extra is absent, projId
        // is null and is passed on unchanged.
        String projId = i1.getStringExtra("PROJECT_ID");
        adapter.addSection("Recipients", new StatusListAdapter(getActivity(), projId, new String[] {"All Recipients"}));
        listView.setAdapter(adapter);
    }
}
