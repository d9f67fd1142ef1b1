/*
 * Lists snags in a RecyclerView using a single row layout. Each row shows a status doughnut, the
 * narrative, a due or closed date coloured by how near it is, and icons for records, pending
 * records, a position and a linked checklist item. The list is read directly by position for both
 * binding and clicks, and a null entry is drawn as a placeholder row. Each holder takes the
 * linked-item map from the ChecklistCommentView when it is created, and selection is passed back
 * to that same object.
 */
package app.checklist3;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.listeners.ChecklistCommentView;
import app.prefs.SessionPreferences;
import app.util.DateUtils;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import model2.Snag;

import uk.co.lantavio.android.snagmasterlite.R;

import compat.ColorUtils;

public class SnagListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private final Context context;
    /**
     * Held as given, not copied. A null element is allowed and becomes a placeholder row, but the
     * list itself must be non-null because getItemCount reads its size.
     */
    private List<Snag> norbenix;
    private final ChecklistCommentView actions;
    private final DateFormat dateFormat;
    private final SessionPreferences settings;

    public SnagListAdapter(Context context, ChecklistCommentView actions, List<Snag> norbenix) {
        this.context = context;
        this.norbenix = norbenix;
        this.actions = actions;
        // Uses a four-digit year in the device's default locale.
        this.dateFormat = new SimpleDateFormat("dd/MM/yyyy", Locale.getDefault());
        this.settings = new SessionPreferences(context);
    }

    @Override
    public int getItemCount() {
        return norbenix.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        final Snag snag = norbenix.get(position);
        ((SnagViewHolder) viewHolder).bind(snag);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        final View inflatedView = LayoutInflater.from(context).inflate(R.layout.list_item_norbenix_list_2, parent, false);
        return new SnagViewHolder(inflatedView);
    }

    public class SnagViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        private final TextView doughnutView;
        private final TextView titleView;
        private final TextView subtitleView;
        private final TextView dateView;
        private final ImageView chevronView;
        private final ImageView commentsIcon;
        private final ImageView filesIcon;
        private final ImageView crosshairIcon;
        private final ImageView checklistIcon;
        /**
         * Taken once when the holder is created rather than on each bind. bind looks snags up in
         * it by both the server id and the local id.
         */
        final Map<String, app.checklist2.Snag> linkedItems;

        public SnagViewHolder(View itemView) {
            super(itemView);
            doughnutView = itemView.findViewById(R.id.list_item_norbenix_list_doughnut);
            titleView = itemView.findViewById(R.id.list_item_norbenix_list_text1);
            subtitleView = itemView.findViewById(R.id.list_item_norbenix_list_text2);
            dateView = itemView.findViewById(R.id.list_item_norbenix_list_text3);
            chevronView = itemView.findViewById(R.id.list_item_norbenix_list_chevron);
            commentsIcon = itemView.findViewById(R.id.list_item_norbenix_list_comments);
            filesIcon = itemView.findViewById(R.id.list_item_norbenix_list_files);
            crosshairIcon = itemView.findViewById(R.id.list_item_norbenix_list_crosshair);
            checklistIcon = itemView.findViewById(R.id.list_item_norbenix_list_checklist);
            this.linkedItems = actions.getLinkedItems();
            itemView.setOnClickListener(this);
        }

        /**
         * Every branch sets the visibility of every view it touches, because a recycled holder
         * would otherwise keep the previous row's state.
         */
        public void bind(Snag snag) {
            if (snag != null) {


                // The drawable depends on status and on whether the creator's role id is "9": that
                // id gets the outline drawable and any other gets the filled one. An unknown
                // status leaves the recycled doughnut unchanged. Only "New" allows a null role id,
                // drawing it filled; the other statuses call equals on it, so they expect it to be
                // set.
                switch (snag.getSnagStatus()) {

                    case "New":
                        if (snag.getCreatedRoleId() != null) {
                            if (snag.getCreatedRoleId().equals("9")) {
                                doughnutView.setBackgroundResource(R.drawable.add_doughnut);
                            } else {
                                doughnutView.setBackgroundResource(R.drawable.add_filled_doughnut);
                            }
                        } else {
                            doughnutView.setBackgroundResource(R.drawable.add_filled_doughnut);

                        }
                        break;

                    // These two statuses use the same drawables as "New".
                    case "TO BE ISSUED":
                    case "REJECTED":
                        if (snag.getCreatedRoleId().equals("9")) {
                            doughnutView.setBackgroundResource(R.drawable.add_doughnut);
                        } else {
                            doughnutView.setBackgroundResource(R.drawable.add_filled_doughnut);
                        }
                        break;
                    case "ISSUED":
                        if (snag.getCreatedRoleId().equals("9")) {
                            doughnutView.setBackgroundResource(R.drawable.awaiting_fix_doughnut);
                        } else {
                            doughnutView.setBackgroundResource(R.drawable.awaiting_fix_filled_doughnut);
                        }
                        break;
                    case "ACTIONED":
                        if (snag.getCreatedRoleId().equals("9")) {
                            doughnutView.setBackgroundResource(R.drawable.to_close_doughnut);
                        } else {
                            doughnutView.setBackgroundResource(R.drawable.to_close_filled_doughnut);
                        }


                        break;
                    case "COMPLETE":
                        if (snag.getCreatedRoleId().equals("9")) {
                            doughnutView.setBackgroundResource(R.drawable.complete_doughnut);
                        } else {
                            doughnutView.setBackgroundResource(R.drawable.complete_filled_doughnut);
                        }
                        break;
                    case "CLOSED":
                        if (snag.getCreatedRoleId().equals("9")) {
                            doughnutView.setBackgroundResource(R.drawable.to_signoff_doughnut);
                        } else {
                            doughnutView.setBackgroundResource(R.drawable.to_signoff_filled_doughnut);
                        }
                        break;
                    default:
                        break;
                }
                titleView.setText(snag.getSnagNarrative());
                subtitleView.setVisibility(View.VISIBLE);
                dateView.setVisibility(View.VISIBLE);
                chevronView.setVisibility(View.VISIBLE);

                // days counts whole days from the start of the due day to now, truncated toward
                // zero, so a positive value means overdue. For example, at 15:00: due yesterday is
                // 39h, giving 1; due today is 15h, giving 0; due tomorrow is -9h, also 0; due in
                // two days is -33h, giving -1; due in four days is -81h, giving -3.
                final long currentDateInMS = new Date().getTime();
                final long dueDateInMs = DateUtils.startOfDay(snag.getDueDate().getTime()).getTime();
                final long days = (currentDateInMS - dueDateInMs) / 86400000;

                if (snag.getSnagStatus().equals("New")) {
                    dateView.setText(dateFormat.format(snag.getDueDate()));
                    // 0 shows as due (today or tomorrow), -1 and -2 as due within three days, and
                    // -3 or less as not due. The same bands repeat below for other statuses, with
                    // the snag id added in front.
                    if (days > 0) {
                        dateView.setTextColor(ColorUtils.getColor(context, R.color.overdueSnag));
                        dateView.setTypeface(null, Typeface.BOLD);
                        subtitleView.setText("Overdue (" + days + "d):");
                    } else if (days > -1) {
                        dateView.setTextColor(ColorUtils.getColor(context, R.color.dueInOneDaySnag));
                        dateView.setTypeface(null, Typeface.BOLD);
                        subtitleView.setText("Due:");
                    } else if (days > -3) {
                        dateView.setTextColor(ColorUtils.getColor(context, R.color.dueInThreeDaysSnag));
                        dateView.setTypeface(null, Typeface.BOLD);
                        subtitleView.setText("Due:");
                    } else {
                        dateView.setTextColor(ColorUtils.getColor(context, R.color.notDueSnag));
                        dateView.setTypeface(null, Typeface.NORMAL);
                        subtitleView.setText("Due:");
                    }
                } else if (snag.getSnagStatus().equals("COMPLETE")) {
                    dateView.setTextColor(ColorUtils.getColor(context, R.color.black));
                    dateView.setTypeface(null, Typeface.NORMAL);
                    subtitleView.setText("Id: " + snag.getNorbenixSnagId() + " / Closed:");
                    // A close date equal to the epoch (time 0) counts as unset and leaves the date
                    // blank. The date itself must be non-null for this equals call.
                    if (!snag.getDateClosed().equals(new Date(0L))) {
                        dateView.setText(dateFormat.format(snag.getDateClosed()));
                    } else {
                        dateView.setText("");
                    }

                } else {
                    dateView.setText(dateFormat.format(snag.getDueDate()));
                    if (days > 0) {
                        dateView.setTextColor(ColorUtils.getColor(context, R.color.overdueSnag));
                        dateView.setTypeface(null, Typeface.BOLD);
                        subtitleView.setText("Id: " + snag.getNorbenixSnagId() + " / Overdue (" + days + "d):");
                    } else if (days > -1) {
                        dateView.setTextColor(ColorUtils.getColor(context, R.color.dueInOneDaySnag));
                        dateView.setTypeface(null, Typeface.BOLD);
                        subtitleView.setText("Id: " + snag.getNorbenixSnagId() + " / Due:");
                    } else if (days > -3) {
                        dateView.setTextColor(ColorUtils.getColor(context, R.color.dueInThreeDaysSnag));
                        dateView.setTypeface(null, Typeface.BOLD);
                        subtitleView.setText("Id: " + snag.getNorbenixSnagId() + " / Due:");
                    } else {
                        dateView.setTextColor(ColorUtils.getColor(context, R.color.notDueSnag));
                        dateView.setTypeface(null, Typeface.NORMAL);
                        subtitleView.setText("Id: " + snag.getNorbenixSnagId() + " / Due:");
                    }
                }

                // Comments icon follows hasRecords and files icon follows hasPendingRecords; GONE
                // removes the space of any absent icon.
                if (snag.hasRecords(context)) {
                    commentsIcon.setVisibility(View.VISIBLE);
                } else {
                    commentsIcon.setVisibility(View.GONE);
                }

                if (snag.hasPendingRecords(context)) {
                    filesIcon.setVisibility(View.VISIBLE);
                } else {
                    filesIcon.setVisibility(View.GONE);
                }

                if (snag.hasPosition()) {
                    crosshairIcon.setVisibility(View.VISIBLE);
                } else {
                    crosshairIcon.setVisibility(View.GONE);
                }

                // The checklist icon needs a linked item under either the server snag id or the
                // local id, plus full access and a tablet; a null map always hides it.
                if (linkedItems != null && (linkedItems.get(snag.getNorbenixSnagId()) != null || linkedItems.get(snag.getSnagLocalId()) != null) && settings.hasFullAccess() && settings.isTablet()) {
                    checklistIcon.setVisibility(View.VISIBLE);
                } else {
                    checklistIcon.setVisibility(View.GONE);
                }
            } else {
                // Placeholder row for a snag awaiting synchronisation
                doughnutView.setBackgroundResource(R.drawable.to_signoff_filled_doughnut);
                titleView.setText("Actioned and awaiting synchronisation");
                // INVISIBLE keeps these views' space in the layout, unlike the GONE used for
                // absent icons in the normal branch.
                subtitleView.setVisibility(View.INVISIBLE);
                dateView.setVisibility(View.INVISIBLE);
                chevronView.setVisibility(View.INVISIBLE);
                commentsIcon.setVisibility(View.INVISIBLE);
                filesIcon.setVisibility(View.INVISIBLE);
                crosshairIcon.setVisibility(View.INVISIBLE);
                checklistIcon.setVisibility(View.INVISIBLE);
            }
        }

        @Override
        public void onClick(View view) {
            // The position is read at click time, and a null placeholder entry is ignored, so only
            // real snags reach onSnagSelected.
            Snag item = norbenix.get(getAdapterPosition());
            if (item != null) {
                actions.onSnagSelected(item);
            }
        }
    }
}
