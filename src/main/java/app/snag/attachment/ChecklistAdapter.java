/*
 * Binds a list of row maps to two view types. Header rows inflate list_header and show only their
 * label. Every other row inflates the settings cell, gets the shared click listener, and shows a
 * name and the map's value. The three selections are fixed at construction; only the row list can
 * be replaced, through updateItems or its alias setItems.
 */
package app.snag.attachment;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;
import java.util.Map;

import app.checklist.model.Checklist;
import app.form2.ProjectForm;
import app.registry.RegistryItem;
import app.registry2.RegistryDefinition;

import uk.co.lantavio.android.snagmasterlite.R;

/**
 * The checklist and form register pickers of the plan: each row is a map with "label" (a
 * Checklist, a RegistryItem or a group name), "value" (its count, -1 on header rows) and "type"
 * ("header", "checklistSection" or "registrySection"). The checklist, registry or hub register
 * chosen now shows in bold; taps on other rows go to the listener.
 */
public class ChecklistAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private final Context context;
    /**
     * Any of the three selections may be null; a null one simply leaves no row of that kind in
     * bold.
     */
    private final RegistryDefinition selectedRegistry;
    private final ProjectForm selectedDalroTra;
    private final Checklist selectedChecklist;
    private final View.OnClickListener listener;
    /**
     * The caller's list is stored without copying, so changing it without calling updateItems
     * leaves the rows out of step with the data.
     */
    private List<Map<String, Object>> items;

    public ChecklistAdapter(Context context, List<Map<String, Object>> items, RegistryDefinition selectedRegistry,
                            ProjectForm selectedDalroTra, Checklist selectedChecklist, View.OnClickListener listener) {
        this.context = context;
        this.items = items;
        this.selectedRegistry = selectedRegistry;
        this.selectedDalroTra = selectedDalroTra;
        this.selectedChecklist = selectedChecklist;
        this.listener = listener;
    }

    /**
     * Swaps in the new list and calls notifyDataSetChanged, so every visible row is bound again.
     */
    public void updateItems(List<Map<String, Object>> items) {
        this.items = items;
        notifyDataSetChanged();
    }

    /**
     * Another name for updateItems.
     */
    public void setItems(List<Map<String, Object>> items) {
        updateItems(items);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Only a type of exactly "header" gives view type 0. The section types, a missing type and
        // any other value all give 1.
        return "header".equals(items.get(position).get("type")) ? 0 : 1;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        int layout = viewType == 0 ? R.layout.list_header : R.layout.listview_cell_settings;
        View view = LayoutInflater.from(context).inflate(layout, parent, false);
        // Headers get no listener, so tapping them does nothing. The listener receives only the
        // row's View and has to work out which row it belongs to.
        if (viewType != 0) {
            view.setOnClickListener(listener);
        }
        // An anonymous holder is enough because each bind looks its TextViews up by id.
        return new RecyclerView.ViewHolder(view) { };
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        Map<String, Object> item = items.get(position);
        Object label = item.get("label");
        // A header's label goes through String.valueOf, so a null label shows as "null". The early
        // return also means a header's -1 value is never displayed.
        if (getItemViewType(position) == 0) {
            ((TextView) holder.itemView.findViewById(R.id.list_header_title)).setText(String.valueOf(label));
            return;
        }

        String text;
        boolean selected = false;
        // A checklist row is bold when its id matches the selected checklist's id.
        if (label instanceof Checklist) {
            Checklist checklist = (Checklist) label;
            text = checklist.getChecklistName();
            selected = selectedChecklist != null && selectedChecklist.getChecklistId() == checklist.getChecklistId();
        } else if (label instanceof RegistryItem) {
            // A cached row is compared only with the ProjectForm's row id, and any other row only
            // with the RegistryDefinition's id. For example, a cached row with id 7 is bold when
            // selectedDalroTra's row id is 7. It stays normal when only selectedRegistry has id 7.
            RegistryItem registry = (RegistryItem) label;
            text = registry.getReference();
            // Hub registers are the rows read from the cache layout.
            selected = registry.isFromCache()
                    ? selectedDalroTra != null && selectedDalroTra.getRowId() == registry.getId()
                    : selectedRegistry != null && selectedRegistry.getId() == registry.getId();
        } else {
            // Group names and any other label are shown as plain text and are never bold.
            text = String.valueOf(label);
        }

        TextView labelView = holder.itemView.findViewById(R.id.listview_cell_settings_label);
        TextView valueView = holder.itemView.findViewById(R.id.listview_cell_settings_value);
        labelView.setText(text);
        labelView.setTypeface(null, selected ? Typeface.BOLD : Typeface.NORMAL);
        // A missing value shows as "null".
        valueView.setText(String.valueOf(item.get("value")));
    }
}
