/*
 * Loads the combined project list once, off the main thread, when the view model is created, and
 * publishes it as LiveData. Remote projects come from LocationRepository: all of them when
 * includeInactive is set, otherwise the set that getLocations returns. Each is copied into a
 * ProjectListItem, the local entries from RegionRepository are appended, and the whole list is
 * sorted by name ignoring case. The result map holds the list under "data" and a SectionedAdapter
 * with one headed section under "adapter".
 */
package app.project;

import android.app.Application;
import android.content.Context;
import android.os.AsyncTask;

import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.LiveData;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import model2.Project;
import repository2.LocationRepository;
import repository2.RegionRepository;

import app.snag.attachment.SectionedAdapter;

public class ProjectListViewModel extends AndroidViewModel {

    private final LiveData<Map<String, Object>> projectsData;
    private final LocationRepository repository;
    private final RegionRepository localProjects;
    private final boolean includeInactive;

    public ProjectListViewModel(Application application, LocationRepository repository, RegionRepository localProjects, boolean includeInactive) {
        super(application);
        this.repository = repository;
        this.localProjects = localProjects;
        this.includeInactive = includeInactive;
        // Creating the loader here starts loading as soon as the view model exists; nothing
        // triggers a reload later.
        projectsData = new ProjectsLoader(application);
    }

    public LiveData<Map<String, Object>> getProjects() {
        return projectsData;
    }

    /**
     * Inner class, so the background task can read the outer repositories and the includeInactive
     * flag.
     */
    public class ProjectsLoader extends LiveData<Map<String, Object>> {

        private final Context context;

        public ProjectsLoader(Context context) {
            this.context = context;
            loadProjects();
        }

        private void loadProjects() {
            new AsyncTask<Void, Void,  Map<String, Object>>() {

                @Override
                protected  Map<String, Object> doInBackground(Void... voids) {
                    List<Project> remoteProjectsList;

                    if(includeInactive) {
                        remoteProjectsList = repository.getAllLocations();

                    } else {
                        remoteProjectsList = repository.getLocations();
                    }
                    List<ProjectListItem> allProjectsList = new ArrayList<>();
                    for(Project ps : remoteProjectsList) {
                        ProjectListItem p = new ProjectListItem();
                        p.copyFrom(ps);
                        allProjectsList.add(p);
                    }
                    allProjectsList.addAll(localProjects.getRegions());

                    // Sorting interleaves local and remote entries by name; for example, a local
                    // "alpha" sits before a remote "Beta".
                    Collections.sort(allProjectsList, new Comparator<ProjectListItem>() {
                        public int compare(ProjectListItem o1, ProjectListItem o2)
                        {
                            return o1.getName().compareToIgnoreCase(o2.getName());
                        }
                    });
                    ProjectListAdapter projectAdapter = new ProjectListAdapter(context, allProjectsList);
                    SectionedAdapter sectionedAdapter = new SectionedAdapter(context);
                    // The section title becomes a header row at list position 0, which is why the
                    // chooser subtracts one from click positions.
                    sectionedAdapter.addSection(" Choose project to work on:", projectAdapter);
                    Map<String, Object> projectMap = new HashMap<>();
                    projectMap.put("data", allProjectsList);
                    projectMap.put("adapter", sectionedAdapter);
                    return projectMap;
                }

                @Override
                protected void onPostExecute(Map<String, Object> projectData) {
                    // onPostExecute runs on the main thread, so setValue can be used here.
                    setValue(projectData);
                }
            }.execute();
        }
    }
}
