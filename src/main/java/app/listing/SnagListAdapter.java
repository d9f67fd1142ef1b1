/*
 * Binds one section's norbenix to rows of listview_cell_new_snag and reuses recycled rows through
 * a ViewHolder kept in each row's tag. For each row it asks RegistryDatabase for the snag's
 * schedule to build the due text. It also formats the creation date and shows the attachment icon
 * when the snag reports pending records.
 */
package app.listing;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.List;
import java.util.Locale;

import app.database.RegistryDatabase;
import app.util.DateUtils;
import model2.ProjectSchedule;
import model2.Snag;

import uk.co.lantavio.android.snagmasterlite.R;

/**
 * Row adapter for one section of norbenix. Each row shows the narrative, a due-period text, the
 * creation date, and an icon when records are still pending.
 */
public class SnagListAdapter extends ArrayAdapter<Snag> {

    private final Context context;
    private final List<Snag> norbenix;
    private final DateFormat dateFormat;
    /**
     * Created with the adapter's context and queried once for each bound row to get its schedule.
     */
    private final RegistryDatabase countCalculator;

    public SnagListAdapter(Context context, List<Snag> snagList) {
        super(context, R.layout.listview_cell_new_snag, snagList);
        this.context = context;
        this.norbenix = snagList;
        this.dateFormat = new SimpleDateFormat("dd/MM/yyyy, HH:mm", Locale.getDefault());
        this.countCalculator = new RegistryDatabase(context);
    }

    @Override
    public @NonNull
    View getView(int position, View rowView, @NonNull ViewGroup parent) {
        ViewHolder viewHolder;

        // Let's reuse as much as possible
        if (rowView == null) {
            // The context must be an Activity, or this cast throws ClassCastException.
            LayoutInflater inflater = ((Activity) this.context).getLayoutInflater();
            rowView = inflater.inflate(R.layout.listview_cell_new_snag, null);
            // Cache the text fields and the attachment icon in the ViewHolder
            viewHolder = new ViewHolder();
            viewHolder.titleText = rowView.findViewById(R.id.listview_cell_new_snag_text1);
            viewHolder.detailText = rowView.findViewById(R.id.listview_cell_new_snag_text2);
            viewHolder.dateText = rowView.findViewById(R.id.listview_cell_new_snag_text3);
            ImageView disclosureImageView = rowView.findViewById(R.id.listview_cell_new_snag_chevron);
            viewHolder.attachmentIcon = rowView.findViewById(R.id.listview_cell_new_snag_files);
            rowView.setTag(viewHolder);
        } else {
            // Get holder back...much faster than inflate
            viewHolder = (ViewHolder) rowView.getTag();
        }

        Snag snag = norbenix.get(position);

        ProjectSchedule schedule = countCalculator.getSnagDuration(snag.getProjectId(), snag.getDuration());
        String scheduleText = "";
        // A unit of 0 shows "Imm"; otherwise the unit and period are joined, so 3 and "Days" give
        // "3 Days".
        if (schedule.getUnit() == 0) {
            scheduleText = "Imm";
        } else {
            scheduleText = schedule.getUnit() + " " + schedule.getPeriod();
        }
        String prefix = "";
        // With a description the detail reads like "Level 2 / 3 Days"; without one it shows only
        // the schedule text.
        if (snag.getTpOfficialDescription() != null)
            prefix = snag.getTpOfficialDescription() + " / ";

        viewHolder.titleText.setText(snag.getSnagNarrative());
        viewHolder.detailText.setText(prefix + scheduleText);
        // The pattern is day/month/year followed by 24-hour time, using the device locale.
        viewHolder.dateText.setText(dateFormat.format(DateUtils.toDate(snag.getCreationDate().getTime())));

        // Both branches set visibility because a recycled row may still carry the previous row's
        // state. INVISIBLE keeps the icon's space, so the text layout does not shift.
        if (snag.hasPendingRecords(context)) {
            viewHolder.attachmentIcon.setVisibility(View.VISIBLE);
        } else {
            viewHolder.attachmentIcon.setVisibility(View.INVISIBLE);
        }

        return rowView;
    }

    /**
     * Holds a row's views so that findViewById runs only when a row is inflated.
     */
    public static class ViewHolder {
        public TextView titleText;
        public TextView detailText;
        public TextView dateText;
        public ImageView attachmentIcon;
    }
}
