/*
 * Role and server fields that a page's Elva action carries, read through getters.
 */
package com.renlano.global.core.bean.js_bean;

import lombok.Getter;

@Getter
public class JsElvaParam {
    private String roleId;
    private String roleName;
    private String serverId;
}
