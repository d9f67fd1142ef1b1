/*
 * Captures sixteen repositories at construction and gives the same instances to every
 * PlanViewModel it creates, so all models from one factory share them. Many field names do not
 * match their types: snagRepository holds a JobRepository and lookupRepository holds a
 * ChecklistRepository. Wiring is therefore positional. The constructor's parameter order, the
 * field order and PlanViewModel's argument order must stay in step.
 */
package app.plan;

import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;

import app.checklist.repository.ChecklistRepository;
import app.inspection.repository.AttachmentRepository;
import app.inspection.repository.FieldValueRepository;
import app.inspection.repository.SnagRepository;
import app.repository2.RepositoryProvider;
import app.repository3.RangeRepository;
import app.repository4.InspectionRepository;
import repository.LookupRepository;
import repository.RecordRepository;
import repository2.JobRepository;
import repository2.LocationRepository;
import repository2.ReportRepository;

/**
 * Passes the plan screen's repositories, in constructor order, to every PlanViewModel it
 * creates.
 */
public class PlanViewModelFactory extends ViewModelProvider.NewInstanceFactory {

    /**
     * All sixteen fields are final and set only once, in the constructor. Identify each one by its
     * declared type, not its name. There are four unrelated ReportRepository types: the imported
     * one from repository2, plus those from app.repository5, app.repository and app.repository3.
     * There are two LookupRepository types: the imported one from repository and the one from
     * app.repository3.
     */
    private final LocationRepository projectRepository;
    private final JobRepository snagRepository;
    private final ReportRepository mapRepository;
    private final app.repository5.ReportRepository planRepository;
    private final app.repository.ReportRepository itemRepository;
    private final RecordRepository userRepository;
    private final LookupRepository matrixRepository;
    private final InspectionRepository reportRepository;
    private final ChecklistRepository lookupRepository;
    private final SnagRepository photoRepository;
    private final AttachmentRepository sectionRepository;
    private final RepositoryProvider tagRepository;
    private final app.repository3.ReportRepository statusRepository;
    private final app.repository3.LookupRepository drawingRepository;
    private final RangeRepository commentRepository;
    private final FieldValueRepository attachmentRepository;

    /**
     * Copies each argument into the field of the same name with no null checks, so a null
     * repository shows up only when PlanViewModel uses it. The fully qualified parameter types
     * show which package's ReportRepository or LookupRepository belongs in each slot.
     */
    public PlanViewModelFactory(LocationRepository projectRepository, JobRepository snagRepository, ReportRepository mapRepository,
                                app.repository5.ReportRepository planRepository, app.repository.ReportRepository itemRepository,
                                RecordRepository userRepository, LookupRepository matrixRepository, InspectionRepository reportRepository,
                                ChecklistRepository lookupRepository, SnagRepository photoRepository, AttachmentRepository sectionRepository,
                                RepositoryProvider tagRepository, app.repository3.ReportRepository statusRepository,
                                app.repository3.LookupRepository drawingRepository, RangeRepository commentRepository,
                                FieldValueRepository attachmentRepository) {
        this.projectRepository = projectRepository;
        this.snagRepository = snagRepository;
        this.mapRepository = mapRepository;
        this.planRepository = planRepository;
        this.itemRepository = itemRepository;
        this.userRepository = userRepository;
        this.matrixRepository = matrixRepository;
        this.reportRepository = reportRepository;
        this.lookupRepository = lookupRepository;
        this.photoRepository = photoRepository;
        this.sectionRepository = sectionRepository;
        this.tagRepository = tagRepository;
        this.statusRepository = statusRepository;
        this.drawingRepository = drawingRepository;
        this.commentRepository = commentRepository;
        this.attachmentRepository = attachmentRepository;
    }

    /**
     * modelClass is ignored and a PlanViewModel is always built, so this factory must only be
     * asked for that class. The arguments are listed in field declaration order, which must match
     * PlanViewModel's constructor.
     */
    @Override
    public <T extends ViewModel> T create(Class<T> modelClass) {
        //noinspection unchecked
        return (T) new PlanViewModel(projectRepository, snagRepository, mapRepository, planRepository, itemRepository,
                userRepository, matrixRepository, reportRepository, lookupRepository, photoRepository, sectionRepository,
                tagRepository, statusRepository, drawingRepository, commentRepository, attachmentRepository);
    }
}
