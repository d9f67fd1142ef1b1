/*
 * Besides the picker steps, the host exposes six FormEntry date slots (current, created, due,
 * closed, start, end), a task state, and a start and end range given as strings.
 */
package app.listeners;

import app.model.types.TaskState;
import model2.FormEntry;

/**
 * Provides common date operations such as show, confirm, and reset.
 */
public interface DateListener {

    public boolean isDateSet();
    public void resetDates();

    public void showDatePicker();
    public void onDateConfirmed();
    public void clearDate();

    void onDateChanged();

    void clearAllDates();

    FormEntry getCurrentEntry();

    FormEntry getCreatedEntry();

    FormEntry getDueEntry();

    FormEntry getClosedEntry();

    FormEntry getStartEntry();

    FormEntry getEndEntry();

    void setTaskState(TaskState state);

    void setDateRange(String start, String end);
}
