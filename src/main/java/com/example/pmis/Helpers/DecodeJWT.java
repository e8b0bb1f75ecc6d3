package com.example.pmis.Helpers;

import android.util.Base64;

import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;

/**
 * Reads the claims of the access token the API issues: its payload, the token's second
 * dot-separated part, is base64url JSON holding user_id and app_type.
 */
public class DecodeJWT {

    public static String decoded(String jwt) throws JSONException {
        return payload(jwt).getString("user_id");
    }

    public static String decodedApp(String jwt) throws JSONException {
        return payload(jwt).getString("app_type");
    }

    private static JSONObject payload(String jwt) throws JSONException {
        byte[] json = Base64.decode(jwt.split("\\.")[1], Base64.URL_SAFE | Base64.NO_PADDING | Base64.NO_WRAP);
        return new JSONObject(new String(json, StandardCharsets.UTF_8));
    }
}
