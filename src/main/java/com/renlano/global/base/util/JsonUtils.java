/*
 * Wraps one shared Gson, which is thread-safe, for reading and writing JSON; read errors are
 * logged and come back as null.
 */
package com.renlano.global.base.util;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;

import java.lang.reflect.Type;

/**
 * Gson over every field (no @Expose filter); bad JSON reads as null.
 */
public class JsonUtils {

    private static final Gson GSON = new Gson();

    public static <T> T fromJson(String json, Class<T> clazz) {
        return fromJson(json, (Type) clazz);
    }

    /**
     * The Type overload serves generic targets, such as a list of beans described with a
     * TypeToken; a null json string also gives null.
     */
    public static <T> T fromJson(String json, Type type) {
        try {
            return GSON.fromJson(json, type);
        } catch (JsonParseException e) {
            Logger.w("---JsonUtils--- fromJson : " + e.getMessage());
            return null;
        }
    }

    public static String toJson(Object object) {
        return GSON.toJson(object);
    }
}
