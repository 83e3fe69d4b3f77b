// Stand-in for Unity's player, which only a Unity game holds: the plug-in's bridge finds
// currentActivity and UnitySendMessage here by reflection. Each message is printed and kept.
package com.unity3d.player;

import android.app.Activity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class UnityPlayer {
    /**
     * Null until assigned; Unity's own player sets it to the game's activity.
     */
    public static Activity currentActivity;

    /** Each message that reached Unity: {game object, method, message}. */
    public static final List<String[]> messages = Collections.synchronizedList(new ArrayList<String[]>());

    public static void UnitySendMessage(String gameObject, String method, String message) {
        System.out.println("Unity <- " + gameObject + "." + method + "(" + message + ")");
        messages.add(new String[]{gameObject, method, message});
    }
}
