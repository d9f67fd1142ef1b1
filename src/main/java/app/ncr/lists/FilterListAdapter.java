/*
 * ArrayAdapter over strings whose rows show a caption computed from the filter and section types
 * or, when that caption is "Date Filter", the row's own string. Every row hides its badge.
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

import app.util.FilterLabels;

import uk.co.lantavio.android.snagmasterlite.R;

public class FilterListAdapter extends ArrayAdapter<String> {

    private final Context context;
    private final String[] items;
    /**
     * Passed with sectionType to FilterLabels.describeDateRange on every getView call; neither
     * changes after construction.
     */
    private final int filterType;
    private final int sectionType;

    public FilterListAdapter(Context context, String[] list, int filterType, int sectionType) {
        super(context, R.layout.list_item_status_list, list);
        this.context = context;
        items = list;
        this.filterType = filterType;
        this.sectionType = sectionType;
    }

    public static class FilterViewHolder {
        public TextView text1;
        public TextView badge;
    }

    public View getView(final int position, View v, ViewGroup parent) {

        View myView = v;

        // Only a missing convert view is inflated and given a holder tag; a recycled row reuses
        // its tag. The context must be an Activity for the cast.
        if (v == null) {
            LayoutInflater li = ((Activity) context).getLayoutInflater();
            myView = li.inflate(R.layout.list_item_status_list, null);
            FilterViewHolder viewHolder = new FilterViewHolder();
            viewHolder.text1 = myView.findViewById(R.id.list_item_status_list_text1);
            viewHolder.badge = myView.findViewById(R.id.list_item_status_list_badge);
            ImageView chevron = myView.findViewById(R.id.list_item_status_list_chevron);
            myView.setTag(viewHolder);
        }

        FilterViewHolder holder = (FilterViewHolder) myView.getTag();

        // fill data

        String caption = FilterLabels.describeDateRange(filterType, sectionType);

        // The caption does not depend on position, so unless it is "Date Filter" every row shows
        // the same text; if describeDateRange returns "Date Filter", row 2 shows items[2].
        if (caption.equals("Date Filter")) {
            caption = items[position];
        }

        holder.text1.setText(caption);
        holder.badge.setVisibility(View.GONE);

        return myView;
    }

}
