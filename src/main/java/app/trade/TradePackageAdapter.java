/*
 * Shows a flat list of rows, each a map whose "type" entry marks a header and whose "label" entry
 * holds either the header text or a CostCode. Headers and cells get separate view holders. Cells
 * show a title built according to the grouping mode, plus a checkbox only for the package selected
 * when the adapter was built, and they report taps to the AttachmentListener. setData swaps in a
 * new row list and grouping mode and redraws everything.
 */
package app.trade;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.List;
import java.util.Map;

import app.listeners.AttachmentListener;
import model2.CostCode;
import app.model.types.GroupBy;

import uk.co.lantavio.android.snagmasterlite.R;

public class TradePackageAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private final Context context;
    private final CostCode selectedPackage;
    private final AttachmentListener actions;
    /**
     * Not final because setData replaces it; bindCell reads it to choose the title format.
     */
    private GroupBy groupMode;

    private List<Map<String, Object>> items;

    // data is passed into the constructor
    public TradePackageAdapter(Context context, AttachmentListener actions, List<Map<String, Object>> items,
                               CostCode selectedPackage, GroupBy groupMode) {
        this.context = context;
        this.items = items;
        this.actions = actions;
        this.selectedPackage = selectedPackage;
        this.groupMode = groupMode;
    }

    private CostCode getItem(int position) {
        // Casts the "label" entry to CostCode, so it is valid only for cell rows; only cell views
        // listen for clicks, so header rows never reach it.
        return (CostCode) items.get(position).get("label");
    }

    public void setData(List<Map<String, Object>> items, GroupBy groupMode) {
        // This empties the list object passed earlier, which the caller also holds, before
        // swapping in the new one, unless it is null or the same object passed again.
        if (this.items != null && this.items != items) {
            this.items.clear();
        }
        this.items = items;
        this.groupMode = groupMode;
        notifyDataSetChanged();
    }

    // total number of cells
    @Override
    public int getItemCount() {
        return items == null ? 0 : items.size();
    }

    @Override
    public int getItemViewType(int position) {
        super.getItemViewType(position);
        Map<String, Object> item = items.get(position);
        // Any "type" other than "header", including a missing one, gives 1, the cell type;
        // onCreateViewHolder and onBindViewHolder rely on the same 0 and 1.
        return "header".equals(item.get("type")) ? 0 : 1;
    }

    // binds the data to the TextView in each cell
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The holder's own type picks the cast, so a header row's label must be a String and a
        // cell row's label a CostCode, or this throws ClassCastException.
        if (holder.getItemViewType() == 0) {
            ((HeaderViewHolder) holder).bindHeader((String) items.get(position).get("label"));
        } else {
            ((CellViewHolder) holder).bindCell((CostCode) items.get(position).get("label"));
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == 0) {
            // header
            return new HeaderViewHolder(LayoutInflater.from(context).inflate(R.layout.list_header, parent, false));
        } else {
            View view = LayoutInflater.from(context).inflate(R.layout.listview_cell_trade_package, parent, false);
            return new CellViewHolder(view);
        }
    }

    private static class HeaderViewHolder extends RecyclerView.ViewHolder {
        private final TextView titleText;

        private void bindHeader(String title) {
            titleText.setText(title);
        }

        private HeaderViewHolder(View view) {
            super(view);
            titleText = view.findViewById(R.id.list_header_title);
        }
    }

    // stores and recycles views as they are scrolled off screen
    private class CellViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        final TextView titleText;
        final TextView subtitleText;
        final TextView badgeText;
        final CheckBox checkBox;

        private void bindCell(CostCode tradePackage) {
            StringBuilder sb = new StringBuilder();
            // Grouping by trade package titles a row with its subcontractor, e.g. description
            // Electrics and code E1 give "Electrics (E1)"; any other mode gives the official code
            // and description, e.g. "C01 - Walls".
            if (groupMode == GroupBy.GROUP_BY_TRADE_PACKAGE) {
                sb.append(tradePackage.getSubcontractorDesc());
                sb.append(" (");
                sb.append(tradePackage.getSubcontractorCode());
                sb.append(")");
            } else {
                sb.append(tradePackage.getOfficialCode());
                sb.append(" - ");
                sb.append(tradePackage.getOfficialDescription());
            }
            titleText.setText(sb.toString());
            // Holders are recycled, so all three extras are hidden on every bind; otherwise a row
            // reused from the selected package would keep showing its check.
            subtitleText.setVisibility(View.GONE);
            badgeText.setVisibility(View.GONE);
            checkBox.setVisibility(View.GONE);
            // CostCode.equals decides which row counts as selected.
            if (tradePackage.equals(selectedPackage)) {
                checkBox.setChecked(true);
                checkBox.setVisibility(View.VISIBLE);
            }

        }

        @Override
        public void onClick(View view) {
            // The position is read at tap time rather than stored at bind time, so a row that has
            // moved since binding still reports its current package.
            int position = getAdapterPosition();
            CostCode tradePackage = getItem(position);
            actions.onTradePackageSelected(tradePackage);
        }

        private CellViewHolder(View view) {
            super(view);
            titleText = view.findViewById(R.id.listview_cell_snag_filter_text1);
            subtitleText = view.findViewById(R.id.listview_cell_snag_filter_text2);
            badgeText = view.findViewById(R.id.listview_cell_snag_filter_badge);
            checkBox = view.findViewById(R.id.listview_cell_snag_filter_checkbox);
            view.setOnClickListener(this);
        }
    }
}
