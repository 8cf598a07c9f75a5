package com.dalsavo.timer.net;

import com.dalsavo.timer.net.http.HttpClient;
import com.dalsavo.timer.net.http.HttpParams;
import com.dalsavo.timer.net.http.ResponseCallback;
import com.dalsavo.timer.util.Logger;

public class HttpHelper {
    private static HttpClient defaultClient = new HttpClient();
    private static HttpClient secureClient;
    private static String baseUrl = "";

    static {
        // Ports 80 and 443 are the standard HTTP and HTTPS ports. 1000*30 ms gives a 30 second
        // timeout.
        secureClient = new HttpClient(true, 80, 443);
        secureClient.setTimeout(1000*30);
    }

    public static void get(String apiUrl, ResponseCallback responseHandler) {
        secureClient.get(apiUrl, responseHandler);
    }

    /**
     * Only ApiResponseHandler is accepted here, so replies are read through the shared
     * ResponseParser.
     */
    public static void post(String apiUrl, HttpParams params, ApiResponseHandler responseHandler) {
        Logger.logInfo("test_http", apiUrl+"-"+params);
        secureClient.post(apiUrl, params, responseHandler);
    }
}
