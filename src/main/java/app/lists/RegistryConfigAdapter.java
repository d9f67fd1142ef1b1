/*
 * Fills list_item_plan_list rows from a list of maps whose "REGISTRY_CONFIG" value is either a
 * String name or a RegistryItem, shown by its getReference(). Row views are found once and cached
 * in a holder stored in the view's tag, so recycled rows skip the lookups. Chevron visibility
 * depends on the device being a tablet and, for String rows, on the name.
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

import app.prefs.SessionPreferences;
import app.registry.RegistryItem;

import uk.co.lantavio.android.snagmasterlite.R;

public class RegistryConfigAdapter extends ArrayAdapter<Map<String, Object>> {

    private final Context context;
    private final List<Map<String, Object>> items;
    private final SessionPreferences helper;

    public RegistryConfigAdapter(Context context, List<Map<String, Object>> items) {
        // The layout id given to the superclass matches the one getView inflates.
        super(context, R.layout.list_item_plan_list, items);
        this.context = context;
        this.items = items;
        helper = new SessionPreferences(context);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        View rowView = convertView;

        RegistryViewHolder registryViewHolder;

        // A new row is inflated and given a holder only when no recycled view is passed in.
        if (convertView == null) {
            LayoutInflater inflater = ((Activity) context).getLayoutInflater();
            rowView = inflater.inflate(R.layout.list_item_plan_list, parent, false);

            registryViewHolder = new RegistryViewHolder();
            registryViewHolder.titleView = rowView.findViewById(R.id.list_item_plan_list_text1);
            registryViewHolder.badgeView = rowView.findViewById(R.id.list_item_plan_list_badge);
            registryViewHolder.chevronView = rowView.findViewById(R.id.list_item_plan_list_chevron);
            rowView.setTag(registryViewHolder);
        }

        registryViewHolder = (RegistryViewHolder) rowView.getTag();

        // The badge and typeface are reset on each bind, because a recycled row may be reused at
        // any position.
        registryViewHolder.badgeView.setVisibility(View.GONE);
        registryViewHolder.titleView.setTypeface(null, Typeface.NORMAL);

        if (items.get(position).get("REGISTRY_CONFIG") instanceof String) {

            String registryName = (String) items.get(position).get("REGISTRY_CONFIG");

            registryViewHolder.titleView.setText(registryName);

            // Only a tablet row whose name is not "NCR Register" gets a chevron. For example, "NCR
            // Register" on a tablet, or any name on a phone, gets INVISIBLE, which keeps the
            // chevron's space in the row.
            if (helper.isTablet() && !"NCR Register".equals(registryName)) {
                registryViewHolder.chevronView.setVisibility(View.VISIBLE);
            } else {
                registryViewHolder.chevronView.setVisibility(View.INVISIBLE);
            }
        } else {
            // Any non-String value is cast to RegistryItem. A missing key gives null here, and
            // requireNonNull throws NullPointerException.
            RegistryItem registry = (RegistryItem) items.get(position).get("REGISTRY_CONFIG");
            registryViewHolder.titleView.setText(Objects.requireNonNull(registry).getReference());

            // On phones this branch leaves the chevron as it was. A recycled row may still have
            // INVISIBLE from a String row.
            if (helper.isTablet()) {
                registryViewHolder.chevronView.setVisibility(View.GONE);
            }
        }

        return rowView;
    }

    @Override
    public boolean isEnabled(int position) {
        // Every row accepts taps, whatever it holds.
        return true;
    }

    private static class RegistryViewHolder {
        private TextView titleView, badgeView;
        private ImageView chevronView;
    }
}
