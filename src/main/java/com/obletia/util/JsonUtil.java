/*
 * Turns stored text into a JSONObject without ever failing, and back into text. EMPTY and
 * DEFAULT_PROFILE are the same empty object.
 */
package com.obletia.util;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * JSON helpers for the stored state and the profile.
 */
public final class JsonUtil {

    /**
     * An empty object, stored when there is nothing to save.
     */
    public static final String EMPTY = "{}";

    /**
     * The profile in force until one is fetched: every key falls back to its default and no
     * network is measured.
     */
    public static final String DEFAULT_PROFILE = EMPTY;

    private JsonUtil() {
    }

    /**
     * Text that is not a JSON object gives an empty object.
     */
    public static JSONObject parse(String text) {
        try {
            return new JSONObject(text);
        } catch (JSONException | NullPointerException e) {
            return new JSONObject();
        }
    }

    public static String stringify(JSONObject json) {
        // Gives compact text with no indentation.
        return json.toString();
    }
}
