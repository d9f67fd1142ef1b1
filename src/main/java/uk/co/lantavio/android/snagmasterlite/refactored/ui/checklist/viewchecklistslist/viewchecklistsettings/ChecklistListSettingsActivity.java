package uk.co.lantavio.android.snagmasterlite.refactored.ui.checklist.viewchecklistslist.viewchecklistsettings;

import android.os.Bundle;
import android.os.Parcelable;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;

import app.checklist.model.ChecklistFilter;
import app.prefs.SessionPreferences;
import app.settings.SettingsListAdapter;
import app.snag.attachment.SectionedAdapter;

import uk.co.lantavio.android.snagmasterlite.R;

/**
 * The view, group by and sort by options of the checklist list, stored per project (PROJECT_ID)
 * in the session preferences that the list reads.
 */
public class ChecklistListSettingsActivity extends AppCompatActivity implements AdapterView.OnItemClickListener {

    // The rows of each section, in the order of ChecklistFilter that SettingsListAdapter ticks:
    // group by has no List ID row.
    private static final String[] VIEW_LABELS = {"All", "Open", "Closed"};
    private static final String[] GROUP_BY_LABELS = {"Date Created", "Manager", "Location", "Floor Plan", "Location A",
            "Location B", "Location C", "Location D", "Milestone", "Subcontractor"};
    private static final String[] SORT_BY_LABELS = {"Date Created", "Manager", "Location", "Floor Plan", "Location A",
            "Location B", "Location C", "Location D", "Milestone", "List ID", "Subcontractor"};

    private SessionPreferences settings;
    private String projectId;
    private ListView listView;

    private void buildListAdapter() {
        SectionedAdapter adapter = new SectionedAdapter(this);
        adapter.addSection("View", new SettingsListAdapter(this, VIEW_LABELS, "view", projectId));
        adapter.addSection("Group by", new SettingsListAdapter(this, GROUP_BY_LABELS, "groupby", projectId));
        adapter.addSection("Sort by", new SettingsListAdapter(this, SORT_BY_LABELS, "sortby", projectId));
        listView.setAdapter(adapter);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Parcelable state = listView.onSaveInstanceState();
        // Each section's header comes before its rows; a row stores the option that the adapter
        // ticks for it.
        int row = position - 1;
        if (row < VIEW_LABELS.length) {
            settings.setChecklistTableViewOption(ChecklistFilter.values()[row], projectId);
        } else if ((row -= VIEW_LABELS.length + 1) < GROUP_BY_LABELS.length) {
            settings.setChecklistTableGroupingOption(ChecklistFilter.values()[row + 3 < 12 ? row + 3 : row + 4], projectId);
        } else {
            row -= GROUP_BY_LABELS.length + 1;
            settings.setChecklistTableSortingOption(ChecklistFilter.values()[row + 3], projectId);
        }
        // Rebuilt so that only the stored option of each section stays ticked.
        buildListAdapter();
        listView.onRestoreInstanceState(state);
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
        listView.setOnItemClickListener(this);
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
