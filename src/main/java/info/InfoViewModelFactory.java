/*
 * Supplies InfoViewModel to a ViewModelProvider. The constructor captures eighteen repositories,
 * and create passes them unchanged into a new InfoViewModel. ViewModelProvider keeps the created
 * model in its owner's store, so create runs once per owner scope and later lookups reuse that
 * instance.
 */
package info;

import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;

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

public class InfoViewModelFactory extends ViewModelProvider.NewInstanceFactory {

    /**
     * Each field mirrors the InfoViewModel field of the same name and type. They are only held
     * here until create hands them over.
     */
    private final LocationRepository repository;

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
     * Takes the same parameters, in the same order, as InfoViewModel's constructor. A new
     * repository has to be added to both constructors and to the create call.
     */
    public InfoViewModelFactory(LocationRepository repository, app.repository5.ReportRepository snagCounts, ListRepository fixCounts, app.repository5.ItemRepository checklistCounts, LookupRepository registryCounts, app.repository.ReportRepository checklistRepository, ChecklistRepository imageCounts, app.repository.ItemRepository commentCounts, AttachmentRepository registryRepository, AnswerRepository categoryCounts, app.inspection.repository.ItemRepository ncrCounts, InspectionRepository newSnagRepository, SiteRepository imageRepository, ProjectRepository commentRepository, StatusRepository pendingRepository, app.repository3.ReportRepository hubRepository, RecordRepository hubCounts, app.repository3.ItemRepository dalroTraCounts) {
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

    @Override
    public <T extends ViewModel> T create(Class<T> modelClass) {
        // modelClass is not read, and every call returns an InfoViewModel cast unchecked to T.
        // That matches the InfoViewModel.class request made by SettingsFragment.
        return (T) new InfoViewModel(repository, snagCounts, fixCounts, checklistCounts, registryCounts, checklistRepository, imageCounts, commentCounts, registryRepository, categoryCounts, ncrCounts, newSnagRepository, imageRepository, commentRepository, pendingRepository, hubRepository, hubCounts, dalroTraCounts);
    }
}
