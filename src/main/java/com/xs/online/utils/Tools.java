package com.xs.online.utils;

import org.json.JSONObject;

import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;

/**
 * HTTP requests to the backend with OkHttp. Bodies are JSON; the login token goes in the
 * Authorization header. Every request is asynchronous and answers on OkHttp's worker thread.
 */
public class Tools {
    private static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");
    /**
     * One client shared by all Tools instances, so connections and threads are pooled.
     */
    private static final OkHttpClient client = new OkHttpClient();

    public void sendGetRequest(String url, Callback callback) {
        Request request = new Request.Builder().url(url).get().build();
        client.newCall(request).enqueue(callback);
    }

    public void sendGetRequestToken(String url, String token, Callback callback) {
        client.newCall(withToken(new Request.Builder().url(url).get(), token).build()).enqueue(callback);
    }

    public void sendPostRequest(JSONObject json, String url, Callback callback) {
        // The charset in JSON makes the body UTF-8 encoded.
        RequestBody body = RequestBody.create(JSON, json.toString());
        Request request = new Request.Builder().url(url).post(body).build();
        client.newCall(request).enqueue(callback);
    }

    public void sendPostRequestToken(JSONObject json, String url, String token, Callback callback) {
        RequestBody body = RequestBody.create(JSON, json.toString());
        client.newCall(withToken(new Request.Builder().url(url).post(body), token).build()).enqueue(callback);
    }

    /**
     * Without a token (not logged in) the header is left out and the server answers 401.
     */
    private Request.Builder withToken(Request.Builder builder, String token) {
        if (token != null) {
            // header replaces any earlier Authorization value rather than adding a second one.
            builder.header("Authorization", token);
        }
        return builder;
    }
}
