package breadcrumbs;

/**
 * The event BreadcrumbCallback is given; BreadcrumbHandler reads nothing from it.
 */
public interface RegistrationFailure {
}
