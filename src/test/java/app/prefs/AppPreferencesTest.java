/*
 * Checks AppPreferences on its own: the server address always reads back as https and the timeout
 * defaults to 300 seconds, and the two hub e-form clean-up flags are stored under separate keys.
 */
package app.prefs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AppPreferencesTest {

    /**
     * JUnit builds a new test instance for each test, and Robolectric gives each test a fresh
     * application, so no stored value carries over.
     */
    private final AppPreferences settings = new AppPreferences(RuntimeEnvironment.getApplication());

    /** The server is reached over https only, an http address stored earlier included; the timeout defaults to 300 s. */
    @Test
    public void theServerIsHttpsAndTheTimeoutDefaultsTo300() {
        assertTrue(settings.getNorbenixServer().startsWith("https://"));
        assertEquals(300, settings.getConnectionTimeout());

        settings.setNorbenixServer("http://localhost:8443");
        assertEquals("https://localhost:8443", settings.getNorbenixServer());
    }

    /**
     * The database upgrade's one-time clean-ups (step 30 under "-35593", step 33 under "-37652")
     * each have a flag of their own, so the first does not stop the second.
     */
    @Test
    public void eachHubEformCleanUpHasItsOwnFlag() {
        // Setting one key's flag is checked against the other key, which must still read false.
        settings.setRemoveHubEformData("-35593", true);
        assertTrue(settings.isRemoveHubEformData("-35593"));
        assertFalse(settings.isRemoveHubEformData("-37652"));
    }
}
