package uk.co.lantavio.android.snagmasterlite.refactored.ui.checklist.viewchecklistslist.viewchecklistsettings;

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
import app.checklist.model.ChecklistFilter;
import app.prefs.SessionPreferences;
import app.snag.attachment.SectionedAdapter;

import uk.co.lantavio.android.snagmasterlite.R;

/**
 * The view, group by and sort by options of the checklist list, stored per project (PROJECT_ID)
 * in the session preferences that the list reads.
 */
public class ChecklistListSettingsActivity extends AppCompatActivity implements CompoundButton.OnCheckedChangeListener {

    private static final String[] VIEW_LABELS = {"All", "Open", "Closed"};
    private static final ChecklistFilter[] VIEW_OPTIONS = {ChecklistFilter.All, ChecklistFilter.OPEN, ChecklistFilter.CLOSED};
    private static final String[] ORDER_LABELS = {"Date Created", "Manager", "Location", "Floor Plan", "Location A",
            "Location B", "Location C", "Location D", "Milestone", "Subcontractor"};
    private static final ChecklistFilter[] ORDER_OPTIONS = {ChecklistFilter.CREATED_DATE, ChecklistFilter.MANAGER,
            ChecklistFilter.LOCATION, ChecklistFilter.FLOORPLAN, ChecklistFilter.LOCATION_A, ChecklistFilter.LOCATION_B,
            ChecklistFilter.LOCATION_C, ChecklistFilter.LOCATION_D, ChecklistFilter.MILESTONE, ChecklistFilter.SUBCONTRACTOR};

    private SessionPreferences settings;
    private String projectId;
    private ListView listView;

    // One check box row per option; its tag is "<section>:<option>", and the stored one is ticked.
    private Section createSection(String section, String[] labels, ChecklistFilter[] options, ChecklistFilter selected) {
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
                settings.getChecklistTableViewOption(projectId)));
        adapter.addSection("Group by", createSection("groupby", ORDER_LABELS, ORDER_OPTIONS,
                settings.getChecklistTableGroupingOption(projectId)));
        adapter.addSection("Sort by", createSection("sortby", ORDER_LABELS, ORDER_OPTIONS,
                settings.getChecklistTableSortingOption(projectId)));
        listView.setAdapter(adapter);
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        String[] tag = ((String) buttonView.getTag()).split(":");
        ChecklistFilter option = ChecklistFilter.valueOf(tag[1]);
        if (tag[0].equals("view")) {
            settings.setChecklistTableViewOption(option, projectId);
        } else if (tag[0].equals("groupby")) {
            settings.setChecklistTableGroupingOption(option, projectId);
        } else {
            settings.setChecklistTableSortingOption(option, projectId);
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
