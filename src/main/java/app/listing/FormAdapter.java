/*
 * Binds each WelsaZa form to a reused listview_cell_new_snag row. The title reads New or Edit by
 * upload state and embeds the form name, the detail is a fixed dash, the third line is its
 * creation time, and the files icon is hidden. Child views are found once per inflated row and
 * kept in a FormViewHolder tag.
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

import app.form3.WelsaZa;

/**
 * An adapter which displays forms pending upload
 */

public class FormAdapter extends ArrayAdapter<WelsaZa> {
    private final Context context;
    private final List<WelsaZa> items;
    private final DateFormat dateFormat;
    private final String formName;

    public FormAdapter(Context context, List<WelsaZa> items, String formName) {
        super(context, R.layout.listview_cell_new_snag, items);
        this.context = context;
        this.items = items;
        // Day/month/year then 24-hour time, using the device's default locale.
        this.dateFormat = new SimpleDateFormat("dd/MM/yyyy, HH:mm", Locale.getDefault());
        this.formName = formName;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // The cast means the adapter needs an Activity context; reused rows skip this block
            // and read the holder from the tag.
            convertView = ((Activity) context).getLayoutInflater().inflate(R.layout.listview_cell_new_snag, null);
            FormViewHolder holder = new FormViewHolder();

            holder.titleText = convertView.findViewById(R.id.listview_cell_new_snag_text1);
            holder.detailText = convertView.findViewById(R.id.listview_cell_new_snag_text2);
            holder.dateText = convertView.findViewById(R.id.listview_cell_new_snag_text3);

            ImageView chevronIcon = convertView.findViewById(R.id.listview_cell_new_snag_chevron);
            holder.filesIcon = convertView.findViewById(R.id.listview_cell_new_snag_files);

            convertView.setTag(holder);
        }

        FormViewHolder holder = (FormViewHolder)convertView.getTag();
        WelsaZa item = items.get(position);

        if (!item.isHasBeenUploaded()) {
            holder.titleText.setText("New " + formName + " Form");
        } else {
            holder.titleText.setText("Edit " + formName + " Form");
        }

        // Forms show no progress figure here; the detail line is a constant dash.
        holder.detailText.setText("-");

        holder.dateText.setText(dateFormat.format(item.getCreatedDate().getTime()));

        // Hidden on every row but keeps its space, so the layout matches other row types.
        holder.filesIcon.setVisibility(View.INVISIBLE);

        return convertView;
    }

    public static class FormViewHolder {
        public TextView titleText;
        public TextView detailText;
        public TextView dateText;
        public ImageView filesIcon;
    }
}
