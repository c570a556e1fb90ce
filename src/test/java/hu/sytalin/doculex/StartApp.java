package hu.sytalin.doculex;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.alvetor.basestarter.bl.PrefManager;

import hu.sytalin.doculex.bl.ApiService;
import hu.sytalin.doculex.bl.ResponseCallback;
import hu.sytalin.doculex.bo.response.NewBasicResponse;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/**
 * Starts the app as its users do, with Robolectric as the host: the stand-in servers (AppTest),
 * App, then the manifest's launcher activity; follows every activity started and prints each
 * screen until one starts nothing more. It checks nothing and is not part of the default run:
 * <pre>
 * mvn -B -o -q test -Dtest=StartApp
 * mvn -B -o -q test -Dtest=StartApp -Dstart.user=NAME -Dstart.password=PASSWORD
 * </pre>
 * With start.user the user is registered on the stand-in and stored as logged in before, with
 * onboarding already closed.
 */
public class StartApp extends AppTest {

    @Test
    public void start() throws Exception {
        String user = System.getProperty("start.user");
        if (user != null) {
            String password = System.getProperty("start.password", "");
            List<Object> done = new ArrayList<>();
            ApiService.getInstance().register(user, password, "Start", "User", user + "@example.org",
                    new ResponseCallback<NewBasicResponse>() {
                        public void onCompleted(NewBasicResponse r) { done.add(r); }
                        public void onFail(NewBasicResponse r) { done.add(r); }
                        public void onException(Throwable e) { done.add(e); }
                    });
            waitFor(() -> !done.isEmpty());
            PrefManager.getInstance().addToPreferences("USERNAME", user);
            PrefManager.getInstance().addToPreferences("PASSWORD", password);
            PrefManager.getInstance().disableOnboard();
        }
        Context app = RuntimeEnvironment.getApplication();
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        while (intent != null) {
            Activity activity = Robolectric.buildActivity(
                    Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup().get();
            // Waits up to 3 s for the screen to start the next one (a login runs on another thread).
            for (int i = 0; i < 150 && (intent = shadowOf(activity).getNextStartedActivity()) == null; i++) {
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(20);
            }
            print(activity);
        }
        System.out.println("(rests here)");
    }

    private static void print(Activity activity) {
        StringBuilder screen = new StringBuilder(activity.getClass().getSimpleName());
        if (activity instanceof FragmentActivity) {
            for (Fragment f : ((FragmentActivity) activity).getSupportFragmentManager().getFragments()) {
                if (f.isVisible() && f.getUserVisibleHint()) {
                    screen.append(" / ").append(f.getClass().getSimpleName());
                }
            }
        }
        System.out.println(screen + (activity.isFinishing() ? " (finished)" : "") + ": title \"" + activity.getTitle() + "\"");
        printTexts(activity.findViewById(android.R.id.content));
    }

    private static void printTexts(View view) {
        if (!view.isShown() || !view.getGlobalVisibleRect(new Rect())) {
            return;
        }
        if (view instanceof TextView) {
            TextView text = (TextView) view;
            // An empty field shows its hint, in brackets.
            if (text.getText().length() > 0 || text.getHint() != null) {
                System.out.println("    " + (text.getText().length() > 0 ? text.getText() : "[" + text.getHint() + "]"));
            }
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
