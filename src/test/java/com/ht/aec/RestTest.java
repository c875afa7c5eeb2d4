/*
 * Checks how Rest.parse chooses the callback. A reply with status true should reach onSuccess with
 * its message and result, and one with status false should reach onError with its message. Text
 * that is not JSON should reach onError with a fixed parse-error message.
 */
package com.ht.aec;

import static org.junit.Assert.assertEquals;

import com.ht.aec.http.Rest;

import org.json.JSONObject;
import org.junit.Test;

public class RestTest {
    private final StringBuilder seen = new StringBuilder();

    /**
     * Writes each outcome into seen as text, so one string comparison shows which callback ran and
     * what it got.
     */
    private final Rest.RestCallback callback = new Rest.RestCallback() {
        @Override
        public void onError(String message) {
            seen.append("error:").append(message);
        }

        @Override
        public void onSuccess(String message, JSONObject result) {
            seen.append("success:").append(message).append(':').append(result.optInt("id"));
        }
    };

    @Test
    public void statusChoosesTheCallback() {
        Rest.parse("{\"status\":true,\"message\":\"ok\",\"result\":{\"id\":7}}", callback);
        assertEquals("success:ok:7", seen.toString());
        // Clears what the first parse wrote, so the second assertion sees only the second outcome.
        seen.setLength(0);
        Rest.parse("{\"status\":false,\"message\":\"无权限\"}", callback);
        assertEquals("error:无权限", seen.toString());
    }

    @Test
    public void badJsonIsAnError() {
        Rest.parse("<html>", callback);
        assertEquals("error:数据解析错误", seen.toString());
    }
}
