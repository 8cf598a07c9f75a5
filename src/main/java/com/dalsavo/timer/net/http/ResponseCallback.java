package com.dalsavo.timer.net.http;

import com.loopj.android.http.ResponseHandlerInterface;

/**
 * What a request reports its response to.
 */
public interface ResponseCallback extends ResponseHandlerInterface {
}
