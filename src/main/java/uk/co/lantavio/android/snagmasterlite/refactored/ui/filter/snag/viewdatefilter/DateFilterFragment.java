/*
 * Lets the user pick a due-date window, in days relative to today, with two seek bars or three
 * preset buttons. It shows how many items in each workflow state fall inside that window. Every
 * bar change, whether made by the user, a preset button or the other bar, runs through
 * onProgressChanged. That method keeps the minimum no greater than the maximum, saves both values
 * to SessionPreferences, and calls updateCounts. updateCounts rebuilds the range label and queries
 * the view model for four counts. The query used depends on the section passed in the host
 * activity's intent.
 */
package uk.co.lantavio.android.snagmasterlite.refactored.ui.filter.snag.viewdatefilter;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;

import java.util.Date;

import app.injection.ViewModelFactories;
import model2.DrawingPlan;
import model2.Project;
import model2.WorkflowState;
import app.prefs.SessionPreferences;
import uk.co.lantavio.android.snagmasterlite.R;
import app.util.DateUtils;
import ncr.viewmodel.NcrCountViewModel;
import ncr.viewmodel.NcrViewModelFactory;

public class DateFilterFragment extends Fragment
        implements View.OnClickListener, SeekBar.OnSeekBarChangeListener {

    /**
     * Bar progress is the day offset plus 20, so progress 0 is -20 days and progress 40 is +20
     * days.
     */
    private SeekBar minSeekBar;
    private SeekBar maxSeekBar;

    /**
     * Current window bounds in days. describeRange words negative values as overdue and zero or
     * positive values as due today or later; -20 and 20 are the ends of the bars.
     */
    private int minDays;
    private int maxDays;

    private TextView dateLabel;

    private TextView awaitingFixBadge;
    private TextView toCloseBadge;
    private TextView inProgressBadge;
    private TextView toSignoffBadge;

    /**
     * Decides which count query updateCounts runs: "PLANGROUP", "FLOORPLANS" or "LOCATIONS".
     */
    private String filterSection;
    /**
     * Only set when the intent carries a FLOORPLAN extra, otherwise null; it is only passed to the
     * LOCATIONS query.
     */
    private DrawingPlan floorplan;
    /**
     * Only set when the intent carries a PLANGROUP extra, otherwise null; it is only passed to the
     * PLANGROUP query.
     */
    private String planGroupId;

    /**
     * Provides the project lookup and the three count queries used by updateCounts.
     */
    private NcrCountViewModel viewModel;

    /**
     * Holds the saved window bounds and every other filter choice (originator, subcontractor,
     * package, categories, role flags) that is passed into the counts.
     */
    private SessionPreferences filterSettings;

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        // The filter parameters come from the hosting activity's intent rather than fragment
        // arguments, so this fragment depends on the activity being started with these extras.
        Intent intent = requireActivity().getIntent();

        filterSection = intent.getStringExtra("FILTER_SECTION");

        if (intent.hasExtra("FLOORPLAN")) {

            floorplan = (DrawingPlan)requireActivity().getIntent().getSerializableExtra("FLOORPLAN");
        }

        if (intent.hasExtra("PLANGROUP")) {

            planGroupId = (String)requireActivity().getIntent().getSerializableExtra("PLANGROUP");
        }

        // The factory is built from the activity, but the provider below is scoped to this
        // fragment, so the view model lives only as long as the fragment.
        NcrViewModelFactory factory = ViewModelFactories.createAttachmentViewModel(getActivity());

        viewModel = new ViewModelProvider(this, factory).get(NcrCountViewModel.class);

        filterSettings = new SessionPreferences (getActivity());

        View view = inflater.inflate(R.layout.fragment_date_filter, container, false);

        minSeekBar = view.findViewById(R.id.fragment_date_filter_min_seekbar);
        maxSeekBar = view.findViewById(R.id.fragment_date_filter_max_seekbar);

        Button overdueButton = view.findViewById(R.id.fragment_date_filter_button_overdue);
        Button dueButton = view.findViewById(R.id.fragment_date_filter_button_due);
        Button resetButton = view.findViewById(R.id.fragment_date_filter_button_reset);

        dateLabel = view.findViewById(R.id.fragment_date_filter_date_label);

        TextView awaitingFixLabel = view.findViewById(R.id.fragment_date_filter_awaiting_fix_label);
        awaitingFixBadge = view.findViewById(R.id.fragment_date_filter_awaiting_fix_badge);

        TextView toCloseLabel = view.findViewById(R.id.fragment_date_filter_to_close_label);
        toCloseBadge = view.findViewById(R.id.fragment_date_filter_to_close_badge);

        inProgressBadge = view.findViewById(R.id.fragment_date_filter_in_progress_badge);

        TextView inProgressLabel = view.findViewById(R.id.fragment_date_filter_in_progress_label);

        TextView toSignoffLabel = view.findViewById(R.id.fragment_date_filter_to_signoff_label);
        toSignoffBadge = view.findViewById(R.id.fragment_date_filter_to_signoff_badge);

        // Listeners are attached before the stored values are applied below, so the setProgress
        // calls already run onProgressChanged and refresh the counts.
        minSeekBar.setOnSeekBarChangeListener(this);
        maxSeekBar.setOnSeekBarChangeListener(this);

        overdueButton.setOnClickListener(this);
        dueButton.setOnClickListener(this);
        resetButton.setOnClickListener(this);

        // The stored bounds are loaded before either bar is moved. As a result, the callbacks
        // fired by setProgress compare against the saved values rather than the default 0. For
        // example, with saved -5..3 the min bar's callback sees maxDays 3 and does not push the
        // max bar.
        minDays = filterSettings.getMinDays();
        maxDays = filterSettings.getMaxDays();

        minSeekBar.setProgress(daysToProgress(minDays));
        maxSeekBar.setProgress(daysToProgress(maxDays));

        // A bar only reports a change when its position actually moves. For the full range -20..20
        // the setProgress calls may not fire any callback, so the label and badges are filled
        // explicitly here.
        if (minDays == -20 && maxDays == 20) {

            updateCounts();
        }

        // hide the status counts that do not apply to the current mode
        if (filterSettings.hasFullAccess()) {

            // With full access only the awaiting-fix and to-close counts remain visible.
            inProgressLabel.setVisibility(View.GONE);
            inProgressBadge.setVisibility(View.GONE);

            toSignoffLabel.setVisibility(View.GONE);
            toSignoffBadge.setVisibility(View.GONE);
        }

        // Without full access and without role nine, only the awaiting-fix count remains visible.
        if (!filterSettings.hasFullAccess() && !filterSettings.isRoleNine()) {

            toCloseLabel.setVisibility(View.GONE);
            toCloseBadge.setVisibility(View.GONE);

            inProgressLabel.setVisibility(View.GONE);
            inProgressBadge.setVisibility(View.GONE);

            toSignoffLabel.setVisibility(View.GONE);
            toSignoffBadge.setVisibility(View.GONE);
        }

        // Role nine hides awaiting-fix and to-close, leaving in-progress and to-signoff visible
        // unless full access also hid them.
        if (filterSettings.isRoleNine()) {

            awaitingFixLabel.setVisibility(View.GONE);
            awaitingFixBadge.setVisibility(View.GONE);

            toCloseLabel.setVisibility(View.GONE);
            toCloseBadge.setVisibility(View.GONE);
        }

        return view;
    }

    /**
     * The preset buttons only move the bars. The bounds, saved values and counts are then updated
     * by onProgressChanged, as if the user had dragged them.
     */
    @Override
    public void onClick(View view) {

        // Overdue is -20..-1. The min bar is set first, and the max bar follows; if the max was
        // below -20 the min callback has already pushed it.
        if (view.getId() == R.id.fragment_date_filter_button_overdue) {

            minSeekBar.setProgress(daysToProgress(-20));
            maxSeekBar.setProgress(daysToProgress(-1));
        }

        else if (view.getId() == R.id.fragment_date_filter_button_due) {

            // Due is today onward, 0..20. If the old max was below 0, moving the min bar to 0
            // first pushes the max bar to 0, and the next line then sets it to 20.
            minSeekBar.setProgress(daysToProgress(0));
            maxSeekBar.setProgress(daysToProgress(20));
        }

        else if (view.getId() == R.id.fragment_date_filter_button_reset) {

            minSeekBar.setProgress(daysToProgress(-20));
            maxSeekBar.setProgress(daysToProgress(20));
        }
    }

    /**
     * Runs for both user drags and programmatic setProgress calls, since fromUser is ignored. When
     * one bar crosses the other, it drags the other bar to the same value. Example: min at -2 and
     * max at 1, the user moves min to 4. minDays becomes 4, the max bar is set to progress 24, and
     * its nested callback sets maxDays to 4 before this call continues.
     */
    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

        if (seekBar.getId() == R.id.fragment_date_filter_min_seekbar) {

            minDays = progressToDays(progress);

            // Pushing the max bar fires a nested onProgressChanged for that bar. That call saves
            // and recounts once, and this outer call then saves and recounts again.
            if (minDays > maxDays) {

                maxSeekBar.setProgress(daysToProgress(minDays));
            }
        }

        else if (seekBar.getId() == R.id.fragment_date_filter_max_seekbar) {

            maxDays = progressToDays(progress);

            if (maxDays < minDays) {

                minSeekBar.setProgress(daysToProgress(maxDays));
            }
        }

        // Both bounds are saved on every change, so the window survives leaving this screen, and
        // the other filter values are read from the same preferences.
        filterSettings.setMinDays(minDays);
        filterSettings.setMaxDays(maxDays);

        // Counts are recomputed on every progress step, which runs four queries each time.
        updateCounts();
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {

    }

    /**
     * Builds the text for dateLabel by checking fixed cases first, then general shapes. Order
     * matters because earlier branches catch ranges that later ones would also match. For example,
     * -20..0 hits "All overdue and those due today" before the "Up to N days overdue and those due
     * today" branch.
     */
    private String describeRange() {

        String label = "";

        if (minDays == -20 && maxDays == 20) {

            label = "All";

        } else if (minDays == -20 && maxDays == -1) {

            label = "All overdue";

        } else if (minDays == -20 && maxDays == 0) {

            label = "All overdue and those due today";

        } else if (minDays == 0 && maxDays == 20) {

            label = "All due (excludes overdue)";

        } else if (minDays == 0 && maxDays == 0) {

            label = "Due today only";

        } else if (minDays == 1 && maxDays == 1) {

            label = "Due tomorrow only";

        } else if (minDays < 0 && maxDays == 0) {

            // Example: -5..0 gives "Up to 5 days overdue and those due today", and -1..0 gives "Up
            // to 1 day overdue and those due today".
            String minUnits = "day";

            if (minDays != -1) {

                minUnits = "days";
            }

            label = "Up to " + minDays* -1 + " " + minUnits + " overdue and those due today";

        } else if (minDays < 0 && maxDays == -1) {

            // Example: -7..-1 gives "Up to 7 days overdue".
            String minUnits = "day";

            if (minDays != -1) {

                minUnits = "days";
            }

            label = "Up to " + minDays* -1 + " " + minUnits + " overdue";

        } else if (minDays == 0 && maxDays < 20) {

            // Reached for 0..N with N from 1 to 19, since 0..0 and 0..20 are caught earlier. For
            // example, 0..1 gives "Due today to due in 1 day".
            String maxUnits = "day";

            if (maxDays != 1) {

                maxUnits = "days";
            }

            label = "Due today to due in " + maxDays + " " + maxUnits;

        } else if (minDays == maxDays) {

            // A single-day window not caught above. For example, -3..-3 gives "Overdue by 3 days
            // only", and 5..5 gives "Due in 5 days only".
            String units = "days";

            if (minDays == 1 || minDays == 1) {

                units = "day";
            }

            if (minDays < 0) {

                label = "Overdue by " + minDays * -1 + " " + units + " only";

            } else {

                label = "Due in " + minDays + " " + units + " only";
            }

        } else { // N to N

            // General range, built as "<min text> to <max text>". For example, -3..4 gives "3 days
            // overdue to due in 4 days". A min at -20 becomes "More than 20 days overdue", and a
            // max at 20 becomes "due in more than 20 days", so 2..20 gives "due in 2 days to due
            // in more than 20 days".
            String minUnits = "days";
            String maxUnits = "days";

            if (minDays == 1 || minDays == -1) {

                minUnits = "day";
            }

            if (maxDays == 1 || maxDays == -1) {

                maxUnits = "day";
            }

            String minText = "";

            if (minDays <= -20) {

                minText = minText + "More than 20 days overdue";

            } else {

                if (minDays < 0) {

                    minText = minText + minDays * -1 + " " + minUnits + " overdue";

                } else {

                    minText = minText + "due in " + minDays + " " + minUnits;
                }
            }

            label = minText + " to";

            if (maxDays >= 20) {

                label = label + " due in more than 20 days";

            } else if (maxDays < 0) {

                label = label + " " + maxDays* -1 + " " + maxUnits + " overdue";

            } else {

                label = label + " due in " + maxDays + " " + maxUnits;
            }
        }

        return label;
    }

    /**
     * Inverse of daysToProgress. Progress 25 becomes 5 days, and progress 0 becomes -20.
     */
    private int progressToDays(int progress) {

        return progress - 20;
    }

    /**
     * Example: -1 day becomes progress 19, and 20 days becomes progress 40.
     */
    private int daysToProgress(int days) {

        return days + 20;
    }

    /**
     * Refreshes the label, then counts items in each of the four workflow states within the
     * current day window plus the saved filters. Counts start at 0, so a section value other than
     * the three handled cases shows zeros. A null section throws, because a switch on a null
     * String raises a NullPointerException.
     */
    private void updateCounts() {

        dateLabel.setText(describeRange());

        // The project id is read from the activity intent on every call. The project's user role
        // is passed to every count query.
        String projectId = getActivity().getIntent().getStringExtra("PROJECT_ID");

        Project project = viewModel.lookupItem(projectId);

        int inProgressCount = 0;
        int toSignoffCount = 0;

        // The day offsets are turned into the lower and upper date bounds shared by all four
        // queries below.
        Date minDate = DateUtils.startDateInDays(minDays);
        Date maxDate = DateUtils.endDateInDays(maxDays);

        int awaitingFixCount = 0;
        int toCloseCount = 0;

        switch (filterSection) {

            // Plan-group counts go through countByFilter, which is the only query that also takes
            // the plan group id.
            case "PLANGROUP":

                awaitingFixCount = viewModel.countByFilter(projectId, WorkflowState.AWAITING_FIX,
                        filterSettings.getSelectedOriginator(), filterSettings.getSelectedSubcontractor(), filterSettings.getSelectedPackage(),
                        minDate, maxDate,
                        filterSettings.getSelectedCategory(), filterSettings.isRoleNine(), planGroupId,
                        filterSettings.isClientItems(), filterSettings.getSelectedCategory2(),
                        project.getUserRole(), filterSettings.isTablet(), filterSettings.isChecklistNorbenixOnly(),
                        filterSettings.getChecklistNorbenixOnlyChecklistId());

                toCloseCount = viewModel.countByFilter(projectId, WorkflowState.TO_CLOSE,
                        filterSettings.getSelectedOriginator(), filterSettings.getSelectedSubcontractor(), filterSettings.getSelectedPackage(),
                        minDate, maxDate,
                        filterSettings.getSelectedCategory(), filterSettings.isRoleNine(), planGroupId,
                        filterSettings.isClientItems(), filterSettings.getSelectedCategory2(),
                        project.getUserRole(), filterSettings.isTablet(), filterSettings.isChecklistNorbenixOnly(),
                        filterSettings.getChecklistNorbenixOnlyChecklistId());

                inProgressCount = viewModel.countByFilter(projectId, WorkflowState.IN_PROGRESS,
                        filterSettings.getSelectedOriginator(), filterSettings.getSelectedSubcontractor(), filterSettings.getSelectedPackage(),
                        minDate, maxDate,
                        filterSettings.getSelectedCategory(), filterSettings.isRoleNine(), planGroupId,
                        filterSettings.isClientItems(), filterSettings.getSelectedCategory2(),
                        project.getUserRole(), filterSettings.isTablet(), filterSettings.isChecklistNorbenixOnly(),
                        filterSettings.getChecklistNorbenixOnlyChecklistId());

                toSignoffCount = viewModel.countByFilter(projectId, WorkflowState.TO_SIGNOFF,
                        filterSettings.getSelectedOriginator(), filterSettings.getSelectedSubcontractor(), filterSettings.getSelectedPackage(),
                        minDate, maxDate,
                        filterSettings.getSelectedCategory(), filterSettings.isRoleNine(), planGroupId,
                        filterSettings.isClientItems(), filterSettings.getSelectedCategory2(),
                        project.getUserRole(), filterSettings.isTablet(), filterSettings.isChecklistNorbenixOnly(),
                        filterSettings.getChecklistNorbenixOnlyChecklistId());

                break;

            // Floorplans counts go through countByStatus, with no plan or group restriction.
            case "FLOORPLANS":

                awaitingFixCount = viewModel.countByStatus(projectId, WorkflowState.AWAITING_FIX,
                        filterSettings.getSelectedOriginator(), filterSettings.getSelectedSubcontractor(), filterSettings.getSelectedPackage(),
                        minDate, maxDate,
                        filterSettings.getSelectedCategory(), filterSettings.isRoleNine(),
                        filterSettings.isClientItems(), filterSettings.getSelectedCategory2(),
                        project.getUserRole(), filterSettings.isTablet(), filterSettings.isChecklistNorbenixOnly(),
                        filterSettings.getChecklistNorbenixOnlyChecklistId());

                toCloseCount = viewModel.countByStatus(projectId, WorkflowState.TO_CLOSE,
                        filterSettings.getSelectedOriginator(), filterSettings.getSelectedSubcontractor(), filterSettings.getSelectedPackage(),
                        minDate, maxDate,
                        filterSettings.getSelectedCategory(), filterSettings.isRoleNine(),
                        filterSettings.isClientItems(), filterSettings.getSelectedCategory2(),
                        project.getUserRole(), filterSettings.isTablet(), filterSettings.isChecklistNorbenixOnly(),
                        filterSettings.getChecklistNorbenixOnlyChecklistId());

                inProgressCount = viewModel.countByStatus(projectId, WorkflowState.IN_PROGRESS,
                        filterSettings.getSelectedOriginator(), filterSettings.getSelectedSubcontractor(), filterSettings.getSelectedPackage(),
                        minDate, maxDate,
                        filterSettings.getSelectedCategory(), filterSettings.isRoleNine(),
                        filterSettings.isClientItems(), filterSettings.getSelectedCategory2(),
                        project.getUserRole(), filterSettings.isTablet(), filterSettings.isChecklistNorbenixOnly(),
                        filterSettings.getChecklistNorbenixOnlyChecklistId());

                toSignoffCount = viewModel.countByStatus(projectId, WorkflowState.TO_SIGNOFF,
                        filterSettings.getSelectedOriginator(), filterSettings.getSelectedSubcontractor(), filterSettings.getSelectedPackage(),
                        minDate, maxDate,
                        filterSettings.getSelectedCategory(), filterSettings.isRoleNine(),
                        filterSettings.isClientItems(), filterSettings.getSelectedCategory2(),
                        project.getUserRole(), filterSettings.isTablet(), filterSettings.isChecklistNorbenixOnly(),
                        filterSettings.getChecklistNorbenixOnlyChecklistId());

                break;

            // Location counts go through countByCategory, restricted to the floorplan read from
            // the intent.
            case "LOCATIONS":

                awaitingFixCount = viewModel.countByCategory(projectId, floorplan,
                            WorkflowState.AWAITING_FIX,
                        filterSettings.getSelectedOriginator(), filterSettings.getSelectedSubcontractor(), filterSettings.getSelectedPackage(),
                        minDate, maxDate,
                        filterSettings.getSelectedCategory(), filterSettings.isRoleNine(),
                        filterSettings.isClientItems(), filterSettings.getSelectedCategory2(),
                        project.getUserRole(), filterSettings.isTablet(), filterSettings.isChecklistNorbenixOnly(),
                        filterSettings.getChecklistNorbenixOnlyChecklistId());

                toCloseCount = viewModel.countByCategory(projectId, floorplan,
                            WorkflowState.TO_CLOSE,
                            filterSettings.getSelectedOriginator(), filterSettings.getSelectedSubcontractor(), filterSettings.getSelectedPackage(),
                            minDate, maxDate,
                            filterSettings.getSelectedCategory(), filterSettings.isRoleNine(),
                            filterSettings.isClientItems(), filterSettings.getSelectedCategory2(),
                            project.getUserRole(), filterSettings.isTablet(), filterSettings.isChecklistNorbenixOnly(),
                            filterSettings.getChecklistNorbenixOnlyChecklistId());

                inProgressCount = viewModel.countByCategory(projectId, floorplan,
                        WorkflowState.IN_PROGRESS,
                        filterSettings.getSelectedOriginator(), filterSettings.getSelectedSubcontractor(), filterSettings.getSelectedPackage(),
                        minDate, maxDate,
                        filterSettings.getSelectedCategory(), filterSettings.isRoleNine(),
                        filterSettings.isClientItems(), filterSettings.getSelectedCategory2(),
                        project.getUserRole(), filterSettings.isTablet(), filterSettings.isChecklistNorbenixOnly(),
                        filterSettings.getChecklistNorbenixOnlyChecklistId());

                toSignoffCount = viewModel.countByCategory(projectId, floorplan,
                        WorkflowState.TO_SIGNOFF,
                        filterSettings.getSelectedOriginator(), filterSettings.getSelectedSubcontractor(), filterSettings.getSelectedPackage(),
                        minDate, maxDate,
                        filterSettings.getSelectedCategory(), filterSettings.isRoleNine(),
                        filterSettings.isClientItems(), filterSettings.getSelectedCategory2(),
                        project.getUserRole(), filterSettings.isTablet(), filterSettings.isChecklistNorbenixOnly(),
                        filterSettings.getChecklistNorbenixOnlyChecklistId());

                break;
        }

        // All four badges are always written, including ones hidden in onCreateView for the
        // current role.
        awaitingFixBadge.setText(String.valueOf(awaitingFixCount));
        toCloseBadge.setText(String.valueOf(toCloseCount));
        inProgressBadge.setText(String.valueOf(inProgressCount));
        toSignoffBadge.setText(String.valueOf(toSignoffCount));
    }
}
