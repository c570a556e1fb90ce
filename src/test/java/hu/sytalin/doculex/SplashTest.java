package hu.sytalin.doculex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import androidx.viewpager.widget.ViewPager;

import com.alvetor.basestarter.bl.PrefManager;

import hu.sytalin.doculex.bl.ApiService;
import hu.sytalin.doculex.ui.LoginActivity;
import hu.sytalin.doculex.ui.OnboardActivity;
import hu.sytalin.doculex.ui.SplashActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/**
 * Issue 5: the launch from the splash, onboarding and the splash's automatic login.
 */
public class SplashTest extends AppTest {

    @Test
    public void firstLaunchShowsOnboardingAndClosingItLeadsToLoginForGood() throws Exception {
        Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        Intent onboard = shadowOf(splash).getNextStartedActivity();
        assertEquals(OnboardActivity.class.getName(), onboard.getComponent().getClassName());

        ActivityController<OnboardActivity> controller = Robolectric.buildActivity(OnboardActivity.class, onboard).setup();
        OnboardActivity activity = controller.get();
        ((ViewPager) activity.findViewById(R.id.onboard_activity_pager)).setCurrentItem(1);
        activity.findViewById(R.id.onboard_close).performClick();
        assertEquals(LoginActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertFalse(PrefManager.getInstance().isOnboardEnabled());
        // The system destroys the finished screen, which stops the pages' timer.
        controller.pause().stop().destroy();

        // The next launch, with no stored credentials, goes straight to the login screen.
        splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        assertEquals(LoginActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void onboardingPagesAdvanceByThemselves() throws Exception {
        ActivityController<OnboardActivity> controller = Robolectric.buildActivity(OnboardActivity.class).setup();
        ViewPager outer = controller.get().findViewById(R.id.onboard_activity_pager);
        // The user swipes to the pages, back to the welcome page and to the pages again.
        for (int item : new int[]{1, 0, 1}) {
            outer.setCurrentItem(item);
            shadowOf(Looper.getMainLooper()).idle();
        }
        ViewPager pages = controller.get().findViewById(R.id.onboard_pager);
        assertEquals(0, pages.getCurrentItem());
        waitFor(() -> pages.getCurrentItem() == 1);
        controller.pause().stop().destroy();
    }

    @Test
    public void storedCredentialsWithoutSubscriptionEndOnLogin() throws Exception {
        String user = newAccount("pw");
        PrefManager.getInstance().disableOnboard();
        PrefManager.getInstance().addToPreferences("USERNAME", user);
        PrefManager.getInstance().addToPreferences("PASSWORD", "pw");

        Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        assertEquals(LoginActivity.class.getName(), LoginTest.nextStarted(splash).getComponent().getClassName());
        // It did log in: the account was turned back by the licence check, not by the login.
        assertNotNull(ApiService.getInstance().getCurrentToken());
    }
}
