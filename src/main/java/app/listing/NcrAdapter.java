/*
 * Binds each Ncr to a reused listview_cell_new_snag row. The row shows its title, a subcontractor
 * line built from description and code, the date it was added to the database, and a files icon
 * when it has photos or files. Child views are looked up once per inflated row and kept in an
 * NcrViewHolder tag.
 */
package app.listing;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.List;
import java.util.Locale;

import uk.co.lantavio.android.snagmasterlite.R;

import app.ncr2.Ncr;
import app.util.DateUtils;

/**
 * An adapter which displays a list of NCRs
 */

public class NcrAdapter extends ArrayAdapter<Ncr> {
    private final Context ctx;
    private final List<Ncr> items;
    private final DateFormat dateFormat;

    public NcrAdapter(Context context, List<Ncr> values) {
        super(context, R.layout.listview_cell_new_snag, values);

        this.ctx = context;
        this.items = values;
        this.dateFormat = new SimpleDateFormat("dd/MM/yyyy, HH:mm", Locale.getDefault());
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // The cast means the adapter needs an Activity context.
            convertView = ((Activity) ctx).getLayoutInflater().inflate(R.layout.listview_cell_new_snag, null);
            NcrViewHolder holder = new NcrViewHolder();

            holder.titleText = convertView.findViewById(R.id.listview_cell_new_snag_text1);
            holder.detailText = convertView.findViewById(R.id.listview_cell_new_snag_text2);
            holder.dateText = convertView.findViewById(R.id.listview_cell_new_snag_text3);

            ImageView chevronIcon = convertView.findViewById(R.id.listview_cell_new_snag_chevron);
            holder.filesIcon = convertView.findViewById(R.id.listview_cell_new_snag_files);

            convertView.setTag(holder);
        }

        NcrViewHolder holder = (NcrViewHolder)convertView.getTag();
        Ncr item = items.get(position);

        // Detail joins whichever subcontractor parts are present: description "Roofing" and code
        // "R12" give "Roofing / R12", only a code gives "R12", and neither gives an empty line.
        String detail = "";

        if (item.getSubcontractorDesc() != null) {
            detail = item.getSubcontractorDesc();
        }

        if ((item.getSubcontractorDesc() != null) && (item.getSubcontractorCode() != null)) {
            detail += " / ";
        }

        if (item.getSubcontractorCode() != null) {
            detail += item.getSubcontractorCode();
        }

        holder.titleText.setText(item.getTitle());
        holder.detailText.setText(detail);
        // The stored timestamp goes through DateUtils.toDate before being formatted as
        // day/month/year and 24-hour time.
        holder.dateText.setText(dateFormat.format(DateUtils.toDate(item.getDateAddedToDb().getTime())));

        // INVISIBLE rather than GONE keeps the row layout aligned when there are no attachments.
        if (item.getHasPhotosOrFiles()) {
            holder.filesIcon.setVisibility(View.VISIBLE);
        } else {
            holder.filesIcon.setVisibility(View.INVISIBLE);
        }

        return convertView;
    }

    public static class NcrViewHolder {
        public TextView titleText;
        public TextView detailText;
        public TextView dateText;
        public ImageView filesIcon;
    }
}
