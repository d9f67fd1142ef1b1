/*
 * Shows a mixed list of section headers and NCR rows in a RecyclerView and reports taps on NCR
 * rows to an NcrListActions listener. Each entry is a map whose "type" value picks the row kind
 * and whose "label" value holds either the header text or the Ncr to show. getItemViewType maps
 * each entry to code 1 for headers and 0 for everything else, onCreateViewHolder inflates the
 * matching layout for that code, and onBindViewHolder casts the holder and the label to match. The
 * list passed in is kept by reference and shared with the caller until setItems replaces it.
 */
package ncr.list;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;

import app.ncr2.Ncr;

import uk.co.lantavio.android.snagmasterlite.R;

import listeners.NcrListActions;

// ----------------------------------------------------------------------------------------
// Adapter class
// ----------------------------------------------------------------------------------------

public class NcrListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Used only to get the LayoutInflater for new rows.
     */
    private final Context context;
    /**
     * Receives the Ncr of a tapped row; the NcrItemHolder instances reach it through the outer
     * adapter.
     */
    private final NcrListActions actions;
    /**
     * May be null, which getItemCount treats as an empty list; other methods index into it
     * directly.
     */
    private List<Map<String, Object>> items;

    public NcrListAdapter(Context context, NcrListActions actions, List<Map<String, Object>> items) {
        this.context = context;
        this.items = items;
        this.actions = actions;
    }

    /**
     * Casts the "label" value to Ncr, so it must only be called with the position of a non-header
     * row; onClick meets this because only NcrItemHolder registers a click listener.
     */
    private Ncr itemAt(int i) {
        return (Ncr) items.get(i).get("label");
    }

    /**
     * Clears the old list before replacing it, unless the same list is passed again, so a different
     * list passed to the constructor or an earlier call is emptied too.
     */
    public void setItems(List<Map<String, Object>> items) {
        // The identity check keeps a caller that passes the current list back in from wiping the
        // data it is about to show.
        if (this.items != null && this.items != items) {
            this.items.clear();
        }
        this.items = items;
        // Redraws every row, because the old and new lists are not compared.
        notifyDataSetChanged();
    }

    // ----------------------------------------------------------------------------------------
    // Item count
    // ----------------------------------------------------------------------------------------

    @Override
    public int getItemCount() {
        // Lets the adapter exist with no list yet and show nothing until setItems supplies one.
        if (items == null) {
            return 0;
        } else {
            return items.size();
        }
    }

    // ----------------------------------------------------------------------------------------
    // Get item view type
    // ----------------------------------------------------------------------------------------

    @Override
    public int getItemViewType(int i) {
        super.getItemViewType(i);
        // Comparing the constant string against the value also works when "type" is missing or
        // null, giving code 0 (NCR row) instead of an exception.
        if ("header".equals(items.get(i).get("type"))) {
            return 1;
        } else {
            return 0;
        }
    }

    // ----------------------------------------------------------------------------------------
    // On bind view holder
    // ----------------------------------------------------------------------------------------

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int i) {
        // If the item is a header
        if (holder.getItemViewType() == 1) {
            HeaderHolder headerHolder = (HeaderHolder) holder;
            // Header entries carry a String label, so this cast holds only while header rows are
            // built that way.
            headerHolder.bind((String) items.get(i).get("label"));

        } else { // Item is a section
            NcrItemHolder listItemHolder = (NcrItemHolder) holder;
            // A missing Ncr label throws here at bind time instead of failing later inside bind.
            listItemHolder.bind(Objects.requireNonNull((Ncr) items.get(i).get("label")));
        }
    }

    // ----------------------------------------------------------------------------------------
    // On create view holder
    // ----------------------------------------------------------------------------------------

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int viewType) {
        // Must use the same codes as getItemViewType: 1 inflates a header row, any other value an
        // NCR row.
        if (viewType == 1) {
            // Header item
            View itemView = LayoutInflater.from(context).inflate(R.layout.list_header, viewGroup, false);
            // Inflated without attaching to the parent, because RecyclerView adds the view itself.
            return new HeaderHolder(itemView);

        } else {
            // Section item
            View itemView = LayoutInflater.from(context).inflate(R.layout.list_item_ncr_list, viewGroup, false);
            return new NcrItemHolder(itemView);
        }
    }

    // ----------------------------------------------------------------------------------------
    // Header holder
    // ----------------------------------------------------------------------------------------

    private static class HeaderHolder extends RecyclerView.ViewHolder {
        private final TextView titleView;

        private HeaderHolder(View itemView) {
            super(itemView);
            // Looked up once per holder and reused on every bind.
            titleView = itemView.findViewById(R.id.list_header_title);
        }

        private void bind(String i) {
            titleView.setText(i);
        }
    }

    // ----------------------------------------------------------------------------------------
    // Item holder
    // ----------------------------------------------------------------------------------------

    private class NcrItemHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        /**
         * Each field is looked up once in the constructor so bind only sets values.
         */
        private final TextView titleView;
        private final TextView stateView;
        private final TextView detailsView;
        private final TextView raisedDateView;
        private final ImageView commentIcon;
        private final ImageView filesIcon;
        private final ImageView gpsIcon;
        private final TextView detailsImageView;
        private final TextView correctiveImageView;
        private final TextView preventImageView;
        /**
         * Each holder keeps its own formatter, reused on every bind, giving a two-digit day, month
         * and year separated by slashes in the device's default locale.
         */
        private final DateFormat dateFormat = new SimpleDateFormat("dd/MM/yy", Locale.getDefault());

        /**
         * Holders are recycled between rows, so each icon is explicitly shown or hidden on every
         * bind rather than only shown when a flag is set.
         */
        private void bind(Ncr record) {
            // Set ncr title, locally created NCRs show as pending
            if (record.getTitle().startsWith("x-local-")) {
                // Titles with this prefix are replaced by the pending string resource, while every
                // other title is shown as stored.
                titleView.setText(R.string.pending);
            } else {
                titleView.setText(record.getTitle());
            }

            // Set the state
            if (record.getStatus() != null) {
                stateView.setText(record.getStatus());
            }

            // Set the description
            detailsView.setText(record.getDetails());

            // Format the raised date
            raisedDateView.setText(dateFormat.format(record.getDateCreated().getTime()));

            // Has an NCR location
            if (record.getPosLocUsed()) {
                // INVISIBLE, unlike GONE, keeps the icon's space in the layout, so the other icons
                // stay in the same place on every row.
                gpsIcon.setVisibility(View.VISIBLE);
            } else {
                gpsIcon.setVisibility(View.INVISIBLE);
            }

            // Has NCR comments
            if (record.getHasComments()) {
                commentIcon.setVisibility(View.VISIBLE);
            } else {
                commentIcon.setVisibility(View.INVISIBLE);
            }

            // Has files
            if (record.getHasPhotosOrFiles()) {
                filesIcon.setVisibility(View.VISIBLE);
            } else {
                filesIcon.setVisibility(View.INVISIBLE);
            }

            // Has a details image or details media
            if (record.getHasDetails() || record.getDetails().length() > 0) {
                // Shown when either the details flag is set or the details text is non-empty; for
                // example, a flag of false with text "Cracked slab" still shows it, and false with
                // "" hides it.
                detailsImageView.setVisibility(View.VISIBLE);
            } else {
                detailsImageView.setVisibility(View.INVISIBLE);
            }

            // Has a corrective image
            if (record.getHasCorrectAction()) {
                correctiveImageView.setVisibility(View.VISIBLE);
            } else {
                correctiveImageView.setVisibility(View.INVISIBLE);
            }

            // Has a prevent image
            if (record.getHasPreventAction()) {
                preventImageView.setVisibility(View.VISIBLE);
            } else {
                preventImageView.setVisibility(View.INVISIBLE);
            }
        }

        // ---------------------------------------------------------------------------------------
        // On click
        // ---------------------------------------------------------------------------------------

        @Override
        public void onClick(View view) {
            // Reads the row's current position at tap time instead of one stored at bind time,
            // because rows can move after binding.
            int position = getAdapterPosition();
            // NO_POSITION is returned while the row is being removed or the adapter data is being
            // changed, so the tap is dropped.
            if (position == RecyclerView.NO_POSITION) {
                return;
            }

            // Looks up the Ncr through the adapter so the listener gets the entry shown at that
            // position now.
            Ncr ncr = itemAt(position);

            actions.onItemClick(ncr);
        }

        // ---------------------------------------------------------------------------------------
        // Item view
        // ---------------------------------------------------------------------------------------

        private NcrItemHolder(View itemView) {
            super(itemView);
            // Set up the item views
            titleView = itemView.findViewById(R.id.ncr_title_text_view);
            stateView = itemView.findViewById(R.id.ncr_state_text_view);
            detailsView = itemView.findViewById(R.id.ncr_details_text_view);
            raisedDateView = itemView.findViewById(R.id.ncr_raised_date_text_view);
            commentIcon = itemView.findViewById(R.id.ncr_comment_icon);
            filesIcon = itemView.findViewById(R.id.ncr_files_icon);
            gpsIcon = itemView.findViewById(R.id.ncr_gps_location_image_view);
            detailsImageView = itemView.findViewById(R.id.ncr_details_image_text_view);
            correctiveImageView = itemView.findViewById(R.id.ncr_corrective_image_text_view);
            preventImageView = itemView.findViewById(R.id.ncr_prevent_image_text_view);
            // The holder is its own click listener, which is why it is an inner class: onClick
            // needs itemAt and actions from the adapter.
            itemView.setOnClickListener(this);
        }
    }
}
