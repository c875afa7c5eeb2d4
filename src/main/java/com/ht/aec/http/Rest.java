/*
 * Parses a JSON response envelope and routes it to a RestCallback. A true "status" sends "message"
 * and the "result" object to onSuccess; otherwise the message goes to onError.
 */
package com.ht.aec.http;

import org.json.JSONException;
import org.json.JSONObject;

public class Rest {

    public static abstract class RestCallback {
        public void onParseErrorBefore() {

        }

        public boolean onFail(String message) {
            return false;
        }

        public abstract void onError(String message);

        public abstract void onSuccess(String message, JSONObject result);
    }

    /**
     * A missing status counts as false. A missing or non-object result reaches onSuccess as null,
     * e.g. {"status":true,"message":"ok"} calls onSuccess("ok", null). Text that is not a JSON
     * object ends in onError with a fixed parse-error message.
     */
    public static void parse(String response, RestCallback callback) {
        JSONObject json;

        try {
            json = new JSONObject(response);
            String message = json.optString("message");
            boolean restStatus = json.optBoolean("status");
            if (restStatus) {
                JSONObject result = json.optJSONObject("result");
                callback.onSuccess(message, result);
            } else {
                callback.onError(message);
            }
        } catch (JSONException e) {
            callback.onError("数据解析错误");
        }
    }
}
