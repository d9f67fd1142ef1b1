/*
 * Lists status labels, one row per entry of the given array, with a view holder kept in each row
 * tag so that rows can be recycled. A non-null state overrides every row's text, so all rows then
 * show that state, with "open" and "closed" mapped to capitalised labels. The badge is hidden on
 * every bind.
 */
package status;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import uk.co.lantavio.android.snagmasterlite.R;

public class StatusListAdapter extends ArrayAdapter<String> {

    public static class StatusViewHolder {
        public TextView label;
        public TextView badge;
    }

    private final Context context;
    private final String[] statuses;
    private final String state;

    public StatusListAdapter(Context context, String[] statuses, String state) {
        super(context, R.layout.list_item_status_list, statuses);
        this.context = context;
        this.statuses = statuses;
        this.state = state;

    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        View view = convertView;

        if (view == null) {

            // create a new view
            LayoutInflater vi = ((Activity) context).getLayoutInflater();
            // The context must be an Activity, because its inflater is reached through a cast.
            view = vi.inflate(R.layout.list_item_status_list, null);

            // cache view fields into the view holder
            StatusViewHolder viewHolder = new StatusViewHolder();
            viewHolder.label = view.findViewById(R.id.list_item_status_list_text1);
            viewHolder.badge = view.findViewById(R.id.list_item_status_list_badge);

            ImageView chevron = view.findViewById(R.id.list_item_status_list_chevron);

            // associate the holder with the view for later lookup
            view.setTag(viewHolder);

        }

        // fill data
        StatusViewHolder holder = (StatusViewHolder)view.getTag();

        String status = statuses[position];
        // With state "open" and three statuses, all three rows read "Open"; with a null state,
        // each row shows its own array entry unchanged.
        if (state != null) status = state;

        // calculate label
        String label = status;

        // Values other than "open" and "closed" pass through as given, so state "pending" shows as
        // "pending".
        if (state != null) {
            if ( state.equals("open") ) {
                label = "Open";
            }
            else if (state.equals("closed") ) {
                label = "Closed";
            }
        }

        // Set up the row
        holder.label.setText(label);
        holder.badge.setVisibility(View.GONE);

        return view;

    }



}
