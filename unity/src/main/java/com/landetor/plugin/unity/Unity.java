/*
 * Connects native plugin code to a Unity game through reflection on
 * com.unity3d.player.UnityPlayer. check() looks up that class, its currentActivity field and its
 * UnitySendMessage method, and caches them; send and the getters call it first, so the lookup is
 * retried until an activity is found. init must run first: it registers a GOWUnityPlugin with
 * GOWAndroid, prepares storage, resends a saved token, hooks new notifications and finally sends
 * "Inited". The remaining methods use the cached _unity to forward notification and dialog
 * requests, and report results back to Unity through GOWMessenger.
 */
package com.landetor.plugin.unity;

import android.app.Activity;
import android.content.DialogInterface;
import android.util.Log;

import com.landetor.plugin.GOWAndroid;
import com.landetor.plugin.GOWForegroundChecker;
import com.landetor.plugin.GOWNotifications;
import com.landetor.plugin.data.DataStorage;
import com.landetor.plugin.data.DataStorageNotInitializedException;
import com.landetor.plugin.data.StoredSettings;
import com.landetor.plugin.ui.DefaultAlertDialog;
import com.landetor.plugin.utils.GOWWaitAndCheck;
import com.landetor.plugin.utils.LogUtils;
import com.landetor.plugin.utils.actions.Action;
import com.landetor.plugin.utils.actions.ActionT1;
import com.landetor.plugin.utils.functions.FunctionT1;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Unity  {

    public static final String TAG = "GOW.Unity";
    /**
     * These three are filled only by check(), and a non-null _unity marks the lookup as done.
     */
    private static Class<?> _unityPlayerClass;
    private static Method _sendMessageMethod;
    private static Activity _unity = null;


    public static void init(String NativeServer,String appKey, String gameId, String publicKey) {
        Log.i(TAG, "Unity.init");
        // The plugin is built with the activity that check() found, so UnityPlayer.currentActivity
        // must already be set when init runs.
        check();
        GOWAndroid.init(_unity, new GOWUnityPlugin(_unity, appKey, gameId, publicKey));

        try {
            // DataStorage is initialized before StoredSettings is used. If a
            // DataStorageNotInitializedException is thrown, the rest of this block is skipped and
            // logged, but init continues.
            DataStorage.init(_unity);

            StoredSettings.setServer(NativeServer);

            String token = StoredSettings.getToken();

            // A non-empty token already saved is sent to Unity straight away; requestDeviceToken
            // covers the case where it arrives later.
            if(token != null && !token.isEmpty()) {
                GOWMessenger.sendDeviceToken(token);
            }

        } catch (DataStorageNotInitializedException e) {
            LogUtils.e(TAG, e);
        }

        // Each time a notification is added, the app is checked for being in the foreground. If it
        // is, requestNotifications(false) sends the current and full notification lists without
        // clearing them; otherwise the event is only logged.
        GOWNotifications.notificationAdded.addListener(new Action() {
            @Override
            public void doAction() {
                GOWForegroundChecker.checkApplicationInForeground(_unity, new ActionT1<Boolean>() {
                    @Override
                    public void doAction(Boolean val) {
                        if(val) {
                            LogUtils.d(TAG, "Now request notifications");

                            Unity.requestNotifications(false);
                        } else {
                            LogUtils.e(TAG, "Unity is not active");

                        }
                    }
                });
            }
        });


        // This is sent last, so Unity receives "Inited" after the listener and token steps have
        // run.
        send("Inited", null);
    }

    public static void send(String event, String data) {
        send("LandeTor", event, data);
    }
    /**
     * go names the Unity game object that receives the message; the default is "LandeTor".
     * Null data becomes "". If UnityPlayer cannot be found, the message is dropped without an
     * error.
     */
    public static void send(String go, String event, String data) {
        if(data == null) data = "";

        Log.i(TAG, "Unity send : \nGO=" + go + " \nEvent=" + event + " \nData=" + data + "");

        check();
        if(_unity== null || _sendMessageMethod == null)
            return;

        try {
            // UnitySendMessage is static, so the target is null, and the arguments are the object
            // name, method name and payload.
            _sendMessageMethod.invoke(null, go, event, data);
        } catch (IllegalArgumentException | IllegalAccessException | InvocationTargetException e) {
            Log.i(TAG, "could not find UnitySendMessage method: " + e.getMessage());
        }
    }

    public static Activity getActivity() {
        check();
        return _unity;
    }
    public static Class<?> getActivityClass() {
        check();
        return _unityPlayerClass;
    }

    /**
     * Once _unity is non-null this returns at once, so the cached class, method and activity are
     * not looked up again.
     */
    private static void check() {
        if(_unity != null) return;

        try {
            _unityPlayerClass = Class.forName("com.unity3d.player.UnityPlayer");
            Field unityPlayerActivityField = _unityPlayerClass.getField("currentActivity");
            _sendMessageMethod = _unityPlayerClass.getMethod("UnitySendMessage", new Class[]{String.class, String.class, String.class});

            // For a static field the argument to get is ignored.
            _unity = (Activity) unityPlayerActivityField.get(_unityPlayerClass);
            if (_unity == null) {
                Log.e(TAG, "Something has gone terribly wrong. The Unity Activity does not exist. This could be due to a low memory situation");
            }
        } catch (ClassNotFoundException e) {
            Log.i(TAG, "could not find UnityPlayer class: " + e.getMessage());
        } catch (NoSuchFieldException e) {
            Log.i(TAG, "could not find currentActivity field: " + e.getMessage());
        } catch (Exception e) {
            Log.i(TAG, "unkown exception occurred locating getActivity(): " + e.getMessage());
        }
    }

    /**
     * GOWWaitAndCheck waits until the stored token is non-empty, then sends it. Uninitialized
     * storage counts as not ready, so the wait goes on rather than failing.
     */
    public static void requestDeviceToken() {
        GOWWaitAndCheck.WaitForCondition(new FunctionT1<Boolean>() {
            @Override
            public Boolean solve() {
                String token = null;
                try {
                    token = StoredSettings.getToken();
                    return token != null && !token.isEmpty();
                } catch (DataStorageNotInitializedException e) {
                    LogUtils.e(TAG, e);

                    return false;
                }
            }
        }, new Action() {
            @Override
            public void doAction() {
                try {
                    String token =  StoredSettings.getToken();
                    GOWMessenger.sendDeviceToken(token);
                } catch (DataStorageNotInitializedException e) {
                    LogUtils.e(TAG, e);
                }
            }
        });
    }
    /**
     * The current notification is sent first and then the full list, with clean passed to both
     * getters.
     */
    public static void requestNotifications(boolean clean) {

        requestCurrentNotification(clean);

        Log.i(TAG, "requestNotifications :: clean after: " + clean);

        GOWMessenger.sendPushMessages(_unity, GOWNotifications.getNotifications(_unity, clean));
    }
    public static void requestCurrentNotification(boolean clean) {
        Log.i(TAG, "requestCurrentNotification");

        GOWMessenger.sendCurrentPushMessage(_unity, GOWNotifications.getCurrentNotification(_unity, clean));
    }

    /**
     * Finds the stored JSON for pushId, reads its integer under NOTIFICATION_ID_KEY and cancels
     * that id. An unknown pushId or a missing key does nothing.
     */
    public static void cancelNotification(String pushId) {
        JSONObject obj = GOWNotifications.getNotification(_unity, pushId);

        try {
            if(obj != null && obj.has(GOWNotifications.NOTIFICATION_ID_KEY)) {
                int id = obj.getInt(GOWNotifications.NOTIFICATION_ID_KEY);

                GOWNotifications.cancelNotification(_unity, id);
            }
        } catch (JSONException e) {
            LogUtils.e(TAG, e);
        }

    }
    public static void removeNotification(String pushId) {
        Log.i(TAG, "removeNotification: " + pushId);

        GOWNotifications.removeNotification(_unity, pushId, true);
    }

    /**
     * The JSON built here is used only for the debug log, and buttons must not be null. Each
     * listener returns its own button label through sendDefaultDialogCallback. For example,
     * {"OK","Cancel"} wires two listeners that send "OK" and "Cancel", and any labels after the
     * second are ignored.
     */
    public static void showDefaultDialog(final String title, final String message, final String[] buttons) {
        try {
            JSONObject json = new JSONObject();
            json.put("title", title);
            json.put("message", message);


            JSONArray array = new JSONArray();

            for (String s : buttons)
                array.put(s);

            json.put("buttons", array);

            LogUtils.d(TAG, "Show dialog :" + json.toString());

        } catch (JSONException e) {
            LogUtils.e(TAG, e);
        }

        // With no buttons, no dialog is shown and no callback is ever sent.
        if(buttons.length== 0)
        {
            LogUtils.d(TAG, "Cant show dialog without buttons");
        }
        else if(buttons.length == 1)
        {
            DefaultAlertDialog.showDialog(_unity, title, message, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    GOWMessenger.sendDefaultDialogCallback(_unity, buttons[0]);
                }
            });
        }
        else if(buttons.length > 1)
        {
            DefaultAlertDialog.showDialog(_unity, title, message,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        GOWMessenger.sendDefaultDialogCallback(_unity, buttons[0]);
                    }
                },
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        GOWMessenger.sendDefaultDialogCallback(_unity, buttons[1]);
                    }
                }
            );
        }
    }
}
