/*
 * Lists the current plan's locations that match the typed filter and reports the chosen one to the
 * host through TitleListener. Each filterItems call rebuilds the list and its LocationAdapter and
 * keeps the list in a field, so onItemClick indexes the same data the adapter shows. onAttach must
 * succeed first, because every other method calls the host for its plan or callbacks.
 */
package snag.location.ui;

import android.content.Context;
import android.view.View;
import android.widget.AdapterView;

import java.util.ArrayList;
import java.util.List;

import app.filter2.BaseSnagListFragment;
import app.listeners.TitleListener;
import app.util.KeyboardUtils;

import model2.DrawingPlan;
import model2.SnagLocation;

public class LocationListFragment extends BaseSnagListFragment {
    private TitleListener actions;

    /**
     * Latest search result; an empty list when there is no plan or the plan id is zero or less.
     */
    private List<SnagLocation> locations;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        if(context instanceof TitleListener) {
            actions = (TitleListener) context;
        }
        else {
            throw new ClassCastException(context.toString() + " must implement FloorPlanLocationActions");
        }
    }

    /**
     * Works out the two field keys the same way LocationAdapter does, then searches by plan id; an
     * empty result shows the "No locations found" message in front of the list.
     */
    @Override
    protected void filterItems(String filter) {
        DrawingPlan plan = actions.getPlan();
        String title = "locationC";
        String subtitle = "locationD";
        if(plan != null) {
            if(plan.getLocationTagHeader().length() > 0) {
                title = plan.getLocationTagHeader();
            }
            if(plan.getLocationTagSubText().length() > 0) {
                subtitle = plan.getLocationTagSubText();
            }
        }

        locations = new ArrayList<>();

        DrawingPlan cplan = actions.getPlan();

        if(cplan != null) {
            long planId = cplan.getId();

            if(planId > 0) {
                locations = snagStore.searchLookupLocations(planId, filter, title, subtitle);
            }
        }

        LocationAdapter adapter = new LocationAdapter(getContext(), locations, plan);

        if(locations.size() == 0) {
            noItemsText.setText("No locations\nfound");
            noItemsText.setVisibility(View.VISIBLE);
            noItemsText.bringToFront();
        }
        else {
            noItemsText.setVisibility(View.GONE);
        }

        listView.setAdapter(adapter);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

        KeyboardUtils.hideKeyboard(view.getContext(), filterEditText);

        // Located entries are ignored, matching their disabled look in LocationAdapter.
        boolean isLocated = locations.get(position).isLocated();

        if(!isLocated) {
            actions.onLocationSelected(locations.get(position));
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // Sets the title from the current plan's name each time the fragment resumes.
        actions.setTitle(actions.getPlan().getPlanName());
    }
}
