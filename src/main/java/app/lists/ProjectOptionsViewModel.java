/*
 * Loads a project's data for the options dialog and turns its registries into list rows. The
 * constructor fetches the project, the registry summaries and the checklist records once.
 * loadChecklists and buildRegistryItems fetch again with the search text and replace the stored
 * lists. buildRegistryItems groups registries by title when there is no search, sums item counts
 * into the group rows, sorts by name ignoring case, and under the role flag keeps only rows with a
 * non-zero count.
 */
package app.lists;

import androidx.lifecycle.ViewModel;

import app.checklist.model.Checklist;
import app.checklist.repository.ChecklistRepository;
import app.registry.RegistryItem;
import app.repository2.RepositoryProvider;
import model2.Project;
import repository.RecordRepository;
import repository2.LocationRepository;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ProjectOptionsViewModel extends ViewModel {

    private final String projectId;
    /**
     * The field names are crossed with the types: registryRepository supplies RegistryItem
     * summaries and checklistRepository supplies Checklist records.
     */
    private final ChecklistRepository registryRepository;
    private final RecordRepository checklistRepository;
    private final RepositoryProvider countRepository;
    private final Project project;
    private List<RegistryItem> registries;
    private List<Checklist> checklists;

    /**
     * locationRepository is used only to fetch the project and is not kept.
     */
    public ProjectOptionsViewModel(String projectId,
                                   LocationRepository locationRepository,
                                   ChecklistRepository registryRepository,
                                   RecordRepository checklistRepository,
                                   RepositoryProvider countRepository) {
        this.projectId = projectId;
        this.registryRepository = registryRepository;
        this.checklistRepository = checklistRepository;
        this.countRepository = countRepository;
        this.project = locationRepository.getLocation(projectId);
        this.registries = registryRepository.getChecklistSummaries(projectId, null);
        this.checklists = checklistRepository.findRecords(projectId, null);
    }

    /**
     * Counts are keyed by registry id and matched against RegistryItem.getId in
     * buildRegistryItems.
     */
    private Map<Long, Integer> loadCounts(String projectId){

        return countRepository.getItemCountsByKey(projectId, null);
    }

    /**
     * Each call queries the repository again with the filter and replaces the stored list.
     */
    public List<Checklist> loadChecklists(String queryFilter) {

        checklists = checklistRepository.findRecords(projectId, queryFilter);
        return checklists;
    }

    public Project getProject() {
        return project;
    }

    /**
     * Returns row maps with "REGISTRY_CONFIG" holding a title String or a RegistryItem, and
     * "COUNT" holding an Integer. Without search text, registries sharing a title merge into one
     * title row whose count is the sum; registries without a title stay as their own rows.
     * Example: two registries titled "Safety" with counts 2 and 3 give one row, "Safety" with 5.
     */
    public List<Map<String, Object>> buildRegistryItems(String query, boolean hasVisibleRegistryFilter) {

        Map<Long, Integer> counts = new HashMap<>();

        // Counts are fetched only when the flag is set; otherwise the map stays empty and every
        // count is 0.
        if(hasVisibleRegistryFilter){

           counts = loadCounts(project.getProjectId());
        }

        registries = registryRepository.getChecklistSummaries(projectId, query);

        List<Map<String, Object>> entries = new ArrayList<>();

        for (int i = 0; i < registries.size(); i++) {

            RegistryItem registry = registries.get(i);

            int countVal = 0;
            // Only registries marked as from the cache take a count; others keep 0. With the flag
            // set, the filter below drops them unless they merge into a title row with a non-zero
            // total.
            if(registry.isFromCache()){

                if(counts.containsKey(registry.getId())) {

                    Integer total = counts.get(registry.getId());

                    if(total != null) {
                        countVal = total;
                    }
                }
            }

            if (query != null && query.length() > 0) {
                Map<String, Object> item = new HashMap<>();
                item.put("REGISTRY_CONFIG", registry);
                item.put("COUNT",  countVal);
                entries.add(item);
            } else {

                if (registry.getTitle() != null) {
                    String group = registry.getTitle();

                    if (entries.size() > 0) {
                        boolean groupFound = false;
                        for (Map<String, Object> entry : entries) {
                            // containsValue compares the title against the row's values. Only a
                            // String row can match, and its count then grows by this registry's
                            // count.
                            if (entry.containsValue(group)) {

                                entry.put("REGISTRY_CONFIG", group);
                                Integer count = ((Integer) entry.get("COUNT"));
                                int c = (count != null ? count : 0);
                                entry.put("COUNT", c + countVal);

                                groupFound = true;

                            }
                        }
                        if (!groupFound) {
                            Map<String, Object> item = new HashMap<>();
                            item.put("REGISTRY_CONFIG", group);
                            item.put("COUNT",  countVal);
                            entries.add(item);
                        }

                    } else {
                        Map<String, Object> item = new HashMap<>();
                        item.put("REGISTRY_CONFIG", group);
                        item.put("COUNT",  countVal);
                        entries.add(item);
                    }
                } else {
                    Map<String, Object> item = new HashMap<>();
                    item.put("REGISTRY_CONFIG", registry);
                    item.put("COUNT",  countVal);
                    entries.add(item);
                }

            }

        }

        // Case-insensitive ordering by title or by registry reference.
        Collections.sort(entries, new Comparator<Map<String, Object>>() {

            @Override
            public int compare(final Map<String, Object> object1, final Map<String, Object> object2) {

                String reference1 = object1.get("REGISTRY_CONFIG") instanceof String ? (String) object1.get("REGISTRY_CONFIG") : ((RegistryItem) object1.get("REGISTRY_CONFIG")).getReference();
                String reference2 = object2.get("REGISTRY_CONFIG") instanceof String ? (String) object2.get("REGISTRY_CONFIG") : ((RegistryItem) object2.get("REGISTRY_CONFIG")).getReference();

                return reference1.compareToIgnoreCase(reference2);
            }
        });

        // With the flag set, rows of either kind whose count is zero or missing are left out. For
        // example, counts A:0 and B:4 leave only B.
        if (hasVisibleRegistryFilter) {

            List<Map<String, Object>> visibleRegistries = new ArrayList<>();

            for (int i = 0; i < entries.size(); i++) {

                if (!(entries.get(i).get("REGISTRY_CONFIG") instanceof String)) {

                    RegistryItem registry = (RegistryItem) entries.get(i).get("REGISTRY_CONFIG");

                    Integer count = ((Integer) entries.get(i).get("COUNT"));

                    if ((count != null ? count : 0) != 0) {
                        visibleRegistries.add(entries.get(i));
                    }

                } else {

                    Integer count = ((Integer) entries.get(i).get("COUNT"));

                    if ((count!= null ? count : 0) != 0) {
                        visibleRegistries.add(entries.get(i));
                    }
                }
            }

            return visibleRegistries;

        } else {
            return entries;
        }

    }
}
