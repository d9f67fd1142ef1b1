/*
 * Shows an array of strings as plan list rows, each a text label with its badge hidden; when a
 * placeholder string is supplied, every row shows that placeholder instead of its own item.
 */
package app.ui.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import uk.co.lantavio.android.snagmasterlite.R;

public class PlanListAdapter extends ArrayAdapter<String> {

    private final Context context;
    private final String[] items;
    private final String placeholder;

    public PlanListAdapter(Context context, String[] items, String placeholder) {
        super(context, R.layout.list_item_plan_list, items);
        this.context = context;
        this.items = items;
        this.placeholder = placeholder;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        // Each row is inflated once and then recycled, and the ViewHolder stored as its tag spares
        // a findViewById lookup on every reuse.
        if(view == null) {
            view = ((Activity) context).getLayoutInflater().inflate(R.layout.list_item_plan_list, null);

            ViewHolder holder = new ViewHolder();

            holder.text = view.findViewById(R.id.list_item_plan_list_text1);
            holder.badge = view.findViewById(R.id.list_item_plan_list_badge);

            ImageView chevron = view.findViewById(R.id.list_item_plan_list_chevron);

            view.setTag(holder);
        }

        ViewHolder holder = (ViewHolder) view.getTag();
        String item = items[position];

        // A non-null placeholder wins at every position: items {"A", "B"} with placeholder "None"
        // give two rows that both read "None".
        if(placeholder != null) {
            item = placeholder;
        }

        holder.text.setText(item);
        holder.badge.setVisibility(View.GONE);

        return view;
    }

    public static class ViewHolder {
        public TextView text;
        public TextView badge;
    }
}
