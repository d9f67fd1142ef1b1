package info;

import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;

import checklist.ChecklistCommentRepository;
import app.repository.ChecklistRepository;
import checklist.ReportRepository;

import app.inspection.repository.AnswerRepository;
import app.inspection.repository.AttachmentRepository;
import registry.RegistryCommentRepository;

import repository2.LocationRepository;
import repository2.StatusRepository;

import snag.ItemRepository;
import app.repository5.ListRepository;
import snag.SnagRepository;

import repository.LookupRepository;

import app.repository4.InspectionRepository;
import app.repository4.ProjectRepository;
import app.repository4.SiteRepository;

import dalrotra.HubCommentRepository;
import dalrotra.HubReportRepository;
import app.repository3.RecordRepository;

/**
 * Holds the eighteen repositories and passes them in constructor order to every InfoViewModel it
 * creates.
 */
public class InfoViewModelFactory extends ViewModelProvider.NewInstanceFactory {

    private final LocationRepository repository;

    private final ReportRepository checklistRepository;

    private final SnagRepository snagCounts;

    private final ItemRepository checklistCounts;

    private final ChecklistRepository imageCounts;

    private final ChecklistCommentRepository commentCounts;

    private final LookupRepository registryCounts;

    private final RecordRepository hubCounts;

    private final ListRepository fixCounts;

    private final ProjectRepository commentRepository;

    private final SiteRepository imageRepository;

    private final AttachmentRepository registryRepository;

    private final AnswerRepository categoryCounts;

    private final RegistryCommentRepository ncrCounts;

    private final InspectionRepository newSnagRepository;

    private final StatusRepository pendingRepository;

    private final HubCommentRepository dalroTraCounts;

    private final HubReportRepository hubRepository;


    /**
     * The parameter order is the same as the InfoViewModel constructor. Several parameters share
     * types, so a swap would still compile but would mix up counts.
     */
    public InfoViewModelFactory(LocationRepository repository, SnagRepository snagCounts, ListRepository fixCounts, ItemRepository checklistCounts, LookupRepository registryCounts, ReportRepository checklistRepository, ChecklistRepository imageCounts, ChecklistCommentRepository commentCounts, AttachmentRepository registryRepository, AnswerRepository categoryCounts, RegistryCommentRepository ncrCounts, InspectionRepository newSnagRepository, SiteRepository imageRepository, ProjectRepository commentRepository, StatusRepository pendingRepository, HubReportRepository hubRepository, RecordRepository hubCounts, HubCommentRepository dalroTraCounts) {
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
     * The requested class is ignored and an InfoViewModel is always returned. The unchecked cast
     * fails if any other class is asked for.
     */
    @Override
    public <T extends ViewModel> T create(Class<T> modelClass) {
        return (T) new InfoViewModel(repository, snagCounts, fixCounts, checklistCounts, registryCounts, checklistRepository, imageCounts, commentCounts, registryRepository, categoryCounts, ncrCounts, newSnagRepository, imageRepository, commentRepository, pendingRepository, hubRepository, hubCounts, dalroTraCounts);
    }
}
