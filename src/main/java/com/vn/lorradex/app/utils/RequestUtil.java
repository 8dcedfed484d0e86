package com.vn.lorradex.app.utils;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

/**
 * One shared asynchronous HTTP client. The handler is called back on the thread that made the
 * request when that thread has a looper, as the main thread does.
 */
public class RequestUtil {
    private static AsyncHttpClient client = new AsyncHttpClient();

    public static void doGet(String url, RequestParams params, AsyncHttpResponseHandler handler) {
        client.get(url, params, handler);
    }
}
