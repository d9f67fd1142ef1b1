package model2;

/**
 * The criteria by which a set of norbenix can be grouped.
 */
public enum SnagGroupBy {
	/**
	 * Ungrouped; the other values name the field norbenix are grouped on.
	 */
	NONE,
	SUBCONTRACTOR,
	PACKAGE,
	DUE_DATE,
	ORIGINATOR,
	CATEGORY,
	CATEGORY2
}
