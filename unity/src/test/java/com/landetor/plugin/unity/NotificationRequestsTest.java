/*
 * Checks how Unity's notification requests work on the push store in GOWNotifications. Before each
 * test Unity is started, one push is stored (p1, with notification ID 11) and p0 is made the
 * current one. The tests then read what the request calls send back to Unity, whether
 * cancelNotification clears a shown notification, and whether removeNotification's removals
 * outlast reloading from storage.
 */
package com.landetor.plugin.unity;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.Context;
import android.os.Bundle;

import com.landetor.plugin.GOWNotifications;
import com.unity3d.player.UnityPlayer;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;

public class NotificationRequestsTest extends UnityTestCase {
    private static final String CURRENT = "{\"pushID\":\"p0\"}";
    private static final String STORED = "{\"pushID\":\"p1\",\"notificationID\":11}";

    @Before
    public void storedPushes() throws Exception {
        startUnity(null);
        // Cleared after startUnity so the messages init sent are not counted by the tests below.
        UnityPlayer.messages.clear();
        GOWNotifications.addNotification(game, new JSONObject(STORED), false);
        GOWNotifications.setCurrentNotification(game, new JSONObject(CURRENT), true);
    }

    @Test
    public void requestNotificationsSendsTheCurrentThenTheStoredOnesAndCleansOnlyWhenAsked() {
        Unity.requestNotifications(false);
        // Order is checked by event name: the current push must reach Unity before the stored one.
        assertEquals(asList("AndroidCurrentPushMessage", "AndroidPushMessage"),
                asList(UnityPlayer.messages.get(0)[1], UnityPlayer.messages.get(1)[1]));
        assertEquals(asList(CURRENT), sent("AndroidCurrentPushMessage"));
        assertEquals(asList(STORED), sent("AndroidPushMessage"));

        UnityPlayer.messages.clear();
        // With true, the current push is still sent once, and it is then dropped from the store.
        Unity.requestCurrentNotification(true);
        assertEquals(asList(CURRENT), sent("AndroidCurrentPushMessage"));
        // With true, the stored push is sent and then dropped, so the call with false after it
        // sends neither kind. That leaves exactly one message of each kind since the clear: the
        // current push from the line above and the stored push from this call.
        Unity.requestNotifications(true);
        Unity.requestNotifications(false);
        assertEquals(1, sent("AndroidCurrentPushMessage").size());
        assertEquals(asList(STORED), sent("AndroidPushMessage"));
    }

    @Test
    public void cancelNotificationCancelsTheShownNotificationOfAStoredPush() {
        // Shows a notification with ID 11, the notificationID of stored push p1, so cancelling p1
        // by its pushID has a notification to find.
        GOWNotifications.sendNotification(game, 11, new Bundle());
        NotificationManager manager = (NotificationManager) game.getSystemService(Context.NOTIFICATION_SERVICE);

        // A pushID that matches no stored push leaves the shown notification in place.
        Unity.cancelNotification("unknown");
        assertEquals(1, shadowOf(manager).size());
        Unity.cancelNotification("p1");
        assertEquals(0, shadowOf(manager).size());
    }

    @Test
    public void removeNotificationRemovesAStoredOrTheCurrentPushAndSaves() throws Exception {
        Unity.removeNotification("p1");
        Unity.removeNotification("p0");

        // The asserts after forgetStorage expect both the stored push and the current one gone, so
        // each removal must have been saved.
        forgetStorage();
        assertNull(GOWNotifications.getNotification(game, "p1"));
        assertNull(GOWNotifications.getCurrentNotification(game, false));
        assertTrue(GOWNotifications.getNotifications(game, false).isEmpty());
    }
}
