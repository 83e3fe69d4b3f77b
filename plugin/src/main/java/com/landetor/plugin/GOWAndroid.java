/*
 * Holds the plugin's process-wide state: the Plugin, the Application and the activities handler,
 * all set by init and read through static getters. init must run before anything needs them; until
 * both plugin and application are set, isLaunched returns false and getContext returns null. The
 * public init overloads build a Plugin from the game keys, take the server URL from
 * Client.getServerUrl, or both, and all end in the protected init.
 */
package com.landetor.plugin;

import android.app.Activity;
import android.app.Application;
import android.content.Context;

import com.landetor.plugin.data.DataStorage;
import com.landetor.plugin.data.DataStorageNotInitializedException;
import com.landetor.plugin.data.StoredSettings;
import com.landetor.plugin.net.Client;
import com.landetor.plugin.utils.LogUtils;
import com.landetor.plugin.utils.actions.ActionT1;

public class GOWAndroid
{
    public static final String TAG = "GOWAndroid";

    private static Plugin _plugin;
    private static Application _application;
    private static GOWActivitiesHandler _activitiesHandler;

    public static boolean isLaunched()
    {
        LogUtils.d(TAG, "isLaunched: " + (_plugin != null && _application != null));
        return _plugin != null && _application != null;
    }

    public static GOWActivitiesHandler getActivitiesHandler()
    {
        return _activitiesHandler;
    }


    /**
     * Reports true to isActive only when the plugin is initialised and the app's process is in the
     * foreground. The check runs asynchronously, and a null isActive means the result is dropped.
     */
    public static void checkActive(final ActionT1<Boolean> isActive) {
        ActionT1<Boolean> onComplete = new ActionT1<Boolean>() {
            @Override
            public void doAction(Boolean active) {
                if (isActive != null) {
                    isActive.doAction(isLaunched() && active);
                }
            }
        };
        GOWForegroundChecker.checkApplicationInForeground(onComplete);
    }

    public static Plugin getPlugin()
    {
        return _plugin;
    }

    public static Context getContext() {
        return _application;
    }

    public static Application getApplication() {
        return _application;
    }

    protected static void init(Activity activity, String serverUrl, Plugin plugin) {
        LogUtils.init(activity);
        _application = activity.getApplication();
        _plugin = plugin;
        // DataStorage is initialised before the server URL is stored. A
        // DataStorageNotInitializedException is only logged, so init carries on and still creates
        // the activities handler.
        try {
            DataStorage.init(_application);
            StoredSettings.setServer(serverUrl);
        } catch (DataStorageNotInitializedException e) {
            LogUtils.e(TAG, e);
        }
        if (_application != null) {
            LogUtils.d(TAG, "Create checker");
            if (_application instanceof Application) {
                LogUtils.d(TAG, "GOWActivitiesHandler is created");
                _activitiesHandler = new GOWActivitiesHandler(activity);
            } else {
                LogUtils.e(TAG, "Application Context is not Application");
            }
        }
    }

    public static void init(Activity activity, String serverUrl, String gameKey, String gameId, String publicKey) {
        init(activity, serverUrl, new Plugin(activity.getApplication(), gameKey, gameId, publicKey));
    }

    public static void init(Activity activity, Plugin plugin)
    {
        init(activity, Client.getServerUrl(activity.getApplication()), plugin);
    }

    public static void init(Activity activity, String gameKey, String gameId, String publicKey)
    {
        init(activity, Client.getServerUrl(activity.getApplication()), gameKey, gameId, publicKey);
    }
}
