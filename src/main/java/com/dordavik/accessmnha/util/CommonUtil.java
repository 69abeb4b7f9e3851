/*
 * Static helpers for short toasts, asynchronous HTTP POST requests through OkHttp, and a
 * null-or-empty string check.
 */
package com.dordavik.accessmnha.util;

import android.content.Context;
import android.widget.Toast;

import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;

public class CommonUtil {

    public static void showToast(Context context, String message) {
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }

    public static void post(String url, RequestBody requestBody, Callback callback) {
        // Each call builds a new client, so no connection pool or settings are shared between
        // requests.
        OkHttpClient client = new OkHttpClient();

        Request request = new Request.Builder()
                .url(url)
                .post(requestBody)
                .build();

        // enqueue returns at once, and the callback runs later on an OkHttp background thread.
        client.newCall(request).enqueue(callback);
    }

    public static boolean isNullorEmpty(String str) {
        // Whitespace such as " " does not count as empty.
        return str == null || "".equals(str);
    }
}
