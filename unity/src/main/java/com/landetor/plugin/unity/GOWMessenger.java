/*
 * Each method maps one kind of plug-in result to a fixed Unity event name and hands Unity.send
 * either the raw string or a JSON object's text. A list of notifications becomes one event per
 * element.
 */
package com.landetor.plugin.unity;

import android.content.Context;

import java.util.List;

import org.json.JSONObject;

/**
 * Sends the plugin's results to Unity through Unity.send.
 */
public class GOWMessenger {

    public static void sendDeviceToken(String token) {
        Unity.send("AndroidOnDeviceToken", token);
    }

    /**
     * Events go out in list order, one per notification; an empty list sends nothing.
     */
    public static void sendPushMessages(Context context, List<JSONObject> notifications) {
        for (JSONObject notification : notifications) {
            Unity.send("AndroidPushMessage", notification.toString());
        }
    }

    /** Nothing is sent when there is no current notification. */
    public static void sendCurrentPushMessage(Context context, JSONObject notification) {
        if (notification != null) {
            Unity.send("AndroidCurrentPushMessage", notification.toString());
        }
    }

    /**
     * The button text is passed as given, so Unity tells the buttons apart by their labels.
     */
    public static void sendDefaultDialogCallback(Context context, String buttonText) {
        Unity.send("AndroidDefaultDialogCallback", buttonText);
    }
}
