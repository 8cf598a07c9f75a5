package com.dalsavo.timer.net.http;

import com.loopj.android.http.RequestParams;

/**
 * The form fields of a request.
 */
public class HttpParams extends RequestParams {
}
