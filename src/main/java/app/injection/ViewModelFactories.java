/*
 * Builds the ViewModel factory objects for the app's screens, handing each factory constructor the
 * repositories it takes, obtained from ServiceProviders. Every method is static and keeps nothing
 * between calls. Each one turns a Context, an Application, or a Context plus ids into one new
 * factory, going back through ServiceProviders every time. A method's name does not always match
 * what it returns (createSyncViewModel returns a ProjectListViewModelFactory), so the return type
 * says what is built. Where ServiceProviders has no method for a repository, the builder calls
 * that repository's getInstance itself with the same executor and database arguments.
 */
package app.injection;

import android.app.Application;
import android.content.Context;

import app.project.ProjectListViewModelFactory;
import app.trade.TradePackageViewModelFactory;
import app.lists.ProjectOptionsViewModelFactory;
import app.checklist.key.FentaRexViewModelFactory;
import app.comments.CommentsViewModelFactory;
import app.comments.ImagesViewModelFactory;
import app.dalrotra.locations.FormLocationsViewModelFactory;
import app.gallery.GalleryViewModelFactory;
import app.listing.SnagViewModelFactory;
import app.locations.NcrLocationsViewModelFactory;
import app.locations2.LocationsViewModelFactory;
import app.milestone.MilestoneViewModelFactory;
import app.planlist.ProjectPlanViewModelFactory;
import app.registry.RegistryViewModelFactory;
import app.registry.viewmodel.RegistryDataViewModelFactory;
import app.report.ReportViewModelFactory;
import app.snag.filter.SnagFilterViewModelFactory;
import app.viewmodel.ViewModelFactory;
import app.viewmodel2.QueryViewModelFactory;
import snag.list.ui.SnagListViewModelFactory;
import ui.subcontractor.SubcontractorViewModelFactory;
import ui.sync.SyncViewModelFactory;
import zalmenia.ZalmeNiaViewModelFactory;

/**
 * Has no fields; the class only groups the static builders.
 */
public class ViewModelFactories {

    /**
     * This is the only builder that takes an Application; it returns a ProjectListViewModelFactory
     * built from the repository2 location and region repositories.
     */
    public static ProjectListViewModelFactory createSyncViewModel(Application application, boolean isForever) {
        // Both repositories are built from the application-wide Context that getApplicationContext
        // returns, not from the Application object passed in.
        Context context = application.getApplicationContext();
        // isForever is passed through unchanged; what it controls is decided inside
        // ProjectListViewModelFactory.
        return new ProjectListViewModelFactory(application,
                ServiceProviders.provideLocationRepository(context),
                ServiceProviders.provideRegionRepository(context), isForever);
    }

    /**
     * projectId and userId are both Strings; swapping them would still compile, so their order
     * must be kept by hand.
     */
    public static TradePackageViewModelFactory createAuthViewModel(Context context, String projectId, String userId) {
        return new TradePackageViewModelFactory(projectId, userId,
                ServiceProviders.provideSnagRepository(context));
    }

    /**
     * Carries a projectId into the factory ahead of four repositories: location, the
     * app.checklist.repository checklist, the record repository from the package named repository,
     * and RepositoryProvider; each is built with its own RegistryDatabase.
     */
    public static ProjectOptionsViewModelFactory createSessionViewModel(Context context, String projectId) {
        return new ProjectOptionsViewModelFactory(projectId,
                ServiceProviders.provideLocationRepository(context),
                ServiceProviders.provideChecklistRepository(context),
                ServiceProviders.provideRecordRepository(context),
                ServiceProviders.provideRepositoryProvider(context));
    }

    /**
     * Builds the app.registry.viewmodel2 WelsaZaViewModelFactory, a different class from the
     * app.welsaza.viewmodel one that createChecklistViewModel returns.
     */
    public static app.registry.viewmodel2.WelsaZaViewModelFactory createAboutViewModel(Context context) {
        return new app.registry.viewmodel2.WelsaZaViewModelFactory(
                ServiceProviders.provideLocationRepository(context),
                ServiceProviders.provideReportRepository5(context));
    }

