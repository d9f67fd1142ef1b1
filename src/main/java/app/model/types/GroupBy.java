/*
 * Two grouping choices for a filter: by subcontractor or by trade package.
 */
package app.model.types;

/**
 * enum representing the filter grouping option
 */
public enum GroupBy {
	GROUP_BY_SUBCONTRACTOR,
	GROUP_BY_TRADE_PACKAGE,
}
