package com.dalsavo.timer.net.http;

import android.os.Message;

import com.loopj.android.http.JsonHttpResponseHandler;

/**
 * A response handler that parses the reply as JSON.
 */
public class BaseResponseHandler extends JsonHttpResponseHandler implements ResponseCallback {

    /**
     * The end of a request is reported to no one: onFinish is the app's call for a reply that is
     * not a success (see ApiResponseHandler), not the library's call after every request.
     */
    @Override
    protected void handleMessage(Message message) {
        if (message.what != FINISH_MESSAGE) {
            super.handleMessage(message);
        }
    }
}
