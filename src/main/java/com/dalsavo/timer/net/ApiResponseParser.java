/*
 * Maps the fields of a server reply onto the ResponseParser methods that ApiResponseHandler calls.
 */
package com.dalsavo.timer.net;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reads the server's replies: {"status": "1", "msg": "...", "data": ...}, where status "1" is a
 * success and data holds the answer.
 */
public class ApiResponseParser implements ResponseParser {

    @Override
    public String extractStatus(JSONObject response) throws JSONException {
        // getString throws JSONException when status is missing, so a reply without a status never
        // reaches isSuccess.
        return response.getString("status");
    }

    @Override
    public String extractMessage(JSONObject response) throws JSONException {
        // optString gives an empty string when msg is absent, since the message is optional.
        return response.optString("msg");
    }

    @Override
    public String extractData(JSONObject response) throws JSONException {
        return response.getString("data");
    }

    @Override
    public boolean isSuccess(String status) {
        return "1".equals(status);
    }
}
