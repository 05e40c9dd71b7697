/*
 * Stand-in for the Facebook SDK (com.facebook: core, login, share, app events), which no registry here
 * serves: only the members that the tree calls. The Facebook screens behind it are StandInFacebook.
 */
package com.facebook.appevents;

import android.content.Context;
import android.os.Bundle;

import java.math.BigDecimal;
import java.util.Currency;

import stub.attribution.StandInAttribution;

/** Each event goes to StandInAttribution under "facebook". */
public class AppEventsLogger {

    private AppEventsLogger() {
    }

    public static AppEventsLogger newLogger(Context context) {
        return new AppEventsLogger();
    }

    public void logEvent(String eventName, Bundle parameters) {
        StandInAttribution.record("facebook", eventName, parameters);
    }

    public void logPurchase(BigDecimal purchaseAmount, Currency currency, Bundle parameters) {
        StandInAttribution.record("facebook", "fb_mobile_purchase " + purchaseAmount + " " + currency, parameters);
    }
}
