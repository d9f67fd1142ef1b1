/*
 * Feeds a RecyclerView from a list of maps that mixes section header rows with registry form rows.
 * getItemViewType tells them apart by the map's "type" entry, and onCreateViewHolder inflates the
 * matching layout. onBindViewHolder then reads the map's keys into the right holder. Tapping a
 * form row looks its map up again by adapter position and passes the WelsaZa and its details to
 * the ProjectCallbacks listener. The list is held by reference and replaced whole through
 * setItems.
 */
package app.registry.adapter;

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

import app.form3.WelsaZa;
import app.listeners.ProjectCallbacks;

/**
 * Rows are maps: a "type" of "header" with a "label" makes a header row, and any other map is a
 * form row read through the keys "dalroTraForm", "details", "commentCount", "fileCount",
 * "hasGpsLocation" and "hasReminder".
 */
public class WelsaZaAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

  private final ProjectCallbacks listener;
  private final Context context;
  /**
   * This field is not final so setItems can replace it. If a caller changes the list without
   * calling setItems, the RecyclerView is not notified.
   */
  private List<Map<String, Object>> items;

  public WelsaZaAdapter(Context context, ProjectCallbacks listener, List<Map<String, Object>> items) {
    this.context = context;
    this.items = items;
    this.listener = listener;
  }

  private WelsaZa getWelsaZa(int position) {
    // A map without "dalroTraForm" yields null here. A value of another type throws
    // ClassCastException.
    return (WelsaZa) items.get(position).get("dalroTraForm");
  }

  private String getDetails(int position) {
    return (String) items.get(position).get("details");
  }

  /**
   * The old list is replaced without being modified, so a caller may keep it or pass the current
   * list in again.
   */
  public void setItems(List<Map<String, Object>> items) {
    this.items = items;
    // Every visible row is rebound, because no per-item change events are sent.
    notifyDataSetChanged();
  }

  @Override
  public int getItemCount() {
    return this.items.size();
  }

  @Override
  public int getItemViewType(int position) {
    // 1 marks a section header row, 0 a registry form row
    super.getItemViewType(position);
    // Calling equals on the literal keeps a missing or null "type" from throwing; such maps count
    // as form rows. For example, {"type": "header", "label": "Open"} gives 1, and a map with no
    // "type" gives 0.
    return "header".equals(this.items.get(position).get("type")) ? 1 : 0;
  }

  @Override
  public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
    // The holder's own view type decides the cast, so it always matches the class that
    // onCreateViewHolder created.
    if (holder.getItemViewType() == 1) {
      ((HeaderViewHolder) holder).setTitle((String) items.get(position).get("label"));
    } else {
      FormViewHolder formHolder = (FormViewHolder) holder;
      Map<String, Object> map = items.get(position);
      WelsaZa welsaZa = (WelsaZa) map.get("dalroTraForm");
      // A form row with no WelsaZa is not bound, so a recycled holder keeps whatever it showed
      // last.
      if (welsaZa != null) {
        // The casts to Integer and Boolean throw ClassCastException if the map holds another type.
        // Null values pass through, and bind treats them as absent.
        formHolder.bind(
            welsaZa,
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
    if (viewType == 1) {
      View view = LayoutInflater.from(context).inflate(R.layout.list_header, parent, false);
      return new HeaderViewHolder(view);
    } else {
      View sectionView = LayoutInflater.from(this.context).inflate(R.layout.list_item_registry_list, parent, false);
      return new FormViewHolder(sectionView);
    }
  }

  private static class HeaderViewHolder extends RecyclerView.ViewHolder {

    private final TextView titleView;

    private void setTitle(String title) {
      titleView.setText(title);
    }

    private HeaderViewHolder(View itemView) {
      super(itemView);
      titleView = itemView.findViewById(R.id.list_header_title);
    }

  }

  private class FormViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

    private final TextView titleView;
    private final TextView stateView;
    private final TextView detailsView;
    private final TextView dateView;
    private final ImageView commentIcon;
    private final ImageView filesIcon;
    private final ImageView gpsIcon;
    private final ImageView reminderIcon;

    /**
     * Each holder owns its own formatter, so no SimpleDateFormat is shared between rows. It prints
     * a two-digit day, month and year separated by slashes.
     */
    private final DateFormat dateFormat = new SimpleDateFormat("dd/MM/yy", Locale.getDefault());

    private void bind(WelsaZa welsaZa, String detailsText, Integer comments, Integer files, Boolean location, Boolean reminder) {
      StringBuilder builder = new StringBuilder();
      // The title is the prefix followed directly by the number, with no separator, and a null
      // part is skipped. For example, prefix "NCR-" and number "12" give "NCR-12". If both are
      // null, the title is empty.
      if (welsaZa.getPrefix() != null || welsaZa.getNumber() != null) {
        if (welsaZa.getPrefix() != null) {
          String prefix = welsaZa.getPrefix();
          builder.append(prefix);
        }
        if (welsaZa.getNumber() != null) {
          String number = welsaZa.getNumber();
          builder.append(number);
        }
      }
      titleView.setText(builder.toString());

      // getState must not be null, or equals throws. Only the states "open" and "closed" set text
      // here.
      if (welsaZa.getState().equals("open")) {
        stateView.setText(R.string.open);
      } else if (welsaZa.getState().equals("closed")) {
        stateView.setText(R.string.closed);
      }

      detailsView.setText(detailsText);
      // A null created date throws a NullPointerException here.
      dateView.setText(dateFormat.format(welsaZa.getCreatedDate().getTime()));

      // Null and false both hide the icon. INVISIBLE keeps the icon's space, so the other views in
      // the row do not shift.
      if (location != null && location) {
        gpsIcon.setVisibility(View.VISIBLE);
      } else {
        gpsIcon.setVisibility(View.INVISIBLE);
      }

      // Null or zero counts hide the icon; a count of 1 or more shows it.
      if (comments != null && comments > 0) {
        commentIcon.setVisibility(View.VISIBLE);
      } else {
        commentIcon.setVisibility(View.INVISIBLE);
      }

      if (files != null && files > 0) {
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
    public void onClick(View v) {
      // The position from getAdapterPosition() is used directly as an index into items, so it must match the
      // current list.
      int pos = getAdapterPosition();
      // NO_POSITION comes back while the row is being removed or before layout has placed it, and
      // the tap is ignored.
      if (pos == RecyclerView.NO_POSITION) {
        return;
      }
      // Both lookups use the same index, so the WelsaZa and its details come from the same map.
      listener.onWelsaZaSelected(getWelsaZa(pos), getDetails(pos));
    }

    private FormViewHolder(View itemView) {
      super(itemView);
      titleView = itemView.findViewById(R.id.registry_form_title_text_view);
      stateView = itemView.findViewById(R.id.registry_form_state_text_view);
      detailsView = itemView.findViewById(R.id.registry_form_details_text_view);
      dateView = itemView.findViewById(R.id.registry_form_created_date_text_view);
      commentIcon = itemView.findViewById(R.id.registry_form_comment_icon);
      filesIcon = itemView.findViewById(R.id.registry_form_files_icon);
      gpsIcon = itemView.findViewById(R.id.registry_form_gps_location_image_view);
      reminderIcon = itemView.findViewById(R.id.registry_form_reminder_image_view);
      // The holder itself handles clicks on the whole row.
      itemView.setOnClickListener(this);
    }
  }
}
