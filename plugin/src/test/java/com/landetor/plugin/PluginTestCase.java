/*
 * Base class for the plug-in's Robolectric tests. Static fields outlive a single test, so before
 * each test freshPlugin clears the plug-in's static state by reflection. It also starts a new
 * server and stores that server's URL, so the client's requests reach it. The helpers let tests
 * pump the main looper until background work finishes, store a user, simulate a restart and read
 * the newest body sent for a command.
 */
package com.landetor.plugin;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.landetor.plugin.data.DataStorage;
import com.landetor.plugin.data.StoredSettings;
import com.landetor.plugin.utils.events.Event;
import com.landetor.stubs.GameServer;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** A fresh plug-in state on each test's new application, and the game's server stand-in. */
@RunWith(RobolectricTestRunner.class)
public abstract class PluginTestCase {
    protected Application app;
    protected GameServer server;

    @Before
    public void freshPlugin() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // The cached storage is cleared before DataStorage.init, so init builds it again from this
        // test's application.
        forgetStorage();
        setStatic(GOWAndroid.class, "_plugin", null);
        setStatic(GOWAndroid.class, "_application", null);
        // A new Event drops any listeners added by earlier tests.
        GOWNotifications.notificationAdded = new Event();
        AdvertisingIdClient.setId("adv-1");
        AdvertisingIdClient.setError(null);
        server = new GameServer(0);
        DataStorage.init(app);
        // Has to follow DataStorage.init, since the setting is written into that storage.
        StoredSettings.setServer(server.url());
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /** As after a restart: what is stored is read again from the saved preferences. */
    protected static void forgetStorage() throws Exception {
        setStatic(DataStorage.class, "_sharedPref", null);
        setStatic(DataStorage.class, "_children", null);
    }

    protected static void setStatic(Class<?> type, String name, Object value) throws Exception {
        // getDeclaredField finds only fields declared on that class itself; renaming one of the
        // private fields reset here makes every test fail with NoSuchFieldException.
        java.lang.reflect.Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        // The receiver is null because the field is static.
        field.set(null, value);
    }

    /** Runs the main looper, where AsyncTasks finish and delayed checks come due, until the condition holds. */
    protected static void waitFor(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            // Fails after 10 s of real time; each round runs the main looper forward 50 ms of
            // simulated time and then sleeps 10 ms so background threads can progress.
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(10);
        }
    }

    /** A stored game key and advertising ID, without which the client sends nothing. */
    protected void storeUser() throws Exception {
        StoredSettings.setGameKey("key-1");
        StoredSettings.setAdvertisingID("adv-1");
    }

    /**
     * Scans from the end so the newest body wins; for example, with requests [sdk.token A,
     * sdk.push, sdk.token B] it returns B for sdk.token, and null when none matches.
     */
    protected String lastRequest(String command) {
        synchronized (server.requests) {
            for (int i = server.requests.size() - 1; i >= 0; i--) {
                if (server.requests.get(i)[0].equals(command)) return server.requests.get(i)[1];
            }
        }
        return null;
    }
}
