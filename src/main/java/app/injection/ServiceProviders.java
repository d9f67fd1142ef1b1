/*
 * Builds each repository the app uses from two inputs: the object returned by
 * AppExecutors.getInstance() and a RegistryDatabase constructed from the caller's Context. Every
 * provider is a static method with that one shape, and ViewModelFactories calls them to assemble
 * the repositories its factories need. A new RegistryDatabase is constructed on each call, so two
 * providers called with the same Context still pass different RegistryDatabase objects. Whether a
 * repository keeps or ignores the one it receives is decided inside its getInstance. Several
 * repositories share a simple name across packages, and a suffix or prefix in the method name
 * picks the package.
 */
package app.injection;

import android.content.Context;

import app.concurrent.AppExecutors;
import app.inspection.repository.AttachmentRepository;
import repository2.LocationRepository;
import repository2.JobRepository;
import repository2.SnagRepository;
import repository2.ItemRepository;
import repository2.RegionRepository;
import repository2.ReportRepository;
import repository2.SyncRepository;
import repository.RecordRepository;
import repository.LookupRepository;
import app.checklist.repository.ChecklistRepository;
import app.repository2.RepositoryProvider;
import app.repository.StatsRepository;
import app.repository3.RangeRepository;
import app.repository4.InspectionRepository;
import app.repository4.SiteRepository;
import app.repository4.ProjectRepository;
import app.repository5.ListRepository;
import app.inspection.repository.FieldValueRepository;
import app.inspection.repository.AnswerRepository;
import app.database.RegistryDatabase;

/**
 * Holds no state and every method is static, so the caller's Context is the only input that
 * changes between calls.
 */
public class ServiceProviders {
    /**
     * AttachmentRepository lives in app.inspection.repository, alongside the FieldValue, Answer,
     * Snag and Item repositories provided near the end of this class.
     */
    public static AttachmentRepository provideAttachmentRepository(Context context) {
        return AttachmentRepository.getInstance(
                AppExecutors.getInstance(),
                new RegistryDatabase(context));
    }

    public static LocationRepository provideLocationRepository(Context context) {
        // LocationRepository comes from repository2; its getInstance takes the same two arguments
        // as the other repositories.
        return LocationRepository.getInstance(
                AppExecutors.getInstance(),
                new RegistryDatabase(context));
    }

    /**
     * The argument order, executors first and database second, is the same in every provider here.
     */
    public static JobRepository provideJobRepository(Context context) {
        return JobRepository.getInstance(
                AppExecutors.getInstance(),
                new RegistryDatabase(context));
    }

    /**
     * Returns the repository2 SnagRepository; provideInspectionSnagRepository returns the
     * different app.inspection.repository class of the same name.
     */
    public static SnagRepository provideSnagRepository(Context context) {
        return SnagRepository.getInstance(
                AppExecutors.getInstance(),
                new RegistryDatabase(context));
    }

    /**
     * This is repository2.ItemRepository. The app.repository, app.repository3, app.repository5 and
     * app.inspection.repository packages each have their own ItemRepository, reached through
     * provideAppItemRepository, provideItemRepository3, provideItemRepository5 and
     * provideInspectionItemRepository.
     */
    public static ItemRepository provideItemRepository(Context context) {
        return ItemRepository.getInstance(
                AppExecutors.getInstance(),
                new RegistryDatabase(context));
    }

    public static RegionRepository provideRegionRepository(Context context) {
        return RegionRepository.getInstance(
                AppExecutors.getInstance(),
                new RegistryDatabase(context));
    }

    /**
     * The unsuffixed name returns the repository2 ReportRepository; the app.repository,
     * app.repository3 and app.repository5 classes of that name have their own providers below.
     */
    public static ReportRepository provideReportRepository(Context context) {
        return ReportRepository.getInstance(
                AppExecutors.getInstance(),
                new RegistryDatabase(context));
    }

    public static SyncRepository provideSyncRepository(Context context) {
        return SyncRepository.getInstance(
                AppExecutors.getInstance(),
                new RegistryDatabase(context));
    }

    /**
     * RecordRepository and LookupRepository here come from the package named repository, not
     * repository2; the app.repository3 classes of those names are provideRecordRepository3 and
     * provideLookupRepository3.
     */
    public static RecordRepository provideRecordRepository(Context context) {
        return RecordRepository.getInstance(
                AppExecutors.getInstance(),
                new RegistryDatabase(context));
    }

    public static LookupRepository provideLookupRepository(Context context) {
        return LookupRepository.getInstance(
                AppExecutors.getInstance(),
                new RegistryDatabase(context));
    }

    /**
     * ChecklistRepository here is the app.checklist.repository class;
     * provideAppChecklistRepository returns the app.repository class of that name.
     */
    public static ChecklistRepository provideChecklistRepository(Context context) {
        return ChecklistRepository.getInstance(
                AppExecutors.getInstance(),
                new RegistryDatabase(context));
    }

