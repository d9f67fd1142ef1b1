/*
 * Callbacks the host activity implements for the form-locations fragment.
 */
package app.locations2;

import java.util.List;

import app.model.WelsaZa;

public interface WelsaZaLocationsActions {
    void setTitle4(String titleId);

    void openForm(WelsaZa form);

    void onFormsSelected(List<WelsaZa> forms);
}
