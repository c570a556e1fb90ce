package hu.sytalin.doculex;

import static org.junit.Assert.assertTrue;

import org.robolectric.RuntimeEnvironment;

import hu.sytalin.doculex.ui.SplashActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SmokeTest {
    @Test
    public void appStartsTheSplash() {
        assertTrue(RuntimeEnvironment.getApplication() instanceof App);
        Robolectric.buildActivity(SplashActivity.class).setup();
        assertTrue(App.getJobManager() != null);
    }
}
