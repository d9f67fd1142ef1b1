package app.injection;

import android.app.Application;
import android.content.Context;

import app.data.common.AccountRepository;
import app.inspection.repository.AttachmentRepository;
import app.data.common.AuditRepository;
import app.data.common.CompanyRepository;
import app.data.common.DeletionLogRepository;
import app.data.common.PinPhotoRepository;
import app.data.common.PinRepository;
import app.data.common.SettingsRepository;
import app.data.common.SyncStatusRepository;
import app.data.common.UserRepository;
import app.data.locations.LocationChangeRepository;
import app.data.locations.LocationDeletionRepository;
import app.data.locations.LocationLevelRepository;
import repository2.LocationRepository;
import app.data.narratives.NarrativeRepository;
import app.data.photos.PhotoRepository;
import app.data.plans.PlanChangeRepository;
import app.data.plans.PlanDeletionRepository;
import app.data.plans.PlanImageRepository;
import app.data.plans.PlanRepository;
import app.data.priorities.PriorityChangeRepository;
import app.data.priorities.PriorityDeletionRepository;
import app.data.priorities.PriorityGroupRepository;
import app.data.priorities.PriorityRepository;
import app.data.priorities.PriorityRuleRepository;
import app.data.projects.ProjectChangeRepository;
import app.data.projects.ProjectDeletionRepository;
import app.data.projects.ProjectRepository;
import app.data.norbenix.SnagHistoryRepository;
import app.data.norbenix.SnagRepository;
import app.data.trades.TradeAssignmentRepository;
import app.data.trades.TradeChangeRepository;
import app.data.trades.TradeContactRepository;
import app.data.trades.TradeDeletionRepository;
import app.data.trades.TradeRepository;
import app.ui.about.AboutViewModelFactory;
import app.ui.account.AccountViewModelFactory;
import app.ui.account.LoginViewModelFactory;
import app.ui.attachments.AttachmentsViewModelFactory;
import app.ui.attachmentview.AttachmentViewModelFactory;
import app.ui.cleanup.ChangeViewModelFactory;
import app.ui.cleanup.DeletionViewModelFactory;
import app.ui.download.DownloadViewModelFactory;
import app.ui.home.HomeViewModelFactory;
import app.ui.locationedit.LocationEditViewModelFactory;
import app.ui.locationlist.LocationListViewModelFactory;
import app.ui.locationsearch.LocationSearchViewModelFactory;
import app.ui.lookups.LookupViewModelFactory;
import app.ui.narratives.NarrativeViewModelFactory;
import app.ui.planedit.PlanEditViewModelFactory;
import app.ui.planimport.PlanImportViewModelFactory;
import app.planlist.PlanListViewModelFactory;
import app.ui.plansearch.PlanSearchViewModelFactory;
import app.ui.planview.PlanViewModelFactory;
import app.ui.preferences.PreferencesViewModelFactory;
import app.ui.prioritydetail.PriorityDetailViewModelFactory;
import app.ui.priorityedit.PriorityEditViewModelFactory;
import app.ui.prioritylist.PriorityListViewModelFactory;
import app.ui.prioritysearch.PrioritySearchViewModelFactory;
import app.ui.profile.ProfileViewModelFactory;
import app.ui.projectdetail.ProjectDetailViewModelFactory;
import app.ui.projectedit.ProjectEditViewModelFactory;
import app.project.ProjectListViewModelFactory;
import app.ui.projectsearch.ProjectSearchViewModelFactory;
import app.ui.projectselect.ProjectSelectViewModelFactory;
import app.ui.projectsettings.ProjectSettingsViewModelFactory;
import app.ui.settings.SettingsViewModelFactory;
import app.ui.snagdetail.SnagDetailViewModelFactory;
import app.ui.snagedit.SnagEditViewModelFactory;
import app.ui.snaghistory.SnagHistoryViewModelFactory;
import snag.list.ui.SnagListViewModelFactory;
import app.ui.snaglocation.SnagLocationViewModelFactory;
import app.ui.subscription.SubscriptionViewModelFactory;
import ui.sync.SyncViewModelFactory;
import app.ui.tradedetail.TradeDetailViewModelFactory;
import app.ui.tradeedit.TradeEditViewModelFactory;
import app.ui.tradelist.TradeListViewModelFactory;
import app.ui.tradesearch.TradeSearchViewModelFactory;
import app.ui.upload.UploadViewModelFactory;

