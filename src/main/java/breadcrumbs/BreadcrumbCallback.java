/*
 * It has a single abstract method, so a lambda can implement it.
 */
package breadcrumbs;

/**
 * Told that a breadcrumb handler could not be registered (BreadcrumbHandler).
 */
public interface BreadcrumbCallback {
    void onHandlerRegistrationFailed(RegistrationFailure event);
}
