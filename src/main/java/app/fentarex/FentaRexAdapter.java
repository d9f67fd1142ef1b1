/*
 * Binds a list of string maps to rows of a colour key, each row showing a label beside an image
 * tinted with that row's colour. The list is kept by reference, so the owner changes rows by
 * editing that list and then notifying the adapter.
 */
package app.fentarex;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.List;
import java.util.Map;

import uk.co.lantavio.android.snagmasterlite.R;

/**
 * Shows one key row per map; each map carries a "keyColour" string and a "keyDesc" label, which
 * are the keys FentaRexFragment builds.
 */
public class FentaRexAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private final Context context;
    /**
     * One map per row, indexed by adapter position.
     */
    private final List<Map<String,String>> items;

    public FentaRexAdapter(Context context, List<Map<String,String>> items){
        this.context = context;
        this.items = items;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast holds because onCreateViewHolder only ever creates FentaRexViewHolder.
        FentaRexViewHolder fentaRexViewHolder = (FentaRexViewHolder) holder;
        Map<String,String> item = items.get(position);
        fentaRexViewHolder.bind(item.get("keyColour"), item.get("keyDesc"));
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(context).inflate(R.layout.list_item_checklist_key, parent, false);

        return new FentaRexViewHolder(itemView);
    }

    private static class FentaRexViewHolder extends RecyclerView.ViewHolder {

        private final ImageView keyImage;
        private final TextView keyText;

        public FentaRexViewHolder(View itemView) {
            super(itemView);
            keyImage = itemView.findViewById(R.id.checklist_milestone_key_image);
            keyText = itemView.findViewById(R.id.checklist_milestone_key_desc_tv);
        }

        public void bind(String keyColour, String keyDesc) {
            keyText.setText(keyDesc);
            // mutate() gives this row's drawable its own state, so tinting it does not recolour
            // other images built from the same resource. The cast requires the layout's image to
            // be a GradientDrawable.
            GradientDrawable gd = (GradientDrawable) keyImage.getDrawable().mutate();
            // parseColor reads "#RRGGBB" or "#AARRGGBB"; for example, "#ff8b4513" paints a fully
            // opaque colour.
            gd.setColor(Color.parseColor(keyColour));
            keyImage.setImageDrawable(gd);
        }
    }
}
