/*
 * Gives the list screens grouped data from five repositories. Each getter passes its arguments
 * straight to one repository and returns that repository's map of section title to items. It keeps
 * no copy of the results, so every call goes back to the repository. SnagViewModelFactory supplies
 * the repositories.
 */
package app.listing;

import androidx.lifecycle.ViewModel;

import java.util.List;
import java.util.Map;

import app.checklist2.Inspection;
import app.inspection.repository.AttachmentRepository;
import app.model.WelsaZa;
import app.ncr2.Ncr;
import app.repository4.InspectionRepository;
import app.repository5.ReportRepository;
import model2.Snag;

public class SnagViewModel extends ViewModel {

    private final ReportRepository snagRepository;
    private final app.repository.ReportRepository itemRepository;
    private final AttachmentRepository formRepository;
    private final InspectionRepository registryRepository;
    private final app.repository3.ReportRepository commentRepository;

    public SnagViewModel(ReportRepository repository, app.repository.ReportRepository itemRepository,
                         AttachmentRepository formRepository, InspectionRepository registryRepository,
                         app.repository3.ReportRepository commentRepository) {

        this.snagRepository = repository;
        this.itemRepository = itemRepository;
        this.formRepository = formRepository;
        this.registryRepository = registryRepository;
        this.commentRepository = commentRepository;
    }

    /**
     * This is the only getter with two arguments, and both go to the repository unchanged.
     */
    public Map<String, List<Inspection>> getItems(String filter, long uploadTime) {
        return itemRepository.getGroupedByKey(filter, uploadTime);
    }

    public Map<String, List<app.form3.WelsaZa>> getComments(String filter) {
        return commentRepository.getGroupMap(filter);
    }

    /**
     * Takes no filter, so the repository alone decides which entries are grouped.
     */
    public Map<String, List<Ncr>> getRegistries() {
        return registryRepository.getGroups();
    }

    /**
     * PendingUploadFragment passes its registry config id here as the filter.
     */
    public Map<String, List<WelsaZa>> getForms(String filter) { return formRepository.getAttachmentsByGroup(filter); }

    /**
     * NewNorbenixFragment calls this with the typed filter text each time it rebuilds its list.
     */
    public Map<String, List<Snag>> getNorbenix(String filter) {
        return snagRepository.groupEntriesByName(filter);
    }
}
