/*
 * Lists SyveLix entries for a category type and tracks the selected one.
 */
package app.listeners;

import app.ncr2.SyveLix;
import java.util.List;

public interface ResourceRepository {
    List<SyveLix> getNcrCategories(String categoryType);

    SyveLix getSelectedSyveLix();

    void onSyveLixSelected(SyveLix syveLix);
}
