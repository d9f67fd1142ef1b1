/*
 * ArrayAdapter that shows string rows in the plan list layout with each badge hidden. A non-null
 * selectedItem replaces the text of every row, so the list then shows that one string at each
 * position.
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

public class PlanListAdapter extends ArrayAdapter<String> {

    private final Context context;
    private final String[] items;
    /**
     * Null means each row shows its own item.
     */
    private final String selectedItem;

    public PlanListAdapter(Context context, String[] items, String selectedItem) {
        super(context, R.layout.list_item_plan_list, items);
        this.context = context;
        this.items = items;
        this.selectedItem = selectedItem;
    }

    public static class PlanViewHolder {
        public TextView text1;
        public TextView badge;
    }

    public View getView(final int position, View v, ViewGroup parent) {

        View myView = v;

        // Only a missing convert view is inflated and tagged with a holder; the context must be an
        // Activity for the cast.
        if (v == null) {
            LayoutInflater li = ((Activity) context).getLayoutInflater();
            myView = li.inflate(R.layout.list_item_plan_list, null);
            PlanViewHolder viewHolder = new PlanViewHolder();
            viewHolder.text1 = myView.findViewById(R.id.list_item_plan_list_text1);
            viewHolder.badge = myView.findViewById(R.id.list_item_plan_list_badge);
            ImageView chevron = myView.findViewById(R.id.list_item_plan_list_chevron);
            myView.setTag(viewHolder);
        }

        PlanViewHolder holder = (PlanViewHolder) myView.getTag();

        // fill data
        String           label = items[position];

        // For items {"A", "B"} with selectedItem "B", both rows show "B".
        if (selectedItem != null) {
            label = selectedItem;
        }

        holder.text1.setText(label);
        holder.badge.setVisibility(View.GONE);

        return myView;
    }

}
