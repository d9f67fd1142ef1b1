package app.list;

import android.app.Activity;
import android.content.Context;
import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import model2.Snag;

import app.util.DateUtils;
import app.util.CrashReporter;
import app.prefs.SessionPreferences;

import uk.co.lantavio.android.snagmasterlite.R;

/**
 * Builds snag rows showing a status doughnut, the due date coloured by how overdue it is, and
 * indicator icons for photos, files, position and checklist.
 */
public class SnagListAdapter extends ArrayAdapter<Snag> {

    private final Context context;
    private final List<Snag> norbenix;
    /**
     * Left null by the four-argument constructor, so the checklist icon is then always hidden.
     */
    private Map<String, app.checklist2.Snag> documents; // checklists keyed by snag id
    private final DateFormat dateFormat;
    private final SessionPreferences settings;
    private final Map<Long, Integer> photoCounts; // counts per snag keyed by snag id, shows the comments icon
    private final Map<Long, Integer> fileCounts; // files per snag keyed by snag id

    private static class SnagViewHolder {
        private TextView doughnut;
        private TextView title;
        private TextView dueLabel;
        private TextView dueDate;
        private ImageView commentsIcon;
        private ImageView filesIcon;
        private ImageView crosshairIcon;
        private ImageView checklistIcon;
    }

    // constructor with the checklists map

    public SnagListAdapter (Context context, List<Snag> norbenix,
                            Map<String, app.checklist2.Snag> documents,
                            Map<Long, Integer> photoCounts,
                            Map<Long, Integer> fileCounts) {

        // The layout given to the superclass differs from the one inflated in getView; only
        // getView's layout is used for rows.
        super(context, R.layout.list_item_norbenix_list, norbenix);

        this.context = context;
        this.norbenix = norbenix;

        // Locale.getDefault() only affects digits here; the pattern is fixed day/month/year, e.g.
        // 05/03/2024.
        dateFormat = new SimpleDateFormat("dd/MM/yyyy", Locale.getDefault());
        settings = new SessionPreferences(context);
        this.documents = documents;
        this.photoCounts = photoCounts;
        this.fileCounts = fileCounts;

    }

    // constructor without checklists

    public SnagListAdapter (Context context, List<Snag> norbenix,
                            Map<Long, Integer> photoCounts,
                            Map<Long, Integer> fileCounts) {

        super(context, R.layout.list_item_norbenix_list, norbenix);

        this.context = context;
        this.norbenix = norbenix;

        dateFormat = new SimpleDateFormat("dd/MM/yyyy", Locale.getDefault());
        settings = new SessionPreferences(context);
        this.photoCounts = photoCounts;
        this.fileCounts = fileCounts;

    }

