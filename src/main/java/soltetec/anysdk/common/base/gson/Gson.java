/*
 * Wraps one shared Gson instance and turns objects into JSON strings.
 */
package soltetec.anysdk.common.base.gson;

/**
 * SDK内使用的Gson
 */
public class Gson {

    private final com.google.gson.Gson mGson = new com.google.gson.Gson();

    public String toJson(Object object) {
        return mGson.toJson(object);
    }
}
