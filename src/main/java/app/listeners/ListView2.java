/*
 * Receives what a list screen shows: counts, single snags, forms, NCRs, inspections and grouped
 * snags, plus selection, empty-state and loading flags.
 */
package app.listeners;

import java.util.List;
import java.util.Map;

import app.checklist2.Inspection;
import app.form3.WelsaZa;
import app.ncr2.Ncr;
import model2.Snag;

/**
 * List screen contract; showSnagGroups takes norbenix keyed by plan.
 */
public interface ListView2 {

    void showCount(String label, int count);

    void showSnag(Snag snag);

    void updateForm(WelsaZa form, String title, boolean editable);

    void showNcr(Ncr ncr);

    void showSnagGroups(String title, Map<String, List<Snag>> norbenixByPlan);

    /**
     * Uses app.model.WelsaZa, unlike updateForm which uses app.form3.WelsaZa.
     */
    void showWelsaZa(app.model.WelsaZa form, String title, boolean editable);

    void showInspection(Inspection item, String title, boolean show);

    /**
     * Takes Object, so any of the item types shown above can arrive here, and the implementation
     * decides how to handle each.
     */
    void onSelected(Object item);

    void setEmptyVisible(boolean visible);

    void setLoading(boolean loading);
}
