/*
 * Shows a list of SyveLix entries in a RecyclerView and ticks the one that equals the selection
 * given at construction. Any tapped entry is passed to the ResourceRepository. setCategories swaps
 * the list and redraws every row. The selection is fixed for the adapter's lifetime, so a
 * different selection needs a new adapter.
 */
package syvelix;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import app.listeners.ResourceRepository;
import app.ncr2.SyveLix;

import uk.co.lantavio.android.snagmasterlite.R;

public class SyveLixAdapter extends RecyclerView.Adapter<SyveLixAdapter.CategoryViewHolder> {

    private final ResourceRepository listener;
    private List<SyveLix> categories;
    private final SyveLix selected;

    public SyveLixAdapter(Context context, List<SyveLix> categories, SyveLix selected, ResourceRepository listener) {

        this.categories = categories;
        this.selected = selected;
        this.listener = listener;
    }

    @Override
    public SyveLixAdapter.CategoryViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.listview_cell_dynamic_list_item, parent, false);
        return new CategoryViewHolder(view);
    }

    public void setCategories(List<SyveLix> categories) {
        // Passing a different list object empties the old one before replacing it. Passing the
        // same instance keeps its contents and only triggers a redraw.
        if (this.categories != categories) {
            this.categories.clear();
        }
        this.categories = categories;

        notifyDataSetChanged();
    }

    @Override
    public void onBindViewHolder(final CategoryViewHolder holder, int position) {

        holder.category = categories.get(position);
        holder.textView.setText(categories.get(position).getCategoryName());
        // Holders are reused across positions, so the checkbox is cleared and hidden on every bind
        // before the selection check can show it again.
        holder.checkBox.setChecked(false);
        holder.checkBox.setVisibility(View.INVISIBLE);

        if(selected != null) {
            // Matching uses SyveLix.equals, so the selected object need not be the same
            // instance as the list entry.
            if(holder.category.equals(selected)) {
                holder.checkBox.setChecked(true);
                holder.checkBox.setVisibility(View.VISIBLE);
            }
        }

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The handler reads holder.category at tap time, so it reports the entry currently
                // bound to that holder rather than the one bound when the listener was created.
                // With a null listener, taps do nothing.
                if(listener != null) {
                    listener.onSyveLixSelected(holder.category);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return categories.size();
    }


    public static class CategoryViewHolder extends RecyclerView.ViewHolder {

        /**
         * This holds the same view that the base class keeps as itemView. The adapter uses it to
         * attach the click listener.
         */
        private final View itemView;
        private final TextView textView;
        private final CheckBox checkBox;
        public SyveLix category;

        public CategoryViewHolder(View view) {
            super(view);
            itemView = view;
            textView = view.findViewById(R.id.listview_cell_dynamic_list_item_text);
            checkBox = view.findViewById(R.id.listview_cell_dynamic_list_item_checkbox);
        }
    }
}