    /**
     * Returns the ncr.viewmodel NcrViewModelFactory; app.ncr.lists and ncrform have their own
     * classes of that name, built by provideViewModelFactory and createAddNcrFactory.
     */
    public static ncr.viewmodel.NcrViewModelFactory createAttachmentViewModel(Context context) {
        return new ncr.viewmodel.NcrViewModelFactory(
                ServiceProviders.provideLocationRepository(context),
                ServiceProviders.provideReportRepository5(context));
    }

    /**
     * MilestoneViewModelFactory gets the app.repository ReportRepository, not the repository5 one
     * that most location-plus-report builders here pass.
     */
    public static MilestoneViewModelFactory createBackupViewModel(Context context) {
        return new MilestoneViewModelFactory(
                ServiceProviders.provideLocationRepository(context),
                ServiceProviders.provideAppReportRepository(context));
    }

    /**
     * GalleryViewModelFactory is built with no repositories, so no ServiceProviders call is made.
     */
    public static GalleryViewModelFactory createBaseViewModel(Context context) {
        return new GalleryViewModelFactory();
    }

    public static app.welsaza.viewmodel.WelsaZaViewModelFactory createChecklistViewModel(Context context) {
        return new app.welsaza.viewmodel.WelsaZaViewModelFactory(
                ServiceProviders.provideAttachmentRepository(context));
    }

    /**
     * Six repositories go in, in this order: location, record, lookup, checklist,
     * RepositoryProvider and item. Here item is the repository2 ItemRepository.
     */
    public static FentaRexViewModelFactory createDashboardViewModel(Context context) {
        return new FentaRexViewModelFactory(
                ServiceProviders.provideLocationRepository(context),
                ServiceProviders.provideRecordRepository(context),
                ServiceProviders.provideLookupRepository(context),
                ServiceProviders.provideChecklistRepository(context),
                ServiceProviders.provideRepositoryProvider(context),
                ServiceProviders.provideItemRepository(context));
    }

    /**
     * Mixes the repository2 location and job repositories with the app.inspection.repository
     * attachment, snag and field-value ones. The snag argument is the inspection SnagRepository,
     * not the repository2 one.
     */
    public static LocationsViewModelFactory createDefectViewModel(Context context) {
        return new LocationsViewModelFactory(
                ServiceProviders.provideLocationRepository(context),
                ServiceProviders.provideJobRepository(context),
                ServiceProviders.provideAttachmentRepository(context),
                ServiceProviders.provideInspectionSnagRepository(context),
                ServiceProviders.provideFieldValueRepository(context),
                ServiceProviders.provideChecklistRepository(context));
    }

    /**
     * The three middle arguments come from app.repository3 (report, lookup, range), placed between
     * the repository2 location and job repositories and RepositoryProvider.
     */
    public static FormLocationsViewModelFactory createDrawingViewModel(Context context) {
        return new FormLocationsViewModelFactory(
                ServiceProviders.provideLocationRepository(context),
                ServiceProviders.provideJobRepository(context),
                ServiceProviders.provideReportRepository3(context),
                ServiceProviders.provideLookupRepository3(context),
                ServiceProviders.provideRangeRepository(context),
                ServiceProviders.provideRepositoryProvider(context));
    }

    /**
     * This is the app.ui.snagfilter FilterViewModelFactory. The app.ui.filter, app.filter3,
     * app.filter4 and app.ncr.filter2 packages each have another FilterViewModelFactory, built by
     * other methods here.
     */
    public static app.ui.snagfilter.FilterViewModelFactory createEventViewModel(Context context) {
        return new app.ui.snagfilter.FilterViewModelFactory(
                ServiceProviders.provideReportRepository3(context));
    }

    public static ZalmeNiaViewModelFactory createExportViewModel(Context context) {
        return new ZalmeNiaViewModelFactory(
                ServiceProviders.provideLocationRepository(context),
                ServiceProviders.provideJobRepository(context),
                ServiceProviders.provideAppReportRepository(context),
                ServiceProviders.provideRecordRepository(context));
    }

    /**
     * createFilterViewModel, createSearchViewModel and createSiteViewModel pass the same two
     * arguments, location and the repository5 report repository, to three different
     * FilterViewModelFactory classes.
     */
    public static app.ui.filter.FilterViewModelFactory createFilterViewModel(Context context) {
        return new app.ui.filter.FilterViewModelFactory(
                ServiceProviders.provideLocationRepository(context),
                ServiceProviders.provideReportRepository5(context));
    }

