/*
 * Forwards a request for attachment summaries, keyed by project, device, type and parent, to
 * AttachmentRepository and returns its list of maps unchanged; it keeps no state besides the
 * repository.
 */
package app.welsaza.viewmodel;

import androidx.lifecycle.ViewModel;

import java.util.List;
import java.util.Map;

import app.inspection.repository.AttachmentRepository;

/**
 * ViewModel that loads its items from the repository.
 */
public class WelsaZaViewModel extends ViewModel {

    private final AttachmentRepository repository;

    public WelsaZaViewModel(AttachmentRepository repository) {
        this.repository = repository;
    }

    public List<Map<String, Object>> loadFormItems(
            String projectId,
            String deviceId,
            String attachmentType,
            String parentId,
            String parentType,
            String parentDeviceId
    ) {
        // Arguments go on in the same order they arrive.
        return repository.getAttachmentSummaries(
                projectId,
                deviceId,
                attachmentType,
                parentId,
                parentType,
                parentDeviceId
        );
    }
}