/**
 * Builds each screen's ViewModel factory from the repositories it needs, all obtained through
 * ServiceProviders.
 */
public class ViewModelFactories {

    /**
     * Unlike the others this takes an Application. It uses the application context so that no
     * Activity is held by the repositories it creates.
     */
    public static SyncViewModelFactory createSyncViewModel(Application application, boolean isForever) {
        SettingsRepository settingsRepository = ServiceProviders.provideSettingsRepository(application.getApplicationContext());
        SyncStatusRepository syncStatusRepository = ServiceProviders.provideSyncStatusRepository(application.getApplicationContext());

        // isForever is passed through unchanged; what it controls is decided inside
        // SyncViewModelFactory.
        return new SyncViewModelFactory(application, settingsRepository, syncStatusRepository, isForever);
    }

    /**
     * The snagId is handed to the factory as is, and no check is made here on null or empty ids.
     */
    public static SnagDetailViewModelFactory createSnagDetailViewModel(
            Context context,
            String snagId) {
        SettingsRepository settingsRepository = ServiceProviders
                .provideSettingsRepository(context);

        NarrativeRepository narrativeRepository = ServiceProviders
                .provideNarrativeRepository(context);

        SnagRepository snagRepository = ServiceProviders
                .provideSnagRepository(context);

        PhotoRepository photoRepository = ServiceProviders
                .providePhotoRepository(context);

        // The argument order must match the SnagDetailViewModelFactory constructor. Most
        // parameters share one repository-type pattern, but each has its own type, so the compiler
        // catches a swap between different types.
        return new SnagDetailViewModelFactory(
                snagId,
                settingsRepository,
                narrativeRepository,
                snagRepository,
                photoRepository);
    }

    public static LoginViewModelFactory createLoginViewModel(Context context) {
        SettingsRepository settingsRepository = ServiceProviders.provideSettingsRepository(context);

        UserRepository userRepository = ServiceProviders.provideUserRepository(context);

        return new LoginViewModelFactory(settingsRepository, userRepository);
    }

    public static AccountViewModelFactory createAccountViewModel(Context context) {
        SettingsRepository settingsRepository = ServiceProviders.provideSettingsRepository(context);

        UserRepository userRepository = ServiceProviders.provideUserRepository(context);

        return new AccountViewModelFactory(settingsRepository, userRepository);
    }

    public static ProjectSettingsViewModelFactory createProjectSettingsViewModel(Context context) {
        SettingsRepository settingsRepository = ServiceProviders.provideSettingsRepository(context);

        ProjectRepository projectRepository = ServiceProviders.provideProjectRepository(context);

        return new ProjectSettingsViewModelFactory(settingsRepository, projectRepository);
    }

    public static TradeDetailViewModelFactory createTradeDetailViewModel(
            Context context) {
        SettingsRepository settingsRepository = ServiceProviders
                .provideSettingsRepository(context);

        UserRepository userRepository = ServiceProviders
                .provideUserRepository(context);

        TradeRepository tradeRepository = ServiceProviders
                .provideTradeRepository(context);

        TradeAssignmentRepository tradeAssignmentRepository = ServiceProviders
                .provideTradeAssignmentRepository(context);

        TradeContactRepository tradeContactRepository = ServiceProviders
                .provideTradeContactRepository(context);

        NarrativeRepository narrativeRepository = ServiceProviders
                .provideNarrativeRepository(context);

        return new TradeDetailViewModelFactory(
                settingsRepository,
                userRepository,
                tradeRepository,
                tradeAssignmentRepository,
                tradeContactRepository,
                narrativeRepository);
    }

