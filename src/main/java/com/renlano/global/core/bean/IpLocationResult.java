/*
 * Getter-only location reply; its four fields match four of the keys
 * IGetUserLocationInfoCallback's map reports.
 */
package com.renlano.global.core.bean;

import lombok.Getter;

/**
 * The IP location reply; countryAbbr is the two-letter country code.
 */
@Getter
public class IpLocationResult {
    private String countryAbbr;
    private String country;
    private String province;
    private String city;
}
