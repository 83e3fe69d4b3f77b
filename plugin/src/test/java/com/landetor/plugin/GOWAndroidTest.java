/*
 * Checks GOWAndroid.init for games that do not use Unity. It covers what init stores, the
 * registration service it starts, foreground tracking driven by the activity's lifecycle, and the
 * overloads that keep the stored server URL.
 */
package com.landetor.plugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import com.landetor.plugin.data.StoredSettings;

import java.util.concurrent.atomic.AtomicReference;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

public class GOWAndroidTest extends PluginTestCase {

    /**
     * Returns the answer of GOWAndroid.checkActive; null means no answer has arrived yet.
     */
    private Boolean checkActive() throws Exception {
        AtomicReference<Boolean> active = new AtomicReference<>();
        GOWAndroid.checkActive(active::set);
        waitFor(() -> active.get() != null);
        return active.get();
    }

    @Test
    public void aGameWithoutUnityStartsThePlugin() throws Exception {
        Activity game = Robolectric.buildActivity(Activity.class).setup().get();
        // Passes a server URL with an extra path, so the assertion shows the URL is stored
        // unchanged.
        GOWAndroid.init(game, server.url() + "/v2", "key-2", "game-2", "public-2");

        assertTrue(GOWAndroid.isLaunched());
        assertEquals(server.url() + "/v2", StoredSettings.getServer());
        assertEquals("key-2", StoredSettings.getGameKey());
        assertEquals(RegistrationIntentService.class.getName(),
                shadowOf(app).getNextStartedService().getComponent().getClassName());
        // Once init has run, the plug-in reports itself as active.
        assertTrue(checkActive());
    }

    @Test
    public void aGameStartedFromOnCreateIsInFrontWhileResumed() throws Exception {
        // The activity is only created here, so init runs before start and resume, as it would
        // when called from onCreate.
        ActivityController<Activity> game = Robolectric.buildActivity(Activity.class).create();
        GOWAndroid.init(game.get(), server.url(), "key-2", "game-2", "public-2");

        // Foreground state follows the lifecycle events that come after init: resume sets it and
        // pause clears it.
        game.start().resume();
        assertTrue(GOWAndroid.getActivitiesHandler().isForeground());
        game.pause();
        assertFalse(GOWAndroid.getActivitiesHandler().isForeground());
    }

    @Test
    public void theOverloadsWithoutServerKeepTheStoredOne() throws Exception {
        // Before any init the plug-in reports itself as inactive.
        assertFalse(checkActive());
        Activity game = Robolectric.buildActivity(Activity.class).setup().get();

        GOWAndroid.init(game, "key-3", "game-3", "public-3");
        // The server stored by freshPlugin survives both overloads that take no server URL.
        assertEquals(server.url(), StoredSettings.getServer());
        GOWAndroid.init(game, new Plugin(app, "key-4", "game-4", "public-4"));
        assertEquals(server.url(), StoredSettings.getServer());
        assertEquals("key-4", StoredSettings.getGameKey());
    }
}