    /**
     * All five arguments come from suffixed or app-prefixed packages: the repository5 list, the
     * app.repository checklist, the inspection answer, the repository4 site and the repository3
     * record repositories.
     */
    public static ImagesViewModelFactory createGraphViewModel(Context context) {
        return new ImagesViewModelFactory(
                ServiceProviders.provideListRepository(context),
                ServiceProviders.provideAppChecklistRepository(context),
                ServiceProviders.provideAnswerRepository(context),
                ServiceProviders.provideSiteRepository(context),
                ServiceProviders.provideRecordRepository3(context));
    }

    /**
     * Pairs the repository4 InspectionRepository with the repository2 SnagRepository.
     */
    public static SnagFilterViewModelFactory createHistoryViewModel(Context context) {
        return new SnagFilterViewModelFactory(
                ServiceProviders.provideInspectionRepository(context),
                ServiceProviders.provideSnagRepository(context));
    }

    public static ViewModelFactory createImportViewModel(Context context) {
        return new ViewModelFactory(
                ServiceProviders.provideAppReportRepository(context));
    }

    /**
     * Builds ProjectPlanViewModelFactory from only the repository2 location and job repositories;
     * createMapViewModel adds the repository4 InspectionRepository to the same pair.
     */
    public static ProjectPlanViewModelFactory createLoginViewModel(Context context) {
        return new ProjectPlanViewModelFactory(
                ServiceProviders.provideLocationRepository(context),
                ServiceProviders.provideJobRepository(context));
    }

    public static NcrLocationsViewModelFactory createMapViewModel(Context context) {
        return new NcrLocationsViewModelFactory(
                ServiceProviders.provideLocationRepository(context),
                ServiceProviders.provideJobRepository(context),
                ServiceProviders.provideInspectionRepository(context));
    }

    public static RegistryViewModelFactory createNoteViewModel(Context context) {
        return new RegistryViewModelFactory(
                ServiceProviders.provideChecklistRepository(context),
                ServiceProviders.provideRepositoryProvider(context));
    }

    /**
     * viewmodel.DataViewModelFactory, app.data.DataViewModelFactory (createSignatureViewModel) and
     * app.data2.DataViewModelFactory (createReportViewModel) are separate classes. The first two
     * both receive the repository3 report repository, and the third receives the attachment
     * repository.
     */
    public static viewmodel.DataViewModelFactory createPhotoViewModel(Context context) {
        return new viewmodel.DataViewModelFactory(
                ServiceProviders.provideReportRepository3(context));
    }

    public static ReportViewModelFactory createProjectViewModel(Context context) {
        return new ReportViewModelFactory(
                ServiceProviders.provideLocationRepository(context),
                ServiceProviders.provideReportRepository5(context));
    }

    public static app.data2.DataViewModelFactory createReportViewModel(Context context) {
        return new app.data2.DataViewModelFactory(
                ServiceProviders.provideAttachmentRepository(context));
    }

    public static app.filter3.FilterViewModelFactory createSearchViewModel(Context context) {
        return new app.filter3.FilterViewModelFactory(
                ServiceProviders.provideLocationRepository(context),
                ServiceProviders.provideReportRepository5(context));
    }

    public static SyncViewModelFactory createSettingsViewModel(Context context) {
        return new SyncViewModelFactory(
                ServiceProviders.provideLocationRepository(context));
    }

    public static app.data.DataViewModelFactory createSignatureViewModel(Context context) {
        return new app.data.DataViewModelFactory(
                ServiceProviders.provideReportRepository3(context));
    }

    public static app.filter4.FilterViewModelFactory createSiteViewModel(Context context) {
        return new app.filter4.FilterViewModelFactory(
                ServiceProviders.provideLocationRepository(context),
                ServiceProviders.provideReportRepository5(context));
    }

