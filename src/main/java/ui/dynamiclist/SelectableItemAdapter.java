/*
 * Lists signees by name and marks each row whose name is in the selected-key list with a visible
 * checked box. Unlike the cost code adapters, a tap passes the Signee object itself to the
 * fragment's OnItemToggleListener, along with the checkbox state before the tap and the row
 * position. The fragment updates the activity's selection by signee name and calls updateSelection
 * to rebind that row. Selection is matched by name only, so two signees with the same name show
 * the same state.
 */
package ui.dynamiclist;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import model2.Signee;

import uk.co.lantavio.android.snagmasterlite.R;

public class SelectableItemAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private final Context context;
    private final List<Signee> items;
    /**
     * Replaced by updateSelection. A null list leaves every row unselected.
     */
    private List<String> selectedKeys;

    private final SelectableItemFragment.OnItemToggleListener listener;

    /**
     * Inner, not static, so bind can read selectedKeys and listener from the adapter.
     */
    public class SelectableItemHolder extends RecyclerView.ViewHolder {

        private final RelativeLayout layout;
        private final TextView       text;
        private final CheckBox       checkBox;

        public SelectableItemHolder(View view) {
            super(view);
            this.layout   = view.findViewById(R.id.listview_cell_dynamic_list_item_layout);
            this.text     = view.findViewById(R.id.listview_cell_dynamic_list_item_text);
            this.checkBox = view.findViewById(R.id.listview_cell_dynamic_list_item_checkbox);
        }

        public void bind(final Signee item, final int position) {

            // The displayed name is also the selection key tested below.
            this.text.setText(item.getSigneeName());

            // Recycled views may carry a checked box from an earlier row, so it is cleared first.
            // INVISIBLE keeps the box's space, so rows line up.
            this.checkBox.setChecked(false);
            this.checkBox.setVisibility(View.INVISIBLE);

            if (selectedKeys != null && selectedKeys.contains(item.getSigneeName())) {
                this.checkBox.setChecked(true);
                this.checkBox.setVisibility(View.VISIBLE);

            }

            // The Signee, not its name, goes to the listener. The listener reads the name when it
            // calls the activity.
            this.layout.setOnClickListener(
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            listener.onToggle(
                                    item,
                                    checkBox.isChecked(),
                                    position
                            );
                        }
                    }
            );
        }
    }

    public SelectableItemAdapter(final Context context, final List<Signee> items, final List<String> keys, final SelectableItemFragment.OnItemToggleListener listener) {
        this.context      = context;
        this.items        = items;
        this.selectedKeys = keys;
        this.listener     = listener;
    }

    /**
     * Rebinds only the tapped row. Other rows pick up the new list when they are next bound.
     */
    public void updateSelection(final List<String> keys, final int position) {
        this.selectedKeys = new ArrayList<>();
        this.selectedKeys = keys;
        notifyItemChanged(position);
    }

    @Override
    public int getItemCount() {
        // A null list gives an empty view.
        return ( this.items == null ? 0 : this.items.size() );
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ((SelectableItemHolder) holder).bind(this.items.get(position), position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView attaches each row itself.
        View view = LayoutInflater
                .from(this.context)
                .inflate(R.layout.listview_cell_dynamic_list_item, parent, false);
        return new SelectableItemHolder(view);
    }
}