    public static TradeListViewModelFactory createTradeListViewModel(Context context) {
        TradeRepository tradeRepository = ServiceProviders.provideTradeRepository(context);

        return new TradeListViewModelFactory(tradeRepository);
    }

    public static TradeEditViewModelFactory createTradeEditViewModel(Context context) {
        TradeRepository tradeRepository = ServiceProviders.provideTradeRepository(context);

        return new TradeEditViewModelFactory(tradeRepository);
    }

    public static TradeSearchViewModelFactory createTradeSearchViewModel(Context context) {
        TradeRepository tradeRepository = ServiceProviders.provideTradeRepository(context);

        return new TradeSearchViewModelFactory(tradeRepository);
    }

    public static HomeViewModelFactory createHomeViewModel(
            Context context) {
        SettingsRepository settingsRepository = ServiceProviders
                .provideSettingsRepository(context);

        CompanyRepository companyRepository = ServiceProviders
                .provideCompanyRepository(context);

        UserRepository userRepository = ServiceProviders
                .provideUserRepository(context);

        ProjectRepository projectRepository = ServiceProviders
                .provideProjectRepository(context);

        LocationLevelRepository locationLevelRepository = ServiceProviders
                .provideLocationLevelRepository(context);

        return new HomeViewModelFactory(
                settingsRepository,
                companyRepository,
                userRepository,
                projectRepository,
                locationLevelRepository);
    }

    public static AttachmentsViewModelFactory createAttachmentsViewModel(Context context) {
        AttachmentRepository attachmentRepository = ServiceProviders.provideAttachmentRepository(context);

        return new AttachmentsViewModelFactory(attachmentRepository);
    }

    public static ProjectSelectViewModelFactory createProjectSelectViewModel(Context context) {
        SettingsRepository settingsRepository = ServiceProviders.provideSettingsRepository(context);

        ProjectRepository projectRepository = ServiceProviders.provideProjectRepository(context);

        return new ProjectSelectViewModelFactory(settingsRepository, projectRepository);
    }

    public static ProfileViewModelFactory createProfileViewModel(
            Context context) {
        SettingsRepository settingsRepository = ServiceProviders
                .provideSettingsRepository(context);

        UserRepository userRepository = ServiceProviders
                .provideUserRepository(context);

        ProjectRepository projectRepository = ServiceProviders
                .provideProjectRepository(context);

        return new ProfileViewModelFactory(
                settingsRepository,
                userRepository,
                projectRepository);
    }

    public static SubscriptionViewModelFactory createSubscriptionViewModel(
            Context context) {
        AccountRepository accountRepository = ServiceProviders
                .provideAccountRepository(context);

        SettingsRepository settingsRepository = ServiceProviders
                .provideSettingsRepository(context);

        CompanyRepository companyRepository = ServiceProviders
                .provideCompanyRepository(context);

        ProjectRepository projectRepository = ServiceProviders
                .provideProjectRepository(context);

        LocationLevelRepository locationLevelRepository = ServiceProviders
                .provideLocationLevelRepository(context);

        // In this call project comes before company, unlike the order in which they were fetched.
        // It must follow the SubscriptionViewModelFactory constructor, not the local order.
        return new SubscriptionViewModelFactory(
                accountRepository,
                settingsRepository,
                projectRepository,
                companyRepository,
                locationLevelRepository);
    }

    public static SettingsViewModelFactory createSettingsViewModel(Context context) {
        SettingsRepository settingsRepository = ServiceProviders.provideSettingsRepository(context);

        return new SettingsViewModelFactory(settingsRepository);
    }

