/*
 * Static entry point that sends GET and POST requests through one shared asynchronous client,
 * logging each POST's URL and parameters first; the caller's handler receives the reply.
 */
package com.dalsavo.timer.net;

import com.dalsavo.timer.util.Logger;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.ResponseHandlerInterface;

public class HttpHelper {
    private static AsyncHttpClient defaultClient = new AsyncHttpClient();
    private static AsyncHttpClient secureClient;
    private static String baseUrl = "";

    static {
        // Built once in the static initializer for ports 80 and 443, with a timeout of 1000*30 =
        // 30000 ms, i.e. 30 seconds.
        secureClient = new AsyncHttpClient(true, 80, 443);
        secureClient.setTimeout(1000*30);
    }

    public static void get(String apiUrl, ResponseHandlerInterface responseHandler) {
        secureClient.get(apiUrl, responseHandler);
    }

    public static void post(String apiUrl, RequestParams params, ApiResponseHandler responseHandler) {
        Logger.logInfo("test_http", apiUrl+"-"+params);
        secureClient.post(apiUrl, params, responseHandler);
    }
}
