/*
 * Builds a read-only variant of the plan filtering screen. onCreateView inflates the layout, hides
 * the plan image, map key button and tag scaling bar, and shows a static image instead. It then
 * adds role-dependent tabs and disables the filter button and the tab views. SessionPreferences
 * decides both which tabs setupTabs adds and which positions disableTabBarButtons touches, so the
 * two methods must change together. The search and GPS buttons only get tinted icons. The host
 * activity must implement ChecklistPresenter, which onAttach checks.
 */
package app.plan;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;

import androidx.fragment.app.Fragment;

import app.listeners.ChecklistPresenter;
import app.prefs.SessionPreferences;
import app.util.TintedDrawables;

import com.google.android.material.tabs.TabLayout;

import compat.ColorUtils;

import uk.co.lantavio.android.snagmasterlite.R;
import uk.co.lantavio.android.snagmasterlite.views.SnagPlanView;

/**
 * Class for the Norbenix planView list fragment
 */
public class PlanFilterFragment extends Fragment {

  private TabLayout tabLayout;
  private Button filterButton;
  private ImageButton searchButton;
  private ImageButton gpsButton;

  private ChecklistPresenter planActions;
  private SessionPreferences filterState;

  /**
   * Each add...Tab helper appends at the end of the strip and passes false, so the new tab is not
   * selected.
   */
  private void addToFixTab() {
    TabLayout.Tab tab = tabLayout.newTab();
    tab.setText("To Fix");
    tab.setTag("To Fix");
    tabLayout.addTab(tab, false);
  }

  private void addChecklistTab() {
    TabLayout.Tab tab = tabLayout.newTab();
    tab.setText("Checklist");
    tab.setTag("Checklist");
    tabLayout.addTab(tab, false);
  }

  private void addFormTab() {
	    TabLayout.Tab tab = tabLayout.newTab();
	    tab.setText("Form");
	    tab.setTag("Form");
	    tabLayout.addTab(tab, false);
  }

  /**
   * Role checks run in this order, so a user for whom isRoleNine holds gets the two role-nine tabs
   * even if hasFullAccess is also true. Full access gives To Fix(0), To Close(1), Checklist(2),
   * Form(3). Role three gives To Fix, Checklist, Form. Anyone else gets only To Fix.
   */
  private void setupTabs() {
    if (filterState.isRoleNine()) {
        TabLayout.Tab s = tabLayout.newTab();
        s.setText("In Progress");
        s.setTag("In Progress");
        // The one-argument addTab selects the tab when it is the first in the layout, so In
        // Progress starts selected. The other branches pass false and leave no tab selected.
        tabLayout.addTab(s);
        s = tabLayout.newTab();
        s.setText("To Sign Off");
        s.setTag("To Sign Off");
        tabLayout.addTab(s);
    } else if (filterState.hasFullAccess()) {
        addToFixTab();
        TabLayout.Tab s = tabLayout.newTab();
        s.setText("To Close");
        s.setTag("To Close");
        // Inserted at position 1, after To Fix and before the Checklist and Form tabs added next,
        // which gives the four positions that disableTabBarButtons expects for full access.
        tabLayout.addTab(s, 1, false);
        addChecklistTab();
        addFormTab();
    } else if (filterState.isRoleThree()) {
        addToFixTab();
        addChecklistTab();
        addFormTab();
    } else {
        addToFixTab();
    }
  }

  public static PlanFilterFragment newInstance() {
    return new PlanFilterFragment();
  }

  /**
   * Any existing click listener is cleared, so a tap on the GPS button runs no handler; the button
   * only shows a blue-tinted location icon as its background.
   */
  private void setupGpsButton() {
    Drawable mylocation = TintedDrawables.tintBlue(requireContext(), R.drawable.ic_action_gps_location);
    if (gpsButton.hasOnClickListeners()) {
      gpsButton.setOnClickListener(null);
    }
    gpsButton.setBackground(mylocation);
  }

  /**
   * Must run after setupTabs, because the tab views are disabled by index and have to exist
   * already.
   */
  private void disableFilterButton() {
    filterButton.setEnabled(false);
    disableTabBarButtons();
  }

