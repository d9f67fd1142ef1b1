/*
 * It has a single abstract method, so a lambda can implement it.
 */
package breadcrumbs;

/**
 * Takes the BreadcrumbLogger its breadcrumbs go to (BreadcrumbEventLogger).
 */
public interface BreadcrumbListener {
    void register(BreadcrumbLogger breadcrumbLogger);
}