    public static SnagLocationViewModelFactory createSnagLocationViewModel(Context context) {
        SnagRepository snagRepository = ServiceProviders.provideSnagRepository(context);

        LocationRepository locationRepository = ServiceProviders.provideLocationRepository(context);

        return new SnagLocationViewModelFactory(snagRepository, locationRepository);
    }

    public static NarrativeViewModelFactory createNarrativeViewModel(Context context) {
        NarrativeRepository narrativeRepository = ServiceProviders.provideNarrativeRepository(context);

        PhotoRepository photoRepository = ServiceProviders.providePhotoRepository(context);

        return new NarrativeViewModelFactory(narrativeRepository, photoRepository);
    }

    /**
     * The snag edit screen needs sixteen repositories, each built through its own provider call.
     * Each call creates another RegistryDatabase.
     */
    public static SnagEditViewModelFactory createSnagEditViewModel(
            Context context) {
        SettingsRepository settingsRepository = ServiceProviders
                .provideSettingsRepository(context);

        UserRepository userRepository = ServiceProviders
                .provideUserRepository(context);

        CompanyRepository companyRepository = ServiceProviders
                .provideCompanyRepository(context);

        ProjectRepository projectRepository = ServiceProviders
                .provideProjectRepository(context);

        LocationRepository locationRepository = ServiceProviders
                .provideLocationRepository(context);

        SnagRepository snagRepository = ServiceProviders
                .provideSnagRepository(context);

        SnagHistoryRepository snagHistoryRepository = ServiceProviders
                .provideSnagHistoryRepository(context);

        PlanRepository planRepository = ServiceProviders
                .providePlanRepository(context);

        NarrativeRepository narrativeRepository = ServiceProviders
                .provideNarrativeRepository(context);

        TradeAssignmentRepository tradeAssignmentRepository = ServiceProviders
                .provideTradeAssignmentRepository(context);

        TradeRepository tradeRepository = ServiceProviders
                .provideTradeRepository(context);

        PhotoRepository photoRepository = ServiceProviders
                .providePhotoRepository(context);

        PriorityRepository priorityRepository = ServiceProviders
                .providePriorityRepository(context);

        PriorityRuleRepository priorityRuleRepository = ServiceProviders
                .providePriorityRuleRepository(context);

        PriorityGroupRepository priorityGroupRepository = ServiceProviders
                .providePriorityGroupRepository(context);

        TradeContactRepository tradeContactRepository = ServiceProviders
                .provideTradeContactRepository(context);

        // The order follows the SnagEditViewModelFactory parameters. Every argument has a
        // different type, so a misordered call fails to compile.
        return new SnagEditViewModelFactory(
                settingsRepository,
                userRepository,
                companyRepository,
                projectRepository,
                locationRepository,
                snagRepository,
                snagHistoryRepository,
                planRepository,
                narrativeRepository,
                tradeAssignmentRepository,
                tradeRepository,
                photoRepository,
                priorityRepository,
                priorityRuleRepository,
                priorityGroupRepository,
                tradeContactRepository);
    }

    /**
     * The context is unused; the parameter only keeps the signature the same as the other create
     * methods.
     */
    public static AboutViewModelFactory createAboutViewModel(Context context) {
        return new AboutViewModelFactory();
    }

    /**
     * The planId goes first to the factory, ahead of the repositories, which must match
     * PlanViewModelFactory's constructor.
     */
    public static PlanViewModelFactory createPlanViewModel(
            Context context,
            String planId) {
        SettingsRepository settingsRepository = ServiceProviders
                .provideSettingsRepository(context);

        PlanRepository planRepository = ServiceProviders
                .providePlanRepository(context);

        UserRepository userRepository = ServiceProviders
                .provideUserRepository(context);

        CompanyRepository companyRepository = ServiceProviders
                .provideCompanyRepository(context);

        PlanImageRepository planImageRepository = ServiceProviders
                .providePlanImageRepository(context);

        PinPhotoRepository pinPhotoRepository = ServiceProviders
                .providePinPhotoRepository(context);

        AttachmentRepository attachmentRepository = ServiceProviders
                .provideAttachmentRepository(context);

        PlanChangeRepository planChangeRepository = ServiceProviders
                .providePlanChangeRepository(context);

        PinRepository pinRepository = ServiceProviders
                .providePinRepository(context);

        return new PlanViewModelFactory(
                planId,
                settingsRepository,
                planRepository,
                userRepository,
                companyRepository,
                planImageRepository,
                pinPhotoRepository,
                attachmentRepository,
                planChangeRepository,
                pinRepository);
    }

