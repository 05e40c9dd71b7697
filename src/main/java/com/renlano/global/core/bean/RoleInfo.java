/*
 * A role value built step by step. Builder holds one RoleInfo, and each setter writes one field
 * and returns the builder for chaining. RoleInfo itself exposes only getters, so outside code can
 * set fields only through Builder.
 */
package com.renlano.global.core.bean;

import java.util.HashMap;
import java.util.Map;

import lombok.Getter;

/**
 * A game role; params are the game's extra key-value pairs for it.
 */
@Getter
public class RoleInfo {
    private String roleId;
    private String serverId;
    private String level;
    private String vip;
    private String offlineTime;
    private Map<String, String> params;

    public static class Builder {
        /**
         * build returns this same object rather than a copy. Setting fields after build therefore
         * changes the RoleInfo already handed out, and building twice gives the same instance.
         * Fields never set stay null: setRoleId("1").build() has a null serverId.
         */
        private final RoleInfo roleInfo = new RoleInfo();

        public Builder setRoleId(String roleId) {
            roleInfo.roleId = roleId;
            return this;
        }

        public Builder setServerId(String serverId) {
            roleInfo.serverId = serverId;
            return this;
        }

        public Builder setLevel(String level) {
            roleInfo.level = level;
            return this;
        }

        public Builder setVip(String vip) {
            roleInfo.vip = vip;
            return this;
        }

        public Builder setOfflineTime(String offlineTime) {
            roleInfo.offlineTime = offlineTime;
            return this;
        }

        /**
         * Takes a HashMap but stores it without copying, so later changes to the caller's map show
         * in the role.
         */
        public Builder setParams(HashMap<String, String> params) {
            roleInfo.params = params;
            return this;
        }

        public RoleInfo build() {
            return roleInfo;
        }
    }
}
