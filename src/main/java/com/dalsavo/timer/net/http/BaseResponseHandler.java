package com.dalsavo.timer.net.http;

import com.loopj.android.http.JsonHttpResponseHandler;

/**
 * A response handler that parses the reply as JSON.
 */
public class BaseResponseHandler extends JsonHttpResponseHandler implements ResponseCallback {
}
