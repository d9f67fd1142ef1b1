/*
 * List column identifiers: six named columns plus generic COL0 through COL4.
 */
package app.model.types;

public enum ListColumn {
	DATE_CREATED,
	FORM_STATE,
	MANAGER,
	SUBCONTRACTOR,
	PACKAGE,
	LOCATION,
	COL0,
	COL1,
	COL2,
	COL3,
	COL4,
}
