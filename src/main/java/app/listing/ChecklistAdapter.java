/*
 * Binds each pending Inspection to a reused listview_cell_new_snag row. The title reads New or
 * Edit depending on whether it has been uploaded, the detail shows answered items over the fixed
 * question count, and the third line shows its client creation time with the originator. Row views
 * are looked up once and kept in a ViewHolder tag, while the answered count is read from
 * RegistryDatabase on every bind.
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

import app.checklist2.Inspection;
import app.database.RegistryDatabase;

/**
 * An adapter which displays checklists pending upload
 */

public class ChecklistAdapter extends ArrayAdapter<Inspection> {
    private final Context context;
    private final List<Inspection> items;
    private final DateFormat dateFormat;
    /**
     * Opened per adapter and queried on every bind for each row's answered count.
     */
    private final RegistryDatabase repository;
    private final String checklistName;
    /**
     * Fixed denominator for the progress shown in every row.
     */
    private final long questionCount;

    public ChecklistAdapter(Context context, List<Inspection> items, String checklistName, long questionCount) {
        super(context, R.layout.listview_cell_new_snag, items);
        this.context = context;
        this.items = items;
        this.dateFormat = new SimpleDateFormat("dd/MM/yyyy, HH:mm", Locale.getDefault());
        this.repository = new RegistryDatabase(context);
        this.checklistName = checklistName;
        this.questionCount = questionCount;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // The cast means the adapter needs an Activity context; a holder is made only for
            // newly inflated rows, and reused rows read it back from the tag.
            convertView = ((Activity) context).getLayoutInflater().inflate(R.layout.listview_cell_new_snag, null);
            ViewHolder holder = new ViewHolder();

            holder.titleText = convertView.findViewById(R.id.listview_cell_new_snag_text1);
            holder.detailText = convertView.findViewById(R.id.listview_cell_new_snag_text2);
            holder.dateText = convertView.findViewById(R.id.listview_cell_new_snag_text3);

            ImageView chevronIcon = convertView.findViewById(R.id.listview_cell_new_snag_chevron);
            holder.filesIcon = convertView.findViewById(R.id.listview_cell_new_snag_files);

            convertView.setTag(holder);
        }

        ViewHolder holder = (ViewHolder)convertView.getTag();
        Inspection item = items.get(position);

        if (!item.hasBeenUploaded()) {
            holder.titleText.setText("New " + checklistName + " checklist");
        } else {
            holder.titleText.setText("Edit " + checklistName + " checklist");
        }

        // Answered items are counted by the inspection's row id on each bind; e.g. 7 answered with
        // questionCount 20 shows "7 / 20".
        holder.detailText.setText(repository.countChecklistItems(item.getRowId()) + " / " + this.questionCount);

        String dateTime = dateFormat.format(item.getDateCreatedClient().getTime());

        // The originator is appended after one space only when it is neither null nor empty.
        if ((item.getOriginator() != null) && (!item.getOriginator().equals(""))) {
            dateTime += " " + item.getOriginator();
        }

        holder.dateText.setText(dateTime);

        // INVISIBLE keeps the icon's space, so rows with and without files line up.
        if (item.hasChecklistFiles(context)) {
            holder.filesIcon.setVisibility(View.VISIBLE);
        } else {
            holder.filesIcon.setVisibility(View.INVISIBLE);
        }

        return convertView;
    }

    public static class ViewHolder {
        public TextView titleText;
        public TextView detailText;
        public TextView dateText;
        public ImageView filesIcon;
    }
}
