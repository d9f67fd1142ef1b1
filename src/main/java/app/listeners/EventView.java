package app.listeners;

public interface EventView {


    /**
     * Three free-form string parameters follow the screen name and int value.
     */
    void logEvent(String eventName, String screenName, int value, String firstParam, String secondParam, String thirdParam);

    void logScreen(String screenName, String screenClass);
}
