/*
 * Renders a flat list of maps as a sectioned list: a map whose "type" is "header" becomes a title
 * row, and any other becomes a two-line cost-code row with a checkbox. Each map holds its content
 * under "label", a String for headers and a CostCode for cells. getItemViewType,
 * onCreateViewHolder and onBindViewHolder must agree that 1 means header and 0 means cell. Cell
 * taps pass a composite key to a GroupedListFragment.GroupCheckListener, which updates the
 * selection and hands the new list back through updateSelection to redraw the tapped row.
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
import java.util.Map;

import model2.CostCode;

import uk.co.lantavio.android.snagmasterlite.R;

/**
 * Adapter listing cost codes under group headers, each with a selection checkbox.
 */
public class GroupedAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private final Context context;
    /**
     * Each map needs "type" and "label" entries in the shapes built by createHeaderItem and
     * createSectionItem in GroupedListFragment.
     */
    private final List<Map<String, Object>> items;
    private List<String> selectedItems; // relates to the list of checked items passed in
    private final GroupedListFragment.GroupCheckListener listener;

    public GroupedAdapter(Context context, List<Map<String, Object>> items, List<String> selectedItems, GroupedListFragment.GroupCheckListener listener) {
        this.context = context;
        this.items = items;
        this.selectedItems = selectedItems;
        this.listener = listener;
    }

    /**
     * Only the row at position is redrawn; positions count header rows too, matching the position
     * captured when the cell was bound.
     */
    public void updateSelection(List<String> selectedItems, int position) {
        this.selectedItems = new ArrayList<>();
        this.selectedItems = selectedItems;
        notifyItemChanged(position);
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
    public int getItemViewType(int position) {
        super.getItemViewType(position);
        // Any value other than the string "header", a missing key included, yields cell type 0.
        Object type = items.get(position).get("type");
        if("header".equals(type))
            return 1;
        return 0;
    }

    private class CellViewHolder extends RecyclerView.ViewHolder {
        private final RelativeLayout layout;
        private final TextView text1;
        private final TextView text2;
        private final CheckBox checkBox;

        private CellViewHolder(View itemView) {
            super(itemView);

            layout = itemView.findViewById(R.id.listview_cell_dynamic_list_multi_layout);
            text1 = itemView.findViewById(R.id.listview_cell_dynamic_list_multi_text1);
            text2 = itemView.findViewById(R.id.listview_cell_dynamic_list_multi_text2);
            checkBox = itemView.findViewById(R.id.listview_cell_dynamic_list_multi_checkbox);
        }

        private void bind(final CostCode costCode, final int position) {
            text1.setText(costCode.getOfficialCode());
            text2.setText(costCode.getOfficialDescription());

            // Reset for recycled holders; GONE rather than INVISIBLE, so an unticked row leaves no
            // space for the checkbox.
            checkBox.setChecked(false);
            checkBox.setVisibility(View.GONE);

            // Example: subcontractor "Electrical" with code "E1" and official "Wiring" with code
            // "W3" give "Electrical (E1) - Wiring (W3)"; the selection list must hold this full
            // form, not the two shown texts.
            final String key = costCode.getSubcontractorDesc()
                    + " (" + costCode.getSubcontractorCode() + ")"
                    + " - " + costCode.getOfficialDescription()
                    + " (" + costCode.getOfficialCode() + ")";

            if (selectedItems != null && selectedItems.contains(key)) {
                checkBox.setChecked(true);
                checkBox.setVisibility(View.VISIBLE);
            }

            layout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Sends the checkbox state from before the tap, so false means the key is not
                    // selected yet.
                    listener.onItemChecked(key, checkBox.isChecked(), position);
                }
            });
        }
    }

    private static class HeaderViewHolder extends RecyclerView.ViewHolder {
        private final TextView title;

        private HeaderViewHolder(View itemView) {
            super(itemView);
            this.title = itemView.findViewById(R.id.list_header_title);
        }

        private void bind(final String label){
            title.setText(label);
        }
    }

    @Override
    public void onBindViewHolder(@NonNull final RecyclerView.ViewHolder holder, final int position) {

        if (holder.getItemViewType() == 1) {
            HeaderViewHolder headerViewHolder = (HeaderViewHolder) holder;
            // Header maps keep the group name under "label" as a String; any other type there
            // throws ClassCastException.
            String label = (String)items.get(position).get("label");
            headerViewHolder.bind(label);
        } else{
            CellViewHolder itemHolder = (CellViewHolder) holder;
            // Cell maps keep the CostCode under the same "label" key; a null value skips binding
            // for this row.
            CostCode costCode = (CostCode)items.get(position).get("label");
            if(costCode != null) {
                itemHolder.bind(costCode, position);
            }
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // 1 is the header type returned by getItemViewType; every other type inflates the cell
        // layout.
        if (viewType == 1) {
            View itemView = LayoutInflater.from(context).inflate(R.layout.list_header, parent, false);
            return new HeaderViewHolder(itemView);
        }
        View itemView = LayoutInflater.from(context).inflate(R.layout.listview_cell_dynamic_list_multi_line_item, parent, false);
        return new CellViewHolder(itemView);
    }
}
