/*
 * Sends HTTP requests through one shared OkHttp client to the server's base URL, each carrying the
 * stored session token in a header. The answer is read as text, turned into the caller's type with
 * Gson, and the result or the error is posted to the main thread. init must run first, because the
 * base URL and the token are both looked up through the application context it stores. Holders of
 * a Callback pass it through adapt to get the ApiCallback that send takes.
 */
package com.ixdelin.mobile.module.common.api;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.gson.Gson;
import com.ixdelin.mobile.module.common.util.AccountStore;
import com.ixdelin.mobile.module.common.util.UrlUtil;

import java.io.IOException;
import java.lang.reflect.Type;

import okhttp3.Call;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * The client the module APIs share: requests go to the server with the signed-in user's session
 * token, and each result, or its error, reaches the callback on the main thread.
 */
public class CommonApi {

    public interface Callback<T> {
        void onSuccess(T t);

        void onFail(Throwable e);
    }

    public interface ApiCallback<T> {
        void onSuccess(T t);

        void onError(Throwable e);
    }

    private static final OkHttpClient client = new OkHttpClient();
    private static final Gson gson = new Gson();
    /**
     * Set by init and null until then; every send reads it.
     */
    private static Context context;

    public static void init(Context context) {
        CommonApi.context = context.getApplicationContext();
    }

    public static OkHttpClient getClient() {
        return client;
    }

    /**
     * Forwards results to onSuccess and errors to onFail, so a Callback can be handed to send.
     */
    public static <T> ApiCallback<T> adapt(final Callback<T> callback) {
        return new ApiCallback<T>() {
            @Override
            public void onSuccess(T t) {
                callback.onSuccess(t);
            }

            @Override
            public void onError(Throwable e) {
                callback.onFail(e);
            }
        };
    }

    /**
     * An action without a body of its own; its result is the answer's body.
     */
    public static void send(String method, String path, ApiCallback<ResponseBody> callback) {
        // OkHttp rejects a body on GET and HEAD and requires one on POST, PUT and PATCH. So
        // DELETE, GET and HEAD go without a body and every other method gets an empty one.
        send(method, path, method.equals("DELETE") || method.equals("GET") || method.equals("HEAD") ? null : RequestBody.create(null, new byte[0]), ResponseBody.class, callback);
    }

    /**
     * The answer is read as the given type, or handed on as it is when that is ResponseBody.
     */
    public static <T> void send(String method, String path, RequestBody body, final Type type, final ApiCallback<T> callback) {
        Request request = new Request.Builder()
                .url(UrlUtil.getBaseUrl(context) + path)
                .header("X-ML-Session-Token", AccountStore.getInstance().getSessionToken(context))
                .method(method, body)
                .build();
        client.newCall(request).enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                deliver(callback, null, e);
            }

            @Override
            public void onResponse(Call call, Response response) {
                try {
                    // string() reads the whole body and closes it, so the body cannot be read a
                    // second time below. For a failed status, the text becomes the error message,
                    // or the status message when the text is empty.
                    String text = response.body().string();
                    if (!response.isSuccessful()) {
                        throw new IOException(text.isEmpty() ? response.message() : text);
                    }
                    // A ResponseBody result is rebuilt from the text already read, keeping the
                    // original content type. Any other type is parsed by Gson, and a parse error
                    // lands in the catch just as an HTTP failure does.
                    Object result = type == ResponseBody.class ? ResponseBody.create(response.body().contentType(), text) : gson.fromJson(text, type);
                    deliver(callback, result, null);
                } catch (Exception e) {
                    deliver(callback, null, e);
                }
            }
        });
    }

    /**
     * OkHttp runs its callbacks on its own threads, so every outcome is posted to the main looper.
     * The cast to T is unchecked and holds only when the type given to send matches T.
     */
    private static <T> void deliver(final ApiCallback<T> callback, final Object result, final Throwable error) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            @SuppressWarnings("unchecked")
            public void run() {
                if (error != null) {
                    callback.onError(error);
                } else {
                    callback.onSuccess((T) result);
                }
            }
        });
    }
}
