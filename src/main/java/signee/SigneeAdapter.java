/*
 * Turns a list of Signee objects into rows that show each signee's name. A checkbox is visible and
 * ticked only on the row whose signee equals the selected one passed to the constructor. Row views
 * are recycled, with a ViewHolder stored as the view tag, so each row view is inflated and has its
 * child views looked up once.
 */
package signee;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import java.util.List;

import model2.Signee;

import uk.co.lantavio.android.snagmasterlite.R;

public class SigneeAdapter extends ArrayAdapter<Signee> {

    /**
     * Cast to Activity in getView to get a layout inflater, so it has to be an Activity.
     */
    private final Context context;
    private final List<Signee> items;
    /**
     * May be null, in which case no row shows a checkbox.
     */
    private final Signee selected;

    public SigneeAdapter(Context context, List<Signee> items, Signee selected) {
        super(context, R.layout.listview_cell_snag_list_settings, items);
        this.context = context;
        this.items = items;
        this.selected = selected;
    }

    /**
     * Every row is enabled and therefore clickable.
     */
    @Override
    public boolean isEnabled(int position) {
        return true;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View rowView = convertView;
        if (rowView == null) {
            LayoutInflater inflater = ((Activity) context).getLayoutInflater();
            // Inflated with no parent view, so the row is not attached to the list during
            // inflation.
            rowView = inflater.inflate(R.layout.listview_cell_snag_list_settings, null);
            // configure view holder
            ViewHolder viewHolder = new ViewHolder();
            viewHolder.text = rowView.findViewById(R.id.listview_cell_snag_list_settings_text);
            viewHolder.checkBox = rowView.findViewById(R.id.listview_cell_snag_list_settings_text_checkbox);
            rowView.setTag(viewHolder);
        }

        // fill data
        ViewHolder holder = (ViewHolder) rowView.getTag();
        Signee s = items.get(position);
        holder.text.setText(s.getSigneeName());

        // Hidden on every call because a recycled row may still show the checkbox of the
        // previously selected signee.
        holder.checkBox.setVisibility(View.INVISIBLE);

        // The match uses Signee.equals rather than object identity.
        if (selected != null && s.equals(selected)) {
            // The checkbox is never set back to unchecked, but it stays invisible on every row
            // that does not match.
            holder.checkBox.setChecked(true);
            holder.checkBox.setVisibility(View.VISIBLE);
        }

        return rowView;
    }

    public static class ViewHolder {
        public TextView text;
        public CheckBox checkBox;
    }

}
