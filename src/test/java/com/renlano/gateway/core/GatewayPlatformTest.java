/*
 * Runs the gateway SDK's Google Play path through GWSdkPlatform: init, order creation on the test
 * server, purchase through StandInPlayStore, server verification and consumption. GatewayTestBase
 * supplies mServer, initParam, order, received, signedByTestKey, waitFor and PayResult.
 * PayResult's answers list holds each callback as text such as "success <orderId> {json}",
 * "cancel" or "failure <code>". setUp initialises the singleton with valid settings before every
 * test, and tests register their products with StandInPlayStore before paying. The helpers at the
 * end wrap doSdkPay, consumeBeforePay and getPurchaseProducts, wait with waitFor, and return the
 * first answer.
 */
package com.renlano.gateway.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.widget.TextView;

import com.android.billingclient.api.StandInPlayStore;
import com.renlano.gateway.core.bean.AndroidDeviceInfo;
import com.renlano.gateway.core.bean.Product;
import com.renlano.gateway.core.bean.param.InitParam;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import stub.server.StandInServer;

/**
 * The gateway SDK with the Google Play store (gateway_pay_type 0), called as GatewayPayChannel calls it.
 */
@RunWith(RobolectricTestRunner.class)
public class GatewayPlatformTest extends GatewayTestBase {

    @Before
    public void setUp() {
        mActivity = Robolectric.buildActivity(Activity.class).setup().get();
        GWSdkPlatform.getInstance().init(mActivity, initParam().build());
    }

    @Test
    public void initRefusesMissingSettingsAndLaterCallsAnswerFailure() throws Exception {
        // A blank deviceId fails init with a toast. After that the SDK refuses orders and answers
        // doSdkPay with -1000.
        GWSdkPlatform.getInstance().init(mActivity, initParam().setDeviceId("").build());
        assertEquals("GateWaySDk init fail:deviceId can't be null or empty!", ShadowToast.getTextOfLatestToast());
        assertEquals("failure: GateWaySdk initialization fail", order(PayType.GOOGLE, "gems_10"));
        PayResult pay = new PayResult();
        GWSdkPlatform.getInstance().doSdkPay(mActivity, "gems_10", "user-1", "GP23-1", pay);
        assertEquals(Arrays.asList("failure -1000"), pay.answers);
        assertEquals("doSdkPayGateWaySdk initialization fail", ShadowToast.getTextOfLatestToast());

        // A null domain and an empty client log URL, the DfgaParam's sixth argument, are refused
        // the same way.
        GWSdkPlatform.getInstance().init(mActivity, initParam().setDomain(null).build());
        assertEquals("GateWaySDk init fail:GateDomain Url can't be null or empty.", ShadowToast.getTextOfLatestToast());
        InitParam.DfgaParam noClientLog = new InitParam.DfgaParam("ad-1", "af-1", "com.soltetec.app", "1.0",
                "com.soltetec.app", "", new String[]{mServer.getBaseUrl()});
        GWSdkPlatform.getInstance().init(mActivity, initParam().setDfgaParam(noClientLog).build());
        assertEquals("GateWaySDk init fail:Dfga client Url can't be null or empty.", ShadowToast.getTextOfLatestToast());
        // Failed validation stops every call before any request is sent.
        assertTrue(mServer.received().isEmpty());
    }

    @Test
    public void deviceInfo() {
        AndroidDeviceInfo info = GWSdkPlatform.getInstance().getGWAndroidDeviceInfo(mActivity);
        // deviceId and packageName are the values initParam passes in.
        assertEquals("device-7", info.getDeviceId());
        assertEquals("com.soltetec.app", info.getPackageName());
        assertEquals(35, info.getSdkInt());
    }

