/*
 * Maps a bridge error code to the JSON text that the page gets as an answer. The singleton holds
 * no state.
 */
package com.renlano.activity.manager;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The answers that the page gets when a bridge call fails, in the form of a successful answer:
 * {"code": code, "message": text, "result": {}}.
 */
public class ErrorMessages {

    private static final ErrorMessages INSTANCE = new ErrorMessages();

    public static ErrorMessages getInstance() {
        return INSTANCE;
    }

    /**
     * Any code not listed gets "unknown error". For example, -4 yields code -4 with message
     * "unknown error".
     */
    public String getMessage(int code) {
        String text;
        switch (code) {
            case -2:
                text = "invalid parameters";
                break;
            case -3:
                text = "network error, upload failed";
                break;
            case -5:
                text = "no image chosen";
                break;
            case -6:
                text = "permission refused";
                break;
            default:
                text = "unknown error";
                break;
        }
        JSONObject json = new JSONObject();
        try {
            json.put("code", code);
            json.put("message", text);
            // result is always an empty object, so the page can read it the same way as in a
            // successful answer.
            json.put("result", new JSONObject());
        } catch (JSONException e) {
            // keys and values are plain
        }
        return json.toString();
    }
}
