/*
 * Builds one row per originator map, which holds a name under "originator" and a number under
 * "count". Each row shows the name, a count badge styled by the workflow stage, and a checkbox
 * marking the chosen originator. When no originator is chosen, the "All Managers" row takes the
 * checkmark. Child views are cached in a holder in each row's tag so that recycled rows are
 * refilled directly.
 */
package app.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import java.util.List;
import java.util.Map;

import model2.WorkflowState;

import uk.co.lantavio.android.snagmasterlite.R;
import androidx.core.content.ContextCompat;


public class OriginatorAdapter extends ArrayAdapter<Map<String,Object>> {
	private final Context context;
    private final List<Map<String,Object>> items;
    private final String selectedOriginator;
    private final WorkflowState stage;
	
	private static class OriginatorViewHolder {
		private TextView nameView;
		private TextView badgeView;
		private CheckBox checkBox;
	}
	
	/**
	 * The context must be an Activity, because getView casts it to get an inflater. A null
	 * selectedOriginator means no explicit choice, and the "All Managers" row is then treated as
	 * selected.
	 */
	public OriginatorAdapter(Context context, List<Map<String,Object>> items, WorkflowState stage, String selectedOriginator) {
		super(context, R.layout.listview_cell_snag_filter_orig, items);
		this.context = context;
		this.items = items;
		this.selectedOriginator = selectedOriginator;
		this.stage = stage;
	}
	 
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View rowView = convertView;
	    
		if (rowView == null) {
			LayoutInflater inflater = ((Activity) this.context).getLayoutInflater();
			rowView = inflater.inflate(R.layout.listview_cell_snag_filter_orig, parent, false);

			OriginatorViewHolder holder = new OriginatorViewHolder();
			holder.nameView = rowView.findViewById(R.id.listview_cell_snag_filter_orig_text);
			holder.badgeView = rowView.findViewById(R.id.listview_cell_snag_filter_orig_badge);
			holder.checkBox = rowView.findViewById(R.id.listview_cell_snag_filter_orig_checkbox);
			rowView.setTag(holder);
		}
	    
		OriginatorViewHolder holder = (OriginatorViewHolder) rowView.getTag();
	    
		Map<String,Object> item = (Map<String,Object>) this.items.get(position);
		String originator = (String) item.get("originator");
		Integer i_count = (Integer) item.get("count");
		// A map with no "count" entry is shown as a count of 0.
		int count = (i_count != null) ? i_count : 0;
	    
	    holder.nameView.setText(originator);
	    // A zero count hides the badge except in the CHECKLIST stage, where it still shows unless
	    // the row is "All Managers". For example, count 0 for "Site A" shows "0" in CHECKLIST but
	    // nothing in TO_CLOSE.
	    if (count == 0 && (stage != WorkflowState.CHECKLIST || "All Managers".equals(originator))) {
	    	holder.badgeView.setVisibility(View.GONE);
	    } else {
	    	holder.badgeView.setVisibility(View.VISIBLE);
	    	holder.badgeView.setText(String.valueOf(count));

	    	// The background is picked by stage, and only the CHECKLIST, REGISTRY and NCR branches
	    	// also set white text. A stage with no branch leaves the badge's background and text
	    	// colour as they already were on the row.
	    	if (stage == WorkflowState.AWAITING_FIX) {
	    		holder.badgeView.setBackgroundResource(R.drawable.awaiting_fix_badge);
	    	} else if (stage == WorkflowState.TO_CLOSE) {
	    		holder.badgeView.setBackgroundResource(R.drawable.to_close_badge);
	    	} else if (stage == WorkflowState.IN_PROGRESS) {
	    		holder.badgeView.setBackgroundResource(R.drawable.in_progress_badge);
	    	} else if (stage == WorkflowState.TO_SIGNOFF) {
	    		holder.badgeView.setBackgroundResource(R.drawable.to_signoff_badge);
	    	} else if (stage == WorkflowState.CHECKLIST) {
	    		holder.badgeView.setTextColor(ContextCompat.getColor(context, R.color.white));
	    		holder.badgeView.setBackgroundResource(R.drawable.checklist_badge);
	    	} else if (stage == WorkflowState.REGISTRY) {
	    		holder.badgeView.setTextColor(ContextCompat.getColor(context, R.color.white));
	    		holder.badgeView.setBackgroundResource(R.drawable.registry_badge);
	    	} else if (stage == WorkflowState.NCR) {
	    		holder.badgeView.setTextColor(ContextCompat.getColor(context, R.color.white));
	    		holder.badgeView.setBackgroundResource(R.drawable.ncr_badge);
	    	}
	    }

	    // A row is checked when its name equals the selection, or when nothing is selected and the
	    // row is "All Managers". A null name is never checked.
	    if (originator != null && (originator.equals(selectedOriginator) || (selectedOriginator == null && originator.equals("All Managers"))) ) {
	    	holder.checkBox.setChecked(true);
	    	holder.checkBox.setVisibility(View.VISIBLE);
	    } else {
	    	// Hiding the checkbox without unticking it is enough, because any row that shows it is
	    	// ticked again first.
	    	holder.checkBox.setVisibility(View.GONE);
	    }
	    
	    return rowView;
	}
}
