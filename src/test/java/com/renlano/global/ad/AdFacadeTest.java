/*
 * Robolectric tests that AdFacade forwards events to the attribution SDKs. What each SDK received
 * is read back from StandInAttribution's static log, which setUp clears so each test sees only its
 * own calls. One test enables Firebase, Facebook and AppsFlyer through the checker chain and
 * checks the exact order and text of every forwarded call. The other starts AppsFlyer alone and
 * checks that its UID stays fixed.
 */
package com.renlano.global.ad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import stub.attribution.StandInAttribution;

@RunWith(RobolectricTestRunner.class)
public class AdFacadeTest {
    private Application mApp;

    @Before
    public void setUp() {
        mApp = RuntimeEnvironment.getApplication();
        StandInAttribution.clear();
    }

    /**
     * Builds a fresh mutable map on each call, so no call's parameters leak into another's.
     */
    private static Map<String, Object> uid() {
        Map<String, Object> params = new HashMap<>();
        params.put("uid", "u1");
        return params;
    }

    // The set-up chain enables the three SDKs; each event reaches each with its prefix and values
    @Test
    public void eventsAndPurchasesReachTheAttributionSdks() {
        AdFacade.getInstance().getSdkChecker().ensureBuilder(mApp).initFirebase().initFacebook("100000000000001")
                .initAppsFlyer("standin_af_dev_key", "device1").buildReporter();
        AdFacade.getInstance().logEvent("Login", uid());
        AdFacade.getInstance().logFacebookPurchase("4.99", "USD", uid());
        AdFacade.getInstance().logAppsFlyerPurchase("4.99", "USD", uid());
        // The log order is fixed: one logEvent reaches AppsFlyer, Facebook and Firebase in that
        // order, with the name prefixed af_, fb_ and ge_.
        List<String> received = StandInAttribution.received();
        assertEquals("appsflyer af_Login {uid=u1} customerUserId=device1", received.get(0));
        assertEquals("facebook fb_Login Bundle[{uid=u1}]", received.get(1));
        assertEquals("firebase ge_Login Bundle[{uid=u1}]", received.get(2));
        assertEquals("facebook fb_mobile_purchase 4.99 USD Bundle[{uid=u1}]", received.get(3));
        // The AppsFlyer purchase map has no fixed order, so its parts are checked with contains.
        String purchase = received.get(4);
        assertTrue(purchase, purchase.startsWith("appsflyer af_purchase {") && purchase.contains("af_revenue=4.99")
                && purchase.contains("af_currency=USD") && purchase.contains("uid=u1"));
        // Exactly five entries: three for the event and one for each purchase call.
        assertEquals(5, received.size());
    }

    // The SDK's start starts AppsFlyer with the dev key; the install's UID stays the same
    @Test
    public void appsFlyerStartsAndKeepsItsUid() {
        AdFacade.getInstance().initAppsFlyer(mApp, "standin_af_dev_key");
        // Read after the start; it must be non-empty and equal to the uid logged when AppsFlyer
        // started.
        String uid = AdFacade.getInstance().getAppsFlyerUid(mApp);
        assertFalse(uid.isEmpty());
        assertEquals(List.of("appsflyer start devKey=standin_af_dev_key uid=" + uid), StandInAttribution.received());
        // A second read returns the same UID.
        assertEquals(uid, AdFacade.getInstance().getAppsFlyerUid(mApp));
    }
}
