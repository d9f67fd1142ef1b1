/*
 * Exposes attachment detail rows, each row a map, by passing every filter argument unchanged to
 * the repository and returning its list as is.
 */
package app.data2;

import androidx.lifecycle.ViewModel;

import java.util.List;
import java.util.Map;

import app.inspection.repository.AttachmentRepository;

/**
 * ViewModel that reads attachment details from the repository.
 */
public class DataViewModel extends ViewModel {
    private final AttachmentRepository repository;

    public DataViewModel(AttachmentRepository repository) {
        this.repository = repository;
    }

    public List<Map<String, Object>> query(String projectId, String drawingId, String attachmentId, String value, String filterString, String dataType) {
        return repository.getAttachmentDetails(projectId, drawingId, attachmentId, value, filterString, dataType);
    }
}