    /**
     * Receives three different ReportRepository classes, from repository5, app.repository and
     * repository3, in that order. The attachment and inspection repositories sit between the
     * second and the third.
     */
    public static SnagViewModelFactory createStatsViewModel(Context context) {
        return new SnagViewModelFactory(
                ServiceProviders.provideReportRepository5(context),
                ServiceProviders.provideAppReportRepository(context),
                ServiceProviders.provideAttachmentRepository(context),
                ServiceProviders.provideInspectionRepository(context),
                ServiceProviders.provideReportRepository3(context));
    }

    /**
     * Takes the same repository2 SnagRepository as createAuthViewModel, but with no project or
     * user ids.
     */
    public static SubcontractorViewModelFactory createStatusViewModel(Context context) {
        return new SubcontractorViewModelFactory(
                ServiceProviders.provideSnagRepository(context));
    }

    public static RegistryDataViewModelFactory createSyncStatusViewModel(Context context) {
        return new RegistryDataViewModelFactory(
                ServiceProviders.provideAppReportRepository(context));
    }

    /**
     * QueryViewModelFactory receives only the attachment repository, as do the app.welsaza and
     * app.data2 factories built above.
     */
    public static QueryViewModelFactory createTagViewModel(Context context) {
        return new QueryViewModelFactory(
                ServiceProviders.provideAttachmentRepository(context));
    }

    /**
     * The arguments come from five packages in this order: the repository5 item, the
     * app.repository item, the app.inspection.repository item, the repository4 project and the
     * repository3 item repositories.
     */
    public static CommentsViewModelFactory createTaskViewModel(Context context) {
        return new CommentsViewModelFactory(
                ServiceProviders.provideItemRepository5(context),
                ServiceProviders.provideAppItemRepository(context),
                ServiceProviders.provideInspectionItemRepository(context),
                ServiceProviders.provideProjectRepository(context),
                ServiceProviders.provideItemRepository3(context));
    }

    /**
     * Takes both the repository5 and the repository2 report repositories; the unsuffixed
     * provideReportRepository is the repository2 one.
     */
    public static SnagListViewModelFactory createUnitViewModel(Context context) {
        return new SnagListViewModelFactory(
                ServiceProviders.provideSyncRepository(context),
                ServiceProviders.provideLocationRepository(context),
                ServiceProviders.provideReportRepository5(context),
                ServiceProviders.provideReportRepository(context),
                ServiceProviders.provideStatsRepository(context));
    }

    public static snaglocations.SnagLocationsViewModelFactory createZoneViewModel(Context context) {
        return new snaglocations.SnagLocationsViewModelFactory(
                ServiceProviders.provideLocationRepository(context),
                ServiceProviders.provideJobRepository(context),
                ServiceProviders.provideReportRepository5(context));
    }

    /**
     * Takes only the repository4 InspectionRepository, as does the app.ncr.filter
     * NcrOriginatorFilterViewModelFactory from createTimelineViewModel.
     */
    public static app.ncr.filter2.FilterViewModelFactory provideFilterViewModelFactory(Context context) {
        return new app.ncr.filter2.FilterViewModelFactory(
                ServiceProviders.provideInspectionRepository(context));
    }

    public static app.ncr.lists.NcrViewModelFactory provideViewModelFactory(Context context) {
        return new app.ncr.lists.NcrViewModelFactory(
                ServiceProviders.provideLocationRepository(context));
    }

    /**
     * projectId is the first constructor argument. The locally built database and executors serve
     * only the two repositories that have no ServiceProviders method; the other six repositories
     * come from ServiceProviders, each with its own RegistryDatabase.
     */
    public static ncrform.NcrViewModelFactory createAddNcrFactory(Context context, String projectId) {
        // Built before the factory so the repository2 ChecklistRepository and app.repository4
        // ItemRepository below receive one shared database object.
        app.database.RegistryDatabase database = new app.database.RegistryDatabase(context);
        app.concurrent.AppExecutors executors = app.concurrent.AppExecutors.getInstance();
        // The checklist and item arguments are repository2.ChecklistRepository and
        // app.repository4.ItemRepository, built in place from the locals above.
        return new ncrform.NcrViewModelFactory(projectId,
                ServiceProviders.provideLocationRepository(context),
                ServiceProviders.provideJobRepository(context),
                ServiceProviders.provideReportRepository(context),
                repository2.ChecklistRepository.getInstance(executors, database),
                ServiceProviders.provideSnagRepository(context),
                app.repository4.ItemRepository.getInstance(executors, database),
                ServiceProviders.provideInspectionRepository(context),
                ServiceProviders.provideSiteRepository(context));
    }

