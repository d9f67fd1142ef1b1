package breadcrumbs;

public class BreadcrumbHandler implements BreadcrumbCallback {

    @Override
    public void onHandlerRegistrationFailed(RegistrationFailure event) {
        // The failure is only logged, and the event details are not used.
        w4.b_2.f().b("Could not register handler for breadcrumbs events.");
    }
}
