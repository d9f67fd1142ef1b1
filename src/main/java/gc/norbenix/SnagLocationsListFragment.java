package gc.norbenix;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListAdapter;

import java.util.List;

import app.filter2.FilteringListFragment;
import app.list.SnagListAdapter;
import app.listeners.ImageSetListener;
import app.prefs.SessionPreferences;
import model2.Snag;

/**
 * Lists the norbenix that the host activity supplies. The host must implement ImageSetListener.
 */
public class SnagLocationsListFragment extends FilteringListFragment {

    private List<Snag> norbenix;
    private ImageSetListener listener;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        try {
            listener = (ImageSetListener) context;
        } catch (ClassCastException e) {
            throw new ClassCastException(context.toString()
                    + " must implement SnagLocationsActions");
        }
    }

    @Override
    public ListAdapter createAdapter() {
        // With no norbenix the adapter is null and itemCount stays 0, so the base class shows its
        // empty state.
        SnagListAdapter norbenixAdapter = null;

        itemCount = 0;

        //Retrieve all norbenix
        if (listener.getNorbenixList() != null && listener.getNorbenixList().size() > 0) {
            norbenix = listener.getNorbenixList();
            itemCount = itemCount + norbenix.size();
            norbenixAdapter = new SnagListAdapter(getActivity(), norbenix, listener.getSettings(), listener.getDocuments());
        }
        return norbenixAdapter;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        new SessionPreferences(requireContext());

        // set title
        listener.setTitle("GPS map list");

        return view;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Guards against the empty case. norbenix is only set once createAdapter has found a
        // non-empty list.
        if (norbenix.size() >= 1) {
            Snag snag = norbenix.get(position);
            if (snag != null) {
                listener.openSnag(snag);
            }
        }
    }

    @Override
    @SuppressLint("MissingSuperCall")
    public void onResume() {
        // resumeSuper stands in for super.onResume here, which is why the missing-super lint warning is
        // suppressed.
        resumeSuper();
        updateFilterBar("Filter", "Date Filter");
        refreshListAndEmptyMessage();
    }
}
