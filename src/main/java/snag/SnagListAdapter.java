/*
 * Renders a read-only list of snag history entries as state changes, titled by snag id and
 * narrative, with the old and new state in capitals beneath. It reuses the snag filter cell layout
 * and recycles rows through a view holder kept in the row tag, hiding the badge and checkbox on
 * each bind.
 */
package snag;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import java.util.List;
import java.util.Locale;

import model2.SnagHistory;

import uk.co.lantavio.android.snagmasterlite.R;

public class SnagListAdapter extends ArrayAdapter<SnagHistory> {

    public static class SnagListViewHolder {
        public TextView title;
        public TextView subtitle;
        public TextView badge;
        public CheckBox checkBox;
    }

    private final Context context;
    private final List<SnagHistory> norbenix;

    public SnagListAdapter(Context context, List<SnagHistory> norbenix) {
        super(context, R.layout.listview_cell_snag_filter, norbenix);
        this.context = context;
        this.norbenix = norbenix;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        View view = convertView;

        if (view == null) {

            // create a new view
            LayoutInflater vi = ((Activity) context).getLayoutInflater();
            // The context must be an Activity for the cast to its inflater to succeed, and the row
            // is inflated without a parent.
            view = vi.inflate(R.layout.listview_cell_snag_filter, null);

            // cache view fields into the view holder
            SnagListViewHolder viewHolder = new SnagListViewHolder();
            viewHolder.title = view.findViewById(R.id.listview_cell_snag_filter_text1);
            viewHolder.subtitle = view.findViewById(R.id.listview_cell_snag_filter_text2);
            viewHolder.badge = view.findViewById(R.id.listview_cell_snag_filter_badge);
            viewHolder.checkBox = view.findViewById(R.id.listview_cell_snag_filter_checkbox);

            // associate the holder with the view for later lookup
            view.setTag(viewHolder);

        }

        // fill data
        SnagListViewHolder holder = (SnagListViewHolder)view.getTag();

        SnagHistory snag = norbenix.get(position);

        holder.title.setText( snag.getSnagId() + ": " + snag.getSnagNarrative() );
        // Both states must be non-null, because each is upper-cased directly with the device
        // default locale, so "open" and "closed" show as "OPEN -> CLOSED".
        holder.subtitle.setText(
            snag.getOldState().toUpperCase(Locale.getDefault()) + " -> " +
            snag.getUpdatedState().toUpperCase(Locale.getDefault()));

        // Set up the row
        holder.badge.setVisibility(View.GONE);
        holder.checkBox.setVisibility(View.GONE);

        return view;

    }

    @Override
    public boolean isEnabled(int position) {
        // Returning false for every position makes the rows display-only, so taps do not select
        // them.
        return false;
    }

}
