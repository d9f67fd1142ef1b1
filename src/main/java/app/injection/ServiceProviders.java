package app.injection;

import android.content.Context;

import app.concurrent.AppExecutors;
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
import app.database.RegistryDatabase;

/**
 * Static providers that pair each repository with the shared AppExecutors and a new
 * RegistryDatabase built from the given context.
 */
public class ServiceProviders {
    public static TradeContactRepository provideTradeContactRepository(Context context) {
        // Every provider builds a new RegistryDatabase on each call, even when getInstance returns
        // an existing repository. Any change to how the database is opened must therefore hold for
        // repeated construction.
        return TradeContactRepository.getInstance(
                AppExecutors.getInstance(),
                new RegistryDatabase(context));
    }

    public static TradeChangeRepository provideTradeChangeRepository(Context context) {
        return TradeChangeRepository.getInstance(
                AppExecutors.getInstance(),
                new RegistryDatabase(context));
    }

    public static TradeAssignmentRepository provideTradeAssignmentRepository(Context context) {
        return TradeAssignmentRepository.getInstance(
                AppExecutors.getInstance(),
                new RegistryDatabase(context));
    }

    public static TradeRepository provideTradeRepository(Context context) {
        return TradeRepository.getInstance(
                AppExecutors.getInstance(),
                new RegistryDatabase(context));
    }

    public static NarrativeRepository provideNarrativeRepository(Context context) {
        return NarrativeRepository.getInstance(
                AppExecutors.getInstance(),
                new RegistryDatabase(context));
    }

    public static PinPhotoRepository providePinPhotoRepository(Context context) {
        return PinPhotoRepository.getInstance(
                AppExecutors.getInstance(),
                new RegistryDatabase(context));
    }

    public static ProjectRepository provideProjectRepository(Context context) {
        return ProjectRepository.getInstance(
                AppExecutors.getInstance(),
                new RegistryDatabase(context));
    }

    public static AttachmentRepository provideAttachmentRepository(Context context) {
        // AttachmentRepository lives in app.inspection.repository, yet it is provided the same way
        // as the other repositories.
        return AttachmentRepository.getInstance(
                AppExecutors.getInstance(),
                new RegistryDatabase(context));
    }

    public static AccountRepository provideAccountRepository(Context context) {
        return AccountRepository.getInstance(
                AppExecutors.getInstance(),
                new RegistryDatabase(context));
    }

    public static AuditRepository provideAuditRepository(Context context) {
        return AuditRepository.getInstance(
                AppExecutors.getInstance(),
                new RegistryDatabase(context));
    }

    public static LocationDeletionRepository provideLocationDeletionRepository(Context context) {
        return LocationDeletionRepository.getInstance(
                AppExecutors.getInstance(),
                new RegistryDatabase(context));
    }

    public static SnagRepository provideSnagRepository(Context context) {
        return SnagRepository.getInstance(
                AppExecutors.getInstance(),
                new RegistryDatabase(context));
    }

    public static LocationChangeRepository provideLocationChangeRepository(Context context) {
        return LocationChangeRepository.getInstance(
                AppExecutors.getInstance(),
                new RegistryDatabase(context));
    }

    public static SnagHistoryRepository provideSnagHistoryRepository(Context context) {
        return SnagHistoryRepository.getInstance(
                AppExecutors.getInstance(),
                new RegistryDatabase(context));
    }

    public static LocationLevelRepository provideLocationLevelRepository(Context context) {
        return LocationLevelRepository.getInstance(
                AppExecutors.getInstance(),
                new RegistryDatabase(context));
    }

    public static LocationRepository provideLocationRepository(Context context) {
        // LocationRepository comes from repository2 rather than app.data; its getInstance still
        // takes the same two arguments as the other repositories.
        return LocationRepository.getInstance(
                AppExecutors.getInstance(),
                new RegistryDatabase(context));
    }

    public static UserRepository provideUserRepository(Context context) {
        return UserRepository.getInstance(
                AppExecutors.getInstance(),
                new RegistryDatabase(context));
    }

    public static PriorityDeletionRepository providePriorityDeletionRepository(Context context) {
        return PriorityDeletionRepository.getInstance(
                AppExecutors.getInstance(),
                new RegistryDatabase(context));
    }

    public static PriorityGroupRepository providePriorityGroupRepository(Context context) {
        return PriorityGroupRepository.getInstance(
                AppExecutors.getInstance(),
                new RegistryDatabase(context));
    }

    public static PriorityChangeRepository providePriorityChangeRepository(Context context) {
        return PriorityChangeRepository.getInstance(
                AppExecutors.getInstance(),
                new RegistryDatabase(context));
    }

    public static PriorityRuleRepository providePriorityRuleRepository(Context context) {
        return PriorityRuleRepository.getInstance(
                AppExecutors.getInstance(),
                new RegistryDatabase(context));
    }

    public static PriorityRepository providePriorityRepository(Context context) {
        return PriorityRepository.getInstance(
                AppExecutors.getInstance(),
                new RegistryDatabase(context));
    }

    public static PhotoRepository providePhotoRepository(Context context) {
        return PhotoRepository.getInstance(
                AppExecutors.getInstance(),
                new RegistryDatabase(context));
    }

    public static SyncStatusRepository provideSyncStatusRepository(Context context) {
        return SyncStatusRepository.getInstance(
                AppExecutors.getInstance(),
                new RegistryDatabase(context));
    }

    public static CompanyRepository provideCompanyRepository(Context context) {
        return CompanyRepository.getInstance(
                AppExecutors.getInstance(),
                new RegistryDatabase(context));
    }

    public static PlanImageRepository providePlanImageRepository(Context context) {
        return PlanImageRepository.getInstance(
                AppExecutors.getInstance(),
                new RegistryDatabase(context));
    }

    public static PlanDeletionRepository providePlanDeletionRepository(Context context) {
        return PlanDeletionRepository.getInstance(
                AppExecutors.getInstance(),
                new RegistryDatabase(context));
    }

    public static PlanChangeRepository providePlanChangeRepository(Context context) {
        return PlanChangeRepository.getInstance(
                AppExecutors.getInstance(),
                new RegistryDatabase(context));
    }

    public static PlanRepository providePlanRepository(Context context) {
        return PlanRepository.getInstance(
                AppExecutors.getInstance(),
                new RegistryDatabase(context));
    }

    public static ProjectDeletionRepository provideProjectDeletionRepository(Context context) {
        return ProjectDeletionRepository.getInstance(
                AppExecutors.getInstance(),
                new RegistryDatabase(context));
    }

    public static ProjectChangeRepository provideProjectChangeRepository(Context context) {
        return ProjectChangeRepository.getInstance(
                AppExecutors.getInstance(),
                new RegistryDatabase(context));
    }

    public static DeletionLogRepository provideDeletionLogRepository(Context context) {
        return DeletionLogRepository.getInstance(
                AppExecutors.getInstance(),
                new RegistryDatabase(context));
    }

    public static PinRepository providePinRepository(Context context) {
        return PinRepository.getInstance(
                AppExecutors.getInstance(),
                new RegistryDatabase(context));
    }

    public static SettingsRepository provideSettingsRepository(Context context) {
        // Settings is needed by most view model factories, so this is one of the most called
        // providers.
        return SettingsRepository.getInstance(
                AppExecutors.getInstance(),
                new RegistryDatabase(context));
    }

    public static TradeDeletionRepository provideTradeDeletionRepository(Context context) {
        return TradeDeletionRepository.getInstance(
                AppExecutors.getInstance(),
                new RegistryDatabase(context));
    }
}
