/*
 * Renders each sync step, a FormEntry, as a row: a heading from its label, a status from its
 * notes, and a percentage with a progress bar from its position. The notes text decides the status
 * colour: red for "Errors", the awaiting-fix colour for "Warnings" and black otherwise. It also
 * decides whether the row is enabled, which only rows with errors or warnings are.
 */
package ui.sync;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.util.List;

import model2.FormEntry;

import uk.co.lantavio.android.snagmasterlite.R;

public class SyncProgressAdapter extends ArrayAdapter<FormEntry> {
    private final Context context;
    private final List<FormEntry> items;

    public SyncProgressAdapter(Context context, List<FormEntry> items) {
        super(context, R.layout.listview_cell_sync_progress, items);

        this.context = context;
        this.items = items;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Inflation and view lookups happen only for a new row; a recycled convertView already
        // carries its holder in its tag.
        if (convertView == null) {
            // Set the layout
            convertView = ((Activity) this.context).getLayoutInflater().inflate(R.layout.listview_cell_sync_progress, null);

            SyncProgressViewHolder viewHolder = new SyncProgressViewHolder();
            viewHolder.heading = convertView.findViewById(R.id.listview_cell_sync_progress_heading);
            viewHolder.status = convertView.findViewById(R.id.listview_cell_sync_progress_status);
            viewHolder.progressText = convertView.findViewById(R.id.listview_cell_sync_progress_progresstext);
            viewHolder.progressBar = convertView.
                    findViewById(R.id.listview_cell_sync_progress_progressbar);

            convertView.setTag(viewHolder);
        }
        SyncProgressViewHolder holder = (SyncProgressViewHolder) convertView.getTag();

        // Formatting
        FormEntry item = items.get(position);
        holder.heading.setText(item.label);

        // Status
        holder.status.setText(item.notes);

        // Progress
        holder.progressText.setText(item.position + " %");
        // The same value feeds both the text and the bar: a position of 40 shows "40 %" and sets
        // the bar progress to 40.
        holder.progressBar.setProgress(item.position);

        // notes is read with equals on every row, so each entry must carry non-null notes. The
        // colour is set in every branch so that a recycled row never keeps an earlier row's
        // colour.
        if (item.notes.equals("Errors")) {
            holder.status.setTextColor(this.context.getResources().getColor(R.color.red));
        } else if (item.notes.equals("Warnings")) {
            holder.status.setTextColor(this.context.getResources().getColor(R.color.awaitingFix));
        } else {
            holder.status.setTextColor(this.context.getResources().getColor(R.color.black));
        }

        return convertView;
    }

    @Override
    public boolean isEnabled(int position) {
        FormEntry item = this.items.get(position);

        if (item.notes.equals("Errors")) {
            return true;
        } else if (item.notes.equals("Warnings")) {
            return true;
        }

        return false;
    }

    // View holder for a progress row
    public static class SyncProgressViewHolder {
        // UI (views)
        public TextView heading;
        public TextView status;
        public TextView progressText;
        public ProgressBar progressBar;
    }
}
