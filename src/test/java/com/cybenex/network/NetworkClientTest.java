/*
 * Checks NetworkClient's singleton: where its base URL comes from, and which session headers its
 * HTTP client adds to each request. That state is global, in a system property and AppPreferences'
 * static fields, so the @After puts both back and resets the client for the tests that follow. The
 * header test sends a real request to a stub server route that records the headers it received.
 */
package com.cybenex.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;

import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import preferences.AppPreferences;
import retrofit2.Retrofit;
import server.StubServer;

@RunWith(RobolectricTestRunner.class)
public class NetworkClientTest {

    /**
     * Read when the test instance is built, before the test changes the property.
     */
    private final String savedUrl = System.getProperty(NetworkClient.BASE_URL_PROPERTY);

    @After
    public void restore() {
        if (savedUrl == null) {
            System.clearProperty(NetworkClient.BASE_URL_PROPERTY);
        } else {
            System.setProperty(NetworkClient.BASE_URL_PROPERTY, savedUrl);
        }
        AppPreferences.userToken = null;
        AppPreferences.savedToken = null;
        AppPreferences.tenant = null;
        AppPreferences.deviceId = null;
        AppPreferences.languageCode = "en";
        // Drops the cached client so the next getInstance reads the restored property.
        NetworkClient.reset();
    }

    @Test
    public void baseUrlComesFromThePropertyAndIsReadAgainOnlyAfterReset() {
        System.setProperty(NetworkClient.BASE_URL_PROPERTY, "http://127.0.0.1:9911");
        NetworkClient.reset();
        NetworkClient first = NetworkClient.getInstance();
        // The URL is given without a trailing slash and comes back with one.
        assertEquals("http://127.0.0.1:9911/", first.getMainClient().baseUrl().toString());

        System.setProperty(NetworkClient.BASE_URL_PROPERTY, "http://127.0.0.1:9922/");
        // Changing the property alone leaves the cached instance in place; only reset rebuilds it.
        assertSame(first, NetworkClient.getInstance());
        NetworkClient.reset();
        assertEquals("http://127.0.0.1:9922/", NetworkClient.getInstance().getStreamClient().baseUrl().toString());

        System.clearProperty(NetworkClient.BASE_URL_PROPERTY);
        NetworkClient.reset();
        // With the property unset, the client uses DEFAULT_BASE_URL.
        assertEquals(NetworkClient.DEFAULT_BASE_URL, NetworkClient.getInstance().getBaseUrl());
    }

    @Test
    public void requestsCarryTheSessionHeadersUnlessTheCallSetsThem() throws Exception {
        StubServer server = StubServer.start("stubs/server/data.json", 0);
        AtomicReference<Map<String, String>> seen = new AtomicReference<>();
        server.on("GET", "test/headers", call -> {
            // Keeps a copy of the latest request's headers; each request replaces it.
            seen.set(new HashMap<>(call.headers));
            return StubServer.ok(new JsonObject());
        });
        try {
            System.setProperty(NetworkClient.BASE_URL_PROPERTY, server.baseUrl());
            NetworkClient.reset();
            AppPreferences.userToken = null;
            AppPreferences.savedToken = "saved-1";
            AppPreferences.tenant = "acme";
            AppPreferences.deviceId = "dev-7";
            AppPreferences.languageCode = "de";
            Retrofit retrofit = NetworkClient.getInstance().getMainClient();
            // The call factory is the client's OkHttpClient, so a plain request built here still
            // gets the headers the client adds.
            OkHttpClient http = (OkHttpClient) retrofit.callFactory();
            Request.Builder request = new Request.Builder().url(retrofit.baseUrl().resolve("test/headers"));

            http.newCall(request.build()).execute().close();
            // With no live token, the saved token is sent as user-token.
            assertEquals("saved-1", seen.get().get("user-token"));
            assertEquals("acme", seen.get().get("tenant"));
            assertEquals("dev-7", seen.get().get("deviceid"));
            // devicetype is sent as android without any preference being set for it.
            assertEquals("android", seen.get().get("devicetype"));
            assertEquals("de", seen.get().get("accept-language"));

            // The live token wins over the stored one; the call's own header and empty values stay as they are.
            AppPreferences.userToken = "live-2";
            AppPreferences.deviceId = "";
            http.newCall(request.header("tenant", "other").build()).execute().close();
            assertEquals("live-2", seen.get().get("user-token"));
            assertEquals("other", seen.get().get("tenant"));
            // The empty device id means no deviceid header is sent at all.
            assertFalse(seen.get().containsKey("deviceid"));
        } finally {
            server.stop();
        }
    }
}
