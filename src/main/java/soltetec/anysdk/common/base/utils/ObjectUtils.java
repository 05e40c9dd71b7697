/*
 * Flattens an object's instance fields, or a JSON object's entries, into a fresh HashMap keyed by
 * name; null input gives an empty map.
 */
package soltetec.anysdk.common.base.utils;

import org.json.JSONObject;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.HashMap;
import java.util.Iterator;

public class ObjectUtils {

    /**
     * 对象的非静态字段按字段名放入表中，值为null的字段不放入
     */
    public static HashMap<String, Object> objectToMap(Object object) {
        HashMap<String, Object> map = new HashMap<>();
        if (object == null) {
            return map;
        }
        // Walks from the runtime class up to, but not including, Object, so inherited fields are
        // collected too.
        for (Class<?> clazz = object.getClass(); clazz != null && clazz != Object.class; clazz = clazz.getSuperclass()) {
            for (Field field : clazz.getDeclaredFields()) {
                if (Modifier.isStatic(field.getModifiers()) || field.isSynthetic()) {
                    continue;
                }
                try {
                    field.setAccessible(true);
                    Object value = field.get(object);
                    // Subclass fields are visited first and the key check keeps the first non-null
                    // value, so a non-null subclass field hides a superclass field of the same
                    // name.
                    if (value != null && !map.containsKey(field.getName())) {
                        map.put(field.getName(), value);
                    }
                } catch (IllegalAccessException e) {
                    e.printStackTrace();
                }
            }
        }
        return map;
    }

    public static HashMap<String, Object> jsonToHashMap(JSONObject jsonObject) {
        HashMap<String, Object> map = new HashMap<>();
        if (jsonObject == null) {
            return map;
        }
        Iterator<String> keys = jsonObject.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            // opt keeps each JSON value as it is, so nested objects stay JSONObject or JSONArray
            // rather than becoming maps.
            map.put(key, jsonObject.opt(key));
        }
        return map;
    }
}
