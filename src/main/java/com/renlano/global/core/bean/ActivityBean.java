/*
 * Only a getter exists, so other code can read templateUrl but not set it.
 */
package com.renlano.global.core.bean;

import lombok.Getter;

/**
 * One campaign of the activity list; templateUrl is the page that shows it.
 */
@Getter
public class ActivityBean {
    private String templateUrl;
}
