/*
 * Base callback for the app's JSON API calls that turns each reply into either onResult or
 * onFinish. A successful HTTP reply is read through the shared static ResponseParser, which must
 * be set with setParser before any reply arrives. A success status passes the extracted data to
 * onResult. Any other status, a JSON error, or any failure overload leads to onFinish, with the
 * server message optionally shown as a toast. The library's own finish notice is dropped in
 * handleMessage, so onFinish signals that a call ended without a usable result.
 */
package com.dalsavo.timer.net;

import android.os.Message;

import com.dalsavo.timer.util.Logger;
import com.dalsavo.timer.util.ToastUtil;
import com.loopj.android.http.JsonHttpResponseHandler;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 做统一的接口返回处理
 *
 */
public abstract class ApiResponseHandler extends JsonHttpResponseHandler {
    private boolean toastEnabled;

    /**
     * Shared by every handler instance; while it is null, onSuccess throws NullPointerException at
     * the first extract call.
     */
    private static ResponseParser parser;

    public static void setParser(ResponseParser parser) {
        ApiResponseHandler.parser = parser;
    }

    public ApiResponseHandler(boolean toastEnabled) {
        this.toastEnabled = toastEnabled;
    }

    public boolean isToastEnabled() {
        return toastEnabled;
    }

    @Override
    public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
        super.onSuccess(statusCode, headers, response);
        Logger.logInfo("http_test", getRequestURI().toString()+":"+response);
        // A JSONException from extraction or from the subclass's onResult lands in the catch, so
        // an onResult that fails this way also ends in onFinish.
        try {
            String status = parser.extractStatus(response);
            if(parser.isSuccess(status)){
                String data = parser.extractData(response);
                onResult(data);
            }else{
                // With toastEnabled set, the server's message is shown as a toast before onFinish.
                if(toastEnabled){
                    String message = parser.extractMessage(response);
                    showMessage(message);
                }
                onFinish();
            }
        } catch (JSONException e) {
            e.printStackTrace();
            onFinish();
        }
    }

    @Override
    public void onFailure(int arg0, Header[] arg1, Throwable arg2, JSONObject arg3) {
        // Each failure overload logs and ends in onFinish, whichever body type the library handed
        // over.
        super.onFailure(arg0, arg1, arg2, arg3);
        Logger.logInfo("http_test", "error:"+arg3+":"+getRequestURI());
        onFinish();
    }

    @Override
    public void onFailure(int arg0, Header[] arg1, Throwable arg2, JSONArray arg3) {
        super.onFailure(arg0, arg1, arg2, arg3);
        Logger.logInfo("http_test", "error:"+arg3+":"+getRequestURI());
        onFinish();
    }

    @Override
    public void onFailure(int arg0, Header[] arg1, String arg2, Throwable arg3) {
        super.onFailure(arg0, arg1, arg2, arg3);
        Logger.logInfo("http_test", "error:"+arg2+":"+getRequestURI());
        onFinish();
    }

    /**
     * json解析成功后的回调
     *
     * @param response
     */
    public abstract void onResult(String response) throws JSONException;

    /**
     * Empty by default; subclasses override it to react when a call ends without a success result.
     */
    public void onFinish() {
    }

    /**
     * The end of a request is reported to no one: onFinish is the app's call for a reply that is
     * not a success, not the library's call after every request.
     */
    @Override
    protected void handleMessage(Message message) {
        if (message.what != FINISH_MESSAGE) {
            super.handleMessage(message);
        }
    }

    private void showMessage(String message) {
        if (toastEnabled) {
            ToastUtil.showToast(message);
        }
    }
}
