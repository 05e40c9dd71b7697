package com.renlano.global.core.bean;

/**
 * The phone screen's cached country-code list; SdkCacheStore reads and writes it whole.
 */
public class CountryCodeBean {
}
