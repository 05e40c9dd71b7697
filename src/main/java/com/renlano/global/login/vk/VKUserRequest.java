/*
 * Builds a request for the method name it is given, for a single user id, adding photo_200 to the
 * requested fields, and turns the reply into a VKUser. parse reads the JSON array under "response"
 * with Gson and returns the entry whose id equals the requested one.
 */
package com.renlano.global.login.vk;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.renlano.global.base.util.Logger;
import com.vk.api.sdk.requests.VKRequest;

import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.json.JSONObject;

public class VKUserRequest extends VKRequest {

    private int userId;

    public VKUserRequest(@NotNull String method, int userId) {
        super(method);
        this.userId = userId;
        addParam("user_ids", userId);
        addParam("fields", "photo_200");
        Logger.debug(getParams().toString());
    }

    @Override
    public Object parse(@NotNull JSONObject jo) throws Exception {
        return parseUser(jo);
    }

    public VKUser parseUser(@NotNull JSONObject jo) throws Exception {
        Logger.debug("VkUser JSONObject: " + jo.toString());
        Logger.debug("VkUser JSONObject Response: " + (jo.getJSONArray("response").toString()));
        VKUser vkUser = null;
        Gson gson = new Gson();
        List<VKUser> vkUsers = gson.fromJson(jo.getJSONArray("response").toString(), new TypeToken<List<VKUser>>(){}.getType());
        Logger.debug("vkUsers list: " + vkUsers.toString());
        Logger.debug("userId " + userId);
        // If no entry matches, the result is a fresh VKUser with id 0 and null names rather than
        // null; if several match, the last one wins.
        vkUser = new VKUser();
        for(VKUser user: vkUsers) {
            if(user.getId() == userId) {
                vkUser = user;
            }
        }
        return vkUser;
    }
}
