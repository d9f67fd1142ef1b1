package uk.co.lantavio.android.snagmasterlite.refactored.ui.norbenix.viewsnagslist.viewsnagslistsettings;

import android.os.Bundle;
import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import app.database.RegistryDatabase;
import app.prefs.SessionPreferences;
import app.snag.attachment.SectionedAdapter;
import app.util.CrashReporter;

import options.OptionsAdapter;

import model2.Project;
import model2.SnagGroupBy;

public class NorbenixListSettingsFragment extends Fragment implements AdapterView.OnItemClickListener {

    private static final String TAG = NorbenixListSettingsFragment.class.getSimpleName();

    private ListView listView;
    private Project project;
    private SessionPreferences settings;

    /**
     * Handles the click events of the group by and sort by options
     * @param parent is the adapter linked to the view on which the click occurred
     * @param view is the view on which the click was detected
     * @param position is the integer index of the clicked element
     * @param id is the long integer identifier of the clicked item
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

        // The scroll position is captured before the adapter is rebuilt so the list does not jump
        // back to the top afterwards.
        Parcelable spos = listView.onSaveInstanceState();
        // The list holds two sections, each with a header row at its start, so the group-by
        // section spans positions 0 to num-1, header included. With both categories visible, 7
        // options plus a header give num = 8; with one visible, 6 plus a header give 7; with none,
        // 5 plus a header give 6.
        int num = 7;
        int co = 0;
        if (project.getNorbenixCategory1Visible().equals("1") && project.getNorbenixCategory2Visible().equals("0")
                || project.getNorbenixCategory1Visible().equals("0") && project.getNorbenixCategory2Visible().equals("1")) {
            //one category is hidden
            co = 0;
            if (project.getNorbenixCategory1Visible().equals("0") && project.getNorbenixCategory2Visible().equals("1")) {
                // Only category 2 is visible, so the sixth option in each section stands for the
                // second category value rather than the first.
                co = 1;
            }
        } else if (project.getNorbenixCategory1Visible().equals("0") && project.getNorbenixCategory2Visible().equals("0")) {
            //both hidden
            num = 6;
            co = 0;
        } else if (project.getNorbenixCategory1Visible().equals("1") && project.getNorbenixCategory2Visible().equals("1")) {
            //both visible
            num = 8;
            co = 0;
        }
        // Positions below num fall in the group-by section; position 0 is its header.
        if (position < num) {
            // Subtracting 1 skips the header, so position 1 ("None") maps to SnagGroupBy index 0.
            int p = position - 1;
            // When only category 2 shows, index 5 is shifted to 6 so the enum value matches the
            // category displayed.
            if (p == 5 && co == 1) {
                p++;
            }
            settings.setTableGroupingOption(SnagGroupBy.values()[p], project.getProjectId());
        } else {
            // The sort section begins at num, its header, so num + 1 maps to index 0. For example,
            // with num = 8, position 9 gives index 0. A click on the sort header itself gives p =
            // -1, which is out of range for values().
            int p = position - (num + 1);
            if (p == 5 && co == 1) {
                p++;
            }
            settings.setTableSortingOption(SnagGroupBy.values()[p], project.getProjectId());
        }
        // The adapter is rebuilt so the options reflect the newly saved choice before the scroll
        // position is restored.
        buildListAdapter();

        listView.onRestoreInstanceState(spos);
    }

    /**
     * Creates or resumes the fragment
     * @param inflater is the provided layout inflater
     * @param container is the parent view to which the fragment is attached to
     * @param savedInstanceState is the bundle from which to resume the fragment
     * @return the resultant view shown in this Activity
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The project comes from the saved state after recreation, otherwise it is looked up by
        // the PROJECT_ID extra of the hosting activity's intent.
        settings = new SessionPreferences(getActivity());
        RegistryDatabase regDb = new RegistryDatabase(getActivity());

        if (null != savedInstanceState) {
            project = (Project) savedInstanceState.getSerializable("PROJECT");
        } else {
            String projectId = (String) requireActivity().getIntent().getSerializableExtra("PROJECT_ID");
            project = regDb.getProjectByProjectId(projectId);
        }

        // The fragment's whole view is a single ListView created in code; no layout is inflated.
        listView = new ListView(getActivity());
        listView.setOnItemClickListener(this);
        buildListAdapter();

        return listView;
    }


    /**
     * Called when saving an instance of the fragment
     * @param saved bundle in which to save the state of the fragment
     */
    @Override
    public void onSaveInstanceState(Bundle saved) {
        CrashReporter.logEvent(TAG, "onSaveInstanceState: ");
        // The full project is saved so that recreation does not need a database lookup.
        saved.putSerializable("PROJECT", project);
        super.onSaveInstanceState(saved);
    }

