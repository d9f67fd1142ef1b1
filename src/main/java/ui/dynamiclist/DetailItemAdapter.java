/*
 * Shows cost codes as one-line rows, each labelled "subcontractor description (subcontractor
 * code)", with a checked, visible box on every row whose label is in the selected-key list.
 * Tapping a row sends three things to the OnDetailToggleListener the fragment supplies: the label,
 * the checkbox state before the tap, and the row position. The fragment changes the selection held
 * by its activity and then calls updateSelection. That replaces the key list and rebinds only the
 * tapped row. Both sides therefore depend on the formatted label text being the exact selection
 * key.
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
import java.util.Locale;

import model2.CostCode;

import uk.co.lantavio.android.snagmasterlite.R;

public class DetailItemAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private final Context context;
    private final List<CostCode> items;
    /**
     * Not final because updateSelection swaps in each new list. Entries are compared with whole
     * formatted labels, and a null list shows every row as unselected.
     */
    private List<String> selectedKeys;

    private final DetailItemFragment.OnDetailToggleListener listener;

    /**
     * Inner, not static, so bind can read the enclosing adapter's selectedKeys and listener.
     */
    public class DetailItemHolder extends RecyclerView.ViewHolder {

        private final RelativeLayout layout;
        private final TextView       text;
        private final CheckBox       checkBox;

        public DetailItemHolder(View view) {
            super(view);
            this.layout   = view.findViewById(R.id.listview_cell_dynamic_list_item_layout);
            this.text     = view.findViewById(R.id.listview_cell_dynamic_list_item_text);
            this.checkBox = view.findViewById(R.id.listview_cell_dynamic_list_item_checkbox);
        }

        /**
         * The label built here is both the row text and the selection key. For example,
         * description "Roofing" and code "RF" give "Roofing (RF)".
         */
        public void bind(final CostCode item, final int position) {

            final String label = String.format(Locale.getDefault(),"%s (%s)", item.getSubcontractorDesc(), item.getSubcontractorCode());

            this.text.setText(label);

            // Holders are recycled, so a view last used for a checked row must be cleared before
            // the test below. INVISIBLE keeps the box's layout space, so unchecked rows keep the
            // same width.
            this.checkBox.setVisibility(View.INVISIBLE);
            this.checkBox.setChecked(false);

            if (selectedKeys != null && selectedKeys.contains(label)) {
                this.checkBox.setChecked(true);
                this.checkBox.setVisibility(View.VISIBLE);

            }

            // The position is the one captured at bind time. The checked flag is read at tap time,
            // before anything changes, and the listener uses it to decide between adding and
            // removing.
            this.layout.setOnClickListener(
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            listener.onToggle(
                                    label,
                                    checkBox.isChecked(),
                                    position
                            );
                        }
                    }
            );
        }
    }

    public DetailItemAdapter(final Context context, final List<CostCode> items, final List<String> keys, final DetailItemFragment.OnDetailToggleListener listener) {
        this.context      = context;
        this.items        = items;
        this.selectedKeys = keys;
        this.listener     = listener;
    }

    /**
     * Only the tapped row's label changed, so rebinding that one position is enough. Other rows
     * read the new list whenever they are next bound.
     */
    public void updateSelection(final List<String> keys, final int position) {
        this.selectedKeys = new ArrayList<>();
        this.selectedKeys = keys;
        notifyItemChanged(position);
    }

    @Override
    public int getItemCount() {
        // A null list gives an empty view instead of failing.
        return ( this.items == null ? 0 : this.items.size() );
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ((DetailItemHolder) holder).bind(this.items.get(position), position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView adds the row view to the parent itself.
        View view = LayoutInflater
                .from(this.context)
                .inflate(R.layout.listview_cell_dynamic_list_item, parent, false);
        return new DetailItemHolder(view);
    }
}