    @Override
    public View getView(int position, View convert, ViewGroup parent) {

        View view = convert;

        if (view == null) {   // create a new view

            // The context must be an Activity. Passing the parent with attachToRoot false keeps
            // the row's layout params without adding it to the list.
            view = ((Activity)context).getLayoutInflater().inflate(R.layout.list_item_norbenix_list_2, parent, false);
            final SnagViewHolder vh = new SnagViewHolder();

            vh.doughnut = view.findViewById(R.id.list_item_norbenix_list_doughnut);
            vh.title = view.findViewById(R.id.list_item_norbenix_list_text1);
            vh.dueLabel = view.findViewById(R.id.list_item_norbenix_list_text2);
            vh.dueDate = view.findViewById(R.id.list_item_norbenix_list_text3);
            vh.commentsIcon = view.findViewById(R.id.list_item_norbenix_list_comments);
            vh.filesIcon = view.findViewById(R.id.list_item_norbenix_list_files);
            vh.crosshairIcon = view.findViewById(R.id.list_item_norbenix_list_crosshair);
            vh.checklistIcon = view.findViewById(R.id.list_item_norbenix_list_checklist);

            view.setTag(vh);
        }

        final SnagViewHolder holder = (SnagViewHolder) view.getTag();

        final Snag snag = norbenix.get(position);

        // First set the icon depending on the status and the role that created the snag

        CrashReporter.logEvent("NorbenixListAdapt", "snag.getSnagStatus() = " + snag.getSnagStatus());

        // Statuses are matched case-sensitively ("New" differs from the rest). Any other status
        // leaves whatever doughnut the recycled view last had. A role id of "9" gets the outline
        // icon, any other the filled one.
        switch (snag.getSnagStatus()) {

            case "New":
                // Only this branch checks for a null role id; the other cases call equals directly
                // and throw on a null role.
                if (snag.getCreatedRoleId() != null && snag.getCreatedRoleId().equals("9"))
                    holder.doughnut.setBackgroundResource(R.drawable.add_doughnut); // outline icon
                else
                    holder.doughnut.setBackgroundResource(R.drawable.add_filled_doughnut); // filled icon
                break;
            case "TO BE ISSUED":
                if (snag.getCreatedRoleId().equals("9"))
                    holder.doughnut.setBackgroundResource(R.drawable.add_doughnut); // outline icon
                else
                    holder.doughnut.setBackgroundResource(R.drawable.add_filled_doughnut); // filled icon
                break;
            case "ISSUED":
                if (snag.getCreatedRoleId().equals("9"))
                    holder.doughnut.setBackgroundResource(R.drawable.awaiting_fix_doughnut); // outline icon
                else
                    holder.doughnut.setBackgroundResource(R.drawable.awaiting_fix_filled_doughnut); // filled icon
                break;
            case "ACTIONED":
                if (snag.getCreatedRoleId().equals("9"))
                    holder.doughnut.setBackgroundResource(R.drawable.to_close_doughnut); // outline icon
                else
                    holder.doughnut.setBackgroundResource(R.drawable.to_close_filled_doughnut); // filled icon
                break;
            case "CLOSED":

                if (snag.getCreatedRoleId().equals("9"))
                    holder.doughnut.setBackgroundResource(R.drawable.complete_doughnut); // outline icon
                else
                    holder.doughnut.setBackgroundResource(R.drawable.complete_filled_doughnut); // filled icon

                break;

            // COMPLETE uses the sign-off outline icon for role "9" but the same filled icon as
            // CLOSED otherwise.
            case "COMPLETE":
                if (snag.getCreatedRoleId().equals("9"))
                    holder.doughnut.setBackgroundResource(R.drawable.to_signoff_doughnut); // outline icon
                else
                    holder.doughnut.setBackgroundResource(R.drawable.complete_filled_doughnut); // filled icon

                break;

        }

        holder.title.setText(snag.getSnagNarrative()); // the description of the snag
        // getDueDate() must not be null; both this line and the overdue calculation dereference
        // it.
        holder.dueDate.setText(dateFormat.format(snag.getDueDate())); // the formatted due date

        // Calculate the overdue days and set colours for the properties

        long dueToday = new Date().getTime();
        // Today is the current instant while the due date is cut to midnight, so the difference is
        // a partial day count truncated toward zero.
        long dueSnag = DateUtils.startOfDay(snag.getDueDate().getTime()).getTime();
        // 1000 * 86400 = 86,400,000 ms per day, which fits in int. Noon on the due day gives 0
        // (due today), and noon the next day gives 1 (overdue). Any time before the due day's
        // midnight gives 0 as well, so "due today" also covers the day before.
        long daysDue = (dueToday - dueSnag) / (1000 * 86400);  // -ve is not due, +ve is overdue days

        // New norbenix show only the due wording; every other status prefixes the snag id.
        if (snag.getSnagStatus().equals("New")) {

            // Label is either overdue with the days or due,
            // and set the font to bold or normal depending on relative due status

            if (daysDue > 0) {
                holder.dueDate.setTextColor(context.getResources().getColor(R.color.overdueSnag));
                holder.dueDate.setTypeface(null, Typeface.BOLD);
                holder.dueLabel.setText("Overdue ("+daysDue+"d):");
            } else if (daysDue > -1) {  // due today
                holder.dueDate.setTextColor(context.getResources().getColor(R.color.dueInOneDaySnag));
                holder.dueDate.setTypeface(null, Typeface.BOLD);
                holder.dueLabel.setText(R.string.due_with_colon);
            } else if (daysDue > -3) {  // due within 3 days
                holder.dueDate.setTextColor(context.getResources().getColor(R.color.dueInThreeDaysSnag));
                holder.dueDate.setTypeface(null, Typeface.BOLD);
                holder.dueLabel.setText(R.string.due_with_colon);
            } else {  // due after 3 days
                holder.dueDate.setTextColor(context.getResources().getColor(R.color.notDueSnag));
                holder.dueDate.setTypeface(null, Typeface.NORMAL);
                holder.dueLabel.setText(R.string.due_with_colon);
            }


        } else {

            // Label is either overdue with the days or due
            // Set the font to bold or normal depending on relative overdue status
            // show the Id

            if (daysDue > 0) {
                holder.dueDate.setTextColor(context.getResources().getColor(R.color.overdueSnag));
                holder.dueDate.setTypeface(null, Typeface.BOLD);
                holder.dueLabel.setText("Id: "+snag.getNorbenixSnagId()+" / "+"Overdue ("+daysDue+"d):");
            } else if (daysDue > -1) {  // due today
                holder.dueDate.setTextColor(context.getResources().getColor(R.color.dueInOneDaySnag));
                holder.dueDate.setTypeface(null, Typeface.BOLD);
                holder.dueLabel.setText("Id: "+snag.getNorbenixSnagId()+" / "+"Due:");
            } else if (daysDue > -3) {  // due within 3 days
                holder.dueDate.setTextColor(context.getResources().getColor(R.color.dueInThreeDaysSnag));
                holder.dueDate.setTypeface(null, Typeface.BOLD);
                holder.dueLabel.setText("Id: "+snag.getNorbenixSnagId()+" / "+"Due:");
            } else {  // due after 3 days
                holder.dueDate.setTextColor(context.getResources().getColor(R.color.notDueSnag));
                holder.dueDate.setTypeface(null, Typeface.NORMAL);
                holder.dueLabel.setText("Id: "+snag.getNorbenixSnagId()+" / "+"Due:");
            }

        }

        // Set the icon visbility depending on criteria:
        // comments - show if present
        // files - show if present
        // crosshair - show if the snag has a position

        int photos = 0;
        // A missing key or a null value both count as zero, so the icon is hidden. Keys are Long,
        // so getId() must box to Long for a match.
        if (photoCounts.containsKey(snag.getId())) {
            final Integer _photos = photoCounts.get(snag.getId());
            if (_photos != null)
                photos = _photos;
        }

        if (photos > 0)
            holder.commentsIcon.setVisibility(View.VISIBLE);
        else
            holder.commentsIcon.setVisibility(View.GONE);

        int files = 0;
        if (fileCounts.containsKey(snag.getId())) {
            final Integer _files = fileCounts.get(snag.getId());
            if (_files != null)
                files = _files;
        }

        if (files > 0)
            holder.filesIcon.setVisibility(View.VISIBLE);
        else
            holder.filesIcon.setVisibility(View.GONE);

        if (snag.hasPosition())
            holder.crosshairIcon.setVisibility(View.VISIBLE);
        else
            holder.crosshairIcon.setVisibility(View.GONE);

        // hide on phone

        if (documents != null && documents.get(snag.getNorbenixSnagId()) != null && settings.hasFullAccess() && settings.isTablet()) {
            holder.checklistIcon.setVisibility(View.VISIBLE);
        } else {
            holder.checklistIcon.setVisibility(View.GONE);
        }

        return view;

    }

}
