/*
 * Lists a project's plans with item counts for the selected workflow state, as a concrete
 * FilteringListFragment. createAdapter queries the counts using the filters stored in preferences,
 * folds plans that share a plan group into one row with a summed count, and sorts the rows by
 * name. Clicks go to the host activity through CounterListener, which onAttach requires. A
 * projectId argument from newInstance takes priority over the current project.
 */
package app.planlist3;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListAdapter;

import app.filter2.FilteringListFragment;
import app.listeners.CounterListener;
import app.util.DateUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import model2.DrawingPlan;
import model2.Project;

public class PlanListFragment extends FilteringListFragment {
    private CounterListener listener;

    /** The plans of the project, as a dialog opened from the project options on tablets. */
    public static PlanListFragment newInstance(String projectId) {
        PlanListFragment fragment = new PlanListFragment();
        Bundle args = new Bundle();
        args.putString("projectId", projectId);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Throws ClassCastException, with a message naming the context, when the host does not
     * implement CounterListener.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        try {
            this.listener = (CounterListener) context;
        } catch (ClassCastException e) {
            throw new ClassCastException(context.toString() + " must implement PLanListActions");
        }
    }

    @Override
    public ListAdapter createAdapter() {
        String selectedCategory1 = this.settings.getSelectedOriginator();
        String selectedCategory2 = this.settings.getSelectedSubcontractor();
        String selectedPackage = this.settings.getSelectedPackage();
        // The min and max day settings are turned into a date window through DateUtils, which is
        // passed to the count query.
        int minus = this.settings.getMinDays();
        int plus = this.settings.getMaxDays();
        Date min = DateUtils.getMinDate(minus);
        Date max = DateUtils.getMaxDate(plus);
        Bundle args = this.getArguments();
        // Uses the "projectId" argument when it is present and non-null, otherwise the current
        // project id from preferences.
        String projectId = args != null && args.getString("projectId") != null ? args.getString("projectId") : this.settings.getCurrentProjectId();
        Project selectedProject = database.getProjectByProjectId(projectId);
        this.items = this.database.getSnagCountsByFloorPlan(selectedProject.getProjectId(), planMode, selectedCategory1, selectedCategory2,selectedPackage, min, max, this.settings.getSelectedCategory(), this.settings.isRoleNine(),  this.settings.isClientItems(), this.settings.getSelectedCategory2(), selectedProject.getUserRole(), this.settings.isChecklistNorbenixOnly(), this.settings.getChecklistNorbenixOnlyChecklistId());
        // Counts the plan rows before merging. Example: three plans in one group give itemCount 3
        // but only one displayed row.
        this.itemCount = this.items.size();
        // Plans that share a plan group are merged into one row with the summed count
        List<Map<String, Object>> auditItems = new ArrayList<>();
        for (int i = 0; i < this.items.size(); i++) {
            DrawingPlan fp = (DrawingPlan) this.items.get(i).get("FLOORPLAN");
            // Rows whose FLOORPLAN is null are dropped and never reach the merged list.
            if (fp != null) {
                Integer cInteger = (Integer) this.items.get(i).get("COUNT");
                int c;
                if (cInteger != null) {
                    c = cInteger;
                } else {
                    c = 0;
                }
                boolean found = false;
                if (fp.getPlanGroup() != null) {
                    if (auditItems.size() > 0) {
                        for (Map<String, Object> auditItem : auditItems) {
                            // containsValue scans every value in the row, not only FLOORPLAN, but
                            // a matching String can only be the group name. Example: A(group "G",
                            // 2), B(group "G", 3) and C(no group, 1) give the rows "G" with 5 and
                            // C with 1.
                            if (auditItem.containsValue(fp.getPlanGroup())) {
                                found = true;
                                Integer mInteger = (Integer) auditItem.get("COUNT");
                                int m;
                                if (mInteger != null) {
                                    m = mInteger;
                                } else {
                                    m = 0;
                                }
                                m += c;
                                //noinspection RedundantCast
                                auditItem.put("FLOORPLAN", (String)fp.getPlanGroup());
                                auditItem.put("COUNT", m);
                            }
                        }
                        if (!found) {
                            Map<String, Object> item2 = new HashMap<>();
                            //noinspection RedundantCast
                            item2.put("FLOORPLAN", (String)fp.getPlanGroup());
                            item2.put("COUNT", c);
                            // PROJECT_PK comes from the first plan seen in the group; later plans
                            // in that group do not change it.
                            item2.put("PROJECT_PK", fp.getProject());
                            auditItems.add(item2);
                        }
                    } else {
                        // With an empty list the row is added directly, which gives the same
                        // result as the not-found path above.
                        Map<String, Object> item2 = new HashMap<>();
                        //noinspection RedundantCast
                        item2.put("FLOORPLAN", (String)fp.getPlanGroup());
                        item2.put("COUNT", c);
                        item2.put("PROJECT_PK", fp.getProject());
                        auditItems.add(item2);
                    }
                } else {
                    Map<String, Object> item2 = new HashMap<>();
                    item2.put("FLOORPLAN", fp);
                    item2.put("COUNT", c);
                    item2.put("PROJECT_PK", fp.getProject());
                    auditItems.add(item2);
                }
                // Re-sorted after each plan; only the final order reaches the adapter. Group names
                // and plan names are compared together using case-sensitive String.compareTo.
                Collections.sort(auditItems, new Comparator<Map<String, Object>>() {
                    @Override
                    public int compare(Map<String, Object> item1, Map<String, Object> item2) {
                        String s1;
                        if (item1.get("FLOORPLAN") instanceof String) {
                            s1 = (String) item1.get("FLOORPLAN");
                        } else {
                            s1 = ((DrawingPlan) Objects.requireNonNull(item1.get("FLOORPLAN"))).getPlanName();
                        }
                        String s2;
                        if (item2.get("FLOORPLAN") instanceof String) {
                            s2 = (String) item2.get("FLOORPLAN");
                        } else {
                            s2 = ((DrawingPlan) Objects.requireNonNull(item2.get("FLOORPLAN"))).getPlanName();
                        }
                        return s1.compareTo(s2);
                    }
                });
            }
        }
        // items is replaced by the merged list, so onItemClick positions match the displayed rows.
        this.items = auditItems;
        return new PlanListAdapter(this.getActivity(), this.items);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Map<String, Object> item = this.items.get(position);
        // A String row is a group and passes its name and PROJECT_PK to onPlanGroupClicked; any
        // other row passes its DrawingPlan to onPlanClicked.
        if (item.get("FLOORPLAN") instanceof String) {
            String group = (String) item.get("FLOORPLAN");
            Long projectPk = (Long) item.get("PROJECT_PK");
            listener.onPlanGroupClicked(group, projectPk);
        } else {
            DrawingPlan plan = (DrawingPlan) item.get("FLOORPLAN");
            listener.onPlanClicked(plan);
        }
    }
}
