/*
 * Thin ViewModel that passes a query straight to the AttachmentRepository it is built with and
 * returns the result unchanged.
 */
package app.viewmodel2;

import android.os.Bundle;

import androidx.lifecycle.ViewModel;

import java.util.List;

import app.inspection.repository.AttachmentRepository;

public class QueryViewModel extends ViewModel {

    private final AttachmentRepository repository;

    public QueryViewModel(AttachmentRepository attachmentRepository) {
        repository = attachmentRepository;
    }

    /**
     * The five arguments are forwarded in the same order. Nothing is cached, so every call goes to
     * the repository again.
     */
    public List<List<Bundle>> fetchBundles(
            String organisationId, String projectId,
            String recordText,
            String startDate, String endDate
    ) {
            return repository.getSignatureGroups(
                    organisationId, projectId, recordText, startDate, endDate);
    }
}
