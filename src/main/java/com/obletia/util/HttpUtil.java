/*
 * Performs one HTTP exchange on a connection the caller has already opened. It sets the method,
 * Basic credentials and User-Agent, streams an optional UTF-8 JSON body, then reads the response
 * or error body as UTF-8 text. parseJson turns such a text into a map of its top-level members.
 */
package com.obletia.util;

import android.util.Base64;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * One request to the gateway.
 */
public final class HttpUtil {

    private HttpUtil() {
    }

    /**
     * Sends the request with basic authentication (when a user is given) and the client info, posts
     * body unless it is empty, and returns the response body. The status stays readable from conn.
     */
    public static String request(HttpURLConnection conn, String user, String key, String method,
                                 String clientInfo, String body) throws IOException {
        conn.setRequestMethod(method);
        if (user != null) {
            // A null key still sends the user with an empty password, so user "a" with no key
            // encodes "a:".
            String credentials = user + ":" + (key != null ? key : "");
            // NO_WRAP keeps the Base64 text on one line, since a line break would end the header
            // value.
            conn.setRequestProperty("Authorization", "Basic "
                    + Base64.encodeToString(credentials.getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP));
        }
        conn.setRequestProperty("User-Agent", clientInfo);
        if (body != null && !body.isEmpty()) {
            byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
            conn.setDoOutput(true);
            conn.setRequestProperty("Content-Type", "application/json; charset=utf-8");
            // The fixed length must be set before getOutputStream connects. It is the UTF-8 byte
            // count, not the character count.
            conn.setFixedLengthStreamingMode(bytes.length);
            try (OutputStream out = conn.getOutputStream()) {
                out.write(bytes);
            }
        }
        // Statuses of 400 and above carry their body on the error stream, which can be null when
        // there is no body.
        InputStream in = conn.getResponseCode() < HttpURLConnection.HTTP_BAD_REQUEST ? conn.getInputStream() : conn.getErrorStream();
        if (in == null) {
            return "";
        }
        try (InputStream stream = in) {
            ByteArrayOutputStream text = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            // read returns -1 at the end. Bytes are collected first and decoded once, so a
            // character split between two reads stays whole.
            for (int n; (n = stream.read(buffer)) > 0; ) {
                text.write(buffer, 0, n);
            }
            return text.toString("UTF-8");
        }
    }

    /**
     * The members of a JSON object; a missing member reads as null.
     */
    public static Map<String, Object> parseJson(String text) throws JSONException {
        JSONObject json = new JSONObject(text);
        Map<String, Object> members = new HashMap<>();
        for (Iterator<String> keys = json.keys(); keys.hasNext(); ) {
            String name = keys.next();
            // Values stay as JSONObject.get gives them: a JSON null is JSONObject.NULL and nested
            // objects stay JSONObject. Text that is not an object throws JSONException.
            members.put(name, json.get(name));
        }
        return members;
    }
}
