/*
 * Feeds a RecyclerView from a list of row maps, where each map is either a section header or a
 * checklist row. getItemViewType reads the "type" key and returns 1 for "header" and 0 for
 * everything else. onCreateViewHolder inflates the layout for that type, and onBindViewHolder
 * unpacks the map's keys into HeaderViewHolder.setTitle or ChecklistViewHolder.bind. Clicking a
 * checklist row looks up its Inspection in the same list and passes it to the TaskModel listener.
 * setItems swaps the list and redraws every row, so the current list reference is the state shared
 * by counting, binding and clicks.
 */
package adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import app.checklist.model.ChecklistItem;
import app.checklist2.Inspection;
import app.listeners.TaskModel;

import uk.co.lantavio.android.snagmasterlite.R;

public class ChecklistAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

  /**
   * Each map is one row. The field is not final because setItems replaces it, and every lookup by
   * position reads whichever list is current.
   */
  private List<Map<String, Object>> items;
  private final TaskModel listener;
  private final Context context;

  public ChecklistAdapter(Context context, TaskModel listener, List<Map<String, Object>> items) {
    this.context = context;
    this.items = items;
    this.listener = listener;
  }

  private class ChecklistViewHolder extends RecyclerView.ViewHolder
      implements View.OnClickListener {

    private final TextView numberText, managerNameText, statusText,questionNumberText, norbenixLabelText,
    norbenixCountText, createdDateText;
    private final ImageView commentIcon, filesIcon,gpsIcon, norbenixIcon;
    /**
     * Each holder owns its own formatter, which prints two-digit day, month and year separated by
     * slashes.
     */
    private final DateFormat dateFormat = new SimpleDateFormat("dd/MM/yy", Locale.getDefault());

    private ChecklistViewHolder(View itemView) {
      super(itemView);
      numberText = itemView.findViewById(R.id.sequential_number);
      managerNameText = itemView.findViewById(R.id.manager_name);
      statusText = itemView.findViewById(R.id.status_label);
      questionNumberText = itemView.findViewById(R.id.question_number);
      norbenixLabelText = itemView.findViewById(R.id.norbenix);
      norbenixCountText = itemView.findViewById(R.id.norbenix_number);
      createdDateText = itemView.findViewById(R.id.checklist_list_created_date);
      commentIcon = itemView.findViewById(R.id.comment_icon);
      filesIcon = itemView.findViewById(R.id.checklist_files_icon);
      gpsIcon = itemView.findViewById(R.id.checklist_gps_location);
      norbenixIcon = itemView.findViewById(R.id.norbenix_icon);
      // Only checklist rows register a click listener, so header rows never reach onClick.
      itemView.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
      // getAdapterPosition can return NO_POSITION (-1) while the layout is changing; such clicks
      // are ignored.
      int position = getAdapterPosition();
      if (position == RecyclerView.NO_POSITION) {
        return;
      }
      // The Inspection is read again from the current list rather than kept from bind, so the
      // click resolves to whatever row is now at this position.
      Inspection inspection = getChecklist(position);
      listener.onChecklistClick(inspection);
    }

    /**
     * Fills one checklist row. When checklist is null nothing is written. Otherwise the number,
     * originator, status, question number and date texts are set on every call, falling back to
     * empty text, because holders are reused for different rows.
     */
    private void bind(Inspection checklist,
            String questionNumber,
            String norbenix,
            int commentsCount,
            int filesCount,
            String status,
            ChecklistItem itemConfig
            ) {


      if (checklist != null) {

        // A sequential number that is null, empty or "-1" is shown as blank text.
        if (checklist.getSequentialNumber() != null && !checklist.getSequentialNumber().equals("") && !checklist.getSequentialNumber().equals("-1")) {
          numberText.setText(checklist.getSequentialNumber());
        } else {
          numberText.setText("");
        }

        if (checklist.getOriginator() != null && !checklist.getOriginator().equals(""))
          managerNameText.setText(checklist.getOriginator());
        else
          managerNameText.setText("");

        if (status != null)
          statusText.setText(status);
        else
          statusText.setText("");


      // The tag colour is chosen in priority order. A "closed" status gives black regardless of
      // hold settings. Otherwise, a reached hold point (any value but -1) with a config present
      // uses the config's colour when hold is enabled, or brown when it is not. Every other case
      // is brown.
      if (questionNumber != null && !questionNumber.equals("")) {
          questionNumberText.setText(questionNumber);
          if (checklist.getStatus().equals("closed")) {
            questionNumberText.setBackgroundColor(ContextCompat.getColor(context,R.color.black_tag_color));
          }else if(checklist.getHoldPointReached() != -1 && itemConfig != null){
            //display the checklist item level hold point config
            if(itemConfig.isHoldEnabled()){
              // getHoldColour must return a string that Color.parseColor accepts, such as
              // "#RRGGBB"; anything else throws IllegalArgumentException while the row is bound.
              questionNumberText.setBackgroundColor(Color.parseColor(itemConfig.getHoldColour()));
            }else{
              questionNumberText.setBackgroundColor(ContextCompat.getColor(context,R.color.brown_tag_color));
            }
          }
          else {
            questionNumberText.setBackgroundColor(ContextCompat.getColor(context,R.color.brown_tag_color));
          }
      } else {
          questionNumberText.setText("");
        }

        if (norbenix != null && !norbenix.equals("")) {
          // "0 / 0" is the exact text for no norbenix, so the snag views are hidden but keep their
          // layout space (INVISIBLE, not GONE).
          if (norbenix.equals("0 / 0")) {
            norbenixCountText.setVisibility(View.INVISIBLE);
            norbenixLabelText.setVisibility(View.INVISIBLE);
            norbenixIcon.setVisibility(View.INVISIBLE);
          } else {
            norbenixLabelText.setVisibility(View.VISIBLE);
            norbenixCountText.setVisibility(View.VISIBLE);
            // Any other non-empty text, for example "2 / 5", is shown as given. Its colour depends
            // on whether the inspection has outstanding items, not on the numbers in the text.
            norbenixCountText.setText(norbenix);
            norbenixIcon.setVisibility(View.VISIBLE);
            if (checklist.hasOutstandingNorbenix()) {
              norbenixCountText.setBackgroundColor(ContextCompat.getColor(context, R.color.awaitingFix));

            } else {
              norbenixCountText.setBackgroundColor(ContextCompat.getColor(context, R.color.toClose));
            }
          }
        } else {

          norbenixCountText.setText("");
        }

        if (checklist.getDateCreatedClient() == null)
          createdDateText.setText("");
        else
          createdDateText.setText(dateFormat.format(checklist.getDateCreatedClient().getTime()));

        // The GPS, comment and file icons use INVISIBLE rather than GONE, so each row keeps the
        // same layout whether or not they show.
        if(checklist.hasLocUsed())
          gpsIcon.setVisibility(View.VISIBLE);
        else
          gpsIcon.setVisibility(View.INVISIBLE);

        if (commentsCount > 0)
          commentIcon.setVisibility(View.VISIBLE);
        else
          commentIcon.setVisibility(View.INVISIBLE);

        if (filesCount > 0)
          filesIcon.setVisibility(View.VISIBLE);
        else
          filesIcon.setVisibility(View.INVISIBLE);


      }
    }
  }

  /**
   * Returns the row's "checklist" entry cast to Inspection; onClick uses it to resolve the clicked
   * row.
   */
  private Inspection getChecklist(int position) {
    Map<String, Object> rowMap = items.get(position);
    return (Inspection) rowMap.get("checklist");
  }

  /**
   * Replaces the row list and redraws all rows. The passed list is stored as-is, so later changes
   * the caller makes to it are seen by the adapter.
   */
  public void setItems(List<Map<String, Object>> items) {
    // The old list is cleared before the reference is replaced, unless the caller passes the same
    // list object.
    if (this.items != items) {
      // Clearing empties the previous list object itself, so any other holder of that list sees it
      // emptied too.
      this.items.clear();
    }
    this.items = items;
    notifyDataSetChanged();
  }

  @Override
  public int getItemCount() {
    return items.size();
  }

  @Override
  public int getItemViewType(int position) {
    super.getItemViewType(position);
    Map<String, Object> rowMap = items.get(position);
    Object type = rowMap.get("type");
    // Only the exact string "header" selects the header type; a missing or different value gives a
    // checklist row. The numbers 1 and 0 must match those tested in onCreateViewHolder and
    // onBindViewHolder.
    if ("header".equals(type)) {
      return 1;
    } else {
      return 0;
    }
  }

  @Override
  public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
    // Branches on the holder's own type, so the cast matches the layout onCreateViewHolder created
    // for it.
    if (holder.getItemViewType() == 1) {
      HeaderViewHolder headerViewHolder = (HeaderViewHolder)holder;
      Map<String, Object> rowMap = items.get(position);
      String label = (String) rowMap.get("label");
      headerViewHolder.setTitle(label);
    } else {
      ChecklistViewHolder checklistViewHolder = (ChecklistViewHolder) holder;
      Map<String, Object> rowMap = items.get(position);
      Inspection itemChecklistkmple = (Inspection) rowMap.get("checklist");
      String questionText = (String) rowMap.get("questionText");
      String norbenixText = (String) rowMap.get("norbenixText");
      // commentCount and fileCount are unboxed, so every checklist row map must hold them as
      // Integer values. A missing key throws NullPointerException, and another number type throws
      // ClassCastException.
      int commentCount = (int) rowMap.get("commentCount");
      int fileCount = (int) rowMap.get("fileCount");
      // The "category" value is what the status label shows.
      String categoryText = (String) rowMap.get("category");
      ChecklistItem checklistItemConfig = (ChecklistItem) rowMap.get("checklistItemConfig");
      checklistViewHolder.bind(itemChecklistkmple, questionText, norbenixText, commentCount, fileCount, categoryText,checklistItemConfig);
    }
  }

  @NonNull
  @Override
  public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
    View itemView;
    if (viewType == 1) {
      itemView =
              LayoutInflater.from(context).inflate(R.layout.list_header, parent, false);
      return new HeaderViewHolder(itemView);
    } else {
      itemView =
          LayoutInflater.from(context).inflate(R.layout.list_item_checklist_list, parent, false);
      return new ChecklistViewHolder(itemView);
    }

  }

  /**
   * Uses no adapter state; it only sets the header label text.
   */
  private static class HeaderViewHolder extends RecyclerView.ViewHolder {
    private final TextView titleText;

    private HeaderViewHolder(View itemView) {
      super(itemView);
      titleText = itemView.findViewById(R.id.list_header_title);
    }

    private void setTitle(String title) {
      this.titleText.setText(title);
    }
  }


}
