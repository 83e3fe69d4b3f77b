/*
 * Checks GOWActivity, the activity a tapped notification opens. It forwards the intent's extras to
 * the game's launcher activity, marks a tapped push as current and reports it. Every intent is
 * handled once, however often the activity resumes.
 */
package com.landetor.plugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

public class GOWActivityTest extends PluginTestCase {

    @Before
    public void gameWithLaunchActivity() throws Exception {
        // The stored game key and advertising ID let the client send the sdk.push report checked
        // below.
        storeUser();
        // Registers a plain Activity with a MAIN/LAUNCHER filter, so GOWActivity finds a game
        // activity to open.
        ComponentName launch = new ComponentName(app, Activity.class);
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(launch);
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(launch, filter);
    }

    private Intent tap(Intent intent) {
        // setup takes the activity through create, start and resume; the result is the next
        // activity it started, or null.
        Activity activity = Robolectric.buildActivity(GOWActivity.class, intent).setup().get();
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void aTappedPushIsReportedMadeCurrentAndOpensTheGame() throws Exception {
        // Stores the push first, so the tap has a stored notification to take.
        GOWNotifications.addNotification(app, new JSONObject().put("pushID", "p1").put("title", "Title"), true);

        Intent started = tap(new Intent().putExtra("pushID", "p1").putExtra("title", "Title"));

        assertEquals(Activity.class.getName(), started.getComponent().getClassName());
        assertEquals("p1", started.getStringExtra("pushID"));
        assertEquals("p1", GOWNotifications.getCurrentNotification(app, false).getString("pushID"));
        // After the tap, the push becomes the current notification and no longer appears among the
        // stored ones.
        assertNull(GOWNotifications.getNotification(app, "p1"));
        waitFor(() -> lastRequest("sdk.push") != null);
        // A tapped push is reported in the body's reacted array.
        assertEquals("p1", new JSONObject(lastRequest("sdk.push")).getJSONArray("reacted").get(0));
    }

    @Test
    public void anIntentWithoutPushIdOpensTheGameAtOnceAndOneWithoutExtrasNothing() {
        // An intent without a pushID still opens the game at once and carries its extras along; an
        // intent with no extras starts nothing.
        assertEquals("x", tap(new Intent().putExtra("other", "x")).getStringExtra("other"));
        assertNull(tap(new Intent()));
    }

    @Test
    public void eachIntentIsResolvedOnceThoughTheActivityResumesAgain() {
        ActivityController<GOWActivity> tapped =
                Robolectric.buildActivity(GOWActivity.class, new Intent().putExtra("other", "1")).setup();
        // A second resume of the same intent must not open the game again.
        tapped.pause().resume();
        // A new intent delivered before resuming must open the game once more.
        tapped.pause().newIntent(new Intent().putExtra("other", "2")).resume();

        List<String> opened = new ArrayList<>();
        for (Intent started; (started = shadowOf(tapped.get()).getNextStartedActivity()) != null; ) {
            opened.add(started.getStringExtra("other"));
        }
        // Sorting makes the check independent of start order; exactly one entry per intent is
        // expected.
        Collections.sort(opened);
        assertEquals(Arrays.asList("1", "2"), opened);
    }
}
