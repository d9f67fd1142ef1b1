/*
 * Renders one RecyclerView row per plan-list entry. Each entry is a map holding a plan under
 * FLOORPLAN, a display name under LIST_NAME and two counts under TAB1 and TAB2. onBindViewHolder
 * looks up the row's name in the count maps, taking the fourth count from one of three maps
 * according to which filter ids are set, and passes everything to the holder. The holder resets
 * its count fields, assigns them by view mode, then fills up to four badge views, a bulleted title
 * and a chevron. A row click passes that row's plan to the listener.
 */
package app.planlist;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;
import java.util.Map;

import model2.DrawingPlan;
import model2.Project;
import model2.WorkflowState;

import uk.co.lantavio.android.snagmasterlite.R;

/**
 * All state is fixed at construction; the fragment builds a fresh instance on every search or
 * refresh instead of updating this one.
 */
public class ProjectPlanAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private final Context context;
    private final ProjectPlanListActions listener;
    /**
     * Rows keyed by LIST_NAME, FLOORPLAN, TAB1 and TAB2; TAB1 and TAB2 must hold non-null Integers
     * because they are unboxed during bind.
     */
    private final List<Map<String, Object>> items;
    /**
     * Count maps are keyed by list name with Integer values; a missing key or a null value reads
     * as 0.
     */
    private final Map<String, Object> openCounts;
    private final Map<String, Object> registryCounts;
    private final Map<String, Object> awaitingFixCounts;
    private final Map<String, Object> checklistCounts;
    /**
     * tabFilter and ncrFilter are only tested against null; their combination picks which count
     * map feeds the fourth badge and which holder field receives it.
     */
    private final String tabFilter;
    private final String ncrFilter;
    private final Project project;

    /**
     * Expected to be 0, 1 or 2; any other value leaves every count at 0 and touches no badge view,
     * so a recycled row keeps its previous badges.
     */
    private final int viewMode;
    /**
     * When true and badgeType is non-null, mode 0 rows show a single badge for that workflow state
     * instead of four.
     */
    private final boolean showBadges;
    /**
     * Selected plan, possibly null; used only to bullet matching titles, while the chevron uses
     * each row's own plan.
     */
    private final DrawingPlan floorplan;
    private final WorkflowState badgeType;

    public ProjectPlanAdapter(Context context,
                              ProjectPlanListActions listener,
                              Project project,
                              DrawingPlan floorplan,
                              List<Map<String, Object>> items,
                              Map<String, Object> openCounts,
                              Map<String, Object> awaitingFixCounts,
                              Map<String, Object> checklistCounts,
                              Map<String, Object> registryCounts,
                              String tabFilter,
                              String ncrFilter,
                              int mode,
                              boolean showBadges,
                              WorkflowState selectedBadge) {

        this.context = context;
        this.listener = listener;
        this.floorplan = floorplan;
        this.items = items;
        this.openCounts = openCounts;
        this.awaitingFixCounts = awaitingFixCounts;
        this.checklistCounts = checklistCounts;
        this.tabFilter = tabFilter;
        this.registryCounts = registryCounts;
        this.ncrFilter = ncrFilter;

        this.project = project;
        this.viewMode = mode;
        this.showBadges = showBadges;
        this.badgeType = selectedBadge;
    }

    public int getItemCount() {
        // A null list shows as empty rather than failing.
        if (items == null) { return 0; }
        return items.size();
    }




    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // onCreateViewHolder only ever creates ProjectPlanViewHolder, so this cast holds.
        ProjectPlanViewHolder viewHolder = (ProjectPlanViewHolder) holder;
        Map<String, Object> item = items.get(position);

        String listName = (String) item.get("LIST_NAME");


        // containsKey plus a null check: a list absent from openCounts or mapped to null counts as
        // 0.
        int openCount = 0;
        if (openCounts.containsKey(listName)) {
            Integer value = (Integer) openCounts.get(listName);
            if (value != null) {
                openCount = value;
            } else {
                openCount = 0;
            }

        }

        // Pick the fourth badge count depending on which registry filter is set
        int ncrCount = 0;
        // Example: tabFilter null and ncrFilter "7" skips this branch and reads registryCounts;
        // any non-null tabFilter reads checklistCounts whatever ncrFilter holds.
        if ((tabFilter == null) && (ncrFilter == null)) {
            if (awaitingFixCounts.containsKey(listName)) {
                Integer value = (Integer) awaitingFixCounts.get(listName);
                if (value != null) {
                    ncrCount = value;
                } else {
                    ncrCount = 0;
                }
            }
        }
        else {
            if (tabFilter == null) {
                if (registryCounts.containsKey(listName)) {
                    Integer value = (Integer) registryCounts.get(listName);
                    if (value != null) {
                        ncrCount = value;
                    } else {
                        ncrCount = 0;
                    }
                }
            }
            else {
                if (checklistCounts.containsKey(listName)) {
                    Integer value = (Integer) checklistCounts.get(listName);
                    if (value != null) {
                        ncrCount = value;
                    } else {
                        ncrCount = 0;
                    }
                }
            }
        }

        // The (int) casts unbox, so a missing TAB1 or TAB2 throws NullPointerException here.
        viewHolder.bind((DrawingPlan) item.get("FLOORPLAN"),
                listName,
                (int) item.get("TAB1"),
                (int) item.get("TAB2"),
                openCount,
                ncrCount);
    }



    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

        // Every view type gets the same row layout; attachToRoot is false because RecyclerView
        // attaches the view itself.
        View view = LayoutInflater.from(context)
                .inflate(R.layout.list_item_project_plan_list_with_ncr, parent, false);
        return new ProjectPlanViewHolder(view);
    }



    /**
     * Non-static inner class so its bind methods can read the adapter's filters, project, mode and
     * context directly.
     */
    private class ProjectPlanViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        /**
         * Looked up once per holder and reused for every row the holder is recycled into.
         */
        private final TextView titleView, badge1View, badge2View, badge3View, badge4View;
        private final ImageView chevronView;
        /**
         * Per-bind scratch counts, reset at the start of every bindCounts so values from a
         * previously bound row never carry over.
         */
        private int awaitingFixCount, toCloseCount, progressCount, signoffCount;
        private int checklistCount, ncrCount, registryCount, registryTotalCount;


        private ProjectPlanViewHolder(@NonNull View itemView) {
            super(itemView);
            titleView = itemView.findViewById(R.id.list_item_project_plan_list_text1);
            badge1View = itemView.findViewById(R.id.list_item_project_plan_list_badge1);
            badge2View = itemView.findViewById(R.id.list_item_project_plan_list_badge2);
            badge3View = itemView.findViewById(R.id.list_item_project_plan_list_badge3);
            badge4View = itemView.findViewById(R.id.list_item_project_plan_list_badge4);
            chevronView = itemView.findViewById((R.id.list_item_project_plan_list_chevron));

            // The holder is its own click listener, so a recycled holder reports whatever position
            // it holds at click time.
            itemView.setOnClickListener(this);
        }


        /**
         * The last argument is the count the adapter chose from one of three maps, not necessarily
         * an awaiting-fix count; bindCounts routes it by filter.
         */
        private void bind(DrawingPlan floorplan, String listName, int tab1, int tab2, int openCount, int awaitingFixCount) {
            bindTitle(listName);
            bindChevron(floorplan,listName);
            bindCounts(tab1,tab2,openCount,awaitingFixCount);
         }


         private void bindCounts(int tab1, int tab2, int openCount, int filteredCount) {
            this.awaitingFixCount = 0;
            this.toCloseCount = 0;
            this.progressCount = 0;
            this.signoffCount = 0;
            this.checklistCount = 0;
            this.ncrCount = 0;
            this.registryCount = 0;
            this.registryTotalCount = 0;

            // Mode 0 example: tab1 4, tab2 2, openCount 3 and filteredCount 5 with no filters
            // gives awaiting-fix 4, to-close 2, checklist 3 and ncrCount 5.
            if (viewMode == 0 ) { // full access
                awaitingFixCount = tab1;
                toCloseCount = tab2;
                checklistCount = openCount;

                // Routing mirrors the adapter's map choice: no filters go to ncrCount, a set
                // tabFilter to registryCount, only ncrFilter set to registryTotalCount.
                if ((tabFilter == null) && (ncrFilter == null)) {
                    ncrCount = filteredCount;

                } else if (tabFilter != null) {
                    registryCount = filteredCount;
                } else {
                    registryTotalCount = filteredCount;
                }

                bindAllBadges();

            }else if (viewMode == 1) {  // role nine
                // Only the two tab counts are used in this mode; openCount and filteredCount are
                // ignored.
                progressCount = tab1;
                signoffCount = tab2;

                bindProgressBadges();

            } else if (viewMode == 2) {  // any other role
                // tab2 is dropped in this mode, matching the second badge that bindSignoffBadges
                // hides.
                awaitingFixCount = tab1;
                checklistCount = openCount;

                if ((tabFilter == null) && (ncrFilter == null)) {
                    ncrCount = filteredCount;
                } else if (tabFilter != null) {
                    registryCount = filteredCount;
                } else {
                    registryTotalCount = filteredCount;
                }

                bindSignoffBadges();
            }

         }

         /**
          * Uses the row's own plan. With a plan group, the chevron shows only when the row name
          * differs from the plan's name, e.g. a plan "Level 1" on a row titled with its group
          * name; a plan without a group never shows it.
          */
         private void bindChevron(DrawingPlan floorplan, String listName) {
            if (floorplan.getPlanGroup() != null) {

                if (floorplan.getPlanName().equals(listName)) {
                    chevronView.setVisibility(View.INVISIBLE);
                } else {
                    chevronView.setVisibility(View.VISIBLE);
                }
            } else {
                chevronView.setVisibility(View.INVISIBLE);
            }
         }


        private void bindAllBadges() {


            // Single-badge branch: badges 2 to 4 are GONE so badge 1 takes their space; a
            // badgeType matching none of the listed states leaves badge 1 with its earlier text
            // and background.
            if (showBadges && badgeType != null) {

                badge1View.setVisibility(View.VISIBLE);
                badge2View.setVisibility(View.GONE);
                badge3View.setVisibility(View.GONE);
                badge4View.setVisibility(View.GONE);

                if (badgeType == WorkflowState.AWAITING_FIX) {
                    badge1View.setBackground(context.getDrawable(R.drawable.awaiting_fix_badge));

                    badge1View.setText(String.valueOf(awaitingFixCount));


                } else if (badgeType == WorkflowState.TO_CLOSE) {

                    badge1View.setBackground(context.getDrawable(R.drawable.to_close_badge));
                    badge1View.setText(String.valueOf(toCloseCount));


                }
                else if (badgeType == WorkflowState.IN_PROGRESS) {

                    badge1View.setBackground(context.getDrawable(R.drawable.in_progress_badge));
                    badge1View.setText(String.valueOf(toCloseCount));


                }
                else if (badgeType == WorkflowState.TO_SIGNOFF) {

                    badge1View.setBackground(context.getDrawable(R.drawable.to_signoff_badge));
                    badge1View.setText(String.valueOf(toCloseCount));


                } else if (badgeType == WorkflowState.CHECKLIST) {

                    badge1View.setBackground(context.getDrawable(R.drawable.checklist_badge));
                    badge1View.setText(String.valueOf(checklistCount));


                } else if (badgeType == WorkflowState.NCR) {

                    badge1View.setText(String.valueOf(ncrCount));
                    badge1View.setBackground(context.getDrawable(R.drawable.ncr_badge));

                } else if (badgeType == WorkflowState.REGISTRY) {

                    // Same tabFilter test as bindCounts, so the field read here is the one that
                    // was filled.
                    badge1View.setText(String.valueOf(tabFilter != null ? registryCount : registryTotalCount));
                    badge1View.setBackground(context.getDrawable(R.drawable.registry_badge));

                }

            }
            else {
                // Every badge is made visible first because a recycled row may have had badges
                // hidden by an earlier bind.
                badge1View.setVisibility(View.VISIBLE);
                badge2View.setVisibility(View.VISIBLE);
                badge3View.setVisibility(View.VISIBLE);
                badge4View.setVisibility(View.VISIBLE);

                // badge 1 is "awaiting fix"
                badge1View.setText(String.valueOf(awaitingFixCount));

                // badge 2 is "to close"
                badge2View.setText(String.valueOf(toCloseCount));


                // INVISIBLE rather than GONE, so the hidden badge keeps its space in the row.
                if (project != null && project.isInspectionsVisible()) {
                    badge3View.setText(String.valueOf(checklistCount));
                } else {
                    badge3View.setVisibility(View.INVISIBLE);
                }

                // The project flag checked depends on the filter: with tabFilter set but eforms
                // not visible, badge 4 is hidden even if NCRs are visible.
                if ((tabFilter == null) && (ncrFilter == null) && (project != null) && (project.isNcrVisible())) {
                    badge4View.setText(String.valueOf(ncrCount));
                    badge4View.setBackground(context.getDrawable(R.drawable.ncr_badge));
                } else if ((tabFilter != null) && (project != null) && (project.isEformsVisible())) {
                    badge4View.setText(String.valueOf(registryCount));
                    badge4View.setBackground(context.getDrawable(R.drawable.registry_badge));
                } else if ((ncrFilter != null) && (project != null) && (project.isEformsVisible())) {
                    badge4View.setText(String.valueOf(registryTotalCount));
                    badge4View.setBackground(context.getDrawable(R.drawable.registry_badge));
                } else {
                    // Ensure badge is hidden
                    badge4View.setVisibility(View.INVISIBLE);
                }
            }




         }



         /**
          * Uses the adapter's selected plan. A row is bulleted when its name equals the selected
          * plan's group or name; e.g. selected "Level 1" in group "Block A" bullets both the
          * "Block A" and "Level 1" rows.
          */
         private void bindTitle(String listName) {
             if (floorplan != null) {


                 // mark the selected plan or plan group with a bullet
                 if (floorplan.getPlanGroup() != null) {

                     if (floorplan.getPlanGroup().equals(listName)) {

                         titleView.setText(String.format("\u2022 %s", listName));


                     } else {

                         if (floorplan.getPlanName().equals(listName)) {

                             titleView.setText(String.format("\u2022 %s", listName));

                         } else {
                             titleView.setText(listName);
                         }
                     }

                 } else {
                     if (floorplan.getPlanName().equals(listName)) {
                         titleView.setText(String.format("\u2022 %s", listName));

                     } else {
                         titleView.setText(listName);
                     }
                 }


             } else {
                 titleView.setText(listName);
             }

         }


        /**
         * Role nine layout: two badges with in-progress and sign-off backgrounds, with badges 3
         * and 4 GONE so they take no space.
         */
        private void bindProgressBadges() {

            badge1View.setText(String.valueOf(progressCount));
            badge2View.setText(String.valueOf(signoffCount));

            badge1View.setBackgroundResource(R.drawable.in_progress_badge);
            badge2View.setBackgroundResource(R.drawable.to_signoff_badge);

            badge1View.setVisibility(View.VISIBLE);
            badge2View.setVisibility(View.VISIBLE);
            badge3View.setVisibility(View.GONE);
            badge4View.setVisibility(View.GONE);


        }



        /**
         * Badge 2 is INVISIBLE rather than GONE so badges 3 and 4 keep their positions; badge 4
         * follows the same filter and project-flag rules as the four-badge view.
         */
        private void bindSignoffBadges() {



            badge1View.setText(String.valueOf(awaitingFixCount));




            badge3View.setText(String.valueOf(checklistCount));
            badge4View.setText(String.valueOf(ncrCount));

            badge1View.setVisibility(View.VISIBLE);
            badge2View.setVisibility(View.INVISIBLE);

            if (project != null && project.isInspectionsVisible())
                badge3View.setVisibility(View.VISIBLE);
            else
                badge3View.setVisibility(View.INVISIBLE);


            if ((tabFilter == null) && (ncrFilter == null) && (project != null) && (project.isNcrVisible())) {
                badge4View.setText(String.valueOf(ncrCount));
                badge4View.setBackground(context.getDrawable(R.drawable.ncr_badge));
            } else if ((tabFilter != null) && (project != null) && (project.isEformsVisible())) {
                badge4View.setText(String.valueOf(registryCount));
                badge4View.setBackground(context.getDrawable(R.drawable.registry_badge));
            } else if ((ncrFilter != null) && (project != null) && (project.isEformsVisible())) {
                badge4View.setText(String.valueOf(registryTotalCount));
                badge4View.setBackground(context.getDrawable(R.drawable.registry_badge));
            } else {
                // Ensure badge is hidden
                badge4View.setVisibility(View.INVISIBLE);
            }


        }







        @Override
        public void onClick(View v) {
            // The adapter position may be stale or NO_POSITION during a layout change. In that
            // case the click is ignored.
            int position = getAdapterPosition();
            if (position == RecyclerView.NO_POSITION) {
                return;
            }

            // Reads the row's plan from the adapter's items at click time rather than caching it
            // during bind.
            Map<String, Object> item = items.get(position);
            DrawingPlan data = (DrawingPlan) item.get("FLOORPLAN");

            listener.onPlanSelected(data);
        }
    }

}
