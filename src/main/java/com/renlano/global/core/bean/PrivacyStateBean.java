/*
 * Getter-only reply; each PrivacyContract pairs display text with its url, the same type
 * GetConfigBean uses for pushContract.
 */
package com.renlano.global.core.bean;

import java.util.List;

import lombok.Getter;

/**
 * The legal terms reply: the contracts the user accepts, the user agreement first, then the privacy
 * policy.
 */
@Getter
public class PrivacyStateBean {
    private List<PrivacyContract> privacyContractV3;

    @Getter
    public static class PrivacyContract {
        private String content;
        private String url;
    }
}
