/*
 * Shows a list of cost codes as subcontractor rows, each titled "code - description", and reports
 * a tapped row back to the attached AttachmentListener. At bind time the same listener is asked
 * which cost code is currently selected. Only that row shows a ticked check box. The list is held
 * by reference and replaced as a whole through setItems, which redraws every row.
 */
package ui.subcontractor;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import app.listeners.AttachmentListener;
import model2.CostCode;

import uk.co.lantavio.android.snagmasterlite.R;

public class SubcontractorAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * May be null; getItemCount then reports zero rows, so nothing is bound.
     */
    private List<CostCode> items;
    private final Context context;
    /**
     * Supplies both the current selection read in bind and the callback fired in onClick.
     */
    private final AttachmentListener actions;

    public SubcontractorAdapter(Context context, AttachmentListener actions,
                                List<CostCode> items) {
        this.context = context;
        this.actions = actions;
        this.items = items;
    }

    public void setItems(List<CostCode> items) {
        this.items = new ArrayList<>();
        this.items = items;

        // Every row is rebound, so each check box again reflects the listener's current selection.
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        if (this.items == null) {
            return 0;
        }
        return this.items.size();
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // The cast holds because onCreateViewHolder only ever creates SubcontractorViewHolder
        // instances.
        SubcontractorViewHolder vh = (SubcontractorViewHolder) holder;

        CostCode item = this.items.get(position);
        vh.bind(item);
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(this.context);
        View view =  inflater.inflate(R.layout.listview_cell_dynamic_list_item, parent, false);
        return new SubcontractorViewHolder(view);
    }

    public class SubcontractorViewHolder extends RecyclerView.ViewHolder implements
            View.OnClickListener {
        private final TextView titleView;
        private final CheckBox checkBox;

        public SubcontractorViewHolder(View itemView) {
            super(itemView);

            this.titleView = itemView.findViewById(
                    R.id.listview_cell_dynamic_list_item_text);
            this.checkBox = itemView.findViewById(
                    R.id.listview_cell_dynamic_list_item_checkbox);

            itemView.setOnClickListener(this);
        }

        public void bind(CostCode snag) {
            String code = snag.getSubcontractorCode();
            String description = snag.getSubcontractorDesc();
            this.titleView.setText(code + " - " + description);

            // Hidden first because a recycled row may still show the box from an earlier item. It
            // becomes visible again only when this item matches the listener's selection, compared
            // with CostCode.equals.
            this.checkBox.setVisibility(View.INVISIBLE);

            if (actions.getSelectedSubcontractor() != null) {
                if (snag.equals(actions.getSelectedSubcontractor())) {
                    this.checkBox.setChecked(true);
                    this.checkBox.setVisibility(View.VISIBLE);
                }
            }
        }

        @Override
        public void onClick(View v) {
            // The holder's layout position indexes the adapter's current list to find which cost
            // code was tapped, and that item is handed to the listener.
            CostCode item = items.get(getLayoutPosition());
            actions.onSubcontractorSelected(item);
        }
    }
}
