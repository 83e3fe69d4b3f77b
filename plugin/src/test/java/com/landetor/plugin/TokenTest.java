/*
 * Checks token registration: RegistrationIntentService stores the token, sends it with the stored
 * user and keeps it across a restart, and a token refresh starts the service again.
 */
package com.landetor.plugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.landetor.plugin.data.DataStorage;
import com.landetor.plugin.data.StoredSettings;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;

public class TokenTest extends PluginTestCase {

    @Test
    public void registrationStoresTheTokenAndSendsItToTheServer() throws Exception {
        storeUser();
        // The gameId extra is the sender the service asks the token for.
        Intent intent = new Intent(app, RegistrationIntentService.class).putExtra("gameId", "game-1");
        Robolectric.buildService(RegistrationIntentService.class, intent).create().startCommand(0, 1);

        waitFor(() -> lastRequest("sdk.token") != null);
        JSONObject body = new JSONObject(lastRequest("sdk.token"));
        String token = StoredSettings.getToken();
        assertNotNull(token);
        assertEquals(token, body.getString("token"));
        // The game key and advertising ID in the body come from storeUser, not from the intent.
        assertEquals("key-1", body.getString("game"));
        assertEquals("adv-1", body.getString("user"));

        // kept after a restart: read back from the saved preferences
        forgetStorage();
        DataStorage.init(app);
        assertEquals(token, StoredSettings.getToken());
    }

    @Test
    public void tokenRefreshStartsTheRegistrationAgain() {
        // onTokenRefresh only starts the service; Robolectric records the start without running
        // it.
        Robolectric.buildService(GowTokenListenerService.class).create().get().onTokenRefresh();
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(RegistrationIntentService.class.getName(), started.getComponent().getClassName());
    }
}
