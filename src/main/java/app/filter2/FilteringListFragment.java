/*
 * Hosts a dialog of tabbed lists that show items per workflow state, and leaves building each
 * list's adapter to subclasses through createAdapter. onCreateView reads the selected section from
 * SessionPreferences into planMode, binds the lists and, on phones only, builds the tabs.
 * onTabChanged and onResume bring planMode back in line with the preferences and then call
 * refreshListAndEmptyMessage. That method installs a fresh adapter on the list for the current
 * mode and shows or hides the empty message using the itemCount the subclass set. tintTabWidget
 * saves the tab backgrounds that restoreTabBackgrounds later puts back, so the two calls must come
 * in that order.
 */
package app.filter2;

import android.annotation.TargetApi;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TabWidget;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.util.List;
import java.util.Map;

import app.database.RegistryDatabase;
import app.planlist3.PlanListFragment;
import app.prefs.SessionPreferences;
import model2.WorkflowState;
import snag.list.ui.SnagListFragment;

import uk.co.lantavio.android.snagmasterlite.R;
import androidx.fragment.app.DialogFragment;

public abstract class FilteringListFragment extends DialogFragment implements AdapterView.OnItemClickListener, TabHost.OnTabChangeListener {
    /**
     * Created in onCreateView, so every other method here depends on that having run first.
     */
    protected RegistryDatabase database;
    protected SessionPreferences settings;
    private TextView filterBar;
    protected TextView noNorbenixMessage;
    protected TabHost tabHost;
    /**
     * The three backgrounds stay null until tintTabWidget saves them; restoreTabBackgrounds writes
     * them back.
     */
    private Drawable firstTabBackground;
    private Drawable secondTabBackground;
    private Drawable tabWidgetBackground;
    private  ListView addList;
    /**
     * inProgressList and toSignOffList end up pointing at the same ListView objects as
     * awaitingFixList and toCloseList.
     */
    protected ListView awaitingFixList;
    protected ListView toCloseList;
    protected ListView inProgressList;
    private  ListView toSignOffList;
    /**
     * Set by createAdapter and read straight after it by refreshListAndEmptyMessage to decide
     * whether to show the empty message.
     */
    protected int itemCount;
    protected List<Map<String, Object>> items;
    /**
     * A copy of the preference value, re-read in onCreateView, onTabChanged and onResume.
     */
    protected WorkflowState planMode;

    /**
     * View.setBackground needs API 16, which is why the annotation is here; the method does
     * nothing on tablets.
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    private void restoreTabBackgrounds() {
        if (!this.settings.isTablet()) {
            TabWidget tabs = tabHost.getTabWidget();
            tabs.getChildTabViewAt(0).setBackground(firstTabBackground);
            // The second tab's background is only restored under full access, because
            // tintTabWidget only saves it in that case.
            if (this.settings.hasFullAccess()) {
                tabs.getChildTabViewAt(1).setBackground(secondTabBackground);
            }
            tabs.setBackground(tabWidgetBackground);
            tabs.setEnabled(true);
        }
    }

    /**
     * Saves the current backgrounds, paints every tab and the widget in the action bar colour, and
     * disables the widget. It must run before restoreTabBackgrounds, because otherwise the saved
     * fields are still null and restoring clears the backgrounds.
     */
    public void tintTabWidget() {
        if (!this.settings.isTablet()) {
            TabWidget tabs = tabHost.getTabWidget();
            this.firstTabBackground = tabs.getChildTabViewAt(0).getBackground();
            this.tabWidgetBackground = tabs.getBackground();

            tabs.getChildTabViewAt(0).setBackgroundColor(requireContext().getResources().getColor(R.color.action_bar_background));

            tabs.setBackgroundColor(requireContext().getResources().getColor(R.color.action_bar_background));


            if (this.settings.hasFullAccess()) {
                this.secondTabBackground = tabs.getChildTabViewAt(1).getBackground();
                tabs.getChildTabViewAt(1).setBackgroundColor(requireContext().getResources().getColor(R.color.action_bar_background));
            }

            tabs.setEnabled(false);
        }
    }

    public void onTabsHidden() {
        restoreTabBackgrounds();
    }

