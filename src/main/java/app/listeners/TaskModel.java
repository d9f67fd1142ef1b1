/*
 * Supplies a checklist list screen with the current checklist id, location, filter flag, loaded
 * inspections and question counts, and takes clicks, search text and location use.
 */
package app.listeners;

import app.checklist.model.Checklist;
import app.checklist2.Inspection;
import java.util.List;
import java.util.Map;
import model2.SnagLocation;

/**
 * Checklist list state; getQuestionCounts maps long ids to long counts.
 */
public interface TaskModel {
    long getChecklistId();

    SnagLocation getCurrentLocation();

    boolean getListFilter();

    List<Inspection> getLoadedChecklists();

    Map<Long, Long> getQuestionCounts();

    Checklist getSession();

    void onChecklistClick(Inspection item);

    void setLocationUsed(boolean loading);

    void setSearchQuery(String title);
}
