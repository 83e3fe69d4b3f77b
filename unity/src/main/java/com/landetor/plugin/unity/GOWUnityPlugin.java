/*
 * Bridges a host Activity to a Unity game as a Plugin subclass. On construction it stores the
 * activity and its application context, then asks for the advertising id, which is forwarded to
 * Unity as "AndroidOnAdvertisingId". It then requests a GCM token and forwards any "pushJson"
 * extra from the launching intent as "AndroidPushMessage". runSafelyOnUiThread posts work to the
 * activity's UI thread and turns a thrown exception into a log line and, optionally, a Unity
 * event.
 */
package com.landetor.plugin.unity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.landetor.plugin.Plugin;
import com.landetor.plugin.utils.actions.ActionT1;

public class GOWUnityPlugin extends Plugin {
    private static final String TAG = "GOW.GOWUnityPlugin";
    private String _gameId;
    public Activity _activity;
    private Context _context;
    private String _advertisingId;

    public GOWUnityPlugin(Activity activity, String appKey, String gameId, String publicKey)  {
        // The superclass gets the Application, while the Activity itself is kept in _activity for
        // intent access and UI-thread work.
        super(activity.getApplication(), appKey, gameId, publicKey);
        Log.i(TAG, "GOWUnityPlugin.constructor");
        this._activity = activity;
        this._context = _activity.getApplicationContext();

        this._gameId = gameId;

        // These calls come after _activity is assigned because processNotification reads the
        // activity's intent.
        requestAdvertisingId();

        requestGCMToken();

        processNotification();
    }


    private void setGameId(String gameId) {

    }
    /**
     * Only a non-null string stored under "pushJson" is sent, so an intent without extras, or with
     * that key mapped to null, sends nothing.
     */
    private void processNotification() {
        Intent intent =  _activity.getIntent();
        if (intent != null && intent.getExtras() != null && intent.getExtras().containsKey("pushJson")) {
            String pushJsonString = intent.getExtras().getString("pushJson");
            if (pushJsonString != null) {
                Unity.send("AndroidPushMessage", pushJsonString);
            }
        }
    }

    protected void runSafelyOnUiThread(Runnable runnable) {
        runSafelyOnUiThread(runnable, null);
    }

    /**
     * The caller returns before runnable runs. Exceptions are caught on the UI thread, and with a
     * null errorEventName they are only logged.
     */
    public void runSafelyOnUiThread(final Runnable runnable, final String errorEventName) {
        _activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    runnable.run();
                } catch (Exception e) {
                    if (errorEventName != null) {
                        Unity.send(errorEventName, e.getMessage());
                    }

                    Log.e(TAG, "Exception running command on UI thread: " + e.getMessage());
                }
            }
        });
    }


    public void requestAdvertisingId() {
        requestAdvertisingId(new ActionT1<String>() {
            @Override
            public void doAction(String val) {
                Unity.send("AndroidOnAdvertisingId", val);
            }
        });
    }


}
