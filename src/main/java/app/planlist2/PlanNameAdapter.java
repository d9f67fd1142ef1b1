/*
 * Fills a ListView with plan names from a string array, one row per entry, using the plan list row
 * layout. A non-null overrideText replaces every row's text with that single string. Recycled rows
 * keep their views in a holder stored as the view's tag, and each bind hides the badge.
 */
package app.planlist2;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import uk.co.lantavio.android.snagmasterlite.R;

public class PlanNameAdapter extends ArrayAdapter<String> {

    private final Context context;
    private final String[] items;
    private final String overrideText;


    public PlanNameAdapter(Context context, String[] items, String overrideText) {
        super(context, R.layout.list_item_plan_list, items);
        this.context = context;
        // Rows are read straight from this array by position, so it has to match the array given
        // to the superclass.
        this.items = items;
        this.overrideText = overrideText;
    }


    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        View rowView = convertView;
        PlanNameViewHolder viewHolder;

        if (rowView == null) {

            // The context must be an Activity for this cast to hold, and the row is inflated
            // without a parent.
            LayoutInflater inflater = ((Activity) context).getLayoutInflater();
            rowView = inflater.inflate(R.layout.list_item_plan_list, null);

            // Create holder object to cache view mappings
            viewHolder = new PlanNameViewHolder();
            viewHolder.titleView = rowView.findViewById(R.id.list_item_plan_list_text1);
            viewHolder.badgeView = rowView.findViewById(R.id.list_item_plan_list_badge);
            ImageView chevronIcon =  rowView.findViewById(R.id.list_item_plan_list_chevron);

            // Bind the holder as the tag of the view
            rowView.setTag(viewHolder);
        }

        //Obtain the view holder previously created
        viewHolder = (PlanNameViewHolder) rowView.getTag();
        String item = items[position];
        // For example, items {"Ground","First"} with overrideText null shows both names, while
        // overrideText "Select" shows "Select" on both rows.
        String text = overrideText != null ? overrideText : item;

        //Display the data in the holder object
        viewHolder.titleView.setText(text);
        // Hiding the badge on every bind keeps recycled rows from ever showing it.
        viewHolder.badgeView.setVisibility(View.GONE);

        return rowView;

    }


    public static class PlanNameViewHolder {
        public TextView titleView;
        public TextView badgeView;
    }

}