    /**
     * RepositoryProvider is fetched through the same getInstance pattern as the repositories and
     * is passed alongside them to several factories.
     */
    public static RepositoryProvider provideRepositoryProvider(Context context) {
        return RepositoryProvider.getInstance(
                AppExecutors.getInstance(),
                new RegistryDatabase(context));
    }

    /**
     * Fully qualified because the imported ReportRepository already names the repository2 class;
     * the same holds for every qualified return type below.
     */
    public static app.repository.ReportRepository provideAppReportRepository(Context context) {
        return app.repository.ReportRepository.getInstance(
                AppExecutors.getInstance(),
                new RegistryDatabase(context));
    }

    public static app.repository.ChecklistRepository provideAppChecklistRepository(Context context) {
        return app.repository.ChecklistRepository.getInstance(
                AppExecutors.getInstance(),
                new RegistryDatabase(context));
    }

    public static app.repository.ItemRepository provideAppItemRepository(Context context) {
        return app.repository.ItemRepository.getInstance(
                AppExecutors.getInstance(),
                new RegistryDatabase(context));
    }

    public static StatsRepository provideStatsRepository(Context context) {
        return StatsRepository.getInstance(
                AppExecutors.getInstance(),
                new RegistryDatabase(context));
    }

    /**
     * The 3 suffix marks app.repository3 classes, the package that also holds RangeRepository.
     */
    public static app.repository3.ReportRepository provideReportRepository3(Context context) {
        return app.repository3.ReportRepository.getInstance(
                AppExecutors.getInstance(),
                new RegistryDatabase(context));
    }

    public static app.repository3.LookupRepository provideLookupRepository3(Context context) {
        return app.repository3.LookupRepository.getInstance(
                AppExecutors.getInstance(),
                new RegistryDatabase(context));
    }

    public static RangeRepository provideRangeRepository(Context context) {
        return RangeRepository.getInstance(
                AppExecutors.getInstance(),
                new RegistryDatabase(context));
    }

    public static app.repository3.RecordRepository provideRecordRepository3(Context context) {
        return app.repository3.RecordRepository.getInstance(
                AppExecutors.getInstance(),
                new RegistryDatabase(context));
    }

    public static app.repository3.ItemRepository provideItemRepository3(Context context) {
        return app.repository3.ItemRepository.getInstance(
                AppExecutors.getInstance(),
                new RegistryDatabase(context));
    }

    /**
     * InspectionRepository, SiteRepository and ProjectRepository all come from app.repository4.
     */
    public static InspectionRepository provideInspectionRepository(Context context) {
        return InspectionRepository.getInstance(
                AppExecutors.getInstance(),
                new RegistryDatabase(context));
    }

    public static SiteRepository provideSiteRepository(Context context) {
        return SiteRepository.getInstance(
                AppExecutors.getInstance(),
                new RegistryDatabase(context));
    }

    public static ProjectRepository provideProjectRepository(Context context) {
        return ProjectRepository.getInstance(
                AppExecutors.getInstance(),
                new RegistryDatabase(context));
    }

    /**
     * The 5 suffix marks app.repository5 classes; ListRepository comes from the same package.
     */
    public static app.repository5.ReportRepository provideReportRepository5(Context context) {
        return app.repository5.ReportRepository.getInstance(
                AppExecutors.getInstance(),
                new RegistryDatabase(context));
    }

    public static ListRepository provideListRepository(Context context) {
        return ListRepository.getInstance(
                AppExecutors.getInstance(),
                new RegistryDatabase(context));
    }

    public static app.repository5.ItemRepository provideItemRepository5(Context context) {
        return app.repository5.ItemRepository.getInstance(
                AppExecutors.getInstance(),
                new RegistryDatabase(context));
    }

    /**
     * The Inspection prefix marks app.inspection.repository classes whose simple names are also
     * used in repository2.
     */
    public static app.inspection.repository.SnagRepository provideInspectionSnagRepository(Context context) {
        return app.inspection.repository.SnagRepository.getInstance(
                AppExecutors.getInstance(),
                new RegistryDatabase(context));
    }

    public static FieldValueRepository provideFieldValueRepository(Context context) {
        return FieldValueRepository.getInstance(
                AppExecutors.getInstance(),
                new RegistryDatabase(context));
    }

    public static AnswerRepository provideAnswerRepository(Context context) {
        return AnswerRepository.getInstance(
                AppExecutors.getInstance(),
                new RegistryDatabase(context));
    }

    public static app.inspection.repository.ItemRepository provideInspectionItemRepository(Context context) {
        return app.inspection.repository.ItemRepository.getInstance(
                AppExecutors.getInstance(),
                new RegistryDatabase(context));
    }
}
