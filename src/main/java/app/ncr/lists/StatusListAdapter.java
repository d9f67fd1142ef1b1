/*
 * ArrayAdapter that reuses the plan list row layout for status strings and hides each badge. A
 * non-null subtitle replaces every row's text.
 */
package app.ncr.lists;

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

    private final Context context;
    private final String[] items;
    /**
     * Null means each row shows items[position].
     */
    private final String subtitle;

    public StatusListAdapter(Context context, String[] items, String subtitle) {
        super(context, R.layout.list_item_plan_list, items);
        this.context = context;
        this.items = items;
        this.subtitle = subtitle;
    }

    public static class StatusViewHolder {
        public TextView text1;
        public TextView badge;
    }

    public View getView(final int position, View v, ViewGroup parent) {

        View myView = v;

        // Only a missing convert view is inflated and tagged; the context must be an Activity for
        // the cast.
        if (v == null) {
            LayoutInflater li = ((Activity) context).getLayoutInflater();
            myView = li.inflate(R.layout.list_item_plan_list, null);
            StatusViewHolder viewHolder = new StatusViewHolder();
            viewHolder.text1 = myView.findViewById(R.id.list_item_plan_list_text1);
            viewHolder.badge = myView.findViewById(R.id.list_item_plan_list_badge);
            ImageView chevron = myView.findViewById(R.id.list_item_plan_list_chevron);
            myView.setTag(viewHolder);
        }

        StatusViewHolder holder = (StatusViewHolder) myView.getTag();

        // fill data
        String           label = items[position];

        // For items {"Open", "Closed"} with subtitle "Open", both rows show "Open".
        if (subtitle != null) {
            label = subtitle;
        }

        holder.text1.setText(label);
        holder.badge.setVisibility(View.GONE);

        return myView;
    }

}
