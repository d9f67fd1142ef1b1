package app.listeners;

import java.util.List;
import java.util.Map;

import app.checklist.model.Checklist;
import app.checklist2.Inspection;
import model2.SnagLocation;

/**
 * Task state; getIdMap maps long ids to long ids.
 */
public interface TaskModel {
    Checklist getChecklist();
    void setInspection(Inspection item);
    void setName(String title);
    long getTaskId();
    List<Inspection> getInspections();
    boolean isComplete();
    SnagLocation getLocation();
    Map<Long, Long> getIdMap();
    void setLoading(boolean loading);
}
