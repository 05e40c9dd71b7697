/*
 * Config reply bean that other code reads only through getters. The only code here that writes its
 * fields is getDefaultInstance, which gives empty lists and fixed fallbacks.
 */
package com.renlano.global.core.bean;

import java.util.ArrayList;
import java.util.List;

import lombok.Getter;
import lombok.ToString;

/**
 * The SDK config reply. loginTypes is the comma-separated list of login type ids the login screen
 * offers; kgLog 1 turns logging on.
 */
@Getter
@ToString
public class GetConfigBean {
    private List<String> domains;
    private List<String> activityProHosts;
    private List<String> languages;
    private String languageDefault;
    private String urlHelp;
    private String urlProtocol;
    private String urlPrivacy;
    private String googleTranslateKey;
    private int kgLog;
    private int kgPrivacy;
    private int privacyType;
    private int networkTimeout;
    private String loginTypes;
    private AIHelpConfigBean aiHelpConfig;
    private PrivacyContentBean privacyContent;
    private PrivacyStateBean.PrivacyContract pushContract;

    /**
     * The config used before any reply is cached: the built-in domains only, English, guest login.
     */
    public static GetConfigBean getDefaultInstance() {
        // Every list is a new empty ArrayList, so callers can iterate without null checks. The
        // other strings and objects stay null, and ints such as kgLog and networkTimeout stay 0.
        GetConfigBean config = new GetConfigBean();
        config.domains = new ArrayList<>();
        config.activityProHosts = new ArrayList<>();
        config.languages = new ArrayList<>();
        config.languageDefault = "en";
        // A list with one id and no comma, so the login screen offers just that one type.
        config.loginTypes = "0";
        return config;
    }
}
