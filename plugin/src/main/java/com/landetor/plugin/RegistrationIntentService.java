/*
 * Handles a registration intent on the IntentService worker thread. It fetches a token for the
 * sender named by the intent's gameId extra, stores it, and posts it to the server together with
 * the stored game key and advertising ID.
 */
package com.landetor.plugin;

import android.app.IntentService;
import android.content.Intent;

import com.google.android.gms.iid.InstanceID;
import com.landetor.plugin.data.DataStorage;
import com.landetor.plugin.data.StoredSettings;
import com.landetor.plugin.net.Client;
import com.landetor.plugin.utils.LogUtils;

// Gets the push token for the game's sender, stores it and sends it to the server
public class RegistrationIntentService extends IntentService {
    private static final String TAG = "RegistrationIntentService";

    public RegistrationIntentService() {
        super(TAG);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        try {
            // The gameId extra is the sender the token is requested for; TokenTest passes "game-1"
            // here.
            String token = InstanceID.getInstance(this).getToken(intent.getStringExtra("gameId"), "GCM");

            // The storage is set up on this service's own context before any setting is read or
            // written.
            DataStorage.init(this);
            StoredSettings.setToken(token);
            Client.token(this, StoredSettings.getGameKey(), StoredSettings.getAdvertisingID(), token);
        } catch (Exception e) {
            // Any failure, whether in the token lookup, the storage or the call to the client, is
            // logged and the intent is dropped; nothing here retries.
            LogUtils.e(TAG, "Token registration failed", e);
        }
    }
}
