/*
 * Read-only holder for the support chat's app id, secret, domain and contact flag; Lombok
 * generates getters only.
 */
package com.renlano.global.core.bean;

import lombok.Getter;

/**
 * The customer-support chat settings of the config reply; showVip is the chat's contact-button flag.
 */
@Getter
public class AIHelpConfigBean {
    private String appId;
    private String appSecret;
    private String domain;
    private String showVip;
}
