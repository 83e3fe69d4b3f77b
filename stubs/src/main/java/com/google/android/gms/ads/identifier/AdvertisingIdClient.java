// Stand-in for Google Play services' AdvertisingIdClient, which no registry here serves: the
// advertising ID is made once on the device; setId replaces it (an empty one, as when the user
// reset it or the device has none).
package com.google.android.gms.ads.identifier;

import android.content.Context;

import java.util.UUID;

public class AdvertisingIdClient {
    private static String id = UUID.randomUUID().toString();

    public static void setId(String advertisingId) {
        id = advertisingId;
    }

    public static Info getAdvertisingIdInfo(Context context) {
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
