/*
 * Holds the repositories the key dialog reads and forwards each query to one of them, returning
 * results unchanged. getChecklists passes only the project id on, and getMilestones keeps the
 * first checklist it loads for the life of the view model.
 */
package app.checklist.key;

import androidx.lifecycle.ViewModel;

import java.util.List;

import app.checklist.model.Checklist;
import app.checklist.model.ChecklistItem;
import app.checklist.repository.ChecklistRepository;
import app.form2.ProjectForm;
import app.registry2.RegistryDefinition;
import app.repository2.RepositoryProvider;
import model2.CategoryRecord;
import model2.Project;
import repository.LookupRepository;
import repository.RecordRepository;
import repository2.ItemRepository;
import repository2.LocationRepository;

public class FentaRexViewModel extends ViewModel {

    private final RepositoryProvider templateRepository;
    private final ChecklistRepository registryRepository;
    private final LocationRepository projectRepository;
    private final LookupRepository milestoneRepository;
    private final RecordRepository checklistRepository;
    private ItemRepository colourRepository;

    /**
     * First checklist returned by getMilestones; stays null until a lookup returns a non-null
     * record.
     */
    private Checklist milestoneCache;

    public FentaRexViewModel(
            LocationRepository projectRepository,
            RecordRepository checklistRepository,
            LookupRepository milestoneRepository,
            ChecklistRepository registryRepository,
            RepositoryProvider templateRepository,
            ItemRepository colourRepository
    ) {
        this.projectRepository = projectRepository;
        this.checklistRepository = checklistRepository;
        this.milestoneRepository = milestoneRepository;
        this.registryRepository = registryRepository;
        this.templateRepository = templateRepository;
        this.colourRepository = colourRepository;

        milestoneCache = null;
    }

    public List<CategoryRecord> getChecklists(String projectId, String planId) {
        // planId is not passed on; the repository is always asked with the project id and null.
        return colourRepository.findItems(projectId, null);
    }

    public Checklist getMilestones(String projectId, long checklistId) {
        // Once set, the cached checklist is returned for any later projectId and checklistId. A
        // null result is not cached, so the next call queries again.
        if (milestoneCache == null) milestoneCache = checklistRepository.findRecord(projectId, checklistId);
        return milestoneCache;
    }

    public List<ChecklistItem> getMilestoneItems(String milestoneId) {
        return milestoneRepository.findItems(milestoneId);
    }

    public ProjectForm getTemplate(String projectId, String formId) {
        return templateRepository.getEntry(projectId, formId);
    }

    public Project getProject(String projectId) {
        return projectRepository.getLocation(projectId);
    }

    public RegistryDefinition getRegistryTemplate(String registryId) {
        return registryRepository.parseFilter(registryId);
    }

}
