/*
 * Shows change-log entries in a RecyclerView as two kinds of row. Entries whose type is "header"
 * become title-only section rows. All other entries become rows with a coloured kind chip, a title
 * and a description. getItemViewType gives each position code 0 or 1, onCreateViewHolder inflates
 * the layout for that code, and onBindViewHolder casts the holder back by the same code before
 * binding, so all three methods must keep the same 0/1 meaning.
 */
package app.changelog;

import android.content.res.ColorStateList;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.chip.Chip;

import java.util.List;

import uk.co.lantavio.android.snagmasterlite.R;
import androidx.core.content.ContextCompat;

public class WhatsNewAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * This is the caller's list itself, not a copy; a null list shows as empty through
     * getItemCount.
     */
    private final List<ChangeLog.ChangeLogEntry> items;

    @Override
    public int getItemCount() {
        if (items == null) {
            return 0;
        }
        return items.size();
    }

    @Override
    public int getItemViewType(int position) {
        super.getItemViewType(position);
        // "header" maps to 0 and any other type, null included, maps to 1; comparing on the
        // constant means a null type does not throw.
        if ("header".equals(items.get(position).getType())) {
            return 0;
        } else {
            return 1;
        }
    }

    public WhatsNewAdapter(List<ChangeLog.ChangeLogEntry> items) {
        this.items = items;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Dispatches on the holder's own view type, which onCreateViewHolder fixed when it built
        // the holder, so each cast below matches the class that was created.
        if (holder.getItemViewType() == 0) {
            HeaderViewHolder headerViewHolder = (HeaderViewHolder) holder;
            headerViewHolder.bind(items.get(position).getTitle());
        } else {
            WhatsNewViewHolder vh = (WhatsNewViewHolder) holder;
            vh.bind(items.get(position));
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        RecyclerView.ViewHolder vh;
        if (viewType == 0) {
            View root = inflater.inflate(R.layout.list_header, parent, false);
            vh = new HeaderViewHolder(root);
        } else {
            View root = inflater.inflate(R.layout.fragment_whats_new, parent, false);
            vh = new WhatsNewViewHolder(root);
        }
        return vh;
    }

    private class HeaderViewHolder extends RecyclerView.ViewHolder {

        private final TextView titleView;

        private HeaderViewHolder(View root) {
            super(root);
            titleView = root.findViewById(R.id.list_header_title);
        }

        private void bind(String title) {
            titleView.setText(title);
        }

    }

    /**
     * Row for a non-header entry; root is kept only to reach a Context for the colour lookups in
     * bind.
     */
    private class WhatsNewViewHolder extends RecyclerView.ViewHolder {

        private final TextView titleView;
        private final TextView contentView;
        private final Chip typeChip;
        private final View root;

        private WhatsNewViewHolder(View root) {
            super(root);
            this.root = root;
            titleView = root.findViewById(R.id.textview_title);
            contentView = root.findViewById(R.id.textview_content);
            typeChip = root.findViewById(R.id.chip_whats_new_type);
        }

        private void bind(ChangeLog.ChangeLogEntry item) {
            typeChip.setText(item.getKind());
            // Both branches set a colour because holders are recycled: a row that last showed a
            // "New feature" entry would otherwise keep its green chip when rebound to an entry of
            // another kind.
            if ("New feature".equals(item.getKind())) {
                ColorStateList csl = ColorStateList.valueOf(ContextCompat.getColor(root.getContext(), R.color.registry_green));
                typeChip.setChipBackgroundColor(csl);
            } else {
                ColorStateList csl = ColorStateList.valueOf(ContextCompat.getColor(root.getContext(), R.color.colorPrimary));
                typeChip.setChipBackgroundColor(csl);
            }
            titleView.setText(item.getTitle());
            contentView.setText(item.getDescription());
        }

    }

}
