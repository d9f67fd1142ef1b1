/*
 * Shows a flat list of map entries as header rows or as two-line cost code rows, picking the
 * layout from each entry's "type" value. Headers carry a String under "label"; item entries carry
 * a CostCode under the same key. An item row shows the official code and description, and its
 * checkbox appears only when the row's combined label is in the selected-key list. Tapping sends
 * the label, the prior checkbox state and the flat position to the fragment's
 * OnSectionToggleListener. The fragment replies through updateSelection, which replaces the key
 * list and rebinds only that row.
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
import java.util.Map;

import model2.CostCode;

import uk.co.lantavio.android.snagmasterlite.R;

public class SectionedItemAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private final Context context;
    /**
     * Header and item entries share one list, so positions count header rows too.
     */
    private final List<Map<String,Object>> items;
    /**
     * Matched against the combined labels built in bindItem. A null list leaves every row
     * unselected.
     */
    private List<String> selectedKeys;

    private final SectionedItemFragment.OnSectionToggleListener listener;

    /**
     * Static because it needs nothing from the adapter, unlike the item holder, which reads
     * selectedKeys and listener.
     */
    private static class HeaderItemHolder extends RecyclerView.ViewHolder {
        private final TextView title;

        private HeaderItemHolder(View view) {
            super(view);
            this.title = view.findViewById(R.id.list_header_title);
        }

        private void bind(final String text) {
            this.title.setText(text);
        }
    }

    /**
     * Inner, not static, so bindItem can reach the enclosing adapter's selectedKeys and listener.
     */
    private class MultiLineItemHolder extends RecyclerView.ViewHolder {

        private final RelativeLayout layout;
        private final TextView       primaryText;
        private final TextView       secondaryText;
        private final CheckBox       checkBox;

        private MultiLineItemHolder(View view) {
            super(view);
            this.layout        = view.findViewById(R.id.listview_cell_dynamic_list_multi_layout);
            this.primaryText   = view.findViewById(R.id.listview_cell_dynamic_list_multi_text1);
            this.secondaryText = view.findViewById(R.id.listview_cell_dynamic_list_multi_text2);
            this.checkBox      = view.findViewById(R.id.listview_cell_dynamic_list_multi_checkbox);
        }

        private void bindItem(CostCode item, final int position) {
            this.primaryText.setText(item.getOfficialCode());
            this.secondaryText.setText(item.getOfficialDescription());

            // Clears any checked state left on a recycled view. GONE also removes the box's layout
            // space, so unselected rows give their text the full width.
            this.checkBox.setChecked(false);
            this.checkBox.setVisibility(View.GONE);

            // The key joins the subcontractor part and the official part. For example, "Roofing",
            // "RF", "Tiling" and "T1" give "Roofing (RF) - Tiling (T1)", and the activity must
            // store exactly this text for the row to show as selected.
            final String label = String.format(Locale.getDefault(),"%s (%s) - %s (%s)", item.getSubcontractorDesc(), item.getSubcontractorCode(), item.getOfficialDescription(), item.getOfficialCode());

            if (selectedKeys != null && selectedKeys.contains(label)) {
                this.checkBox.setChecked(true);
                this.checkBox.setVisibility(View.VISIBLE);
            }

            // The captured position is the flat index, headers included. For example, a group with
            // two codes takes positions 0 for the header and 1 and 2 for the rows.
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

    public SectionedItemAdapter(final Context context, final List<Map<String, Object>> items, final List<String> keys, final SectionedItemFragment.OnSectionToggleListener listener) {
        this.context      = context;
        this.items        = items;
        this.selectedKeys = keys;
        this.listener     = listener;
    }

    /**
     * Rebinds only the row at the flat position passed through onToggle. Headers never change, so
     * they need no rebind.
     */
    public void updateSelection(final List<String> keys, final int position) {
        this.selectedKeys = new ArrayList<>();
        this.selectedKeys = keys;
        notifyItemChanged(position);
    }

    @Override
    public int getItemCount() {
        return ( this.items == null ? 0 : this.items.size() );
    }

    /**
     * Only the exact value "header" gives view type 1. Any other value, a missing key included,
     * gives type 0, the item row.
     */
    @Override
    public int getItemViewType(int position) {
        super.getItemViewType(position);
        // headers use view type 1, items view type 0
        if ("header".equals(this.items.get(position).get("type"))) {
            return 1;
        }
        return 0;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The casts rely on onCreateViewHolder making a HeaderItemHolder for type 1 and a
        // MultiLineItemHolder otherwise.
        if (holder.getItemViewType() == 1) {
            ((HeaderItemHolder) holder).bind((String)this.items.get(position).get("label"));
        } else {
            MultiLineItemHolder itemHolder = (MultiLineItemHolder) holder;

            // Item entries store the CostCode under "label", the same key headers use for their
            // text. A null entry is not bound.
            CostCode item = (CostCode)this.items.get(position).get("label");
            if (item != null) {
                itemHolder.bindItem(item, position);
            }
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The view type values must match getItemViewType: 1 inflates the header layout and
        // anything else the two-line item layout.
        if (viewType == 1) {
            View view = LayoutInflater
                    .from(this.context)
                    .inflate(R.layout.list_header, parent, false);
            return new HeaderItemHolder(view);
        }
        View view = LayoutInflater
                .from(this.context)
                .inflate(R.layout.listview_cell_dynamic_list_multi_line_item, parent, false);
        return new MultiLineItemHolder(view);
    }
}
