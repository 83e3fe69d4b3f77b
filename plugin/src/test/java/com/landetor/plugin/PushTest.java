/*
 * Sends push broadcasts to the plug-in's receiver and checks the results. A plug-in push that
 * carries a pushID is always stored, reported as delivered, and shown only when the app is in the
 * background. A push without a pushID is shown at once and not stored. A broadcast without the
 * gowpush extra is ignored.
 */
package com.landetor.plugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import java.util.Collections;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;

public class PushTest extends PluginTestCase {
    private NotificationManager notifications;

    @Before
    public void user() throws Exception {
        storeUser();
        notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    private void deliver(String... extras) throws Exception {
        Intent push = new Intent("com.google.android.c2dm.intent.RECEIVE");
        for (int i = 0; i < extras.length; i += 2) push.putExtra(extras[i], extras[i + 1]);
        app.sendOrderedBroadcast(push, null);
        // Running the main looper delivers the broadcast to the receiver.
        shadowOf(Looper.getMainLooper()).idle();
        // the foreground checks run one after another: once this one answers, the receiver's has too
        AtomicBoolean checked = new AtomicBoolean();
        GOWForegroundChecker.checkApplicationInForeground(app, active -> checked.set(true));
        waitFor(checked::get);
    }

    private void inBackground() {
        // Makes the app's only running process cached, so the foreground check reports the app as
        // in the background. Without this call the checker treats the app as in the foreground, as
        // aPushInTheForegroundIsStoredButNotShown relies on.
        ActivityManager.RunningAppProcessInfo process = new ActivityManager.RunningAppProcessInfo();
        process.processName = app.getPackageName();
        process.importance = ActivityManager.RunningAppProcessInfo.IMPORTANCE_CACHED;
        ActivityManager manager = (ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE);
        shadowOf(manager).setProcesses(Collections.singletonList(process));
    }

    @Test
    public void aPushInTheBackgroundIsStoredReportedAndShown() throws Exception {
        inBackground();
        deliver("gowpush", "true", "pushID", "p1", "title", "Title", "subtitle", "Text");

        JSONObject stored = GOWNotifications.getNotification(app, "p1");
        // A stored push records its notification ID, derived as the hash of its pushID, so "p1"
        // maps to "p1".hashCode().
        assertEquals("p1".hashCode(), stored.getInt(GOWNotifications.NOTIFICATION_ID_KEY));
        waitFor(() -> lastRequest("sdk.push") != null);
        // A push shown in the background is reported in the body's delivered array.
        assertEquals("p1", new JSONObject(lastRequest("sdk.push")).getJSONArray("delivered").get(0));
        assertEquals(1, shadowOf(notifications).size());
        assertTrue(shadowOf(notifications).getNotification("p1".hashCode()) != null);
    }

    @Test
    public void aPushInTheForegroundIsStoredButNotShown() throws Exception {
        deliver("gowpush", "true", "pushID", "p1", "title", "Title");
        assertTrue(GOWNotifications.getNotification(app, "p1") != null);
        assertEquals(0, shadowOf(notifications).size());
    }

    @Test
    public void aPushWithoutIdIsShownAtOnceAndNotStored() throws Exception {
        // The app is in the foreground here, yet the push is still shown because it has no pushID.
        deliver("gowpush", "true", "title", "Title");
        assertEquals(1, shadowOf(notifications).size());
        assertTrue(GOWNotifications.getNotifications(app, false).isEmpty());
    }

    @Test
    public void aPushThatIsNotThePluginsIsLeftAlone() throws Exception {
        inBackground();
        deliver("pushID", "other", "title", "Title");
        assertNull(GOWNotifications.getNotification(app, "other"));
        assertEquals(0, shadowOf(notifications).size());
        // An empty request list shows that no report was sent either.
        assertTrue(server.requests.isEmpty());
    }
}
