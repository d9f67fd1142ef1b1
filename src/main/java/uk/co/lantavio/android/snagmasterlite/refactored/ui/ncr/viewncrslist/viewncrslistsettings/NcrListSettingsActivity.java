package uk.co.lantavio.android.snagmasterlite.refactored.ui.ncr.viewncrslist.viewncrslistsettings;

import android.os.Bundle;
import android.os.Parcelable;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;

import app.ncr2.NcrFilter;
import app.prefs.SessionPreferences;
import app.snag.attachment.SectionedAdapter;
import app.ui.settings2.SettingsAdapter;

/**
 * The view, group by and sort by options of the NCR list, stored per project (PROJECT_ID) in the
 * session preferences that the list reads.
 */
public class NcrListSettingsActivity extends AppCompatActivity implements AdapterView.OnItemClickListener {

    // The rows of each section, in the order of NcrFilter that SettingsAdapter ticks.
    private static final String[] VIEW_LABELS = {"All NCR's", "Formal", "Informal", "No Action Required", "Closed"};
    private static final String[] ORDER_LABELS = {"Date of Occurrence", "Category", "Raised For", "Package", "Manager"};

    private SessionPreferences settings;
    private String projectId;
    private ListView listView;

    private void buildListAdapter() {
        SectionedAdapter adapter = new SectionedAdapter(this);
        adapter.addSection("View", new SettingsAdapter(this, projectId, VIEW_LABELS, "view"));
        adapter.addSection("Group by", new SettingsAdapter(this, projectId, ORDER_LABELS, "groupby"));
        adapter.addSection("Sort by", new SettingsAdapter(this, projectId, ORDER_LABELS, "sortby"));
        listView.setAdapter(adapter);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Parcelable state = listView.onSaveInstanceState();
        // Each section's header comes before its rows; a row stores the option that the adapter
        // ticks for it.
        int row = position - 1;
        if (row < VIEW_LABELS.length) {
            settings.setNcrChecklistTableViewOption(NcrFilter.values()[row], projectId);
        } else if ((row -= VIEW_LABELS.length + 1) < ORDER_LABELS.length) {
            settings.setNcrTableGroupingOption(NcrFilter.values()[row + 5], projectId);
        } else {
            row -= ORDER_LABELS.length + 1;
            settings.setNcrTableSortingOption(NcrFilter.values()[row + 5], projectId);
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