    /**
     * ownerId and fileName are both Strings; swapping them would still compile, so their order
     * must be kept by hand.
     */
    public static AttachmentViewModelFactory createAttachmentViewModel(
            Context context,
            String ownerId,
            String fileName) {
        AttachmentRepository attachmentRepository = ServiceProviders
                .provideAttachmentRepository(context);

        return new AttachmentViewModelFactory(ownerId, fileName, attachmentRepository);
    }

    public static ProjectEditViewModelFactory createProjectEditViewModel(Context context) {
        SettingsRepository settingsRepository = ServiceProviders.provideSettingsRepository(context);

        ProjectRepository projectRepository = ServiceProviders.provideProjectRepository(context);

        return new ProjectEditViewModelFactory(settingsRepository, projectRepository);
    }

    public static ProjectDetailViewModelFactory createProjectDetailViewModel(Context context) {
        SettingsRepository settingsRepository = ServiceProviders.provideSettingsRepository(context);

        ProjectRepository projectRepository = ServiceProviders.provideProjectRepository(context);

        return new ProjectDetailViewModelFactory(settingsRepository, projectRepository);
    }

    public static SnagListViewModelFactory createSnagListViewModel(
            Context context) {
        SettingsRepository settingsRepository = ServiceProviders
                .provideSettingsRepository(context);

        UserRepository userRepository = ServiceProviders
                .provideUserRepository(context);

        LocationRepository locationRepository = ServiceProviders
                .provideLocationRepository(context);

        SnagRepository snagRepository = ServiceProviders
                .provideSnagRepository(context);

        return new SnagListViewModelFactory(
                settingsRepository,
                userRepository,
                locationRepository,
                snagRepository);
    }

    public static LocationListViewModelFactory createLocationListViewModel(Context context) {
        SettingsRepository settingsRepository = ServiceProviders.provideSettingsRepository(context);

        LocationRepository locationRepository = ServiceProviders.provideLocationRepository(context);

        return new LocationListViewModelFactory(settingsRepository, locationRepository);
    }

    public static LocationEditViewModelFactory createLocationEditViewModel(Context context) {
        LocationRepository locationRepository = ServiceProviders.provideLocationRepository(context);

        return new LocationEditViewModelFactory(locationRepository);
    }

    public static LocationSearchViewModelFactory createLocationSearchViewModel(Context context) {
        LocationRepository locationRepository = ServiceProviders.provideLocationRepository(context);

        return new LocationSearchViewModelFactory(locationRepository);
    }

    public static ProjectListViewModelFactory createProjectListViewModel(Context context) {
        SettingsRepository settingsRepository = ServiceProviders.provideSettingsRepository(context);

        ProjectRepository projectRepository = ServiceProviders.provideProjectRepository(context);

        return new ProjectListViewModelFactory(settingsRepository, projectRepository);
    }

    public static PreferencesViewModelFactory createPreferencesViewModel(Context context) {
        SettingsRepository settingsRepository = ServiceProviders.provideSettingsRepository(context);

        return new PreferencesViewModelFactory(settingsRepository);
    }

