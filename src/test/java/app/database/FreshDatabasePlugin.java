package app.database;

import org.robolectric.pluginapi.TestEnvironmentLifecyclePlugin;
import org.robolectric.util.ReflectionHelpers;

/**
 * Test support: each test gets a new application and data folder, but the app keeps its database
 * helper in a static field; this drops it before every test so that no test sees another's rows.
 */
public class FreshDatabasePlugin implements TestEnvironmentLifecyclePlugin {

    @Override
    public void onSetupApplicationState() {
        ReflectionHelpers.setStaticField(NorbenixDatabaseHelper.class, "sInstance", null);
    }
}
