package com.dalsavo.timer.net.http;

import com.loopj.android.http.AsyncHttpClient;

/**
 * Sends requests asynchronously and reports to the handler on the calling thread's looper.
 */
public class HttpClient extends AsyncHttpClient {

    public HttpClient() {
        super();
    }

    public HttpClient(boolean fixNoHttpResponseException, int httpPort, int httpsPort) {
        super(fixNoHttpResponseException, httpPort, httpsPort);
    }
}
