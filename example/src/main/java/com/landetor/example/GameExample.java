/*
 * Runs the game's side of the plug-in as a plain Java program: main runs the play test under
 * JUnit, prints each failure's trace and exits with 1 on failure or 0 on success. play walks the
 * plug-in through init, token registration, a token request, an incoming push and a notifications
 * request, in that order. Before each next step it blocks in waitFor until the previous step shows
 * up in one of two shared lists. The first is UnityPlayer.messages, whose entries carry the event
 * name at index 1. The second is server.requests, whose entries carry the command at index 0.
 */
package com.landetor.example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;

import com.landetor.plugin.RegistrationIntentService;
import com.landetor.plugin.unity.Unity;
import com.landetor.stubs.GameServer;
import com.unity3d.player.UnityPlayer;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

/**
 * Plays the Unity game's part, on Robolectric as Android's host: starts the plug-in against the
 * game's server stand-in, asks for the push token, gets a push and asks for the notifications.
 * The stand-ins print what reaches Unity and the server as it comes; the answers that reached the
 * plug-in are printed last.
 */
@RunWith(RobolectricTestRunner.class)
public class GameExample {

    public static void main(String[] args) {
        Result result = JUnitCore.runClasses(GameExample.class);
        for (Failure failure : result.getFailures()) {
            System.out.println(failure.getTrace());
        }
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void play() throws Exception {
        GameServer server = new GameServer(0);
        Activity game = Robolectric.buildActivity(Activity.class).setup().get();
        Application app = game.getApplication();
        // as the game's manifest may: <meta-data android:name="GOWLoggingEnabled" android:value="true"/>
        Bundle metaData = new Bundle();
        metaData.putBoolean("GOWLoggingEnabled", true);
        // Puts the bundle on the package info that the package manager hands out, so any code
        // reading this app's application meta-data sees the logging flag.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).applicationInfo.metaData = metaData;
        // Unity.init takes no activity, so the game's activity is placed where Unity code finds it
        // before init runs.
        UnityPlayer.currentActivity = game;

        System.out.println("== Unity.init(" + server.url() + ", ...)");
        Unity.init(server.url(), "example-app-key", "example-game-id", "example-public-key");
        // The advertising ID has to be known before the registrations below run, because
        // RegistrationIntentService sends the stored advertising ID along with the token.
        waitFor(() -> sent("AndroidOnAdvertisingId"));

        System.out.println("== Android runs the services that init started");
        int started = 0;
        // Robolectric only records the services that init started and does not run them, so this
        // loop drains the queue, runs each one and counts them.
        for (Intent intent; (intent = shadowOf(app).getNextStartedService()) != null; started++) {
            Robolectric.buildService(RegistrationIntentService.class, intent).create().startCommand(0, 1);
        }
        final int registrations = started;
        // Waits for one sdk.token request per service that was run; for example, two started
        // services mean waiting for two such requests, and zero passes at once.
        waitFor(() -> server.requests.stream().filter(r -> r[0].equals("sdk.token")).count() == registrations);

        System.out.println("== Unity.requestDeviceToken()");
        Unity.requestDeviceToken();
        waitFor(() -> sent("AndroidOnDeviceToken"));

        System.out.println("== a push of the plug-in arrives");
        Intent push = new Intent("com.google.android.c2dm.intent.RECEIVE")
                .putExtra("gowpush", "true")
                .putExtra("pushID", "push-1")
                .putExtra("title", "A gift is waiting")
                .putExtra("subtitle", "Come back for your daily reward");
        // The gowpush extra marks the push as the plug-in's; without it the plug-in leaves the
        // broadcast alone.
        app.sendOrderedBroadcast(push, null);
        // Waits for both effects of the push: the message handed to Unity and the push report sent
        // to the server.
        waitFor(() -> sent("AndroidPushMessage") && server.requests.stream().anyMatch(r -> r[0].equals("sdk.push")));

        System.out.println("== Unity.requestNotifications(false)");
        // Clearing drops the AndroidPushMessage left by the push above, which would otherwise
        // satisfy the next wait before requestNotifications has answered.
        UnityPlayer.messages.clear();
        Unity.requestNotifications(false);
        waitFor(() -> sent("AndroidPushMessage"));

        System.out.println("== the server's answers that reached the plug-in");
        // The server's answers reach the output only through the plug-in's log lines under this
        // tag that start with "Server: ", which ShadowLog has collected.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("GOWAndroid.Unity.Client")) {
            if (item.msg.startsWith("Server: ")) {
                System.out.println(item.msg);
            }
        }
        server.stop();
    }

    private static boolean sent(String event) {
        // Holds the list's lock while streaming it, as messages may be added from other threads
        // meanwhile.
        synchronized (UnityPlayer.messages) {
            return UnityPlayer.messages.stream().anyMatch(m -> m[1].equals(event));
        }
    }

    /**
     * Polls for up to 10 s of real time; a timeout throws AssertionError, which JUnit reports as a
     * failure, so main exits with 1.
     */
    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out");
            // Each round runs the main looper forward 50 ms so posted work and AsyncTask results
            // are delivered, and the real sleep lets the background threads progress.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(10);
        }
    }
}
