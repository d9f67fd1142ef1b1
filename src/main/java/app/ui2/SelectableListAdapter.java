/*
 * Lists a registry field's items in a RecyclerView and shows a check mark on every item whose text
 * is in the selected list. Taps are not handled here. Each row reports its item, checked state and
 * position to the listener, and the owner updates the selection and calls updateSelection, which
 * swaps the list and rebinds that one row.
 */
package app.ui2;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.registry2.RegistryFieldItem;

import java.util.ArrayList;
import java.util.List;

import uk.co.lantavio.android.snagmasterlite.R;

public class SelectableListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private static final String TAG = "a";

    private final Context context;
    private final List<RegistryFieldItem> items;
    /**
     * Matched by item text, not by identity; it may be null, in which case no row is checked.
     */
    private List<String> selectedItems;
    private final WelsaZaDynamicListFragment.OnItemCheckedListener listener;

    public SelectableListAdapter(Context context,
                                 List<RegistryFieldItem> entities,
                                 List<String> selectedItems,
                                 WelsaZaDynamicListFragment.OnItemCheckedListener listener) {
        this.context = context;
        this.items = entities;
        this.selectedItems = selectedItems;
        this.listener = listener;
    }

    /**
     * Keeps the given list itself and rebinds only the row at position, so other rows keep their
     * old check state until they are bound again.
     */
    public void updateSelection(List<String> selectedItems, int position) {
        this.selectedItems = new ArrayList<>();
        this.selectedItems = selectedItems;
        notifyItemChanged(position);
    }

    @Override
    public int getItemCount() {
        // A null item list shows as empty instead of failing.
        if (items == null) return 0;
        return items.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ((ItemViewHolder) holder).bind(items.get(position), position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.listview_cell_dynamic_list_item, parent, false);
        return new ItemViewHolder(view);
    }

    public class ItemViewHolder extends RecyclerView.ViewHolder {
        private final RelativeLayout  layout;
        private final TextView text;
        private final CheckBox checkBox;

        public ItemViewHolder(View itemView) {
            super(itemView);
            layout = itemView.findViewById(R.id.listview_cell_dynamic_list_item_layout);
            text = itemView.findViewById(R.id.listview_cell_dynamic_list_item_text);
            checkBox = itemView.findViewById(R.id.listview_cell_dynamic_list_item_checkbox);
        }

        public void bind(RegistryFieldItem fieldListItem, int position) {
            text.setText(fieldListItem.getItemText());
            // Reset first, because a recycled holder may still show the previous row's check.
            checkBox.setChecked(false);
            checkBox.setVisibility(View.INVISIBLE);

            Log.d(TAG, "selectedItems = " + selectedItems);
            Log.d(TAG, "fieldListItem.getItemText() = " + fieldListItem.getItemText());
            // Unchecked boxes are hidden, not just cleared, so only selected rows show a box.
            if (selectedItems != null && selectedItems.contains(fieldListItem.getItemText())) {
                Log.d(TAG, "selectedItem CHECKED");
                checkBox.setChecked(true);
                checkBox.setVisibility(View.VISIBLE);
            } else {
                Log.d(TAG, "selectedItem UNCHECKED");
            }

            layout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The checked flag is the state set by the last bind, so it is the state from
                    // before this tap; position is the one captured at bind time.
                    listener.onItemChecked(fieldListItem, checkBox.isChecked(), position);
                }
            });
        }
    }

}
