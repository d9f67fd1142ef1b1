/*
 * RecyclerView adapter for DalroTraItem rows that shows each item's text, with a checkbox ticked
 * and visible only when that text is in selectedValues. A tap on a row reports the item, its
 * current checked state and its position to the SelectionListener. The adapter never changes the
 * selection itself: the listener updates it and calls refreshSelection, which takes the new list
 * and rebinds that one row.
 */
package app.ui.welsaza;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import app.form2.DalroTraItem;

import uk.co.lantavio.android.snagmasterlite.R;

public class DynamicListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private final List<DalroTraItem> items;
    private final DynamicListFragment.SelectionListener listener;
    private final Context context;

    private List<String> selectedValues;

    public DynamicListAdapter(Context context, List<DalroTraItem> items, List<String> selectedValues, DynamicListFragment.SelectionListener listener) {
        this.context = context;
        this.items = items;
        this.selectedValues = selectedValues;
        this.listener = listener;
    }

    /**
     * Replaces the list and rebinds only the given position; any other row whose state changed
     * keeps its old look until it is bound again.
     */
    public void refreshSelection(List<String> selectedValues, int position) {
        this.selectedValues = new ArrayList<>();
        this.selectedValues = selectedValues;
        notifyItemChanged(position);
    }

    @Override
    public int getItemCount() {
        // A null item list counts as empty.
        if (this.items==null) {
            return 0;
        }

        return this.items.size();
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, final int position) {
        // Each holder comes from onCreateViewHolder, which only makes ItemViewHolder.
        ItemViewHolder itemHolder = (ItemViewHolder) holder;
        final DalroTraItem item = items.get(position);

        itemHolder.bind(item, position);
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View oView;
        oView = LayoutInflater.from(this.context).inflate(R.layout.listview_cell_dynamic_list_item, parent, false);
        return new ItemViewHolder(oView);
    }

    public class ItemViewHolder extends RecyclerView.ViewHolder {

        private final TextView titleView;
        private final RelativeLayout layout;
        private final CheckBox checkBox;

        public ItemViewHolder(View aView) {
            super(aView);
            this.layout = aView.findViewById(R.id.listview_cell_dynamic_list_item_layout);
            this.titleView = aView.findViewById(R.id.listview_cell_dynamic_list_item_text);
            this.checkBox = aView.findViewById(R.id.listview_cell_dynamic_list_item_checkbox);
        }

        public void bind(DalroTraItem item, int position) {
            this.titleView.setText(item.getItemText());
            // Holders are reused, so the tick is reset first; without this a previous row's tick
            // would show on this row.
            this.checkBox.setChecked(false);
            this.checkBox.setVisibility(View.INVISIBLE);

            if (selectedValues != null) {
                // Matching is by item text with equals, so items sharing a text show as selected
                // together.
                if (selectedValues.contains(item.getItemText())) {
                    this.checkBox.setChecked(true);
                    this.checkBox.setVisibility(View.VISIBLE);
                }
            }

            this.layout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The checked state is read before anything changes, so true means the row was
                    // selected when tapped. The position is the one captured at bind time.
                    listener.onSelectionChanged(item, ItemViewHolder.this.checkBox.isChecked(), position);
                }
            });
        }
    }
}
