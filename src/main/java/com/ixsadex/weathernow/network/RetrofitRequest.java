/*
 * Wraps one shared Retrofit instance whose callbacks are posted to the main looper. Each public
 * send calls onBeforeResult on the caller's thread, rewrites the address through server, enqueues
 * a call for the raw ResponseBody and hands the reply to ParseCallback, which parses it and calls
 * exactly one of onResult or onAfterFailure.
 */
package com.ixsadex.weathernow.network;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.alibaba.fastjson.JSON;

import java.io.File;
import java.io.IOException;
import java.net.URI;
import java.util.HashMap;
import java.util.Map;

import okhttp3.MediaType;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;

/**
 * Sends the app's requests through PostRequest and FileRequest and parses each reply with
 * fastjson into the result class. A handler gets onBeforeResult before the request, then, on the
 * main thread, onResult for a reply that parses (whatever its status code) or onAfterFailure for
 * anything else.
 *
 * The system property "weathernow.server" (e.g. http://127.0.0.1:8080) sends every request to that
 * scheme, host and port instead of the one in its URL; server(url) maps other addresses of the
 * server (such as the avatar's) the same way.
 */
public class RetrofitRequest {
    /**
     * Retrofit needs a base URL to build; every call here passes its own full address.
     */
    private static final Retrofit retrofit = new Retrofit.Builder()
            .baseUrl("http://localhost/")
            .callbackExecutor(command -> new Handler(Looper.getMainLooper()).post(command))
            .build();

    public static <T> void sendPostRequest(String url, Map<String, String> params, Class<T> clazz, ResultHandler<T> handler) {
        handler.onBeforeResult();
        // The call is asynchronous, so this returns before any result arrives.
        retrofit.create(PostRequest.class).postMap(server(url), params).enqueue(new ParseCallback<>(clazz, handler));
    }

    public static <T> void fileUpload(String url, File file, Class<T> clazz, ResultHandler<T> handler) {
        Map<String, RequestBody> parts = new HashMap<>();
        parts.put("file\"; filename=\"" + file.getName(), RequestBody.create(MediaType.parse("image/*"), file));
        handler.onBeforeResult();
        retrofit.create(FileRequest.class).postFile(server(url), parts).enqueue(new ParseCallback<>(clazz, handler));
    }

    public static String server(String url) {
        String server = System.getProperty("weathernow.server");
        if (server == null || server.isEmpty()) {
            return url;
        }
        // Reached only when the property is set; a malformed url then throws
        // IllegalArgumentException here.
        URI uri = URI.create(url);
        String rest = uri.getRawPath() + (uri.getRawQuery() == null ? "" : "?" + uri.getRawQuery());
        // Trailing slashes of the property are stripped and the raw path and query kept, e.g. a
        // path /v2.0/a.php with query x=1 gives the property followed by /v2.0/a.php?x=1; the
        // url's own scheme, host, port and fragment are dropped.
        return server.replaceAll("/+$", "") + rest;
    }

    private static class ParseCallback<T> implements Callback<ResponseBody> {
        private final Class<T> clazz;
        private final ResultHandler<T> handler;

        ParseCallback(Class<T> clazz, ResultHandler<T> handler) {
            this.clazz = clazz;
            this.handler = handler;
        }

        @Override
        public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
            T result = null;
            try (ResponseBody body = response.body()) {
                // Only a 2xx response with a body is parsed; any other status leaves result null
                // and so ends in onAfterFailure.
                if (response.isSuccessful() && body != null) {
                    result = JSON.parseObject(body.string(), clazz);
                }
            } catch (IOException | RuntimeException e) {
                // Read and parse errors are only printed; result stays null, so every response
                // still reaches one handler method.
                e.printStackTrace();
            }
            if (result == null) {
                handler.onAfterFailure();
            } else {
                handler.onResult(result);
            }
        }

        @Override
        public void onFailure(Call<ResponseBody> call, Throwable t) {
            t.printStackTrace();
            // Network errors and cancelled calls end here with no result.
            handler.onAfterFailure();
        }
    }

    public static abstract class ResultHandler<T> {
        protected Context context;

        public ResultHandler(Context context) {
            this.context = context;
        }

        public abstract void onBeforeResult();

        public abstract void onResult(T result);

        public abstract void onAfterFailure();
    }
}
