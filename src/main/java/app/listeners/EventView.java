package app.listeners;

/**
 * Result of a login (LoginTask): the credentials and account details on success, or a message on
 * failure.
 */
public interface EventView {

    void onLoginSuccess(String username, String password, int roleId, String projectId, String email, String fullName);

    void onLoginFailure(String username, String message);
}
