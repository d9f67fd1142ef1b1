/*
 * One callback that carries the project id, the checklist data id and every report option as a
 * plain boolean.
 */
package app.listeners;

/**
 * The host of ChecklistPdfDialogFragment: gets the report options the user picked.
 */
public interface ChecklistPdfActions {

    void showChecklistPdf(String projectId, long checklistDataId, boolean withPhotos, boolean withComments,
                          boolean withNorbenix, boolean withNorbenixCommentsPhotos, boolean layoutStyle);
}
