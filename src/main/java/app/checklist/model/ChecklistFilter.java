/*
 * Fixed set of filter choices, whose ordinals follow declaration order starting at All.
 */
package app.checklist.model;

public enum ChecklistFilter {
	All, OPEN, CLOSED, CREATED_DATE, MANAGER, LOCATION, FLOORPLAN, LOCATION_A, LOCATION_B, LOCATION_C, LOCATION_D, MILESTONE, LIST_ID, SUBCONTRACTOR
}
