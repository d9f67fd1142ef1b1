/*
 * Binds a list of Snag records into RecyclerView rows. Each row shows a status doughnut, the
 * narrative, a due date coloured by how near or past it is, and icons for comments, files, a
 * position and a checklist. The owner supplies the list and the lookup maps at construction.
 * getItemCount and onBindViewHolder read the list by position, while SnagViewHolder looks up each
 * snag's counts by getId and its checklist by getNorbenixSnagId. A tapped row is resolved back to
 * its Snag through the holder's adapter position and handed to the EditView listener.
 */
package app.locationsearch;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import app.listeners.EditView;
import app.util.DateUtils;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import model2.Snag;

import uk.co.lantavio.android.snagmasterlite.R;

public class SnagListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private EditView listener;
    /**
     * Backing list, read by position both when binding and when a row is clicked; a null list is
     * reported as zero rows.
     */
    private List<Snag> norbenix;
    /**
     * Keyed by the snag's getNorbenixSnagId, not getId; a null map hides every checklist icon.
     */
    private Map<String, app.checklist2.Snag> checklists;
    /**
     * Counts keyed by Snag.getId; a missing key and a null value both count as zero and hide the
     * icon.
     */
    private Map<Long, Integer> commentCounts;
    /**
     * Same keying and zero rule as commentCounts, but for the files icon.
     */
    private Map<Long, Integer> fileCounts;
    private final Context context;
    /**
     * One formatter shared by every row, built once in the constructor with the device's default
     * locale.
     */
    private final DateFormat dateFormat;
    /**
     * Only gates the checklist icon, and nothing in this class changes it after construction.
     */
    private boolean showChecklists;


    public SnagListAdapter(final Context context, final EditView listener, final List<Snag> norbenix, final Map<String, app.checklist2.Snag> checklists, Map<Long, Integer> commentCounts, Map<Long, Integer> fileCounts, boolean showChecklists) {
        this.context = context;
        this.listener = listener;
        this.norbenix = norbenix;
        this.checklists = checklists;
        this.commentCounts = commentCounts;
        this.fileCounts = fileCounts;
        this.showChecklists = showChecklists;
        this.dateFormat = new SimpleDateFormat("dd/MM/yyyy", Locale.getDefault());
    }


    /**
     * Clears the current list, then swaps in the given one and asks the RecyclerView to rebind
     * every row, since no finer-grained change notice is sent.
     */
    public void setNorbenix(final List<Snag> norbenix) {
        this.norbenix.clear();
        this.norbenix = norbenix;
        notifyDataSetChanged();
    }


    @Override
    public int getItemCount() {
        if (norbenix == null) return 0;
        return norbenix.size();
    }


    /**
     * The cast holds because onCreateViewHolder only ever creates SnagViewHolder, whatever the
     * viewType.
     */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ((SnagViewHolder) holder).bindSnag(norbenix.get(position));
    }


    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // attachToRoot is false because the RecyclerView adds the row itself; parent is still
        // passed so the layout params are resolved against it.
        View itemView = LayoutInflater.from(context).inflate(R.layout.list_item_norbenix_list_2, parent, false);
        return new SnagViewHolder(itemView);
    }


    private class SnagViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        private TextView doughnutView;
        private TextView titleView;
        private TextView subtitleView;
        private TextView dateView;
        private ImageView commentsIcon;
        private ImageView filesIcon;
        private ImageView crosshairIcon;
        private ImageView checklistIcon;

        public SnagViewHolder(final View itemView) {
            super(itemView);

            doughnutView = itemView.findViewById(R.id.list_item_norbenix_list_doughnut);
            titleView = itemView.findViewById(R.id.list_item_norbenix_list_text1);
            subtitleView = itemView.findViewById(R.id.list_item_norbenix_list_text2);
            dateView = itemView.findViewById(R.id.list_item_norbenix_list_text3);
            commentsIcon = itemView.findViewById(R.id.list_item_norbenix_list_comments);
            filesIcon = itemView.findViewById(R.id.list_item_norbenix_list_files);
            crosshairIcon = itemView.findViewById(R.id.list_item_norbenix_list_crosshair);
            checklistIcon = itemView.findViewById(R.id.list_item_norbenix_list_checklist);

            itemView.setTag(this); // Required for onClick method.
            itemView.setOnClickListener(this);
        }


        /**
         * The date colour, typeface, subtitle and every icon are set both ways on each call,
         * because the holder is recycled and would otherwise keep the previous snag's look.
         */
        private void bindSnag(Snag snag) {
            final String snagStatus = snag.getSnagStatus();

            // The doughnut depends on the status and on whether getCreatedRoleId equals the string
            // "9". A match selects the drawable without "filled" in its name, and anything else,
            // including null, selects the filled one. Matching is case-sensitive, so "New" and the
            // upper-case statuses must arrive exactly as written.
            switch(snagStatus) {
                case "New":
                    if (snag.getCreatedRoleId() != null && snag.getCreatedRoleId().equals("9")) {
                        doughnutView.setBackgroundResource(R.drawable.add_doughnut);
                    } else {
                        doughnutView.setBackgroundResource(R.drawable.add_filled_doughnut);
                    }
                    break;
                case "TO BE ISSUED":
                    if ("9".equals(snag.getCreatedRoleId())) {
                        doughnutView.setBackgroundResource(R.drawable.add_doughnut);
                    } else {
                        doughnutView.setBackgroundResource(R.drawable.add_filled_doughnut);
                    }
                    break;
                case "ISSUED":
                    if ("9".equals(snag.getCreatedRoleId())) {
                        doughnutView.setBackgroundResource(R.drawable.awaiting_fix_doughnut);
                    } else {
                        doughnutView.setBackgroundResource(R.drawable.awaiting_fix_filled_doughnut);
                    }
                    break;
                case "ACTIONED":
                    if ("9".equals(snag.getCreatedRoleId())) {
                        doughnutView.setBackgroundResource(R.drawable.to_close_doughnut);
                    } else {
                        doughnutView.setBackgroundResource(R.drawable.to_close_filled_doughnut);
                    }
                    break;
                case "COMPLETE":
                    if ("9".equals(snag.getCreatedRoleId())) {
                        doughnutView.setBackgroundResource(R.drawable.to_signoff_doughnut);
                    } else {
                        doughnutView.setBackgroundResource(R.drawable.complete_filled_doughnut);
                    }
                    break;
                case "CLOSED":
                    if ("9".equals(snag.getCreatedRoleId())) {
                        doughnutView.setBackgroundResource(R.drawable.complete_doughnut);
                    } else {
                        doughnutView.setBackgroundResource(R.drawable.complete_filled_doughnut);
                    }
                    break;
            }

            titleView.setText(snag.getSnagNarrative());
            dateView.setText(dateFormat.format(snag.getDueDate()));

            // Whole days past the due date; zero or negative while not yet overdue.
            long difference = (new Date().getTime() - DateUtils.startOfDay(snag.getDueDate().getTime()).getTime()) / 86400000L;

            // difference comes from integer division, which truncates toward zero. 1.5 days past
            // the startOfDay value gives 1, the overdue branch with "(1d)". 0.4 days past gives 0,
            // and 0.5 days before it also gives 0, so both land in the > -1 branch. 1.5 and 2.5
            // days before give -1 and -2, the > -3 branch, and 3.5 days before gives -3, shown as
            // not due.
            if (snag.getSnagStatus().equals("New")) {
                if (difference > 0) {
                    dateView.setTextColor(context.getResources().getColor(R.color.overdueSnag));
                    dateView.setTypeface(null, Typeface.BOLD);
                    subtitleView.setText("Overdue (" + difference + "d):");
                } else if (difference > -1) {
                    dateView.setTextColor(context.getResources().getColor(R.color.dueInOneDaySnag));
                    dateView.setTypeface(null, Typeface.BOLD);
                    subtitleView.setText(R.string.due_with_colon);
                } else if (difference > -3) {
                    dateView.setTextColor(context.getResources().getColor(R.color.dueInThreeDaysSnag));
                    dateView.setTypeface(null, Typeface.BOLD);
                    subtitleView.setText(R.string.due_with_colon);
                } else {
                    dateView.setTextColor(context.getResources().getColor(R.color.notDueSnag));
                    dateView.setTypeface(null, Typeface.NORMAL);
                    subtitleView.setText(R.string.due_with_colon);
                }
            } else {
                // Same thresholds and colours as the "New" branch, but every subtitle starts with
                // the snag's getNorbenixSnagId.
                if (difference > 0) {
                    dateView.setTextColor(context.getResources().getColor(R.color.overdueSnag));
                    dateView.setTypeface(null, Typeface.BOLD);
                    subtitleView.setText("Id: " + snag.getNorbenixSnagId() + " / Overdue (" + difference + "d):");
                } else if (difference > -1) {
                    dateView.setTextColor(context.getResources().getColor(R.color.dueInOneDaySnag));
                    dateView.setTypeface(null, Typeface.BOLD);
                    subtitleView.setText("Id: " + snag.getNorbenixSnagId() + " / Due:");
                } else if (difference > -3) {
                    dateView.setTextColor(context.getResources().getColor(R.color.dueInThreeDaysSnag));
                    dateView.setTypeface(null, Typeface.BOLD);
                    subtitleView.setText("Id: " + snag.getNorbenixSnagId() + " / Due:");
                } else {
                    dateView.setTextColor(context.getResources().getColor(R.color.notDueSnag));
                    dateView.setTypeface(null, Typeface.NORMAL);
                    subtitleView.setText("Id: " + snag.getNorbenixSnagId() + " / Due:");
                }
            }

            // containsKey and the null check together mean an absent entry and an entry mapped to
            // null both leave the count at zero.
            int commentCount = 0;

            if (commentCounts.containsKey(snag.getId())) {
                Integer count = commentCounts.get(snag.getId());

                if (count != null) {
                    commentCount = count;
                }
            }

            if (commentCount > 0) {
                commentsIcon.setVisibility(View.VISIBLE);
            } else {
                commentsIcon.setVisibility(View.GONE);
            }

            // Same lookup as for comments, this time against fileCounts.
            int fileCount = 0;

            if (fileCounts.containsKey(snag.getId())) {
                Integer count = fileCounts.get(snag.getId());

                if (count != null) {
                    fileCount = count;
                }
            }

            if (fileCount > 0) {
                filesIcon.setVisibility(View.VISIBLE);
            } else {
                filesIcon.setVisibility(View.GONE);
            }

            // Visibility is set both ways so a recycled row never keeps the crosshair of the snag
            // it showed before.
            if (snag.hasPosition()) {
                crosshairIcon.setVisibility(View.VISIBLE);
            } else {
                crosshairIcon.setVisibility(View.GONE);
            }

            // Shown only when the map exists, holds a non-null entry under getNorbenixSnagId, and
            // showChecklists is on. The null check runs first so a null map never reaches get.
            if (checklists != null && checklists.get(snag.getNorbenixSnagId()) != null && showChecklists ) {
                checklistIcon.setVisibility(View.VISIBLE);
            } else {
                checklistIcon.setVisibility(View.GONE);
            }
        }


        /**
         * The constructor stored this holder as the row's tag, so the tag is read back as a
         * holder. getAdapterPosition gives the row's current place even if items shifted since
         * binding, and that index picks the Snag passed to onSnagSelected.
         */
        @Override
        public void onClick(View v) {
            // Retrieve list position from holder.
            final int position = ((RecyclerView.ViewHolder)v.getTag()).getAdapterPosition();
            listener.onSnagSelected(norbenix.get(position));
        }
    }
}
