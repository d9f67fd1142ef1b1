/*
 * Fills list_item_plan_list rows from a list of maps whose "CHECKLIST_CONFIG" value is either a
 * String or a Checklist. A String is shown as given, and a Checklist by its getChecklistName().
 * Each row's views are looked up once and cached in a holder kept in the view's tag. On tablets a
 * chevron shows on String rows and is removed on Checklist rows.
 */
package app.lists;

import android.app.Activity;
import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;
import java.util.Map;
import java.util.Objects;

import app.checklist.model.Checklist;
import app.prefs.SessionPreferences;

import uk.co.lantavio.android.snagmasterlite.R;

public class ChecklistConfigAdapter extends ArrayAdapter<Map<String, Object>> {

    /**
     * Must be an Activity, since getView casts it to get the layout inflater.
     */
    private final Context context;
    private final List<Map<String, Object>> items;
    private final SessionPreferences helper;

    public ChecklistConfigAdapter(Context context, List<Map<String, Object>> items) {
        super(context, R.layout.list_item_plan_list, items);
        this.context = context;
        this.items = items;
        helper = new SessionPreferences(context);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        View rowView = convertView;

        ChecklistViewHolder checklistViewHolder;

        // Inflation and view lookups happen only for a new row. A recycled row brings its holder
        // in its tag.
        if (convertView == null) {
            LayoutInflater inflater = ((Activity) context).getLayoutInflater();
            rowView = inflater.inflate(R.layout.list_item_plan_list, parent, false);

            checklistViewHolder = new ChecklistViewHolder();
            checklistViewHolder.titleView = rowView.findViewById(R.id.list_item_plan_list_text1);
            checklistViewHolder.badgeView = rowView.findViewById(R.id.list_item_plan_list_badge);
            checklistViewHolder.chevronView = rowView.findViewById(R.id.list_item_plan_list_chevron);
            rowView.setTag(checklistViewHolder);
        }

        checklistViewHolder = (ChecklistViewHolder) rowView.getTag();

        // The badge and typeface are reset on every bind, so a recycled row starts with no badge
        // and normal text.
        checklistViewHolder.badgeView.setVisibility(View.GONE);
        checklistViewHolder.titleView.setTypeface(null, Typeface.NORMAL);

        if (items.get(position).get("CHECKLIST_CONFIG") instanceof String) {
            String checklistName = (String) items.get(position).get("CHECKLIST_CONFIG");
            checklistViewHolder.titleView.setText(checklistName);

            // On phones neither branch touches the chevron, so it keeps the visibility it was
            // inflated with.
            if (helper.isTablet()) {
                checklistViewHolder.chevronView.setVisibility(View.VISIBLE);
            }
        } else {
            // Any non-String value is cast to Checklist. A map without the key gives null, fails
            // the instanceof test, and reaches requireNonNull, which throws NullPointerException.
            Checklist checklist = (Checklist) items.get(position).get("CHECKLIST_CONFIG");
            checklistViewHolder.titleView.setText(Objects.requireNonNull(checklist).getChecklistName());

            if (helper.isTablet()) {
                checklistViewHolder.chevronView.setVisibility(View.GONE);
            }
        }

        return rowView;
    }

    @Override
    public boolean isEnabled(int position) {
        // Every row, String or Checklist, accepts taps.
        return true;
    }

    private static class ChecklistViewHolder {
        private TextView titleView, badgeView;
        private ImageView chevronView;
    }
}
