/*
 * Checks Unity.init, the device-token request and a foreground push end to end against the stub
 * game server. Each test starts the game through UnityTestCase, which waits for the advertising ID
 * event. It then inspects the events that reached UnityPlayer and what StoredSettings holds.
 */
package com.landetor.plugin.unity;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.landetor.plugin.data.StoredSettings;

import java.time.Duration;

import org.json.JSONObject;
import org.junit.Test;

public class UnityTest extends UnityTestCase {

    @Test
    public void initSendsTheAdvertisingIdInitedTheStoredTokenAndTheLaunchPush() throws Exception {
        // Stored before init, so init finds a token already there and sends it at once.
        StoredSettings.setToken("old-token");
        // The launch intent carries a push under "pushJson"; init should forward it as an
        // AndroidPushMessage.
        startUnity(new Intent().putExtra("pushJson", "{\"pushID\":\"p0\"}"));

        assertEquals(asList("adv-1"), sent("AndroidOnAdvertisingId"));
        assertEquals(1, sent("Inited").size());
        assertEquals(asList("old-token"), sent("AndroidOnDeviceToken"));
        assertEquals(asList("{\"pushID\":\"p0\"}"), sent("AndroidPushMessage"));
        // init should also store the server URL and the game key it was given.
        assertEquals(server.url(), StoredSettings.getServer());
        assertEquals("key-1", StoredSettings.getGameKey());
    }

    @Test
    public void requestDeviceTokenWaitsUntilATokenIsStored() throws Exception {
        startUnity(null);
        // No token is stored yet, so two seconds of main-looper time pass without a token being
        // sent.
        Unity.requestDeviceToken();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertTrue(sent("AndroidOnDeviceToken").isEmpty());

        // Storing a token afterwards is enough: the pending request sends it without a new call.
        // Idling further then shows that it is sent only once.
        StoredSettings.setToken("new-token");
        waitFor(() -> !sent("AndroidOnDeviceToken").isEmpty());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(asList("new-token"), sent("AndroidOnDeviceToken"));
    }

    @Test
    public void aPushInTheForegroundReachesUnity() throws Exception {
        startUnity(null);
        // An ordered broadcast with the C2DM receive action and the gowpush extra stands for a
        // push arriving while the game is open. Its arrival at Unity is awaited with waitFor
        // rather than checked at once.
        game.sendOrderedBroadcast(new Intent("com.google.android.c2dm.intent.RECEIVE")
                .putExtra("gowpush", "true").putExtra("pushID", "p1"), null);
        waitFor(() -> !sent("AndroidPushMessage").isEmpty());
        assertEquals("p1", new JSONObject(sent("AndroidPushMessage").get(0)).getString("pushID"));
    }
}
