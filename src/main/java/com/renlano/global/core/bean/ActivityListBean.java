/*
 * Getter-only wrapper; Lombok's getter returns the stored list itself, not a copy.
 */
package com.renlano.global.core.bean;

import java.util.List;

import lombok.Getter;

/**
 * The activity list reply: the campaigns open to a role.
 */
@Getter
public class ActivityListBean {
    private List<ActivityBean> activities;
}