    @Test
    public void ordersForEachStoreAndAnAnswerForAnyOtherType() throws Exception {
        // Order ids carry the store's prefix, GP for Google and OS for ONE_STORE; type 7 fails.
        assertEquals("GP23-1-out-a", order(PayType.GOOGLE, "a"));
        assertEquals("OS23-2-out-b", order(PayType.ONE_STORE, "b"));
        assertEquals("failure: don't support payType: 7", order(7, "c"));
        StandInServer.Request request = received("/gateway/order/google").get(0);
        // The Google order carries the attachment, the app and device ids and a valid sign. The
        // ONE_STORE order leaves out the attachment and carries serverId.
        assertEquals("attach", request.params().get("attachment"));
        assertEquals("23", request.params().get("appId"));
        assertEquals("device-7", request.params().get("deviceId"));
        assertTrue(signedByTestKey(request));
        assertNull(received("/gateway/order/onestore").get(0).params().get("attachment"));
        assertEquals("server-2", received("/gateway/order/onestore").get(0).params().get("serverId"));
    }

    @Test
    public void noNetworkShowsTheDialogUnlessSwitchedOff() throws Exception {
        ConnectivityManager manager = (ConnectivityManager) mActivity.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network the order fails without contacting the server and, by default,
        // shows a dialog offering to buy again.
        shadowOf(manager).setActiveNetworkInfo(null);
        assertEquals("failure: network unavailable", order(PayType.GOOGLE, "a"));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        assertEquals(mActivity.getString(com.soltetec.app.R.string.gateway_purchase_again),
                ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        dialog.dismiss();

        // With the error dialog switched off, the latest dialog is still the dismissed one, so
        // nothing new is showing.
        GWHidePlatform.getInstance().setShowErrorDialog(false);
        assertEquals("failure: network unavailable", order(PayType.GOOGLE, "a"));
        assertFalse(ShadowAlertDialog.getLatestAlertDialog().isShowing());
        assertTrue(mServer.received().isEmpty());
    }

    @Test
    public void paidPurchaseIsCheckedByTheServerThenConsumed() throws Exception {
        StandInPlayStore.addProduct("gems_10", "10 gems", 990000, "USD");
        String orderId = order(PayType.GOOGLE, "gems_10");
        // The next purchase flow completes as paid.
        StandInPlayStore.payNext("gems_10");
        PayResult pay = new PayResult();
        GWSdkPlatform.getInstance().doSdkPay(mActivity, "gems_10", "user-1", orderId, pay);
        waitFor(() -> !pay.answers.isEmpty());
        assertTrue(pay.answers.get(0), pay.answers.get(0).startsWith("success " + orderId + " {"));
        assertTrue(pay.answers.get(0).contains("\"obfuscatedProfileId\":\"" + orderId + "\""));
        assertTrue(received("/gateway/pay/google/verify").get(0).params().get("signature").length() > 0);
        // The verified purchase was consumed, so nothing is left to consume.
        assertCallsBack(GWSdkPlatform.CONSUME_NO_PURCHASE, "gems_10");
    }

    @Test
    public void unpaidStoreFailureUnknownProductAndRefusedReceipt() throws Exception {
        StandInPlayStore.addProduct("gems_10", "10 gems", 990000, "USD");
        // Without payNext the store flow ends as a user cancel.
        assertEquals("cancel", pay("gems_10", "GP23-1"));
        StandInPlayStore.failNext("purchase", 2);
        // A store error during purchase maps to failure 103, and an unknown product to -5.
        assertEquals("failure 103", pay("gems_10", "GP23-1"));
        assertEquals("failure -5", pay("gems_99", "GP23-1"));

        StandInPlayStore.payNext("gems_10");
        // This order id was never created, so verification fails with -3, and a later
        // consumeBeforePay on gems_10 answers CONSUME_FAIL.
        assertEquals("failure -3", pay("gems_10", "GP23-unknown"));
        assertCallsBack(GWSdkPlatform.CONSUME_FAIL, "gems_10");
    }

    @Test
    public void consumeBeforePayAndOnLogin() throws Exception {
        String first = order(PayType.GOOGLE, "gems_10");
        String second = order(PayType.GOOGLE, "gems_20");
        // Two purchases are already owned for user-1, each tied to its own order.
        StandInPlayStore.ownPurchase("com.soltetec.app", "gems_10", "user-1", first);
        StandInPlayStore.ownPurchase("com.soltetec.app", "gems_20", "user-1", second);
        // consumeBeforePay verifies and consumes only the named product, hence a single verify
        // request.
        assertCallsBack(GWSdkPlatform.CONSUME_SUCCESS, "gems_10");
        assertEquals(1, received("/gateway/pay/google/verify").size());

        // Login consumes what remains, with a second verify, until the store owns nothing.
        GWSdkPlatform.getInstance().loginSuccessConsume(mActivity, "user-1");
        waitFor(() -> StandInPlayStore.owned().isEmpty());
        assertEquals(2, received("/gateway/pay/google/verify").size());
        // An empty product id with nothing owned answers CONSUME_NO_PURCHASE.
        assertCallsBack(GWSdkPlatform.CONSUME_NO_PURCHASE, "");
    }

    @Test
    public void productQueryAndItsStoreFailure() throws Exception {
        StandInPlayStore.addProduct("gems_10", "10 gems", 990000, "USD");
        StandInPlayStore.addProduct("gems_20", "20 gems", 1990000, "USD");
        // gems_99 isn't in the store, so only two products come back.
        List<Object> answers = query(Arrays.asList("gems_10", "gems_20", "gems_99"));
        List<?> products = (List<?>) answers.get(0);
        assertEquals(2, products.size());
        Product product = (Product) products.get(0);
        assertEquals("gems_10", product.getProductId());
        // The price is kept in micros: 990000 / 1,000,000 is 0.99, formatted with its symbol as
        // $0.99.
        assertEquals("990000", product.getPrice());
        assertEquals("$0.99", product.getSymbolPrice());
        assertEquals("USD", product.getCurrency());

        // A failing query answers onQueryFailure with an int code instead of a list.
        StandInPlayStore.failNext("query", 3);
        assertEquals(Arrays.asList((Object) 0x68), query(Arrays.asList("gems_10")));
    }

    @Test
    public void debugModeAndOnDestroy() throws Exception {
        StandInPlayStore.addProduct("gems_10", "10 gems", 990000, "USD");
        // With debug off, nothing is logged under the SDK's tag.
        GWSdkPlatform.getInstance().setDebugMode(false);
        ShadowLog.clear();
        GatewayConfig.getInstance().setPayCallback(new PayResult());
        PayResult pay = new PayResult();
        GWSdkPlatform.getInstance().doSdkPay(mActivity, "gems_10", "user-1", "GP23-1", pay);
        // onDestroy drops the stored pay callback, and the pay started before it never answers,
        // even after 500 ms.
        GWSdkPlatform.getInstance().onDestroy(mActivity);
        assertNull(GatewayConfig.getInstance().getPayCallback());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertTrue(pay.answers.isEmpty());
        assertTrue(ShadowLog.getLogsForTag("SuperPrismGamesGateWay").isEmpty());

        // With debug on, the same pay answers cancel and leaves log lines.
        GWSdkPlatform.getInstance().setDebugMode(true);
        assertEquals("cancel", pay("gems_10", "GP23-1"));
        assertFalse(ShadowLog.getLogsForTag("SuperPrismGamesGateWay").isEmpty());
    }

    /**
     * Returns the first answer of a pay for user-1.
     */
    private String pay(String productId, String orderId) throws InterruptedException {
        PayResult pay = new PayResult();
        GWSdkPlatform.getInstance().doSdkPay(mActivity, productId, "user-1", orderId, pay);
        waitFor(() -> !pay.answers.isEmpty());
        return pay.answers.get(0);
    }

    private void assertCallsBack(int expected, String productId) throws InterruptedException {
        final List<Integer> results = new ArrayList<>();
        // Collects the int results of consumeBeforePay and compares the first.
        GWSdkPlatform.getInstance().consumeBeforePay(mActivity, productId, "user-1", results::add);
        waitFor(() -> !results.isEmpty());
        assertEquals(Integer.valueOf(expected), results.get(0));
    }

    private List<Object> query(List<String> ids) throws InterruptedException {
        final List<Object> answers = new ArrayList<>();
        // Either callback adds one answer: the product list on success, the int code on failure.
        GWSdkPlatform.getInstance().getPurchaseProducts(mActivity, ids, false, new IGWSdkAPICallback.ISdkSkuDetailsCallback() {
            @Override
            public void onQuerySuccess(List<Product> skuList) {
                answers.add(skuList);
            }

            @Override
            public void onQueryFailure(int errorCode) {
                answers.add(errorCode);
            }
        });
        waitFor(() -> !answers.isEmpty());
        return answers;
    }
}