    /**
     * Calls createAdapter first so the subclass refreshes items and itemCount before they are
     * read. Example: on a phone with planMode TO_CLOSE and no items, the to-close list gets the
     * adapter and "No norbenix\nTo Close\nfound" is shown and brought to front.
     */
    public void refreshListAndEmptyMessage() {
        ListAdapter adapter = createAdapter();
        // Stays empty if planMode matches none of the five states, and then no list gets the
        // adapter.
        String noNorbenix = "";
        if (this.planMode == WorkflowState.ADD) {
            this.addList.setAdapter(adapter);
            noNorbenix = "No Locations\nfound";
        }
        else if (this.planMode == WorkflowState.AWAITING_FIX) {
            this.awaitingFixList.setAdapter(adapter);
            noNorbenix = "No norbenix\nAwaiting Fix\nfound";
        } else if (this.planMode == WorkflowState.TO_CLOSE) {
            this.toCloseList.setAdapter(adapter);
            noNorbenix = "No norbenix\nTo Close\nfound";
        } else if (this.planMode == WorkflowState.IN_PROGRESS) {
            this.inProgressList.setAdapter(adapter);
            noNorbenix = "No norbenix\nIn Progress\nfound";
        } else if (this.planMode == WorkflowState.TO_SIGNOFF) {
            this.toSignOffList.setAdapter(adapter);
            noNorbenix = "No norbenix\nTo Sign Off\nfound";
        }
        // The child fragment only matters on tablets, in the else branch below.
        Fragment childFragment = null;
        if (getFragmentManager() !=  null) {
            childFragment = getFragmentManager().findFragmentById(R.id.fragment_container);
        }
        if (!this.settings.isTablet()) {
            if (this.itemCount == 0) {
                this.noNorbenixMessage.setText(noNorbenix);
                this.noNorbenixMessage.setVisibility(View.VISIBLE);
                this.noNorbenixMessage.bringToFront();
            } else {
                this.noNorbenixMessage.setVisibility(View.GONE);
            }
        }
        else {
            // Uses exact class equality, so a subclass of SnagListFragment in the container counts
            // as "not a snag list" and the message is hidden.
            if (childFragment != null && childFragment.getClass().equals(SnagListFragment.class)) {
                if (this.itemCount == 0) {
                    this.noNorbenixMessage.setText(noNorbenix);
                    this.noNorbenixMessage.setVisibility(View.VISIBLE);
                    this.noNorbenixMessage.bringToFront();
                } else {
                    this.noNorbenixMessage.setVisibility(View.GONE);
                }
            }
            else {
                this.noNorbenixMessage.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        database = new RegistryDatabase(getActivity());
        settings = new SessionPreferences(getActivity());
        // Exact class check: each time a PlanListFragment creates its view, the stored section is
        // reset to IN_PROGRESS for role nine and to AWAITING_FIX otherwise, overwriting any
        // earlier choice.
        if (getClass().equals(PlanListFragment.class)) {
            if (this.settings.isRoleNine()) {
                settings.setSelectedSnagSection(WorkflowState.IN_PROGRESS);
            } else {
                settings.setSelectedSnagSection(WorkflowState.AWAITING_FIX);
            }
        }
        this.planMode = this.settings.getSelectedSnagSection();
        View view = inflater.inflate(R.layout.fragment_filtering_list_2, container, false);
        this.addList = view.findViewById(R.id.fragment_filtering_list_add_list);
        this.addList.setOnItemClickListener(this);
        this.awaitingFixList = view.findViewById(R.id.fragment_filtering_list_awaiting_fix_list);
        this.awaitingFixList.setOnItemClickListener(this);
        this.toCloseList = view.findViewById(R.id.fragment_filtering_list_to_close_list);
        this.toCloseList.setOnItemClickListener(this);
        // In progress and to sign off reuse the lists of the first and second tab
        this.inProgressList = view.findViewById(R.id.fragment_filtering_list_awaiting_fix_list);
        this.inProgressList.setOnItemClickListener(this);
        this.toSignOffList = view.findViewById(R.id.fragment_filtering_list_to_close_list);
        this.toSignOffList.setOnItemClickListener(this);
        this.filterBar = view.findViewById(R.id.fragment_filtering_list_filter_bar);
        this.noNorbenixMessage = view.findViewById(R.id.fragment_filtering_list_no_norbenix_message);
        this.tabHost = view.findViewById(R.id.fragment_filtering_list_tabhost);
        // Tabs are only built on phones; on tablets the TabHost gets no setup, no tabs and no
        // change listener.
        if (!this.settings.isTablet()) {
            this.tabHost.setup();
            // Role nine gets "In Progress" and "To Sign Off"; everyone else gets "Awaiting Fix".
            // Full access then adds "To Close". The tags must match the case labels in
            // onTabChanged and the setCurrentTabByTag calls.
            if (this.settings.isRoleNine()) {
                FirebaseCrashlytics.getInstance().setCustomKey("PlanMode", "In Progress");


                TabHost.TabSpec waiting = this.tabHost.newTabSpec("In Progress");
                waiting.setContent(R.id.fragment_filtering_list_awaiting_fix);
                waiting.setIndicator("In Progress");
                this.tabHost.addTab(waiting);

                TabHost.TabSpec close = this.tabHost.newTabSpec("To Sign Off");
                close.setContent(R.id.fragment_filtering_list_to_close);
                close.setIndicator("To Sign Off");
                this.tabHost.addTab(close);
            } else {
                FirebaseCrashlytics.getInstance().setCustomKey("PlanMode", "Awaiting Fix");
                TabHost.TabSpec close = this.tabHost.newTabSpec("Awaiting Fix");
                close.setContent(R.id.fragment_filtering_list_awaiting_fix);
                close.setIndicator("Awaiting Fix");
                this.tabHost.addTab(close);
            }
            if (this.settings.hasFullAccess()) {
                TabHost.TabSpec closed = this.tabHost.newTabSpec("To Close");
                closed.setContent(R.id.fragment_filtering_list_to_close);
                closed.setIndicator("To Close");
                this.tabHost.addTab(closed);
            }

            // ADD has no tab, so in that mode the first tab added stays current.
            if (this.planMode == WorkflowState.AWAITING_FIX) {
                this.tabHost.setCurrentTabByTag("Awaiting Fix");
            } else if (this.planMode == WorkflowState.TO_CLOSE) {
                this.tabHost.setCurrentTabByTag("To Close");
            } else if (this.planMode == WorkflowState.IN_PROGRESS) {
                this.tabHost.setCurrentTabByTag("In Progress");
            } else if (this.planMode == WorkflowState.TO_SIGNOFF) {
                this.tabHost.setCurrentTabByTag("To Sign Off");
            }
            // The listener is attached last, so adding tabs and choosing the initial one here does
            // not call onTabChanged.
            this.tabHost.setOnTabChangedListener(this);
        }
        return view;
    }

    @Override
    public void onTabChanged(String tag) {
        // Each known tag is stored as the section and recorded as a Crashlytics custom key. An
        // unknown tag leaves the preference as it was, and planMode is then simply re-read.
        switch (tag) {
            case "Awaiting Fix":
                FirebaseCrashlytics.getInstance().setCustomKey("PlanMode", "Awaiting Fix");
                settings.setSelectedSnagSection(WorkflowState.AWAITING_FIX);
                break;
            case "To Close":
                FirebaseCrashlytics.getInstance().setCustomKey("PlanMode", "To Close");
                settings.setSelectedSnagSection(WorkflowState.TO_CLOSE);
                break;
            case "In Progress":
                FirebaseCrashlytics.getInstance().setCustomKey("PlanMode", "In Progress");
                settings.setSelectedSnagSection(WorkflowState.IN_PROGRESS);
                break;
            case "To Sign Off":
                FirebaseCrashlytics.getInstance().setCustomKey("PlanMode", "To Sign Off");
                settings.setSelectedSnagSection(WorkflowState.TO_SIGNOFF);
                break;
        }
        this.planMode = this.settings.getSelectedSnagSection();
        refreshListAndEmptyMessage();
    }

    /**
     * "Filter" and "Date Filter" mean that no room or contractor filter is set. Example: room
     * "Kitchen" with contractor "Date Filter" shows "Filter is On: Kitchen". A null argument
     * throws NullPointerException at the first equals.
     */
    public void updateFilterBar(String room, String contractor) {
        if (room.equals("Filter") && contractor.equals("Date Filter")) {
            this.filterBar.setVisibility(View.GONE);
        } else {
            this.filterBar.setVisibility(View.VISIBLE);
            if (!room.equals("Filter") && !contractor.equals("Date Filter")) {
                this.filterBar.setText("Filter is On: " + room + " / "  + contractor);
            } else if (!room.equals("Filter") && contractor.equals("Date Filter")) {
                this.filterBar.setText("Filter is On: " + room);
            } else if (room.equals("Filter") && !contractor.equals("Date Filter") )  {
                this.filterBar.setText("Filter is On: " + contractor);
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Re-reads the section so the selected tab and list match the preference as it is now,
        // then refreshes.
        this.planMode = this.settings.getSelectedSnagSection();
        if (this.planMode == WorkflowState.AWAITING_FIX) {
            this.tabHost.setCurrentTabByTag("Awaiting Fix");
        } else if (this.planMode == WorkflowState.TO_CLOSE) {
            this.tabHost.setCurrentTabByTag("To Close");
        } else if (this.planMode == WorkflowState.IN_PROGRESS) {
            this.tabHost.setCurrentTabByTag("In Progress");
        } else if (this.planMode == WorkflowState.TO_SIGNOFF) {
            this.tabHost.setCurrentTabByTag("To Sign Off");
        }
        refreshListAndEmptyMessage();
    }

    /**
     * Runs only Fragment.onResume and skips this class's tab selection and list refresh.
     */
    public void resumeSuper() {
        super.onResume();
    }

    /**
     * Implementations must set items and itemCount for the current planMode before returning,
     * because refreshListAndEmptyMessage reads itemCount right after this call.
     */
    public abstract ListAdapter createAdapter();
}
