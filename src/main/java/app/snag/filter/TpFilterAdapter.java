/*
 * Fills list rows for a snag filter grouped by official code, laid out like the subcontractor
 * filter with the two roles swapped. Each map supplies the official code and description, a count
 * shown in a badge, and a comma-separated string of subcontractor codes that becomes the subtitle.
 * The workflow state given at construction sets the badge background for all rows. The row whose
 * official code equals selectedCode shows a ticked checkbox.
 */
package app.snag.filter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

import model2.WorkflowState;

import uk.co.lantavio.android.snagmasterlite.R;

public class TpFilterAdapter extends ArrayAdapter<Map<String, Object>> {

    private final Context context;
    private final List<Map<String, Object>> items;
    private final String selectedCode;
    private final WorkflowState filterType;

    /**
     * Cached in the row's tag so a reused row skips the view lookups.
     */
    private static class ViewHolder {
        private TextView title;
        private TextView subtitle;
        private TextView badge;
        private CheckBox checkbox;
    }

    public TpFilterAdapter(Context context, List<Map<String, Object>> values, WorkflowState filterType, String selectedCode) {
        super(context, R.layout.listview_cell_snag_filter, values);
        this.context = context;
        this.items = values;
        this.selectedCode = selectedCode;
        this.filterType = filterType;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;

        if(convertView == null) {
            // The context must be an Activity; any other Context fails this cast.
            LayoutInflater inflater = ((Activity) context).getLayoutInflater();
            convertView = inflater.inflate(R.layout.listview_cell_snag_filter, parent, false);

            viewHolder = new ViewHolder();

            viewHolder.title = convertView.findViewById(R.id.listview_cell_snag_filter_text1);
            viewHolder.subtitle = convertView.findViewById(R.id.listview_cell_snag_filter_text2);
            viewHolder.badge = convertView.findViewById(R.id.listview_cell_snag_filter_badge);
            viewHolder.checkbox = convertView.findViewById(R.id.listview_cell_snag_filter_checkbox);

            convertView.setTag(viewHolder);

        }

        // Runs for both new and reused rows, so the holder always comes from the tag.
        viewHolder = (ViewHolder) convertView.getTag();

        Map<String, Object> data = items.get(position);

        String code = (String)data.get("tpOfficialCode");

        viewHolder.badge.setText(String.valueOf(data.get("count")));
        // Shows the code then the description, for example "T1 - Site lead".
        viewHolder.title.setText(String.format("%s - %s", code, data.get("tpOfficialDesc")));

        String subcontractor = (String)data.get("subcontractor");

        if(subcontractor != null){
            String[] strings = subcontractor.split(",");

            // The TreeSet drops duplicates and sorts the codes: "SC2,SC1,SC2" becomes {SC1, SC2}.
            Set<String> uniqueSubcontractors = new TreeSet<>(Arrays.asList(strings));

            String output;
            // A single subcontractor is paired with its description; several show as a bare list
            // such as "SC1, SC2", without any description.
            if (uniqueSubcontractors.size() == 1) {
                output = data.get("subcontractorDesc") + " (" + uniqueSubcontractors.toArray(new String[1])[0] + ")";
            } else {
                // drop the surrounding brackets added by Arrays.toString
                String joined = Arrays.toString(uniqueSubcontractors.toArray());
                output = joined.substring(1, joined.length() - 1);
            }

            viewHolder.subtitle.setText(output);
        }

        // The state is fixed for the adapter, so every row gets the same badge background; states
        // not listed here set none.
        if(filterType == WorkflowState.AWAITING_FIX){
            viewHolder.badge.setBackgroundResource(R.drawable.awaiting_fix_badge);
        }
        else if(filterType == WorkflowState.TO_CLOSE){
            viewHolder.badge.setBackgroundResource(R.drawable.to_close_badge);
        }
        else if(filterType == WorkflowState.IN_PROGRESS){
            viewHolder.badge.setBackgroundResource(R.drawable.in_progress_badge);
        }
        else if(filterType == WorkflowState.TO_SIGNOFF){
            viewHolder.badge.setBackgroundResource(R.drawable.to_signoff_badge);
        }
        else if(filterType == WorkflowState.REGISTRY){
            viewHolder.badge.setBackgroundResource(R.drawable.registry_badge);
        }
        else if(filterType == WorkflowState.NCR){
            viewHolder.badge.setBackgroundResource(R.drawable.ncr_badge);
        }

        // A null code never matches. Matching rows show the checkbox ticked, while the others hide
        // it rather than untick it.
        if(code != null && code.equals(selectedCode)){
            viewHolder.checkbox.setChecked(true);
            viewHolder.checkbox.setVisibility(View.VISIBLE);
        }
        else{
            viewHolder.checkbox.setVisibility(View.GONE);
        }

        return convertView;
    }
}
