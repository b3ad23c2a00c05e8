package com.cybenex.network;

import android.text.TextUtils;

import com.jakewharton.retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import api.GsonHolder;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import preferences.AppPreferences;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Builds the Retrofit clients that ApiClient turns into HubApiService proxies. All clients talk to
 * one base URL, taken from the system property "hub.baseUrl" (falling back to
 * http://127.0.0.1:8080/), and send the session headers (user-token, tenant, deviceId, deviceType,
 * Accept-Language). They differ only in their time-outs: the stream client is for uploads.
 */
public class NetworkClient {

    public static final String BASE_URL_PROPERTY = "hub.baseUrl";
    public static final String DEFAULT_BASE_URL = "http://127.0.0.1:8080/";

    private static NetworkClient instance;

    private final String baseUrl;
    private Retrofit mainClient, streamClient, featureClient, domainClient, keyClient, altClient;

    private NetworkClient() {
        baseUrl = resolveBaseUrl();
    }

    public static synchronized NetworkClient getInstance() {
        if (instance == null) {
            instance = new NetworkClient();
        }
        return instance;
    }

    /** Drops all clients, so the next getInstance reads the base URL and session again. */
    public static synchronized void reset() {
        // Clients already handed out keep their base URL. Session headers need no reset, because
        // the interceptor reads AppPreferences on every request.
        instance = null;
    }

    public static String resolveBaseUrl() {
        String url = System.getProperty(BASE_URL_PROPERTY);
        if (TextUtils.isEmpty(url)) {
            url = DEFAULT_BASE_URL;
        }
        return url.endsWith("/") ? url : url + "/";
    }

    public String getBaseUrl() {
        return baseUrl;
    }

    /**
     * Each client is built on first use and then reused. The method is synchronized, so two
     * threads never build two.
     */
    public synchronized Retrofit getMainClient() {
        if (mainClient == null) mainClient = build(30);
        return mainClient;
    }

    public synchronized Retrofit getStreamClient() {
        // Uploads get 120 s for connect, read and write; the alt client gets 60 s and the rest 30
        // s.
        if (streamClient == null) streamClient = build(120);
        return streamClient;
    }

    public synchronized Retrofit getFeatureClient() {
        if (featureClient == null) featureClient = build(30);
        return featureClient;
    }

    public synchronized Retrofit getDomainClient() {
        if (domainClient == null) domainClient = build(30);
        return domainClient;
    }

    public synchronized Retrofit getKeyClient() {
        if (keyClient == null) keyClient = build(30);
        return keyClient;
    }

    public synchronized Retrofit getAltClient() {
        if (altClient == null) altClient = build(60);
        return altClient;
    }

    private Retrofit build(int timeoutSeconds) {
        OkHttpClient client = new OkHttpClient.Builder()
                .connectTimeout(timeoutSeconds, TimeUnit.SECONDS)
                .readTimeout(timeoutSeconds, TimeUnit.SECONDS)
                .writeTimeout(timeoutSeconds, TimeUnit.SECONDS)
                .addInterceptor(new SessionHeaderInterceptor())
                .build();
        // Replies are parsed with the app's shared Gson, and calls may return RxJava 2 types.
        return new Retrofit.Builder()
                .baseUrl(baseUrl)
                .client(client)
                .addConverterFactory(GsonConverterFactory.create(GsonHolder.getGson()))
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .build();
    }

    /** Adds the session headers to each request unless the call set them itself. */
    static class SessionHeaderInterceptor implements Interceptor {
        @Override
        public Response intercept(Chain chain) throws IOException {
            Request original = chain.request();
            Request.Builder builder = original.newBuilder();
            // The live token wins; the saved one is used only when the live one is empty.
            String token = !TextUtils.isEmpty(AppPreferences.userToken) ? AppPreferences.userToken : AppPreferences.savedToken;
            addIfAbsent(original, builder, "user-token", token);
            addIfAbsent(original, builder, "tenant", AppPreferences.tenant);
            addIfAbsent(original, builder, "deviceId", AppPreferences.deviceId);
            addIfAbsent(original, builder, "deviceType", "android");
            addIfAbsent(original, builder, "Accept-Language", AppPreferences.languageCode);
            return chain.proceed(builder.build());
        }

        private static void addIfAbsent(Request original, Request.Builder builder, String name, String value) {
            // Empty values are left out, and a header the call set itself is kept.
            if (!TextUtils.isEmpty(value) && original.header(name) == null) {
                builder.header(name, value);
            }
        }
    }
}
