/*
 * Feeds a RecyclerView from a list of maps with two row kinds. Maps whose "type" is "header" show
 * their "label" in list_header. All others bind a WelsaZa plus its details, counts and flags in
 * list_item_registry_list. The value from getItemViewType, 1 for header and 0 otherwise, picks the
 * layout in onCreateViewHolder and the holder cast in onBindViewHolder, so the three must agree.
 * Tapping a form row sends its WelsaZa and details to the StatusView listener. setItems swaps in a
 * new list and redraws every row.
 */
package app.registry5;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import uk.co.lantavio.android.snagmasterlite.R;

import app.listeners.StatusView;
import app.model.WelsaZa;

public class WelsaZaAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private final Context context;
    /**
     * Not final, because setItems replaces it. The adapter reads the caller's list directly.
     */
    private List<Map<String, Object>> items;
    private final StatusView listener;


    public WelsaZaAdapter(Context context, StatusView listener, List<Map<String, Object>> items) {
        this.context = context;
        this.items = items;
        this.listener = listener;
    }

    private WelsaZa getWelsaZa(int position) {
        // Returns null when a row has no "welsaZa" entry.
        return (WelsaZa) items.get(position).get("welsaZa");
    }

    /**
     * A "details" value that is not a String throws ClassCastException. A missing one gives null.
     */
    private String getDetails(int position) {
        return (String) items.get(position).get("details");
    }

    public void setItems(List<Map<String, Object>> registryForms) {
        // A different old list is cleared before being replaced, so a caller still holding it sees
        // it empty.
        if (items != registryForms) {
            items.clear();
        }
        items = registryForms;
        // Every row is rebound after a swap, with no per-item change tracking.
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public int getItemViewType(int position) {
        // The superclass value is discarded, and the map decides the type.
        super.getItemViewType(position);
        // Comparing from the literal means a missing or null "type" gives 0, a form row.
        if ("header".equals(items.get(position).get("type"))) {
            return 1;
        }
        return 0;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        // Relies on the same value getItemViewType returned, so the cast matches the holder
        // onCreateViewHolder built.
        if (holder.getItemViewType() == 1) {
            ((HeaderViewHolder) holder).bindTitle((String) items.get(position).get("label"));
        } else {
            WelsaZaViewHolder formHolder = (WelsaZaViewHolder) holder;
            Map<String, Object> map = items.get(position);

            WelsaZa welsaZa = (WelsaZa) map.get("welsaZa");

            // A form row without "welsaZa" keeps whatever a recycled holder last showed.
            if (welsaZa != null) {
                // Counts and flags go through as boxed values so bind can treat a missing key as
                // hidden. A value of the wrong type throws ClassCastException here.
                formHolder.bind(welsaZa,
                        (String) map.get("details"),
                        (Integer) map.get("commentCount"),
                        (Integer) map.get("fileCount"),
                        (Boolean) map.get("hasGpsLocation"),
                        (Boolean) map.get("hasReminder"));
            }
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        // viewType 1 is the header code from getItemViewType. Every other value gets a form row.
        if (viewType == 1) {
            View view = LayoutInflater.from(context).inflate(R.layout.list_header, parent, false);
            return new HeaderViewHolder(view);
        } else {
            View view = LayoutInflater.from(context).inflate(R.layout.list_item_registry_list, parent, false);
            return new WelsaZaViewHolder(view);
        }
    }

//======================================================================================================================================
//  ViewHolders
//======================================================================================================================================

    private static class HeaderViewHolder extends RecyclerView.ViewHolder {

        private final TextView titleView;

        private void bindTitle(String title) {
            titleView.setText(title);
        }

        private HeaderViewHolder(View itemView) {
            super(itemView);

            titleView = itemView.findViewById(R.id.list_header_title);
        }
    }

    private class WelsaZaViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        private final TextView titleView, stateView, detailsView, createdDateView;
        private final ImageView commentIcon, filesIcon, gpsIcon, reminderIcon;
        /**
         * Each holder keeps its own formatter for two-digit day, month and year, in the device's
         * default locale.
         */
        private final DateFormat dateFormat = new SimpleDateFormat("dd/MM/yy", Locale.getDefault());

        private void bind(WelsaZa welsaZa, String details, Integer commentCount, Integer fileCount, Boolean gpsLocation, Boolean reminder) {

            titleView.setText(welsaZa.getVisualId());

            // Only the exact strings "open" and "closed" set the text. For example, "Open" matches
            // neither, and the view keeps its previous text. A null state throws
            // NullPointerException.
            if (welsaZa.getState().equals("open")) {
                stateView.setText(R.string.open);
            } else if (welsaZa.getState().equals("closed")) {
                stateView.setText(R.string.closed);
            }

            detailsView.setText(details);

            // The created date must be present, since getTime is called on it without a check.
            createdDateView.setText(dateFormat.format(welsaZa.getCreatedDate().getTime()));

            // Null counts as false. Icons use INVISIBLE rather than GONE, so the row layout does
            // not shift between items.
            if (gpsLocation != null && gpsLocation) {
                gpsIcon.setVisibility(View.VISIBLE);
            } else {
                gpsIcon.setVisibility(View.INVISIBLE);
            }

            // Shows only for a positive count. For example, 3 shows the icon, while 0 or a missing
            // count hides it.
            if (commentCount != null && commentCount > 0) {
                commentIcon.setVisibility(View.VISIBLE);
            } else {
                commentIcon.setVisibility(View.INVISIBLE);
            }

            if (fileCount != null && fileCount > 0) {
                filesIcon.setVisibility(View.VISIBLE);
            } else {
                filesIcon.setVisibility(View.INVISIBLE);
            }

            if (reminder != null && reminder) {
                reminderIcon.setVisibility(View.VISIBLE);
            } else {
                reminderIcon.setVisibility(View.INVISIBLE);
            }
        }

        @Override
        public void onClick(View view) {
            // NO_POSITION means the row is being removed or the data was just reset, so the tap is
            // ignored.
            int clickPosition = getAdapterPosition();
            if (clickPosition == RecyclerView.NO_POSITION) {
                return;
            }
            // The WelsaZa passed on is null when the tapped row has no "welsaZa" entry.
            listener.onWelsaZaClicked(getWelsaZa(clickPosition), getDetails(clickPosition));
        }

        private WelsaZaViewHolder(View itemView) {
            super(itemView);

            titleView = itemView.findViewById(R.id.registry_form_title_text_view);
            stateView = itemView.findViewById(R.id.registry_form_state_text_view);
            detailsView = itemView.findViewById(R.id.registry_form_details_text_view);
            createdDateView = itemView.findViewById(R.id.registry_form_created_date_text_view);
            commentIcon = itemView.findViewById(R.id.registry_form_comment_icon);
            filesIcon = itemView.findViewById(R.id.registry_form_files_icon);
            gpsIcon = itemView.findViewById(R.id.registry_form_gps_location_image_view);
            reminderIcon = itemView.findViewById(R.id.registry_form_reminder_image_view);

            // The whole row is the tap target and leads to onClick.
            itemView.setOnClickListener(this);
        }
    }
}
