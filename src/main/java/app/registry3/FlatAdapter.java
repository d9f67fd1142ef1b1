/*
 * Shows cost codes as rows labelled "description (code)", with a checkbox that is visible and
 * ticked only for rows whose label is in the selection list. A row tap sends the label, the
 * checkbox state as it was before the tap and the row position to a
 * DynamicListFragment.SelectionListener. The caller is expected to pass the changed list back
 * through updateSelection, which redraws that one row. The label is both the shown text and the
 * selection key, so the caller's list must hold strings built exactly the same way.
 */
package app.registry3;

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

import model2.CostCode;

import uk.co.lantavio.android.snagmasterlite.R;

/**
 * Adapter listing cost codes by official description, each with a selection checkbox.
 */
public class FlatAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private final Context context;
    private final List<CostCode> items;
    /**
     * May be null, in which case bind shows every row as unselected.
     */
    private List<String> selectedItems; // relates to the list of checked items passed in
    private final DynamicListFragment.SelectionListener listener;

    public FlatAdapter(Context context, List<CostCode> items, List<String> selectedItems, DynamicListFragment.SelectionListener listener) {
        this.context = context;
        this.items = items;
        this.selectedItems = selectedItems;
        this.listener = listener;
    }

    /**
     * Swaps in the new selection and redraws only the row at position; other rows keep their old
     * checkbox until rebound, so position must be the row whose state changed.
     */
    public void updateSelection(List<String> selectedItems, int position) {
        this.selectedItems = new ArrayList<>();
        this.selectedItems = selectedItems;
        notifyItemChanged(position);
    }

    @Override
    public int getItemCount() {
        // A null list gives an empty adapter instead of a NullPointerException.
        if (items == null) {
            return 0;
        }
        return items.size();
    }

    @Override
    public void onBindViewHolder(@NonNull final RecyclerView.ViewHolder holder, final int position) {
        ItemViewHolder itemHolder = (ItemViewHolder) holder;
        final CostCode item = items.get(position);
        itemHolder.bind(item, position);
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(context).inflate(R.layout.listview_cell_dynamic_list_item, parent, false);
        return new ItemViewHolder(itemView);
    }

    /**
     * The holder.
     */
    public class ItemViewHolder extends RecyclerView.ViewHolder {
        private final RelativeLayout layout;
        private final TextView label;
        private final CheckBox checkBox;

        public ItemViewHolder(View itemView) {
            super(itemView);

            layout = itemView.findViewById(R.id.listview_cell_dynamic_list_item_layout);
            label = itemView.findViewById(R.id.listview_cell_dynamic_list_item_text);
            checkBox = itemView.findViewById(R.id.listview_cell_dynamic_list_item_checkbox);
        }

        public void bind(final CostCode costCode, final int position) {
            // For example, description "Groundworks" and code "G01" give "Groundworks (G01)";
            // contains compares with equals, so the selection entry must match this text exactly.
            final String key = costCode.getOfficialDescription() + " (" + costCode.getOfficialCode() + ")";
            label.setText(key);
            // Reset first because holders are recycled; without it a reused row could keep the
            // previous item's tick.
            checkBox.setVisibility(View.INVISIBLE);
            checkBox.setChecked(false);

            if (selectedItems != null && selectedItems.contains(key)) {
                checkBox.setChecked(true);
                checkBox.setVisibility(View.VISIBLE);
            }

            layout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // isChecked is read at tap time, before any change, so false means the row is
                    // not selected yet.
                    listener.onItemChecked(key, checkBox.isChecked(), position);
                }
            });
        }
    }
}
