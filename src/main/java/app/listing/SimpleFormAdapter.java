/*
 * Binds each app.model WelsaZa form to a reused listview_cell_new_snag row. The title is New or
 * Edit with the form name by upload state, the detail is a constant dash, the third line is the
 * creation time, and the files icon is hidden. Child views are found once per inflated row and
 * kept in a SimpleFormViewHolder tag.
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

import app.database.RegistryDatabase;
import app.model.WelsaZa;

/**
 * An adapter which displays forms pending upload
 */

public class SimpleFormAdapter extends ArrayAdapter<WelsaZa> {
    private final Context context;
    private final List<WelsaZa> items;
    private final DateFormat dateFormat;
    private final String formName;

    public SimpleFormAdapter(Context context, List<WelsaZa> items, String formName) {
        super(context, R.layout.listview_cell_new_snag, items);
        this.context = context;
        this.items = items;
        // Day/month/year then 24-hour time in the device's default locale.
        this.dateFormat = new SimpleDateFormat("dd/MM/yyyy, HH:mm", Locale.getDefault());
        new RegistryDatabase(context);
        this.formName = formName;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // The cast means the adapter needs an Activity context; reused rows skip this block
            // and read their holder from the tag.
            convertView = ((Activity) context).getLayoutInflater().inflate(R.layout.listview_cell_new_snag, null);
            SimpleFormViewHolder holder = new SimpleFormViewHolder();

            holder.titleText = convertView.findViewById(R.id.listview_cell_new_snag_text1);
            holder.detailText = convertView.findViewById(R.id.listview_cell_new_snag_text2);
            holder.dateText = convertView.findViewById(R.id.listview_cell_new_snag_text3);

            ImageView chevronIcon = convertView.findViewById(R.id.listview_cell_new_snag_chevron);
            holder.filesIcon = convertView.findViewById(R.id.listview_cell_new_snag_files);

            convertView.setTag(holder);
        }

        SimpleFormViewHolder holder = (SimpleFormViewHolder)convertView.getTag();
        WelsaZa item = items.get(position);

        // With formName "Permit", rows not yet uploaded read "New Permit Form" and uploaded ones
        // "Edit Permit Form".
        if (!item.isHasBeenUploaded()) {
            holder.titleText.setText("New " + formName + " Form");
        } else {
            holder.titleText.setText("Edit " + formName + " Form");
        }

        holder.detailText.setText("-");

        // getCreatedDate() must be non-null for the row to bind.
        holder.dateText.setText(dateFormat.format(item.getCreatedDate().getTime()));

        // Hidden on every row while still reserving its space in the layout.
        holder.filesIcon.setVisibility(View.INVISIBLE);

        return convertView;
    }

    public static class SimpleFormViewHolder {
        public TextView titleText;
        public TextView detailText;
        public TextView dateText;
        public ImageView filesIcon;
    }
}
