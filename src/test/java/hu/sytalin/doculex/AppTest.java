package hu.sytalin.doculex;

import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import butterknife.internal.DebouncingOnClickListener;

import com.alvetor.basestarter.bl.PrefManager;

import hu.sytalin.doculex.bl.ApiService;
import hu.sytalin.doculex.bl.IapLoginManager;
import hu.sytalin.doculex.bl.IapManager;
import hu.sytalin.doculex.bl.LoginManager;
import hu.sytalin.doculex.bl.ResponseCallback;
import hu.sytalin.doculex.bl.SplashLoginManager;
import hu.sytalin.doculex.bl.sync.SyncHandler;
import hu.sytalin.doculex.bo.Document;
import hu.sytalin.doculex.bo.File;
import hu.sytalin.doculex.bo.Reference;
import hu.sytalin.doculex.bo.response.NewBasicResponse;
import hu.sytalin.doculex.db.DataBaseConnector;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import org.greenrobot.eventbus.EventBus;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import sun.misc.Unsafe;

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
        setStatic(DataBaseConnector.class, "mInstance", null);
        // DataBaseConnector keeps the files dir in static finals, first read in an earlier test;
        // each test has its own files dir, where the sync services look for documents.db.
        String filesDir = RuntimeEnvironment.getApplication().getFilesDir().getPath();
        setStaticFinal(DataBaseConnector.class, "DATABASE_PATH", filesDir);
        setStaticFinal(DataBaseConnector.class, "FULL_PATH", filesDir + "/documents.db");
        setStatic(PrefManager.class, "mInstance", null);
        setStatic(ApiService.class, "ourInstance", newInstance(ApiService.class));
        setStatic(SyncHandler.class, "instance", newInstance(SyncHandler.class));
        setStatic(SplashLoginManager.class, "instance", newInstance(SplashLoginManager.class));
        setStatic(EventBus.class, "defaultInstance", null);
        setField(LoginManager.getInstance(), "cache", null);
        setField(IapLoginManager.getInstance(), "cache", null);
        setField(IapManager.getInstance(), "currentSubscriberCount", 0);
        // A click's re-enabling post is dropped with the looper at the end of a test.
        setStatic(DebouncingOnClickListener.class, "enabled", true);
    }

    /**
     * Registers a new account on the stand-in and returns its login name, once the server has
     * taken it.
     */
    public static String newAccount(String password) throws Exception {
        String user = "user" + System.nanoTime();
        List<Object> answers = new ArrayList<>();
        ApiService.getInstance().register(user, password, "Teszt", "Elek", user + "@example.org", into(answers));
        waitFor(() -> !answers.isEmpty());
        assertTrue("registration refused: " + answers.get(0), answers.get(0) instanceof NewBasicResponse
                && ((NewBasicResponse) answers.get(0)).isSuccessful());
        return user;
    }

    /**
     * A callback that only collects whatever answer comes.
     */
    public static <T> ResponseCallback<T> into(List<Object> answers) {
        return new ResponseCallback<T>() {
            public void onCompleted(T response) { answers.add(response); }
            public void onFail(T response) { answers.add(response); }
            public void onException(Throwable e) { answers.add(e); }
        };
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

    private static void setStaticFinal(Class<?> c, String name, Object value) throws Exception {
        Field unsafeField = Unsafe.class.getDeclaredField("theUnsafe");
        unsafeField.setAccessible(true);
        Unsafe unsafe = (Unsafe) unsafeField.get(null);
        Field f = c.getDeclaredField(name);
        unsafe.putObject(unsafe.staticFieldBase(f), unsafe.staticFieldOffset(f), value);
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
