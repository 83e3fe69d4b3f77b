/*
 * Base for the Unity tests. Before each test it clears Unity's static instance and the recorded
 * messages. startUnity builds the game's activity, makes it UnityPlayer.currentActivity and runs
 * Unity.init against the stub server. sent filters what reached UnityPlayer by event.
 */
package com.landetor.plugin.unity;

import android.app.Activity;
import android.content.Intent;

import com.landetor.plugin.PluginTestCase;
import com.unity3d.player.UnityPlayer;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.robolectric.Robolectric;

/** The game's activity as Unity's current one, and what reached Unity. */
public abstract class UnityTestCase extends PluginTestCase {
    protected Activity game;

    @Before
    public void freshUnity() throws Exception {
        // Sets the private static _unity to null by reflection, so init in each test starts from
        // null rather than from whatever an earlier test left.
        setStatic(Unity.class, "_unity", null);
        UnityPlayer.messages.clear();
    }

    protected void startUnity(Intent launch) throws Exception {
        game = Robolectric.buildActivity(Activity.class, launch).setup().get();
        // Set before init, because the bridge looks up the current activity through this field.
        UnityPlayer.currentActivity = game;
        Unity.init(server.url(), "key-1", "game-1", "public-1");
        // init's messages arrive asynchronously, so tests begin only once the advertising ID event
        // has reached Unity.
        waitFor(() -> !sent("AndroidOnAdvertisingId").isEmpty());
    }

    /** The data of each message to the game object "LandeTor" under that event, in order. */
    protected static List<String> sent(String event) {
        List<String> data = new ArrayList<>();
        // Iterating a synchronized list needs its lock, since other threads may add messages
        // during the loop.
        synchronized (UnityPlayer.messages) {
            for (String[] message : UnityPlayer.messages) {
                if (message[0].equals("LandeTor") && message[1].equals(event)) data.add(message[2]);
            }
        }
        return data;
    }
}
