/*
 * Callbacks the host activity supplies for chosen inspections and screen title.
 */
package zalmenia;

import app.checklist2.Inspection;

import java.util.List;

public interface ZalmeNiaActions {

    void onChecklistSelected(Inspection item);

    void setTitle2(String title);

    void onItemsSelected(List<Inspection> items);
}
