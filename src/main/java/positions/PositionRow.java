package positions;

import android.content.Context;
import android.graphics.Typeface;
import android.location.Location;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.Locale;

import uk.co.lantavio.android.snagmasterlite.R;

/**
 * The "Position" row of the add snag list: whether the snag is pinpointed on the plan, and the
 * device's GPS position that a new snag is saved with. An edited snag keeps the position it was
 * created with, so no GPS line is shown then.
 */
public class PositionRow extends ArrayAdapter<Location> {

    private final Object pinnedPosition;
    private final boolean editMode;
    private final Object positionDetails;

    public PositionRow(Context context, Location[] locations, Object pinnedPosition, boolean editMode, Object positionDetails) {
        super(context, R.layout.list_item_add_snag, locations);
        this.pinnedPosition = pinnedPosition;
        this.editMode = editMode;
        this.positionDetails = positionDetails;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View rowView = LayoutInflater.from(getContext()).inflate(R.layout.list_item_add_snag, parent, false);
        TextView primaryText = rowView.findViewById(R.id.list_item_add_snag_text1);
        TextView secondaryText = rowView.findViewById(R.id.list_item_add_snag_text2);
        rowView.findViewById(R.id.list_item_add_snag_text3).setVisibility(View.GONE);
        rowView.findViewById(R.id.contra_charge_switch).setVisibility(View.GONE);

        if (pinnedPosition == null) {
            primaryText.setText("Pinpoint...");
            primaryText.setTextColor(getContext().getResources().getColor(R.color.grey));
            primaryText.setTypeface(null, Typeface.BOLD);
        } else {
            primaryText.setText(positionDetails != null ? "Pinpointed on " + positionDetails : "Pinpointed");
            primaryText.setTextColor(getContext().getResources().getColor(R.color.black));
            primaryText.setTypeface(null, Typeface.NORMAL);
        }

        Location location = getItem(position);
        if (editMode) {
            secondaryText.setVisibility(View.GONE);
        } else if (location != null) {
            secondaryText.setText(String.format(Locale.getDefault(), "GPS %.6f, %.6f", location.getLatitude(), location.getLongitude()));
        } else {
            secondaryText.setText("No GPS position");
        }
        return rowView;
    }
}
