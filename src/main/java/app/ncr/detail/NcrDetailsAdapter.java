/*
 * Renders the row list built by NcrAddFragment as a multi-type RecyclerView. Each row map's "type"
 * string selects one of five view types, each with its own layout and holder. Headers show the
 * row's label, the details table and text sections read the Ncr and DetailsListener, and the
 * comments and photos rows each hold a nested RecyclerView whose adapter is rebuilt on every bind
 * from the AssetView or ItemListView callbacks. Rows can be replaced wholesale through setRows.
 */
package app.ncr.detail;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;
import java.util.Map;

import app.listeners.AssetView;

import app.listeners.DetailsListener;

import app.listeners.ItemListView;

import app.ncr2.Ncr;

import app.snag.checklist.ChecklistAdapter;

import uk.co.lantavio.android.snagmasterlite.R;

public class NcrDetailsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * View type ids; the values only need to be distinct, and getItemViewType and
     * onCreateViewHolder both map through these same constants.
     */
    private static final int HEADER_TYPE = 2;
    private static final int TEXT_TYPE = 1;
    private static final int DETAILS_TYPE = 0;
    private static final int COMMENTS_TYPE = 3;
    private static final int PHOTOS_TYPE = 4;

    private final Context context;
    /**
     * Kept from construction; DetailsHolder binds only when it is non-null, while text sections
     * use the Ncr stored in each row instead.
     */
    private final Ncr ncr;
    private final DetailsListener viewActions;
    private final AssetView commentActions;
    private final ItemListView fileActions;

    /**
     * Each row is a map with a "type" key and either a String "label" or, for section rows, an Ncr
     * "label" plus a "sectionType" key.
     */
    private List<Map<String, Object>> rows;

    public NcrDetailsAdapter(Context context, Ncr ncr, DetailsListener viewActions, AssetView commentActions, ItemListView fileActions, List<Map<String, Object>> rows) {
        this.context = context;
        this.ncr = ncr;
        this.rows = rows;
        this.viewActions = viewActions;
        this.commentActions = commentActions;
        this.fileActions = fileActions;
    }

    /**
     * Clears the current list before switching to the new one; because the constructor keeps the
     * caller's list rather than a copy, that earlier list is emptied too. notifyDataSetChanged
     * then rebinds every row, which also rebuilds the nested comment and photo adapters.
     */
    public void setRows(List<Map<String, Object>> rows) {
        this.rows.clear();
        this.rows = rows;
        notifyDataSetChanged();
    }


    @Override
    public int getItemCount() {
        // A null list counts as no rows.
        if (rows == null) {
            return 0;
        }

        return rows.size();
    }

    @Override
    public int getItemViewType(int position) {
        super.getItemViewType(position);
        Map<String, Object> item = rows.get(position);
        // Any "type" other than the four checked, including "sectionText", falls through to
        // TEXT_TYPE; for example a "sectionText" row yields 1 and is drawn by TextSectionHolder.
        if ("header".equals(item.get("type"))) {
            return HEADER_TYPE;
        }
        else if ("comments".equals(item.get("type"))) {
            return COMMENTS_TYPE;
        }
        else if ("images".equals(item.get("type"))) {
            return PHOTOS_TYPE;
        }
        else if ("sectionTable".equals(item.get("type"))) {
            return DETAILS_TYPE;
        }

        return TEXT_TYPE;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Dispatches on the holder's own view type, fixed by onCreateViewHolder when the holder
        // was made, so each cast matches the holder class created for that type.
        if (holder.getItemViewType() == HEADER_TYPE) {
            ((HeaderHolder) holder).bind((String)rows.get(position).get("label"));
        }
        else if (holder.getItemViewType() == DETAILS_TYPE) {
            ((DetailsHolder) holder).bind();
        }
        else if (holder.getItemViewType() == COMMENTS_TYPE) {
            ((CommentsSectionHolder) holder).bind();
        }
        else if (holder.getItemViewType() == PHOTOS_TYPE) {
            ((PhotosSectionHolder) holder).bind();
        }
        else {
            // Text rows must come from a section row: "label" is cast to Ncr and "sectionType" to
            // String, so a row with a plain String label here would throw ClassCastException.
            Map<String, Object> details = rows.get(position);
            ((TextSectionHolder) holder).bind((Ncr)details.get("label"), (String)details.get("sectionType"));
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Each branch inflates without attaching to the parent, leaving RecyclerView to add the
        // view; the final branch serves TEXT_TYPE and any other value.
        if (viewType == HEADER_TYPE) {
            View view =
                    LayoutInflater.from(context).inflate(
                            R.layout.list_header, parent, false);
            return new HeaderHolder(view);
        }
        else if (viewType == DETAILS_TYPE) {
            View view =
                    LayoutInflater.from(context).inflate(
                            R.layout.listview_cell_ncr_details, parent, false);
            return new DetailsHolder(view);
        }
        else if (viewType == COMMENTS_TYPE) {
            View view = LayoutInflater.from(context).inflate(
                            R.layout.listview_cell_add_ncr_comments, parent, false);
            return new CommentsSectionHolder(view);
        }
        else if (viewType == PHOTOS_TYPE) {
            View view = LayoutInflater.from(context).inflate(
                            R.layout.listview_cell_add_ncr_images, parent, false);
            return new PhotosSectionHolder(view);
        }
        else {
            View view =
                LayoutInflater.from(context).inflate(
                        R.layout.listview_cell_ncr_add, parent, false);
            return new TextSectionHolder(view);
        }
    }

    /**
     * Static because it needs nothing from the adapter; the other holders are inner classes so
     * they can read context, ncr and the callback fields.
     */
    private static class HeaderHolder extends RecyclerView.ViewHolder {
        private final TextView titleText;

        private void bind(String title) {
            titleText.setText(title);
        }

        private HeaderHolder(View view) {
            super(view);
            titleText = view.findViewById(R.id.list_header_title);
        }
    }

    /**
     * Table of NCR fields; every value and the four location labels come from DetailsListener
     * getters, not from the row map.
     */
    private class DetailsHolder extends RecyclerView.ViewHolder {
        private final TextView occurrenceDateText;
        private final TextView formalisedDateText;
        private final TextView managedByText;
        private final TextView targetDateText;
        private final TextView closedDateText;
        private final TextView forText;
        private final TextView packageText;
        private final TextView categoryText;

        private final TextView buildingLabelText;
        private final TextView areaLabelText;
        private final TextView levelLabelText;
        private final TextView roomLabelText;

        private final TextView buildingText;
        private final TextView areaText;
        private final TextView levelText;
        private final TextView roomText;

        /**
         * Skipped entirely when ncr is null, so a recycled holder then keeps the text it last
         * showed.
         */
        private void bind() {
            if (ncr != null) {
                occurrenceDateText.setText(viewActions.getOccurrenceDate());
                formalisedDateText.setText(viewActions.getFormalisedDate());
                managedByText.setText(viewActions.getManagedBy());
                targetDateText.setText(viewActions.getTargetDate());
                closedDateText.setText(viewActions.getClosedDate());
                forText.setText(viewActions.getFor());
                packageText.setText(viewActions.getPackage());
                categoryText.setText(viewActions.getCategory());

                buildingText.setText(viewActions.getBuilding());
                areaText.setText(viewActions.getArea());
                levelText.setText(viewActions.getLevel());
                roomText.setText(viewActions.getRoom());

                buildingLabelText.setText(viewActions.getBuildingLabel());
                areaLabelText.setText(viewActions.getAreaLabel());
                levelLabelText.setText(viewActions.getLevelLabel());
                roomLabelText.setText(viewActions.getRoomLabel());
            }
        }

        private DetailsHolder(View view) {
            super(view);

            occurrenceDateText = view.findViewById(R.id.ncr_date_of_occurrence_value_text);
            formalisedDateText = view.findViewById(R.id.ncr_date_formalised_value_text);
            managedByText = view.findViewById(R.id.ncr_managed_by_value_text);
            targetDateText = view.findViewById(R.id.ncr_target_date_value_text);
            closedDateText = view.findViewById(R.id.ncr_date_closed_value_text);
            forText = view.findViewById(R.id.ncr_for_value_text);
            packageText = view.findViewById(R.id.ncr_package_value_text);
            categoryText = view.findViewById(R.id.ncr_category_value_text);

            buildingLabelText = view.findViewById(R.id.ncr_building_label_text);
            areaLabelText = view.findViewById(R.id.ncr_area_label_text);
            levelLabelText = view.findViewById(R.id.ncr_level_label_text);
            roomLabelText = view.findViewById(R.id.ncr_room_label_text);

            buildingText = view.findViewById(R.id.ncr_building_value_text);
            areaText = view.findViewById(R.id.ncr_area_value_text);
            levelText = view.findViewById(R.id.ncr_level_value_text);
            roomText = view.findViewById(R.id.ncr_room_value_text);
        }
    }

    private class TextSectionHolder extends RecyclerView.ViewHolder {
        private final TextView titleText;
        private final TextView extraText;

        /**
         * label here is the row's sectionType. extraText is reset to a blank, invisible line first
         * because holders are recycled across sections and only "corrections" may show it;
         * INVISIBLE keeps its space in the layout. Each known section falls back to a fixed
         * message when its Ncr text is null or empty, e.g. an empty getDetails() shows the "not
         * been entered" message. For any other label text stays null and titleText keeps its
         * previous content.
         */
        private void bind(Ncr ncr, String label) {
            String text = null;
            extraText.setText(" ");
            extraText.setVisibility(View.INVISIBLE);

            if ("details".equals(label)) {
                text = ncr.getDetails();

                if (text == null || text.length() == 0) {
                    text = "The details for this NCR has not been entered";
                }
            }
            else if ("corrections".equals(label)) {
                text = ncr.getCorrectiveAction();

                if (text == null || text.length() == 0) {
                    text = "Corrections for this NCR have not been added";
                }

                // The extra line under corrections comes from the host through viewActions, not
                // from the Ncr.
                String str = viewActions.getExtraText();

                if (str != null && str.length() > 0) {
                    extraText.setText(str);
                    extraText.setVisibility(View.VISIBLE);
                }
                else {
                    extraText.setText(" ");
                    extraText.setVisibility(View.INVISIBLE);
                }
            }
            else if ("agreedCorrectiveAction".equals(label)) {
                text = ncr.getPreventativeAction();

                if (text == null || text.length() == 0) {
                    text = "Agreed Corrective Action for this NCR has not been added";
                }
            }

            if (text != null) {
                titleText.setText(text);
            }
        }

        private TextSectionHolder(View view) {
            super(view);
            titleText = view.findViewById(R.id.text1);
            extraText = view.findViewById(R.id.text2);
        }
    }

    /**
     * Row holding the NCR's comments as a nested list plus a tappable icon.
     */
    private class CommentsSectionHolder extends RecyclerView.ViewHolder  {
        private final RecyclerView recyclerView;

        /**
         * A new CommentListAdapter is made on every bind from commentActions.getComments(), so
         * each rebind shows the host's current comment list.
         */
        private void bind() {
            CommentListAdapter adapter = new CommentListAdapter(context,  commentActions.getComments(), commentActions);
            recyclerView.setAdapter(adapter);
        }

        private CommentsSectionHolder(View view) {
            super(view);
            TextView icon = view.findViewById(R.id.comment_icon_text);
            recyclerView =  view.findViewById(R.id.comment_recycler_view);
            // Layout manager and divider are set once here rather than in bind, because a
            // decoration added on each bind would stack.
            recyclerView.setLayoutManager(new LinearLayoutManager(context));
            recyclerView.addItemDecoration(new DividerItemDecoration(context, DividerItemDecoration.VERTICAL));

            icon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Passes null, whereas CommentListAdapter passes a comment object for taps on
                    // pending comments, so the host can tell an icon tap from a comment tap.
                    commentActions.onCommentSelected(null);
                }
            });

        }
    }

    /**
     * Same structure as the comments row, but listing files through ChecklistAdapter and
     * ItemListView.
     */
    private class PhotosSectionHolder extends RecyclerView.ViewHolder  {
        private final RecyclerView recyclerView;

        private void bind() {
            // Rebuilt on each bind from fileActions.getFiles(), so a rebind shows the current file
            // list.
            ChecklistAdapter adapter = new ChecklistAdapter(context,  fileActions.getFiles(), fileActions);
            recyclerView.setAdapter(adapter);
        }

        private PhotosSectionHolder(View view) {
            super(view);
            TextView icon = view.findViewById(R.id.photo_icon_text);
            recyclerView =  view.findViewById(R.id.photo_recycler_view);
            recyclerView.setLayoutManager(new LinearLayoutManager(context));
            recyclerView.addItemDecoration(new DividerItemDecoration(context, DividerItemDecoration.VERTICAL));

            icon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // An icon tap goes straight to the host's onAddFile.
                    fileActions.onAddFile();
                }
            });
        }
    }
}
