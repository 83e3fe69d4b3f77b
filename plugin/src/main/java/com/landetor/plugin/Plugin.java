/*
 * Sets up the plugin for an Android application. The constructor initializes the shared
 * DataStorage, persists the game key into StoredSettings and immediately starts
 * RegistrationIntentService with the game id. requestAdvertisingId resolves an identifier on a
 * background thread, first from AdvertisingIdClient and, when that yields nothing, from
 * GOWUserIdStorage. It caches the result in _advertisingId. A cached value is delivered
 * synchronously on the caller's thread; otherwise the callback runs on the background thread.
 */
package com.landetor.plugin;

import android.app.Application;
import android.content.Intent;
import android.util.Log;

import com.landetor.plugin.data.DataStorage;
import com.landetor.plugin.data.DataStorageNotInitializedException;
import com.landetor.plugin.data.GOWUserIdStorage;
import com.landetor.plugin.data.StoredSettings;
import com.landetor.plugin.utils.LogUtils;
import com.landetor.plugin.utils.actions.ActionT1;
import com.google.android.gms.ads.identifier.AdvertisingIdClient;

public class Plugin {
    private static final String TAG = "GOWAndroid.Plugin";

    public Application _application;

    private String _gameId;

    private String _publicKey;
    
    // Information about ADVERTISER_ID
    private volatile String _advertisingId;

    public Plugin(Application application, String gameKey, String gameId, String publicKey) {
        Log.i(TAG, "Plugin.constructor");

        // Must run before StoredSettings.setGameKey, otherwise getDataNode throws
        // DataStorageNotInitializedException; repeated construction leaves the first
        // initialization in place.
        DataStorage.init(application);

        this._application = application;
        _gameId = gameId;
        try {
            StoredSettings.setGameKey(gameKey);
        } catch (DataStorageNotInitializedException e) {
            LogUtils.e(TAG, e);
        }
        _publicKey = publicKey;

        // Relies on _application and _gameId being assigned above, since the intent is built from
        // both.
        requestGCMToken();
    }

    @SuppressWarnings("unused")
    private void setGameId(String gameId) {
    }

    public void requestAdvertisingId() {
        // A no-op callback, so this overload only fills the cache and the stored setting.
        requestAdvertisingId(new ActionT1<String>() {
            @Override
            public void doAction(String obj) {
            }
        });
    }

    public void requestAdvertisingId(final ActionT1<String> onAdvertisingId) {
        Log.i(TAG, "Plugin.requestAdvertisingId");
        // Cache hit: the callback runs synchronously and no thread is started.
        if (_advertisingId != null && !_advertisingId.isEmpty()) {
            if (onAdvertisingId != null) {
                onAdvertisingId.doAction(_advertisingId);
            }
            return;
        }
        Thread advIdThread = new Thread(new Runnable() {
            public void run() {
                try {
                    Log.i(TAG, "AdvertaisingID requested");
                    try {
                        // If the lookup throws, _advertisingId keeps its null or empty value and
                        // the fallback below takes over.
                        _advertisingId = AdvertisingIdClient.getAdvertisingIdInfo(_application).getId();
                    } catch (Exception e) {
                        LogUtils.e(TAG, e);
                    }
                    Log.i(TAG, "AdvertisingID: " + _advertisingId);
                    // A null id is stored too, which removes the key from settings; if DataStorage
                    // is uninitialized, the exception jumps to the outer catch and no callback is
                    // made.
                    StoredSettings.setAdvertisingID(_advertisingId);

                    if (_advertisingId == null || _advertisingId.isEmpty()) {
                        // The fallback id is cached in _advertisingId but not written to
                        // StoredSettings, and it may be null when the file can't be read or
                        // created.
                        GOWUserIdStorage.getUserId(new ActionT1<String>() {
                            @Override
                            public void doAction(String obj) {
                                _advertisingId = obj;
                                if (onAdvertisingId != null) {
                                    onAdvertisingId.doAction(_advertisingId);
                                }
                            }
                        });
                    } else {
                        if (onAdvertisingId != null) {
                            onAdvertisingId.doAction(_advertisingId);
                        }
                    }
                } catch (Exception e) {
                    LogUtils.e(TAG, e);
                }
            }
        });
        advIdThread.start();
    }

    public void requestGCMToken() {
        Log.i(TAG, "Plugin.GCM requested");
        Intent intent = new Intent(_application, RegistrationIntentService.class);
        intent.putExtra("gameId", _gameId);
        _application.startService(intent);
    }
}
