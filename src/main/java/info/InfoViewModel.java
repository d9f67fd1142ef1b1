/*
 * Holds eighteen repositories handed in by the constructor and gives the settings list read-only
 * queries over them: row lists for checklists and registries, pending-sync counts, status history
 * and a project lookup. Nothing is cached. Each getter calls its repository again, so a value
 * reflects the store at the moment of the call. Some getters add up counts from five separate
 * repositories, so one displayed figure can cover several stores.
 */
package info;

import androidx.lifecycle.ViewModel;

import java.util.List;
import java.util.Map;

import model2.SnagHistory;
import model2.Project;

import app.repository.ChecklistRepository;

import app.inspection.repository.AnswerRepository;
import app.inspection.repository.AttachmentRepository;

import repository2.LocationRepository;
import repository2.StatusRepository;

import app.repository5.ListRepository;

import repository.LookupRepository;

import app.repository4.InspectionRepository;
import app.repository4.ProjectRepository;
import app.repository4.SiteRepository;

import app.repository3.RecordRepository;

/**
 * As an androidx ViewModel it outlives configuration changes of its owner, so the repositories
 * given at creation stay in use until the owner is finally destroyed.
 */
public class InfoViewModel extends ViewModel {

    private final LocationRepository repository;

    /**
     * The simple names ReportRepository and ItemRepository each appear in more than one package.
     * The package prefix on a field decides which store it reads, so keep the qualified names when
     * editing.
     */
    private final app.repository.ReportRepository checklistRepository;

    private final app.repository5.ReportRepository snagCounts;

    private final app.repository5.ItemRepository checklistCounts;

    private final ChecklistRepository imageCounts;

    private final app.repository.ItemRepository commentCounts;

    private final LookupRepository registryCounts;

    private final RecordRepository hubCounts;

    private final ListRepository fixCounts;

    private final ProjectRepository commentRepository;

    private final SiteRepository imageRepository;

    private final AttachmentRepository registryRepository;

    private final AnswerRepository categoryCounts;

    private final app.inspection.repository.ItemRepository ncrCounts;

    private final InspectionRepository newSnagRepository;

    private final StatusRepository pendingRepository;

    private final app.repository3.ItemRepository dalroTraCounts;

    private final app.repository3.ReportRepository hubRepository;

    /**
     * The parameter order differs from the field order. InfoViewModelFactory.create passes its
     * arguments in exactly this order, so any change here must be mirrored there.
     */
    public InfoViewModel(LocationRepository repository, app.repository5.ReportRepository snagCounts, ListRepository fixCounts, app.repository5.ItemRepository checklistCounts, LookupRepository registryCounts, app.repository.ReportRepository checklistRepository, ChecklistRepository imageCounts, app.repository.ItemRepository commentCounts, AttachmentRepository registryRepository, AnswerRepository categoryCounts, app.inspection.repository.ItemRepository ncrCounts, InspectionRepository newSnagRepository, SiteRepository imageRepository, ProjectRepository commentRepository, StatusRepository pendingRepository, app.repository3.ReportRepository hubRepository, RecordRepository hubCounts, app.repository3.ItemRepository dalroTraCounts) {
        this.repository = repository;
        this.snagCounts = snagCounts;
        this.fixCounts = fixCounts;
        this.checklistCounts = checklistCounts;
        this.registryCounts = registryCounts;
        this.checklistRepository = checklistRepository;
        this.imageCounts = imageCounts;
        this.commentCounts = commentCounts;
        this.registryRepository = registryRepository;
        this.categoryCounts = categoryCounts;
        this.ncrCounts = ncrCounts;
        this.newSnagRepository = newSnagRepository;
        this.imageRepository = imageRepository;
        this.commentRepository = commentRepository;
        this.pendingRepository = pendingRepository;
        this.hubRepository = hubRepository;
        this.hubCounts = hubCounts;
        this.dalroTraCounts = dalroTraCounts;
    }

    /**
     * Each row is a column-name map. SettingsFragment reads CHECKLIST_NAME, COUNT and
     * CHECKLIST_CONFIG_ID from it, so renaming a column breaks those rows.
     */
    public List<Map<String, Object>> getChecklists() {
        return this.checklistRepository.getAll();
    }

    public List<Map<String, Object>> getHubRegistries() {
        return this.hubRepository.getAll();
    }

    public List<Map<String, Object>> getRegistries() {
        return this.registryRepository.getAttachmentRecords();
    }

    /**
     * Adds five counts from checklistCounts, commentRepository, ncrCounts, commentCounts and
     * dalroTraCounts. For example, 2, 0, 1, 3 and 0 give 6. Plain int addition wraps silently past
     * Integer.MAX_VALUE.
     */
    public int getCommentCount() {
        return this.checklistCounts.getCount() + commentRepository.count() + this.ncrCounts.getCount() + this.commentCounts.getCount() + dalroTraCounts.getCount();
    }

    /**
     * Adds five counts from fixCounts, imageCounts, imageRepository, categoryCounts and hubCounts.
     * A source that reports 0 just adds nothing to the total.
     */
    public int getImageCount() {
        return this.fixCounts.getCount() + this.imageCounts.getCount() + this.imageRepository.count() + categoryCounts.getCount() + hubCounts.getCount();
    }

    public int getNcrCount() {
        return this.newSnagRepository.count();
    }

    /**
     * Counts through pendingRepository, the same repository that backs getPendingItems and
     * getPendingOther.
     */
    public int getCategoryUpdateCount() {
        return this.pendingRepository.countStatuses();
    }

    /**
     * getNewSnagCount and getFixedSnagCount (below) both read snagCounts. This one uses getCount
     * and the other uses getTotal.
     */
    public int getNewSnagCount() {
        return this.snagCounts.getCount();
    }

    public List<SnagHistory> getPendingItems() {
        return this.pendingRepository.getStatuses();
    }

    public List<SnagHistory> getPendingOther() {
        return this.pendingRepository.getStatusHistory();
    }

    /**
     * Returns the Project found by the location repository for the given id. It may be null.
     */
    public Project findProject(String projectId) {
        return this.repository.getLocation(projectId);
    }

    /**
     * Maps a config id to a count. A config id missing from the map yields null from get, so
     * callers must supply their own default, as SettingsFragment does with 0.
     */
    public Map<Long, Long> getChecklistCounts() {
        return this.registryCounts.findCounts();
    }

    public int getFixedSnagCount() {
        return this.snagCounts.getTotal();
    }
}