    public static PriorityDetailViewModelFactory createPriorityDetailViewModel(
            Context context) {
        SettingsRepository settingsRepository = ServiceProviders
                .provideSettingsRepository(context);

        UserRepository userRepository = ServiceProviders
                .provideUserRepository(context);

        PriorityRepository priorityRepository = ServiceProviders
                .providePriorityRepository(context);

        PriorityRuleRepository priorityRuleRepository = ServiceProviders
                .providePriorityRuleRepository(context);

        PriorityGroupRepository priorityGroupRepository = ServiceProviders
                .providePriorityGroupRepository(context);

        PhotoRepository photoRepository = ServiceProviders
                .providePhotoRepository(context);

        return new PriorityDetailViewModelFactory(
                settingsRepository,
                userRepository,
                priorityRepository,
                priorityRuleRepository,
                priorityGroupRepository,
                photoRepository);
    }

    public static PriorityListViewModelFactory createPriorityListViewModel(Context context) {
        PriorityRepository priorityRepository = ServiceProviders.providePriorityRepository(context);

        return new PriorityListViewModelFactory(priorityRepository);
    }

    public static PriorityEditViewModelFactory createPriorityEditViewModel(Context context) {
        PriorityRepository priorityRepository = ServiceProviders.providePriorityRepository(context);

        return new PriorityEditViewModelFactory(priorityRepository);
    }

    public static PrioritySearchViewModelFactory createPrioritySearchViewModel(Context context) {
        PriorityRepository priorityRepository = ServiceProviders.providePriorityRepository(context);

        return new PrioritySearchViewModelFactory(priorityRepository);
    }

    /**
     * Upload takes each entity's main, change and deletion repository, plus the deletion log, to
     * send local edits upstream.
     */
    public static UploadViewModelFactory createUploadViewModel(
            Context context) {
        SettingsRepository settingsRepository = ServiceProviders
                .provideSettingsRepository(context);

        ProjectRepository projectRepository = ServiceProviders
                .provideProjectRepository(context);

        ProjectChangeRepository projectChangeRepository = ServiceProviders
                .provideProjectChangeRepository(context);

        ProjectDeletionRepository projectDeletionRepository = ServiceProviders
                .provideProjectDeletionRepository(context);

        SnagHistoryRepository snagHistoryRepository = ServiceProviders
                .provideSnagHistoryRepository(context);

        LocationRepository locationRepository = ServiceProviders
                .provideLocationRepository(context);

        LocationChangeRepository locationChangeRepository = ServiceProviders
                .provideLocationChangeRepository(context);

        LocationDeletionRepository locationDeletionRepository = ServiceProviders
                .provideLocationDeletionRepository(context);

        TradeRepository tradeRepository = ServiceProviders
                .provideTradeRepository(context);

        TradeChangeRepository tradeChangeRepository = ServiceProviders
                .provideTradeChangeRepository(context);

        TradeDeletionRepository tradeDeletionRepository = ServiceProviders
                .provideTradeDeletionRepository(context);

        PlanRepository planRepository = ServiceProviders
                .providePlanRepository(context);

        PlanChangeRepository planChangeRepository = ServiceProviders
                .providePlanChangeRepository(context);

        PlanDeletionRepository planDeletionRepository = ServiceProviders
                .providePlanDeletionRepository(context);

        DeletionLogRepository deletionLogRepository = ServiceProviders
                .provideDeletionLogRepository(context);

        PriorityRepository priorityRepository = ServiceProviders
                .providePriorityRepository(context);

        PriorityChangeRepository priorityChangeRepository = ServiceProviders
                .providePriorityChangeRepository(context);

        PriorityDeletionRepository priorityDeletionRepository = ServiceProviders
                .providePriorityDeletionRepository(context);

        // Eighteen arguments, each of a distinct type, so any change to UploadViewModelFactory's
        // parameters shows up as a compile error here.
        return new UploadViewModelFactory(
                settingsRepository,
                projectRepository,
                projectChangeRepository,
                projectDeletionRepository,
                snagHistoryRepository,
                locationRepository,
                locationChangeRepository,
                locationDeletionRepository,
                tradeRepository,
                tradeChangeRepository,
                tradeDeletionRepository,
                planRepository,
                planChangeRepository,
                planDeletionRepository,
                deletionLogRepository,
                priorityRepository,
                priorityChangeRepository,
                priorityDeletionRepository);
    }

