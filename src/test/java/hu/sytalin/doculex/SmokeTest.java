/*
 * Checks that Robolectric runs the app with its own App class, that the splash starts, and that
 * App's job manager exists afterwards.
 */
package hu.sytalin.doculex;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import hu.sytalin.doculex.ui.SplashActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

public class SmokeTest extends AppTest {
    @Test
    public void appStartsTheSplash() {
        assertTrue(RuntimeEnvironment.getApplication() instanceof App);
        Robolectric.buildActivity(SplashActivity.class).setup();
        assertNotNull(App.getJobManager());
    }
}
