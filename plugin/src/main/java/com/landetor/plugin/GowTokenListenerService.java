/*
 * Reacts to a refresh of the instance ID token by starting RegistrationIntentService with an
 * intent that carries no extras.
 */
package com.landetor.plugin;

import android.content.Intent;

import com.google.android.gms.iid.InstanceIDListenerService;

public class GowTokenListenerService extends InstanceIDListenerService{
    private static final String TAG = "GowTokenListenerService";

    @Override
    public void onTokenRefresh() {
        Intent intent = new Intent(this, RegistrationIntentService.class);
        startService(intent);
    }
}
