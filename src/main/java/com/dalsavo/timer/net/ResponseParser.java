/*
 * Strategy ApiResponseHandler uses to pull status, message and data out of a JSON reply and judge
 * success.
 */
package com.dalsavo.timer.net;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 接口返回值解析器
 *
 */
public interface ResponseParser {
	
	public String extractStatus(JSONObject response) throws JSONException;
	
	public String extractMessage(JSONObject response) throws JSONException;
	
	public String extractData(JSONObject response)throws JSONException;
	
	public boolean isSuccess(String status);
}
