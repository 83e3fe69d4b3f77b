/*
 * Checks how Plugin.requestAdvertisingId reports and stores the ID. A found ID goes both to the
 * callback and to StoredSettings. An empty ID or a failed lookup falls back to the ID kept by
 * GOWUserIdStorage.
 */
package com.landetor.plugin;

import static org.junit.Assert.assertEquals;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.landetor.plugin.data.GOWUserIdStorage;
import com.landetor.plugin.data.StoredSettings;

import java.io.IOException;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.Test;

public class AdvertisingIdTest extends PluginTestCase {

    private String requestAdvertisingId() throws Exception {
        // The callback may come on another thread, so the result is passed back through an
        // AtomicReference.
        AtomicReference<String> got = new AtomicReference<>();
        new Plugin(app, "key-1", "game-1", "public-1").requestAdvertisingId(got::set);
        // Null means no answer yet, so a callback that passes null would end in a timeout.
        waitFor(() -> got.get() != null);
        return got.get();
    }

    @Test
    public void theAdvertisingIdIsStoredAndHandedOn() throws Exception {
        AdvertisingIdClient.setId("adv-42");
        assertEquals("adv-42", requestAdvertisingId());
        assertEquals("adv-42", StoredSettings.getAdvertisingID());
    }

    @Test
    public void anEmptyAdvertisingIdIsReplacedByTheDeviceFilesId() throws Exception {
        AdvertisingIdClient.setId("");
        GOWUserIdStorage.setUserId("device-file-id");
        assertEquals("device-file-id", requestAdvertisingId());
    }

    @Test
    public void aFailedAdvertisingIdLookupFallsBackToTheDeviceFilesId() throws Exception {
        // Makes the lookup itself throw, rather than return an empty ID.
        AdvertisingIdClient.setError(new IOException("Google Play services not available"));
        GOWUserIdStorage.setUserId("device-file-id");
        assertEquals("device-file-id", requestAdvertisingId());
    }
}
