/*
 * Mutable role snapshot; unlike RoleInfo's flat string map, its extras are a Gson JsonObject, so
 * nested values survive.
 */
package com.renlano.global.core.bean;

import com.google.gson.JsonObject;

import lombok.Getter;
import lombok.Setter;

/**
 * The role the game last opened a campaign page for; extraJSONInfo holds the role's extra params.
 */
@Getter
@Setter
public class GameInfo {
    private String roleId;
    private String serverId;
    private String level;
    private String vip;
    private String offlineTime;
    private JsonObject extraJSONInfo;
}
