// Stand-in for Google Play services' InstanceID, which no registry here serves: the device's
// instance ID is made once and kept in the app's preferences; a push token is made from it and
// the sender that asks for it.
package com.google.android.gms.iid;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.UUID;

public class InstanceID {
    private static final String PREFS = "com.google.android.gms.iid";
    private final Context context;

    private InstanceID(Context context) {
        this.context = context.getApplicationContext();
    }

    public static InstanceID getInstance(Context context) {
        return new InstanceID(context);
    }

    public String getId() {
        synchronized (InstanceID.class) {
            SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
            String id = prefs.getString("id", null);
            if (id == null) {
                id = UUID.randomUUID().toString();
                prefs.edit().putString("id", id).commit();
            }
            return id;
        }
    }

    /**
     * Built locally from the ID, sender and scope, and never throws, unlike Play services, which
     * fetches tokens from its servers and can throw IOException.
     */
    public String getToken(String authorizedEntity, String scope) throws IOException {
        String raw = getId() + ":" + authorizedEntity + ":" + scope;
        return Base64.encodeToString(raw.getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP | Base64.URL_SAFE);
    }
}
