/*
 * It has a single abstract method taking a String, so a lambda can implement it.
 */
package breadcrumbs;

/**
 * Records one breadcrumb line.
 */
public interface BreadcrumbLogger {
    void record(String breadcrumb);
}
