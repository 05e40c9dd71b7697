/*
 * Supplies one shared lenient Gson. It parses Map<String, Object> targets into plain Java maps,
 * lists and values, and sends Post.Content to Post.PostDeserializer. getGson builds the instance
 * on its first call and returns that same instance afterward. MapDeserializer walks the JSON tree
 * recursively: objects become insertion-ordered LinkedTreeMaps, arrays become ArrayLists, and
 * primitives become Boolean, String, Long or Double.
 */
package com.naver.plug.cafe.util.json;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;
import com.google.gson.internal.LinkedTreeMap;
import com.google.gson.reflect.TypeToken;
import com.naver.plug.moot.model.Post.Post;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class GsonFactory {

    private static Gson gson;

    public static Gson getGson() {
        if (gson == null) {
            gson = new GsonBuilder()
                    .setLenient()
                    .registerTypeAdapter(new TypeToken<Map<String, Object>>() {
                    }.getType(), new MapDeserializer())
                    .registerTypeAdapter(Post.Content.class, new Post.PostDeserializer())
                    .create();

        }
        return gson;
    }

    public static class MapDeserializer implements JsonDeserializer<Map<String, Object>> {
        /**
         * JSON null, and any element not matched below, yields null, so a map entry or list slot
         * can hold null.
         */
        Object convert(JsonElement element) {
            if (element.isJsonArray()) {
                List<Object> list = new ArrayList<>();
                JsonArray array = element.getAsJsonArray();
                for (JsonElement e : array) {
                    list.add(convert(e));
                }
                return list;
            } else if (element.isJsonObject()) {
                Map<String, Object> map = new LinkedTreeMap<>();
                JsonObject object = element.getAsJsonObject();
                for (Map.Entry<String, JsonElement> e : object.entrySet()) {
                    map.put(e.getKey(), convert(e.getValue()));
                }
                return map;
            } else if (element.isJsonPrimitive()) {
                JsonPrimitive primitive = element.getAsJsonPrimitive();
                if (primitive.isBoolean()) {
                    return primitive.getAsBoolean();
                } else if (primitive.isString()) {
                    return primitive.getAsString();
                } else if (primitive.isNumber()) {
                    Number num = primitive.getAsNumber();
                    // Whole numbers become Long and fractional ones Double, instead of Double for
                    // every number: 3.0 gives 3L and 2.5 gives 2.5. A value beyond long range such
                    // as 1e20 fails the comparison and stays Double.
                    if (num.doubleValue() == num.longValue()) {
                        return num.longValue();
                    } else {
                        return num.doubleValue();
                    }
                }
            }
            return null;
        }

        public Map<String, Object> parseMap(JsonElement element, Type typeOfT, JsonDeserializationContext context) {
            // A top-level array or primitive makes this cast throw ClassCastException; a top-level
            // JSON null returns null.
            return (Map<String, Object>) convert(element);
        }

        @Override
        public Map<String, Object> deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) {
            return parseMap(json, typeOfT, context);
        }
    }
}