    public static SnagHistoryViewModelFactory createSnagHistoryViewModel(
            Context context) {
        SettingsRepository settingsRepository = ServiceProviders
                .provideSettingsRepository(context);

        SnagRepository snagRepository = ServiceProviders
                .provideSnagRepository(context);

        SnagHistoryRepository snagHistoryRepository = ServiceProviders
                .provideSnagHistoryRepository(context);

        NarrativeRepository narrativeRepository = ServiceProviders
                .provideNarrativeRepository(context);

        PhotoRepository photoRepository = ServiceProviders
                .providePhotoRepository(context);

        AuditRepository auditRepository = ServiceProviders
                .provideAuditRepository(context);

        return new SnagHistoryViewModelFactory(
                settingsRepository,
                snagRepository,
                snagHistoryRepository,
                narrativeRepository,
                photoRepository,
                auditRepository);
    }

    /**
     * Download fills every lookup table, so it takes most entity repositories but none of the
     * change or deletion ones.
     */
    public static DownloadViewModelFactory createDownloadViewModel(
            Context context) {
        AccountRepository accountRepository = ServiceProviders
                .provideAccountRepository(context);

        SettingsRepository settingsRepository = ServiceProviders
                .provideSettingsRepository(context);

        UserRepository userRepository = ServiceProviders
                .provideUserRepository(context);

        CompanyRepository companyRepository = ServiceProviders
                .provideCompanyRepository(context);

        AuditRepository auditRepository = ServiceProviders
                .provideAuditRepository(context);

        ProjectRepository projectRepository = ServiceProviders
                .provideProjectRepository(context);

        LocationRepository locationRepository = ServiceProviders
                .provideLocationRepository(context);

        SnagRepository snagRepository = ServiceProviders
                .provideSnagRepository(context);

        NarrativeRepository narrativeRepository = ServiceProviders
                .provideNarrativeRepository(context);

        TradeRepository tradeRepository = ServiceProviders
                .provideTradeRepository(context);

        TradeAssignmentRepository tradeAssignmentRepository = ServiceProviders
                .provideTradeAssignmentRepository(context);

        TradeContactRepository tradeContactRepository = ServiceProviders
                .provideTradeContactRepository(context);

        PlanRepository planRepository = ServiceProviders
                .providePlanRepository(context);

        PhotoRepository photoRepository = ServiceProviders
                .providePhotoRepository(context);

        PriorityGroupRepository priorityGroupRepository = ServiceProviders
                .providePriorityGroupRepository(context);

        PriorityRuleRepository priorityRuleRepository = ServiceProviders
                .providePriorityRuleRepository(context);

        PriorityRepository priorityRepository = ServiceProviders
                .providePriorityRepository(context);

        // The argument order mirrors the DownloadViewModelFactory constructor, including priority
        // group, then rule, then priority.
        return new DownloadViewModelFactory(
                accountRepository,
                settingsRepository,
                userRepository,
                companyRepository,
                auditRepository,
                projectRepository,
                locationRepository,
                snagRepository,
                narrativeRepository,
                tradeRepository,
                tradeAssignmentRepository,
                tradeContactRepository,
                planRepository,
                photoRepository,
                priorityGroupRepository,
                priorityRuleRepository,
                priorityRepository);
    }

    public static PlanListViewModelFactory createPlanListViewModel(
            Context context) {
        SettingsRepository settingsRepository = ServiceProviders
                .provideSettingsRepository(context);

        UserRepository userRepository = ServiceProviders
                .provideUserRepository(context);

        PlanRepository planRepository = ServiceProviders
                .providePlanRepository(context);

        return new PlanListViewModelFactory(
                settingsRepository,
                userRepository,
                planRepository);
    }

