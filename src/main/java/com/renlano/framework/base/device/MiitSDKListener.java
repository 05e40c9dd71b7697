/*
 * Receives the udid from DeviceUtils.getDfgaUdid when DfgaPlatform.initAppInfo runs.
 */
package com.renlano.framework.base.device;

/**
 * Told when the device-id (MIIT) validation of the analytics init has finished.
 */
public interface MiitSDKListener {
    void onMiitSDKFinishValidation(String value);
}
