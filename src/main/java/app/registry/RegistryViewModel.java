/*
 * Forwards the registry screen's queries to a local repository and a remote ChecklistRepository,
 * without caching or altering the results. The count methods return maps from registry item id to
 * form count, which the fragment's loadRows looks up per item. The summary, the registry
 * definition and the item lists each come straight from one repository. Both repositories are
 * fixed at construction, supplied by RegistryViewModelFactory.
 */
package app.registry;

import androidx.lifecycle.ViewModel;

import java.util.List;
import java.util.Map;

import app.checklist.repository.ChecklistRepository;
import app.repository2.RepositoryProvider;
import app.form2.ProjectForm;
import app.registry2.RegistryDefinition;

public class RegistryViewModel extends ViewModel {

    private final RepositoryProvider localRepository;
    private final ChecklistRepository remoteRepository;

    public RegistryViewModel(ChecklistRepository remoteRepository, RepositoryProvider localRepository) {
        this.remoteRepository = remoteRepository;
        this.localRepository = localRepository;
    }

    public Map<Long, Integer> getLocalCountsForProject(String projectId, String floorPlanId, String userRef) {

        return localRepository.getItemCounts(projectId, floorPlanId, userRef);
    }

    public Map<Long, Integer> getLocalCounts(String projectId, String userRef) {

        return localRepository.getItemCountsByKey(projectId, userRef);
    }

    /**
     * Only this count comes from the remote repository; the other two count methods use the local
     * one.
     */
    public Map<Long, Integer> getRemoteCounts(String projectId, String userRef) {

        return remoteRepository.getItemCounts(projectId, userRef);
    }

    public ProjectForm getSummary(String projectId, String registryId){

        return localRepository.getEntry(projectId, registryId);
    }

    public List<RegistryItem> getRegistryConfigs(String projectId, String registryId, String userRef) {

        return remoteRepository.getFilteredSummaries(projectId, registryId, userRef);
    }

    public RegistryDefinition getSiteSettings(String registryId){

        return remoteRepository.parseFilter(registryId);
    }

    public List<RegistryItem> getRegistryConfigsByName(String projectId, String userRef) {

        return remoteRepository.getChecklistSummaries(projectId, userRef);
    }
}
