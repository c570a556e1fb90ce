package hu.sytalin.doculex;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import butterknife.internal.DebouncingOnClickListener;

import com.alvetor.basestarter.bl.PrefManager;

import hu.sytalin.doculex.bl.ApiService;
import hu.sytalin.doculex.bl.IapLoginManager;
import hu.sytalin.doculex.bl.IapManager;
import hu.sytalin.doculex.bl.LoginManager;
import hu.sytalin.doculex.bl.SplashLoginManager;
import hu.sytalin.doculex.bl.sync.SyncHandler;
import hu.sytalin.doculex.bo.Document;
import hu.sytalin.doculex.bo.File;
import hu.sytalin.doculex.bo.Reference;
import hu.sytalin.doculex.db.DataBaseConnector;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.util.concurrent.Callable;

import org.greenrobot.eventbus.EventBus;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.BackendServer;

/**
 * Base of the app's tests. Robolectric keeps one class loader for all tests, so the app's
 * singletons and caches are put back to their first state before each test.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

    /**
     * The account and processing stand-in, started once; ApiService is pointed at it.
     */
    protected static BackendServer server;

    @Before
    public void resetAppState() throws Exception {
        if (server == null) {
            server = BackendServer.start(0);
            System.setProperty("doculex.bundle.url", server.url());
            System.setProperty("doculex.docs.url", server.url());
        }
        for (Class<?> c : new Class<?>[]{Document.class, File.class, Reference.class}) {
            setStatic(c, "data", null);
        }
        // DataBaseConnector keeps the database path of the first test for the whole run, so the
        // file there is removed: each test starts from a fresh copy of the asset database.
        Field path = DataBaseConnector.class.getDeclaredField("FULL_PATH");
        path.setAccessible(true);
        new java.io.File((String) path.get(null)).delete();
        setStatic(DataBaseConnector.class, "mInstance", null);
        setStatic(PrefManager.class, "mInstance", null);
        setStatic(ApiService.class, "ourInstance", newInstance(ApiService.class));
        setStatic(SyncHandler.class, "instance", newInstance(SyncHandler.class));
        setStatic(SplashLoginManager.class, "instance", newInstance(SplashLoginManager.class));
        setStatic(EventBus.class, "defaultInstance", null);
        setField(LoginManager.getInstance(), "cache", null);
        setField(IapLoginManager.getInstance(), "cache", null);
        setField(IapManager.getInstance(), "currentSubscriberCount", 0);
        // ButterKnife ignores clicks until its re-enabling post runs on the main looper; a test
        // that ends before that would leave every click of the next test ignored.
        setStatic(DebouncingOnClickListener.class, "enabled", true);
    }

    /**
     * Runs the main looper until the condition holds; work on other threads goes on meanwhile.
     */
    public static void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 15000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
            Thread.sleep(20);
        }
        fail("Condition not reached in time");
    }

    public static void setStatic(Class<?> c, String name, Object value) throws Exception {
        Field f = c.getDeclaredField(name);
        f.setAccessible(true);
        f.set(null, value);
    }

    public static void setField(Object target, String name, Object value) throws Exception {
        Field f = target.getClass().getDeclaredField(name);
        f.setAccessible(true);
        f.set(target, value);
    }

    private static Object newInstance(Class<?> c) throws Exception {
        Constructor<?> constructor = c.getDeclaredConstructor();
        constructor.setAccessible(true);
        return constructor.newInstance();
    }
}
