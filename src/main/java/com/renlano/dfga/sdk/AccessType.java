/*
 * Names the reporting region a DfgaConfig carries; only OVERSEA exists.
 */
package com.renlano.dfga.sdk;

/**
 * Where the app reports from.
 */
public enum AccessType {
    OVERSEA
}
