// Stand-in for Google Play services' AdvertisingIdClient, which no registry here serves: the
// advertising ID is made once on the device; setId replaces it (an empty one, as when the user
// reset it or the device has none); setError makes the lookup throw, as when Play services are
// missing.
package com.google.android.gms.ads.identifier;

import android.content.Context;

import java.io.IOException;
import java.util.UUID;

public class AdvertisingIdClient {
    private static String id = UUID.randomUUID().toString();
    private static IOException error;

    public static void setId(String advertisingId) {
        id = advertisingId;
    }

    public static void setError(IOException lookupError) {
        error = lookupError;
    }

    /**
     * The context is ignored and any thread may call this here, unlike Play services, which
     * refuses calls on the main thread.
     */
    public static Info getAdvertisingIdInfo(Context context) throws IOException {
        if (error != null) throw error;
        return new Info(id);
    }

    public static class Info {
        private final String id;

        public Info(String id) {
            this.id = id;
        }

        public String getId() {
            return id;
        }
    }
}
