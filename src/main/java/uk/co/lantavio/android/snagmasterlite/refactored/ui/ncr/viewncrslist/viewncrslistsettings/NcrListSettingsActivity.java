package uk.co.lantavio.android.snagmasterlite.refactored.ui.ncr.viewncrslist.viewncrslistsettings;

import android.os.Bundle;
import android.view.MenuItem;
import android.widget.CompoundButton;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import adapters.Section;
import app.ncr2.NcrFilter;
import app.prefs.SessionPreferences;
import app.snag.attachment.SectionedAdapter;

/**
 * The view, group by and sort by options of the NCR list, stored per project (PROJECT_ID) in the
 * session preferences that the list reads.
 */
public class NcrListSettingsActivity extends AppCompatActivity implements CompoundButton.OnCheckedChangeListener {

    private static final String[] VIEW_LABELS = {"All NCR's", "Formal", "Informal", "No Action Required", "Closed"};
    private static final NcrFilter[] VIEW_OPTIONS = {NcrFilter.ALL_NCRS, NcrFilter.FORMAL, NcrFilter.INFORMAL,
            NcrFilter.NO_ACTION_REQUIRED, NcrFilter.CLOSED};
    private static final String[] ORDER_LABELS = {"Date of Occurrence", "Category", "Raised For", "Package", "Manager"};
    private static final NcrFilter[] ORDER_OPTIONS = {NcrFilter.DATE_OF_OCCURRENCE, NcrFilter.CATEGORY,
            NcrFilter.RAISED_FOR, NcrFilter.PACKAGE, NcrFilter.MANAGER};

    private SessionPreferences settings;
    private String projectId;
    private ListView listView;

    // One check box row per option; its tag is "<section>:<option>", and the stored one is ticked.
    private Section createSection(String section, String[] labels, NcrFilter[] options, NcrFilter selected) {
        List<Map<String, String>> rows = new ArrayList<>();
        for (int i = 0; i < labels.length; i++) {
            Map<String, String> row = new HashMap<>();
            row.put("label", labels[i]);
            row.put("value", Boolean.toString(options[i] == selected));
            row.put("type", "checkbox");
            row.put("tag", section + ":" + options[i].name());
            rows.add(row);
        }
        return new Section(this, this, rows);
    }

    private void buildListAdapter() {
        SectionedAdapter adapter = new SectionedAdapter(this);
        adapter.addSection("View", createSection("view", VIEW_LABELS, VIEW_OPTIONS,
                settings.getChecklistTableViewOption2(projectId)));
        adapter.addSection("Group by", createSection("groupby", ORDER_LABELS, ORDER_OPTIONS,
                settings.getNcrTableGroupingOption(projectId)));
        adapter.addSection("Sort by", createSection("sortby", ORDER_LABELS, ORDER_OPTIONS,
                settings.getNcrTableSortingOption(projectId)));
        listView.setAdapter(adapter);
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        String[] tag = ((String) buttonView.getTag()).split(":");
        NcrFilter option = NcrFilter.valueOf(tag[1]);
        if (tag[0].equals("view")) {
            settings.setNcrChecklistTableViewOption(option, projectId);
        } else if (tag[0].equals("groupby")) {
            settings.setNcrTableGroupingOption(option, projectId);
        } else {
            settings.setNcrTableSortingOption(option, projectId);
        }
        // Rebuilt so that only the stored option of each section stays ticked.
        buildListAdapter();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        settings = new SessionPreferences(this);
        projectId = getIntent().getStringExtra("PROJECT_ID");
        listView = new ListView(this);
        setContentView(listView);
        buildListAdapter();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return false;
    }
}
