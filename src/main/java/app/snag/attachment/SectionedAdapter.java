/*
 * Flattens all sections into one run of positions. Each section takes one header slot plus its
 * adapter's count. Every lookup walks the sections in insertion order, subtracting each section's
 * size until the position falls inside one. View types are numbered so that each section's types
 * get their own block after header type 0.
 */
package app.snag.attachment;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;

import java.util.LinkedHashMap;
import java.util.Map;

import uk.co.lantavio.android.snagmasterlite.R;

/**
 * A ListView adapter that shows each added section as a header row followed by its adapter's
 * rows, in the order the sections were added. Header rows are not clickable.
 */
public class SectionedAdapter extends BaseAdapter {

    private static final int TYPE_SECTION_HEADER = 0;

    /**
     * The map is public but must be filled only through addSection, which keeps headers and
     * sections in the same order. Section names must be unique: a repeated name replaces the
     * adapter in the map but adds a second header, and then the header indexes no longer line up.
     */
    public final Map<String, Adapter> sections = new LinkedHashMap<>();
    public final ArrayAdapter<String> headers;

    public SectionedAdapter(Context context) {
        headers = new ArrayAdapter<>(context, R.layout.list_header, R.id.list_header_title);
    }

    public void addSection(String section, Adapter adapter) {
        headers.add(section);
        sections.put(section, adapter);
    }

    /**
     * With section A holding 2 rows and B holding 3, positions run: 0 for A's header, 1 and 2 for
     * A's rows, 3 for B's header, 4 to 6 for B's rows. For position 4, A's size is 3, so 4 - 3 = 1
     * is B's slot 1, which returns B.getItem(0). A header's item is its section name, and a
     * position past the end returns null.
     */
    @Override
    public Object getItem(int position) {
        for (Map.Entry<String, Adapter> entry : sections.entrySet()) {
            int size = entry.getValue().getCount() + 1;
            if (position == 0) return entry.getKey();
            if (position < size) return entry.getValue().getItem(position - 1);
            position -= size;
        }
        return null;
    }

    @Override
    public int getCount() {
        int total = 0;
        for (Adapter adapter : sections.values()) {
            total += adapter.getCount() + 1;
        }
        return total;
    }

    @Override
    public int getViewTypeCount() {
        // Starts at 1 to count the header type, then adds each section adapter's own type count.
        int total = 1;
        for (Adapter adapter : sections.values()) {
            total += adapter.getViewTypeCount();
        }
        return total;
    }

    @Override
    public int getItemViewType(int position) {
        // Offsets start at 1 and grow by each earlier section's type count. If A has 2 types and B
        // has 1, A's rows get types 1 and 2 and B's rows get type 3.
        int type = 1;
        for (Adapter adapter : sections.values()) {
            int size = adapter.getCount() + 1;
            if (position == 0) return TYPE_SECTION_HEADER;
            if (position < size) return type + adapter.getItemViewType(position - 1);
            position -= size;
            type += adapter.getViewTypeCount();
        }
        return -1;
    }

    @Override
    public boolean areAllItemsEnabled() {
        return false;
    }

    @Override
    public boolean isEnabled(int position) {
        // Only header rows report type 0, so they alone are disabled and cannot be clicked.
        return getItemViewType(position) != TYPE_SECTION_HEADER;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        int sectionIndex = 0;
        for (Adapter adapter : sections.values()) {
            int size = adapter.getCount() + 1;
            // The header view comes from the headers adapter at the section's index, which is
            // correct only while headers and sections are in the same order.
            if (position == 0) return headers.getView(sectionIndex, convertView, parent);
            if (position < size) return adapter.getView(position - 1, convertView, parent);
            position -= size;
            sectionIndex++;
        }
        return null;
    }

    @Override
    public long getItemId(int position) {
        // The id is simply the position, so ids shift whenever sections or their rows change.
        return position;
    }
}
