/*
 * Renders the Status section's rows, one per entry in values, reusing recycled rows through a
 * ViewHolder kept in the view's tag. When the current filter equals the formal, informal,
 * no-action-required or closed string, that string is shown in place of the row's own label.
 * Otherwise the label is shown, and the badge is hidden every time.
 */
package app.ncr.filter;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import uk.co.lantavio.android.snagmasterlite.R;

public class StatusArrayAdapter extends ArrayAdapter<String> {

  private final Context context;
  private final String[] values;
  private final String filter;

  public StatusArrayAdapter(Context context, String[] values, String filter) {
    super(context, R.layout.list_item_status_list, values);
    this.context = context;
    this.values = values;
    this.filter = filter;
  }

  @Override
  public View getView(int position, View convertView, ViewGroup parent) {
    View rowView = convertView;
    if (rowView == null) {
      // A row is inflated only when no recycled view is supplied. The holder stored in its tag
      // spares later binds the findViewById lookups.
      rowView = ((Activity) context).getLayoutInflater().inflate(R.layout.list_item_status_list, null);
      ViewHolder viewHolder = new ViewHolder();
      viewHolder.titleText = rowView.findViewById(R.id.list_item_status_list_text1);
      viewHolder.badgeView = rowView.findViewById(R.id.list_item_status_list_badge);
      ImageView checkBox = rowView.findViewById(R.id.list_item_status_list_chevron);
      rowView.setTag(viewHolder);
    }

    ViewHolder holder = (ViewHolder) rowView.getTag();
    String s = values[position];
    // For example, if the filter equals the closed string, an "All Open NCRs" row shows that
    // closed string. If the filter is null or any other text, status stays null and the row shows
    // "All Open NCRs".
    String status = null;

    // A recognised current filter replaces the row's own label
    if (filter != null) {
      if (filter.equals(context.getString(R.string.formal))) {
        status = context.getString(R.string.formal);
      } else if (filter.equals(context.getString(R.string.informal))) {
        status = context.getString(R.string.informal);
      } else if (filter.equals(context.getString(R.string.no_action_required))) {
        status = context.getString(R.string.no_action_required);
      } else if (filter.equals(context.getString(R.string.closed))) {
        status = context.getString(R.string.closed);
      }
    }

    holder.titleText.setText(
            status != null
                ? status
                : s
            );

    // The badge is hidden on every bind, including recycled rows that may have shown it before.
    holder.badgeView.setVisibility(View.GONE);
    return rowView;
  }

  public static class ViewHolder {
    public TextView titleText;
    public TextView badgeView;
  }
}
