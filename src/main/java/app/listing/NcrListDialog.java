/*
 * Shows NCRs as a sectioned list, one NcrAdapter per key of the map the SnagViewModel returns,
 * with the inherited filter box hidden. filterItems sets groupedNcrs and the adapter from the same
 * map, and onItemClick walks that map in the same key order to turn a flat list position back into
 * an NCR. Tapping one not yet uploaded passes it to the host through InfoPageActions, which
 * onAttach requires the host to implement.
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

import androidx.lifecycle.ViewModelProvider;

import java.util.List;
import java.util.Map;

import app.filter2.BaseSnagListFragment;
import app.injection.ViewModelFactories;
import app.listeners.InfoPageActions;
import app.ncr2.Ncr;
import app.prefs.SessionPreferences;
import app.snag.attachment.SectionedAdapter;
import base.HostActivity;

public class NcrListDialog extends BaseSnagListFragment
{
    /**
     * Rebuilt together with the adapter in filterItems, so onItemClick decodes positions against
     * the same sections that are on screen.
     */
    private Map<String, List<Ncr>> groupedNcrs;
    private SnagViewModel viewModel;

    private SessionPreferences session;
    private InfoPageActions actions;

    /**
     * Does nothing when shown without a dialog or window; otherwise a 1200x800 display gives a
     * 900x600 centred window, with fractions dropped by the int cast.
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

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState)
    {
        Dialog dialogBox = super.onCreateDialog(savedInstanceState);
        dialogBox.setTitle("New NCRs");

        // Clearing FLAG_DIM_BEHIND leaves the screen behind the dialog undimmed.
        if (dialogBox.getWindow() != null) dialogBox.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);

        return dialogBox;
    }

    @Override
    public void onAttach(Context context)
    {
        super.onAttach(context);

        if (context instanceof InfoPageActions) actions = (InfoPageActions) context;
        else throw new ClassCastException(context.toString() + " must implement InfoPageActions");
    }

    @Override
    protected void filterItems(String text)
    {
        // The filter text is ignored; every call reloads the full grouping from getRegistries.
        groupedNcrs = viewModel.getRegistries();
        SectionedAdapter adapter = new SectionedAdapter(getActivity());

        for (String key : groupedNcrs.keySet()) adapter.addSection(key, new NcrAdapter(getActivity(), groupedNcrs.get(key)));

        listView.setAdapter(adapter);
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        session = new SessionPreferences(getActivity());

        SnagViewModelFactory factory = ViewModelFactories.createStatsViewModel(requireContext());
        // The view model is obtained before super.onCreateView runs.
        viewModel = new ViewModelProvider(this, factory).get(SnagViewModel.class);

        setHasOptionsMenu(true);

        View rootView = super.onCreateView(inflater, container, savedInstanceState);

        // Hidden because filterItems takes no notice of typed text.
        filterEditText.setVisibility(View.GONE);

        return rootView;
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
        Ncr ncr = null;

        // each section takes one header row followed by its items
        for (String key : groupedNcrs.keySet())
        {
            List<Ncr> items = groupedNcrs.get(key);

            if (items == null) continue;

            // Example: sections of 2 and 3 items; position 4 fails 4 < 3, drops to 1, then picks
            // index 0 of the second section.
            if (position < items.size() + 1)
            {
                ncr = items.get(position-1);
                break;
            }

            position -= (items.size() + 1);
        }

        if (ncr == null) return;

        // Uploaded NCRs are listed, but tapping them does nothing.
        if (!ncr.getUploaded()) actions.openNcr(ncr);
    }

    @Override
    public void onResume()
    {
        // Off tablets, the host activity's title is set and its options menu rebuilt; on tablets
        // onStart resizes the dialog instead.
        if(! session.isTablet())
        {
            HostActivity hostActivity = (HostActivity) getActivity();

            if (hostActivity != null)
            {
                hostActivity.setTitle("New NCRs");

                if (hostActivity.getSupportActionBar() != null) hostActivity.getSupportActionBar().invalidateOptionsMenu();
            }
        }

        super.onResume();
    }

    @Override
    public void onStart()
    {
        super.onStart();

        if (session.isTablet()) resizeDialog();
    }
}