  private void setupSearchButton() {
    Drawable search = TintedDrawables.tintBlue(requireContext(), R.drawable.ic_action_search);
    searchButton.setBackground(search);
    setupGpsButton();
  }

  /**
   * Tab views are disabled by position, so the indices must match the tab count built in
   * setupTabs. Index 0 is always touched, index 1 when a second tab exists, index 2 for full
   * access and role three, and index 3 only for full access.
   */
  private void disableTabBarButtons() {
    ((LinearLayout) tabLayout.getChildAt(0)).getChildAt(0)
        .setEnabled(false);
    ((LinearLayout) tabLayout.getChildAt(0)).getChildAt(0)
        .setBackgroundColor(requireContext().getResources()
            .getColor(R.color.action_bar_background));
    // The whole strip, not only the tab views, takes the action bar background colour.
    tabLayout.setBackgroundColor(requireContext().getResources()
        .getColor(R.color.action_bar_background));

    if (tabLayout.getTabCount() > 1) {
        ((LinearLayout) tabLayout.getChildAt(0)).getChildAt(1)
            .setEnabled(false);
        ((LinearLayout) tabLayout.getChildAt(0)).getChildAt(1)
            .setBackgroundColor(requireContext().getResources()
                .getColor(R.color.action_bar_background));
    }
    if (filterState.hasFullAccess() || filterState.isRoleThree()) {
        ((LinearLayout) tabLayout.getChildAt(0)).getChildAt(2)
            .setEnabled(false);
        ((LinearLayout) tabLayout.getChildAt(0)).getChildAt(2)
            .setBackgroundColor(requireContext().getResources()
                .getColor(R.color.action_bar_background));
        
        if (filterState.hasFullAccess()) {
	        // tab of form
	        ((LinearLayout) tabLayout.getChildAt(0)).getChildAt(3)
	            .setEnabled(false);
	        ((LinearLayout) tabLayout.getChildAt(0)).getChildAt(3)
	            .setBackgroundColor(ColorUtils.getColor(requireContext(),
	            R.color.action_bar_background));
        }
    }
    tabLayout.setEnabled(false);
  }

  @Override
  public void onAttach(Context context) {
    super.onAttach(context);
    // A host that is not a ChecklistPresenter fails here with a ClassCastException whose message
    // includes the context, so the error shows up at attach time.
    try {
      planActions = (ChecklistPresenter) context;
    } catch (ClassCastException e) {
      throw new ClassCastException(
          context.toString() + " must implement ProjectPlanListActions");
    }
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container,
                          Bundle savedInstanceState) {
    View planFilteringView = inflater.inflate(
      R.layout.fragment_filtering_plan_constraint, container, false);
    // Created before setupTabs, which reads the roles from it, and before disableFilterButton,
    // which reads them again.
    filterState = new SessionPreferences(getActivity());

    SnagPlanView planView = planFilteringView.findViewById(R.id.planImageView);

    filterButton = planFilteringView.findViewById(R.id.filter_tab_button);
    searchButton = planFilteringView.findViewById(R.id.location_search_button);
    gpsButton = planFilteringView.findViewById(R.id.gps_mapping_button);

    Button mapKeyButton = planFilteringView.findViewById(R.id.key_button);
    mapKeyButton.setVisibility(View.GONE);

    SeekBar tagScaler = planFilteringView.findViewById(R.id.tagScalingSeekBar);
    tagScaler.setVisibility(View.GONE);

    // The plan image, map key button and tag scale bar are all hidden, and the static image below
    // is shown in their place, so no plan is drawn here.
    planView.setVisibility(View.GONE);

    ImageView nailsImage = planFilteringView.findViewById(R.id.login_nails);
    nailsImage.setVisibility(View.VISIBLE);

    tabLayout = planFilteringView.findViewById(R.id.fragment_filtering_plan_tabhost);
    // tabLayout must be assigned first, because setupTabs and disableTabBarButtons both read it.
    setupTabs();

    setupSearchButton();

    // Runs last so the tabs built above exist when they are disabled by position.
    disableFilterButton();

    return planFilteringView;
  }
}
