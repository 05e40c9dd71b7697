/*
 * Stand-in for the AppsFlyer SDK (com.appsflyer), which no registry here serves: only the members that
 * the tree calls. Its events and start go to StandInAttribution under "appsflyer".
 */
package com.appsflyer;

import java.util.Map;

public interface AppsFlyerConversionListener {
    void onConversionDataSuccess(Map<String, Object> conversionData);

    void onConversionDataFail(String errorMessage);

    void onAppOpenAttribution(Map<String, String> attributionData);

    void onAttributionFailure(String errorMessage);
}
