package com.pelrenor.mobile.http.json;

import com.google.gson.Gson;

import java.lang.reflect.Type;

/**
 * JSON to object with Gson.
 */
public class JsonUtility {

    /**
     * Gson instances are thread-safe, so this one shared instance serves every caller.
     */
    private static final Gson GSON = new Gson();

    /**
     * Builds an object of the given type from the JSON text; malformed JSON throws.
     */
    public static Object createStrongObjectFromJSON(Type type, String json) {
        return GSON.fromJson(json, type);
    }
}
