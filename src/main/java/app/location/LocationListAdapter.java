/*
 * Fills a ListView with location rows. Each row map carries a SnagLocation under "LOCATION" and an
 * optional count under "COUNT". The constructor reads the selected workflow section once from
 * session preferences, and getView uses it to style every badge the same way. The drawing plan
 * chooses which location fields appear as title and subtitle.
 */
package app.location;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import app.prefs.SessionPreferences;

import java.util.List;
import java.util.Map;

import model2.DrawingPlan;
import model2.SnagLocation;
import model2.WorkflowState;

import uk.co.lantavio.android.snagmasterlite.R;

public class LocationListAdapter extends ArrayAdapter<Map<String, Object>> {

    private final List<Map<String, Object>> items;
    private final Context context;
    private final DrawingPlan settings;
    private final WorkflowState badgeStatus;
    public LocationListAdapter(Context context, List<Map<String, Object>> items, DrawingPlan settings) {
        super(context, R.layout.list_item_location_list, items);
        this.context = context;
        this.items = items;
        this.settings = settings;
        SessionPreferences sessionPreferences = new SessionPreferences(context);
        // Read once here, so later changes to the preference do not reach this adapter instance.
        badgeStatus = sessionPreferences.getSelectedSnagSection();
    }

    // view lookup cache
    private static class LocationViewHolder {
        private TextView title;
        private TextView subtitle;
        private TextView badge;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // ViewHolder Pattern
        LocationViewHolder viewHolder; // view lookup cache stored in tag
        // Inflation casts the context to Activity, so the adapter must be built with an Activity
        // context.
        if (convertView == null) {
            convertView = ((Activity) context)
                    .getLayoutInflater()
                    .inflate(R.layout.list_item_location_list, parent, false);
            viewHolder = new LocationViewHolder();
            viewHolder.title = convertView.findViewById(R.id.list_item_location_list_text1);
            viewHolder.subtitle = convertView.findViewById(R.id.list_item_location_list_text2);
            viewHolder.badge = convertView.findViewById(R.id.list_item_location_list_badge);
            // The holder is stored in the tag so recycled views skip the findViewById lookups.
            convertView.setTag(viewHolder);
        }
        else
            viewHolder = (LocationViewHolder) convertView.getTag();

        SnagLocation location = (SnagLocation) items.get(position).get("LOCATION");
        Integer count = (Integer) items.get(position).get("COUNT");
        // A row without a count shows 0 on its badge.
        if (count==null)
            count = 0;

        // These default keys are passed to getLocationFor when the plan is null or its text is
        // empty. The header and subtext each override their own default independently when
        // non-empty.
        String title = "locationC";
        String subtitle = "locationD";
        if (settings != null) {
            if (settings.getLocationTagHeader().length()>0)
                title = settings.getLocationTagHeader();
            if (settings.getLocationTagSubText().length()>0)
                subtitle = settings.getLocationTagSubText();
        }

        // Populate the data into the template view using the data object
        assert location != null;
        viewHolder.title.setText(location.getLocationFor(title));
        viewHolder.subtitle.setText(location.getLocationFor(subtitle));
        viewHolder.badge.setText(String.valueOf(count));
        // Any other state, including null, leaves the badge background as it was, which on a
        // recycled view is what it showed last.
        if (badgeStatus == WorkflowState.AWAITING_FIX)
            viewHolder.badge.setBackgroundResource(R.drawable.awaiting_fix_badge);
        else if (badgeStatus == WorkflowState.TO_CLOSE)
            viewHolder.badge.setBackgroundResource(R.drawable.to_close_badge);
        else if (badgeStatus == WorkflowState.IN_PROGRESS)
            viewHolder.badge.setBackgroundResource(R.drawable.in_progress_badge);
        else if (badgeStatus == WorkflowState.TO_SIGNOFF)
            viewHolder.badge.setBackgroundResource(R.drawable.to_signoff_badge);

        // Return the completed view to render on screen
        return convertView;
    }

}
