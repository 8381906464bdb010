/*
 * Checks and builds JSON text with org.json.
 */
package com.jalnoren.bbmodule.utils;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;

/** JSON helpers. */
public class BBJsonUtil {

    /** Whether the text is a JSON object. */
    public static boolean check(String text) {
        try {
            // Only an object parses: an array such as "[1]" or a bare value throws JSONException,
            // which gives false.
            new JSONObject(text);
            return true;
        } catch (JSONException e) {
            return false;
        }
    }

    public static String hashMapToJson(HashMap<String, String> map) {
        // Keys and values become JSON strings, so the map {a=1} gives {"a":"1"}.
        return new JSONObject(map).toString();
    }
}