    public static PlanEditViewModelFactory createPlanEditViewModel(Context context) {
        PlanRepository planRepository = ServiceProviders.providePlanRepository(context);

        return new PlanEditViewModelFactory(planRepository);
    }

    public static PlanImportViewModelFactory createPlanImportViewModel(Context context) {
        PlanRepository planRepository = ServiceProviders.providePlanRepository(context);

        AttachmentRepository attachmentRepository = ServiceProviders.provideAttachmentRepository(context);

        return new PlanImportViewModelFactory(planRepository, attachmentRepository);
    }

    public static PlanSearchViewModelFactory createPlanSearchViewModel(Context context) {
        PlanRepository planRepository = ServiceProviders.providePlanRepository(context);

        return new PlanSearchViewModelFactory(planRepository);
    }

    /**
     * The deletion screen takes only the five deletion repositories, one each for project,
     * location, trade, plan and priority.
     */
    public static DeletionViewModelFactory createDeletionViewModel(
            Context context) {
        ProjectDeletionRepository projectDeletionRepository = ServiceProviders
                .provideProjectDeletionRepository(context);

        LocationDeletionRepository locationDeletionRepository = ServiceProviders
                .provideLocationDeletionRepository(context);

        TradeDeletionRepository tradeDeletionRepository = ServiceProviders
                .provideTradeDeletionRepository(context);

        PlanDeletionRepository planDeletionRepository = ServiceProviders
                .providePlanDeletionRepository(context);

        PriorityDeletionRepository priorityDeletionRepository = ServiceProviders
                .providePriorityDeletionRepository(context);

        return new DeletionViewModelFactory(
                projectDeletionRepository,
                locationDeletionRepository,
                tradeDeletionRepository,
                planDeletionRepository,
                priorityDeletionRepository);
    }

    /**
     * These are the change repositories for the same five entities, in the same order as in
     * createDeletionViewModel.
     */
    public static ChangeViewModelFactory createChangeViewModel(
            Context context) {
        ProjectChangeRepository projectChangeRepository = ServiceProviders
                .provideProjectChangeRepository(context);

        LocationChangeRepository locationChangeRepository = ServiceProviders
                .provideLocationChangeRepository(context);

        TradeChangeRepository tradeChangeRepository = ServiceProviders
                .provideTradeChangeRepository(context);

        PlanChangeRepository planChangeRepository = ServiceProviders
                .providePlanChangeRepository(context);

        PriorityChangeRepository priorityChangeRepository = ServiceProviders
                .providePriorityChangeRepository(context);

        return new ChangeViewModelFactory(
                projectChangeRepository,
                locationChangeRepository,
                tradeChangeRepository,
                planChangeRepository,
                priorityChangeRepository);
    }

    /**
     * The lookup screen reads the main repository of the same five entities, again in that order.
     */
    public static LookupViewModelFactory createLookupViewModel(
            Context context) {
        ProjectRepository projectRepository = ServiceProviders
                .provideProjectRepository(context);

        LocationRepository locationRepository = ServiceProviders
                .provideLocationRepository(context);

        TradeRepository tradeRepository = ServiceProviders
                .provideTradeRepository(context);

        PlanRepository planRepository = ServiceProviders
                .providePlanRepository(context);

        PriorityRepository priorityRepository = ServiceProviders
                .providePriorityRepository(context);

        return new LookupViewModelFactory(
                projectRepository,
                locationRepository,
                tradeRepository,
                planRepository,
                priorityRepository);
    }

    public static ProjectSearchViewModelFactory createProjectSearchViewModel(Context context) {
        SettingsRepository settingsRepository = ServiceProviders.provideSettingsRepository(context);

        ProjectRepository projectRepository = ServiceProviders.provideProjectRepository(context);

        return new ProjectSearchViewModelFactory(settingsRepository, projectRepository);
    }
}
