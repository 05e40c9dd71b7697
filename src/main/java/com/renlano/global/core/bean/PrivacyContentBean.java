/*
 * Getter-only, so other code can read the three strings but never set them.
 */
package com.renlano.global.core.bean;

import lombok.Getter;

/**
 * The login screen's privacy line: the whole text and the two parts of it that link to the privacy
 * policy and the user protocol.
 */
@Getter
public class PrivacyContentBean {
    private String content;
    private String privacy;
    private String protocol;
}
