/*
 * Shows problem-code groups held in Bundles, each as a row with the title "code - description", a
 * subtitle of related codes, and a count badge. The badge is coloured by workflow stage, and a
 * checkbox marks the row whose code matches the selected one. Child views are cached in a holder
 * in each row's tag so that recycled rows skip the layout lookup.
 */
package app.adapter;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import java.util.List;

import model2.WorkflowState;

import uk.co.lantavio.android.snagmasterlite.R;

public class ProblemCodeAdapter extends ArrayAdapter<Bundle> {
	private final Context context;
    private final List<Bundle> items;
    private final String selectedCode;
    private final WorkflowState stage;
	
	public static class ProblemCodeViewHolder {
		public TextView titleView;
		public TextView subtitleView;
		public TextView badgeView;
		public CheckBox checkBox;
	}
	
	/**
	 * The context must be an Activity, because getView casts it to get an inflater. If
	 * selectedCode is null, no row is checked.
	 */
	public ProblemCodeAdapter(Context context, List<Bundle> items, WorkflowState stage, String selectedCode) {
		super(context, R.layout.listview_cell_snag_filter, items);
		this.context = context;
		this.items = items;
		this.selectedCode = selectedCode;
		this.stage = stage;
	}
	 
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View rowView = convertView;
	    
		if (rowView == null) {
			LayoutInflater inflater = ((Activity) this.context).getLayoutInflater();
			rowView = inflater.inflate(R.layout.listview_cell_snag_filter, null);

			ProblemCodeViewHolder holder = new ProblemCodeViewHolder();
			holder.titleView = rowView.findViewById(R.id.listview_cell_snag_filter_text1);
			holder.subtitleView = rowView.findViewById(R.id.listview_cell_snag_filter_text2);
			holder.badgeView = rowView.findViewById(R.id.listview_cell_snag_filter_badge);
			holder.checkBox = rowView.findViewById(R.id.listview_cell_snag_filter_checkbox);
			rowView.setTag(holder);
		}
	    
		ProblemCodeViewHolder holder = (ProblemCodeViewHolder) rowView.getTag();
	    
		// Reads the keys "pCode", "pDesc", "count" and "codes". Bundle.getInt gives 0 for a
		// missing count, and a missing string shows as "null" in the title. For example, pCode
		// "P1" and pDesc "Leak" give "P1 - Leak".
		Bundle item = (Bundle) this.items.get(position);
		String code = item.getString("pCode");
	    
	    // Unlike the originator rows, the badge here is never hidden, so a count of 0 still shows
	    // "0".
	    holder.badgeView.setText(String.valueOf(item.getInt("count")));
	    holder.titleView.setText(code + " - " + item.getString("pDesc"));
	    holder.subtitleView.setText(item.getString("codes"));

    	// There is no CHECKLIST branch here, so in that stage the badge keeps whatever background
    	// the inflated or recycled row already had.
    	if (stage == WorkflowState.AWAITING_FIX) {
    		holder.badgeView.setBackgroundResource(R.drawable.awaiting_fix_badge);
    	} else if (stage == WorkflowState.TO_CLOSE) {
    		holder.badgeView.setBackgroundResource(R.drawable.to_close_badge);
    	} else if (stage == WorkflowState.IN_PROGRESS) {
    		holder.badgeView.setBackgroundResource(R.drawable.in_progress_badge);
    	} else if (stage == WorkflowState.TO_SIGNOFF) {
    		holder.badgeView.setBackgroundResource(R.drawable.to_signoff_badge);
    	} else if (stage == WorkflowState.REGISTRY) {
    		holder.badgeView.setBackgroundResource(R.drawable.registry_badge);
    	} else if (stage == WorkflowState.NCR) {
    		holder.badgeView.setBackgroundResource(R.drawable.ncr_badge);
    	}

	    // Only an exact, case-sensitive match with selectedCode shows the ticked checkbox. A null
	    // code always falls to the hidden branch.
	    if (code != null && code.equals(this.selectedCode)) {
	    	holder.checkBox.setChecked(true);
	    	holder.checkBox.setVisibility(View.VISIBLE);
	    } else {
	    	holder.checkBox.setVisibility(View.GONE);
	    }
	    
	    return rowView;
	}
}
