/*
 * Shows status list rows whose label comes from the subcontractor or trade package selected in the
 * session preferences, described through a RegistryDatabase lookup for the project. The array item
 * is shown only when neither is selected. Every getView call reads the preferences and queries the
 * database again, so each visible row shows the same current selection.
 */
package app.ui.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import app.database.RegistryDatabase;
import app.prefs.SessionPreferences;
import model2.CostCode;

import uk.co.lantavio.android.snagmasterlite.R;

public class StatusListAdapter extends ArrayAdapter<String> {

    private final RegistryDatabase database;
    private final SessionPreferences siteCodes;
    private final String projectId;

    private final Context context;
    private final String[] items;

    public StatusListAdapter(Context context, String projectId, String[] items) {
        super(context, R.layout.list_item_status_list, items);
        this.context = context;
        this.items = items;
        siteCodes = new SessionPreferences(context);
        database = new RegistryDatabase(context);
        this.projectId = projectId;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        // A row is inflated once, and its text and badge views are kept in a ViewHolder tag for
        // recycling.
        if(view == null) {
            view = ((Activity) context).getLayoutInflater().inflate(R.layout.list_item_status_list, null);

            ViewHolder holder = new ViewHolder();

            holder.text = view.findViewById(R.id.list_item_status_list_text1);
            holder.badge = view.findViewById(R.id.list_item_status_list_badge);

            ImageView chevron = view.findViewById(R.id.list_item_status_list_chevron);

            view.setTag(holder);
        }

        ViewHolder holder = (ViewHolder) view.getTag();
        String setting = items[position];

        //find the selected trade package description
        if(siteCodes.getSelectedSubcontractor() != null) {
            // A selected subcontractor takes precedence over a selected package. With code S1 and
            // description Roofing the label reads "Roofing (S1)"; when no CostCode matches, it
            // reads just "(S1)".
            CostCode selected = database.findTradePackageByCode(projectId, "subcontractorCode", siteCodes.getSelectedSubcontractor());
            StringBuilder text = new StringBuilder();
            if(selected != null) {
                text.append(selected.getSubcontractorDesc());
                text.append(" ");
            }
            text.append("(").append(siteCodes.getSelectedSubcontractor()).append(")");
            setting = text.toString();
        } else if(siteCodes.getSelectedPackage() != null) {
            // Package labels put the code first: code P2 with official description Electrical
            // gives "P2 - Electrical", or just "P2" when no match is found.
            CostCode selected = database.findTradePackageByCode(projectId, "officialCode", siteCodes.getSelectedPackage());
            StringBuilder text = new StringBuilder();
            text.append(siteCodes.getSelectedPackage());
            if(selected != null) {
                text.append(" - ");
                text.append(selected.getOfficialDescription());
            }
            setting = text.toString();
        }

        holder.text.setText(setting);
        holder.badge.setVisibility(View.GONE);

        return view;
    }

    public static class ViewHolder {
        public TextView text;
        public TextView badge;
    }
}