    public static app.ncr.filter.NcrOriginatorFilterViewModelFactory createTimelineViewModel(Context context) {
        return new app.ncr.filter.NcrOriginatorFilterViewModelFactory(
                ServiceProviders.provideInspectionRepository(context));
    }

    /**
     * Despite the provide prefix, this builds a new factory on each call, just as the create
     * methods do.
     */
    public static app.checklist.RegistryFormsViewModelFactory provideRegistryFormsViewModelFactory(Context context) {
        return new app.checklist.RegistryFormsViewModelFactory(
                ServiceProviders.provideRecordRepository(context),
                ServiceProviders.provideAppReportRepository(context));
    }

    /**
     * Sixteen repositories, each fetched through its own ServiceProviders call and so each handed
     * a separate new RegistryDatabase. After location and job come the repository2, repository5
     * and app.repository report repositories, then the rest.
     */
    public static app.plan.PlanViewModelFactory createPlanFactory(Context context) {
        return new app.plan.PlanViewModelFactory(
                ServiceProviders.provideLocationRepository(context),
                ServiceProviders.provideJobRepository(context),
                ServiceProviders.provideReportRepository(context),
                ServiceProviders.provideReportRepository5(context),
                ServiceProviders.provideAppReportRepository(context),
                ServiceProviders.provideRecordRepository(context),
                ServiceProviders.provideLookupRepository(context),
                ServiceProviders.provideInspectionRepository(context),
                ServiceProviders.provideChecklistRepository(context),
                ServiceProviders.provideInspectionSnagRepository(context),
                ServiceProviders.provideAttachmentRepository(context),
                ServiceProviders.provideRepositoryProvider(context),
                ServiceProviders.provideReportRepository3(context),
                ServiceProviders.provideLookupRepository3(context),
                ServiceProviders.provideRangeRepository(context),
                ServiceProviders.provideFieldValueRepository(context));
    }

    /**
     * This is the app.locationsearch SnagViewModelFactory, distinct from the app.listing one built
     * by createStatsViewModel. It takes the repository2 and repository5 ReportRepository classes
     * on either side of the job repository.
     */
    public static app.locationsearch.SnagViewModelFactory createSnagViewModel(Context context) {
        return new app.locationsearch.SnagViewModelFactory(
                ServiceProviders.provideLocationRepository(context),
                ServiceProviders.provideReportRepository(context),
                ServiceProviders.provideJobRepository(context),
                ServiceProviders.provideReportRepository5(context),
                ServiceProviders.provideStatsRepository(context));
    }

    /**
     * Takes eighteen arguments. The repository2 StatusRepository has no ServiceProviders method,
     * so it is fetched inline with the executors and a RegistryDatabase built on the spot. Every
     * other argument also builds its own database, so one call constructs eighteen
     * RegistryDatabase objects.
     */
    public static info.InfoViewModelFactory createPresetViewModel(Context context) {
        return new info.InfoViewModelFactory(
                ServiceProviders.provideLocationRepository(context),
                ServiceProviders.provideReportRepository5(context),
                ServiceProviders.provideListRepository(context),
                ServiceProviders.provideItemRepository5(context),
                ServiceProviders.provideLookupRepository(context),
                ServiceProviders.provideAppReportRepository(context),
                ServiceProviders.provideAppChecklistRepository(context),
                ServiceProviders.provideAppItemRepository(context),
                ServiceProviders.provideAttachmentRepository(context),
                ServiceProviders.provideAnswerRepository(context),
                ServiceProviders.provideInspectionItemRepository(context),
                ServiceProviders.provideInspectionRepository(context),
                ServiceProviders.provideSiteRepository(context),
                ServiceProviders.provideProjectRepository(context),
                repository2.StatusRepository.getInstance(app.concurrent.AppExecutors.getInstance(),
                        new app.database.RegistryDatabase(context)),
                ServiceProviders.provideReportRepository3(context),
                ServiceProviders.provideRecordRepository3(context),
                ServiceProviders.provideItemRepository3(context));
    }

}
