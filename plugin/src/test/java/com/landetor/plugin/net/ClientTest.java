/*
 * Checks Client's commands against the test server. It covers the JSON bodies each command posts,
 * the answer and failure callbacks, the rule that nothing is sent without a stored game key and
 * advertising ID, the secure default server, and failure on a dead server or an answer that is not
 * JSON. The answer and failure references collect whatever the callbacks hand back.
 */
package com.landetor.plugin.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.landetor.plugin.PluginTestCase;
import com.landetor.plugin.data.StoredSettings;
import com.sun.net.httpserver.HttpServer;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.concurrent.atomic.AtomicReference;

import org.json.JSONObject;
import org.junit.Test;

public class ClientTest extends PluginTestCase {
    private final AtomicReference<JSONObject> answer = new AtomicReference<>();
    private final AtomicReference<String> failure = new AtomicReference<>();

    private JSONObject request(String command) throws Exception {
        // Waits for the command, then parses its newest body.
        waitFor(() -> lastRequest(command) != null);
        return new JSONObject(lastRequest(command));
    }

    @Test
    public void loginPostsTheStoredUserAndHandsOnTheAnswer() throws Exception {
        storeUser();
        // The game key and user in the body come from storage, not from these arguments, as the
        // assertions on key-1 and adv-1 show.
        Client.login(app, "ignored", "ignored", answer::set, failure::set);

        JSONObject body = request("sdk.login");
        assertEquals("key-1", body.getString("game"));
        assertEquals("adv-1", body.getString("user"));
        assertEquals("android", body.getString("platform"));
        waitFor(() -> answer.get() != null);
        // The answer handed on here carries a command field with the command that was sent.
        assertEquals("sdk.login", answer.get().getString("command"));
    }

    @Test
    public void logoutTokenAndSpecialOffersPostTheirCommands() throws Exception {
        storeUser();
        // logout is the one command called on an instance.
        new Client().logout(app, "key-1", "adv-1", 42);
        Client.token(app, "key-1", "adv-1", "token-1");
        Client.getSpecialOffers(app, answer::set, failure::set);

        assertEquals(42, request("sdk.logout").getLong("seconds"));
        assertEquals("token-1", request("sdk.token").getString("token"));
        waitFor(() -> answer.get() != null);
        assertEquals("sdk.sos", answer.get().getString("command"));
    }

    @Test
    public void aReceiptCarriesTheOfferOnlyWhenOneIsGiven() throws Exception {
        storeUser();
        Client.receipt(app, "USD", 1.99f, "t1", "r1", null, null, null, null, null);
        JSONObject plain = request("sdk.receipt");
        // The price goes out as a whole number of hundredths: 1.99 becomes 199.
        assertEquals(199, plain.getInt("price"));
        assertEquals("t1", plain.getString("transactionId"));
        // With no offer given, the body has no so field at all.
        assertFalse(plain.has("so"));

        // Clearing means the wait below can only be satisfied by the second receipt.
        server.requests.clear();
        Client.receipt(app, "USD", 4.99f, "t2", "r2", "offer-1", "sku-1", "payload-1", null, null);
        JSONObject offer = request("sdk.receipt");
        assertEquals("offer-1", offer.getString("so"));
        assertEquals("sku-1", offer.getString("originalSku"));
        assertEquals("payload-1", offer.getString("soPayload"));
    }

    @Test
    public void nothingIsSentWithoutAStoredGameKeyOrAdvertisingId() throws Exception {
        // With no stored game key or advertising ID, this sends nothing.
        Client.pushSuccess(app, "p1");
        StoredSettings.setGameKey("key-1");
        StoredSettings.setAdvertisingID("");
        Client.getSpecialOffers(app, answer::set, failure::set);
        // An empty advertising ID makes the failure callback run before the call returns, so no
        // waiting is needed here.
        assertNotNull(failure.get());
        StoredSettings.setAdvertisingID("adv-1");
        Client.token(app, "key-1", "adv-1", "token-1");

        request("sdk.token");
        // The sdk.token request is the only one recorded, which proves the two earlier calls sent
        // nothing.
        assertEquals(1, server.requests.size());
    }

    @Test
    public void withoutAStoredServerTheDefaultIsEncrypted() throws Exception {
        StoredSettings.setServer("");
        assertTrue(Client.getServerUrl(app).startsWith("https://"));
    }

    @Test
    public void failedIsCalledWhenTheServerIsDownOrAnswersNoJson() throws Exception {
        storeUser();
        // With the server stopped, the request cannot connect and has to end in the failure
        // callback.
        server.stop();
        Client.getSpecialOffers(app, answer::set, failure::set);
        waitFor(() -> failure.get() != null);

        HttpServer html = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        html.createContext("/", exchange -> {
            // The stated length of 6 matches the six bytes of "<html>", so the response arrives
            // complete and only its content is at fault.
            exchange.sendResponseHeaders(200, 6);
            exchange.getResponseBody().write("<html>".getBytes());
            exchange.close();
        });
        html.start();
        StoredSettings.setServer("http://127.0.0.1:" + html.getAddress().getPort());
        // Clears the first failure, so the next wait sees only the one caused by the HTML answer.
        failure.set(null);
        Client.getSpecialOffers(app, answer::set, failure::set);
        waitFor(() -> failure.get() != null);
        html.stop(0);
        // Neither failure case ever called the answer callback.
        assertEquals(null, answer.get());
    }
}