    /**
     * Initiate and display a sectioned adapter for listing group by and sort by options
     */
    private void buildListAdapter() {
        // The option labels must stay in the same order as SnagGroupBy, because onItemClick maps
        // row positions to enum indexes. A project whose visibility flags are neither "0" nor "1"
        // gets an empty adapter.
        SectionedAdapter sectionedAdapter = new SectionedAdapter(getActivity());
        if (project.getNorbenixCategory1Visible().equals("1") && project.getNorbenixCategory2Visible().equals("0")
                || project.getNorbenixCategory1Visible().equals("0") && project.getNorbenixCategory2Visible().equals("1")) {
            //one category is hidden
            //set a custom adapter for the groupby options
            String name;
            // Only one category is visible here, so its name labels the sixth option.
            if (project.getNorbenixCategory1Visible().equals("1")) {
                name = project.getNorbenixCategory1Name();
            } else {
                name = project.getNorbenixCategory2Name();
            }
            OptionsAdapter option1Adapter = new OptionsAdapter(getActivity(), new String[]
                    {"None", "Sub-contractor", "Package", "Due date", "Manager", name}, "groupby", project);
            sectionedAdapter.addSection("Group by", option1Adapter);

            //set a custom adapter for the sortby options
            OptionsAdapter option2Adapter = new OptionsAdapter(getActivity(), new String[]
                    {"None", "Sub-contractor", "Package", "Due date", "Manager", name}, "sortby", project);
            sectionedAdapter.addSection("Sort by", option2Adapter);

        } else if (project.getNorbenixCategory1Visible().equals("0") && project.getNorbenixCategory2Visible().equals("0")) {
            //neither is visible
            //set a custom adapter for the groupby options
            OptionsAdapter option3Adapter = new OptionsAdapter(getActivity(), new String[]
                    {"None", "Sub-contractor", "Package", "Due date", "Manager"}, "groupby", project);
            sectionedAdapter.addSection("Group by", option3Adapter);

            //set a custom adapter for the sortby options
            OptionsAdapter option4Adapter = new OptionsAdapter(getActivity(), new String[]
                    {"None", "Sub-contractor", "Package", "Due date", "Manager"}, "sortby", project);
            sectionedAdapter.addSection("Sort by", option4Adapter);

        } else if (project.getNorbenixCategory1Visible().equals("1") && project.getNorbenixCategory2Visible().equals("1")) {
            //set a custom adapter for the groupby options
            String category1 = project.getNorbenixCategory1Name();
            String category2 = project.getNorbenixCategory2Name();
            OptionsAdapter option5Adapter = new OptionsAdapter(getActivity(), new String[]
                    {"None", "Sub-contractor", "Package", "Due date", "Manager", category1, category2}, "groupby",
                    project);
            sectionedAdapter.addSection("Group by", option5Adapter);

            //set a custom adapter for the sortby options
            OptionsAdapter option6Adapter = new OptionsAdapter(getActivity(), new String[]
                    {"None", "Sub-contractor", "Package", "Due date", "Manager", category1, category2}, "sortby",
                    project);
            sectionedAdapter.addSection("Sort by", option6Adapter);
        }


        listView.setAdapter(sectionedAdapter);
    }

}
