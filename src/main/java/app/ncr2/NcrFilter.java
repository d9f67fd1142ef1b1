/*
 * Declares ten filter constants that have no fields or behaviour of their own.
 */
package app.ncr2;

public enum NcrFilter {
    ALL_NCRS,
    FORMAL,
    INFORMAL,
    NO_ACTION_REQUIRED,
    CLOSED,
    DATE_OF_OCCURRENCE,
    CATEGORY,
    RAISED_FOR,
    PACKAGE,
    MANAGER
}
