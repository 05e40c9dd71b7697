/*
 * Stand-in for the VK SDK 2.x (com.vk.api.sdk), which no registry here serves: only the members that
 * VKLoginPlatform calls.
 */
package com.vk.api.sdk.requests;

import org.json.JSONObject;

import java.util.LinkedHashMap;

public abstract class VKRequest<T> {
    private final String mMethod;
    private final LinkedHashMap<String, String> mParams = new LinkedHashMap<>();

    public VKRequest(String method) {
        mMethod = method;
    }

    public String getMethod() {
        return mMethod;
    }

    public LinkedHashMap<String, String> getParams() {
        return mParams;
    }

    public VKRequest<T> addParam(String name, int value) {
        return addParam(name, String.valueOf(value));
    }

    public VKRequest<T> addParam(String name, String value) {
        mParams.put(name, value);
        return this;
    }

    public abstract T parse(JSONObject response) throws Exception;
}
