/*
 * Shows suggestion texts as a row of tappable items and reports the tapped text to the host
 * through onSuggestionSelected. The whole list is replaced through setItems, which redraws every
 * row, and a null list counts as zero rows.
 */
package app.snag.fragments;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import uk.co.lantavio.android.snagmasterlite.R;

import app.listeners.MainView;

public class SnagDescriptionAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private List<String> items;

    private final MainView actions;

    public class DescriptionViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener  {
        private final TextView textView;

        public DescriptionViewHolder(View itemView) {
            super(itemView);
            textView = itemView.findViewById(R.id.text_view_auto_preset_snag_description);
            textView.setOnClickListener(this);
        }

        public void bindText(String text){
            textView.setText(text);
        }

        @Override
        public void onClick(View v) {
            // Pass the tapped suggestion back to the host
            String item = items.get(getAdapterPosition());

            actions.onSuggestionSelected(item);
        }
    }

    public SnagDescriptionAdapter(Context context, MainView actions, List<String> items){
        this.actions = actions;
        this.items = items;
    }

    /**
     * The old list is cleared before the new one replaces it, unless the caller passes the same
     * list, which is kept as is.
     */
    public void setItems(List<String> items){
        if (this.items != items) {
            this.items.clear();
        }
        this.items = items;
        // Every row is rebound, since no finer change notifications are sent.
        this.notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        if (this.items != null) {
            return this.items.size();
        }

        return 0;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        DescriptionViewHolder descriptionViewHolder = (DescriptionViewHolder)holder;
        descriptionViewHolder.bindText(this.items.get(position));
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_auto_preset_snag_description, parent, false);

        return new DescriptionViewHolder(view);
    }
}
