/*
 * Lists signees by name with a checkbox that is visible and ticked only for names in the selection
 * list. A tap sends the Signee, its checkbox state from before the tap and the row position to a
 * ListFormFragment.ItemCheckListener. The fragment changes the selection and returns the new list
 * through updateSelection, which here rebinds every row rather than one.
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

import model2.Signee;

import uk.co.lantavio.android.snagmasterlite.R;

/**
 * Adapter listing signees, each with a selection checkbox.
 */
public class ItemAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private final Context context;
    private final List<Signee> items;
    /**
     * Holds signee names compared with getSigneeName; null shows every row unselected.
     */
    private List<String> selectedItems; // relates to the list of checked items passed in
    private final ListFormFragment.ItemCheckListener listener;

    public ItemAdapter(Context context, List<Signee> items, List<String> selectedItems, ListFormFragment.ItemCheckListener listener) {
        this.context = context;
        this.items = items;
        this.selectedItems = selectedItems;
        this.listener = listener;
    }

    /**
     * notifyDataSetChanged rebinds all rows, so every checkbox reflects the new list whatever
     * position is given.
     */
    public void updateSelection(List<String> selectedItems, int position) {
        this.selectedItems = new ArrayList<>();
        this.selectedItems = selectedItems;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        // A null list gives an empty adapter.
        if (items == null) {
            return 0;
        }
        return items.size();
    }

    @Override
    public void onBindViewHolder(@NonNull final RecyclerView.ViewHolder holder, final int position) {
        ItemViewHolder itemHolder = (ItemViewHolder) holder;
        final Signee item = items.get(position);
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

        public void bind(final Signee signee, final int position) {
            // The name is both the label and the selection key, so signees sharing a name are
            // ticked or unticked together.
            label.setText(signee.getSigneeName());
            // Cleared first because holders are recycled; without it a reused row could show the
            // previous signee's tick.
            checkBox.setChecked(false);
            checkBox.setVisibility(View.INVISIBLE); // ensure always hidden to start

            if (selectedItems != null && selectedItems.contains(signee.getSigneeName())) {
                checkBox.setChecked(true);
                checkBox.setVisibility(View.VISIBLE);
            }

            layout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Passes the Signee itself, and the listener takes the key from its name;
                    // isChecked is the state before the tap.
                    listener.onItemChecked(signee, checkBox.isChecked(), position);
                }
            });
        }
    }
}
