/*
 * Binds a list of key entries to rows of a colour swatch and a label in a RecyclerView. Each entry
 * is a map read for "keyColour" and "keyDesc"; the colour string is parsed and applied to the row
 * image's shape drawable.
 */
package app.checklist.key;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;
import java.util.Map;

import uk.co.lantavio.android.snagmasterlite.R;

public class KeyColourAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private final Context context;
    /**
     * The caller's list, kept by reference, so changes to it show once the caller notifies the
     * adapter.
     */
    private final List<Map<String, String>> items;

    public KeyColourAdapter(Context context, List<Map<String, String>> items) {
        this.context = context;
        this.items = items;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // Only KeyViewHolder is created by this adapter, so the cast holds.
        KeyViewHolder keyViewHolder = (KeyViewHolder) holder;
        Map<String, String> item = items.get(position);
        keyViewHolder.bind(item.get("keyColour"), item.get("keyDesc"));
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        View view = LayoutInflater.from(context)
                .inflate(R.layout.list_item_checklist_key, viewGroup, false);
        return new KeyViewHolder(view);
    }

    private static class KeyViewHolder extends RecyclerView.ViewHolder {

        private final ImageView keyImage;
        private final TextView keyDesc;

        public KeyViewHolder(View itemView) {
            super(itemView);
            keyImage = itemView.findViewById(R.id.checklist_milestone_key_image);
            keyDesc = itemView.findViewById(R.id.checklist_milestone_key_desc_tv);
        }

        public void bind(String keyColour, String keyDesc) {
            this.keyDesc.setText(keyDesc);
            // The row image must hold a GradientDrawable, otherwise this cast throws.
            GradientDrawable shapeDrawable = (GradientDrawable) keyImage.getDrawable();
            // parseColor takes "#RRGGBB" or "#AARRGGBB" (and some colour names) and throws
            // IllegalArgumentException for other strings.
            shapeDrawable.setColor(Color.parseColor(keyColour));
            keyImage.setImageDrawable(shapeDrawable);
        }
    }
}
