/*
 * Robolectric tests for the gateway pay flow when the game's resources select ONE store. Each test
 * starts with an activity whose gateway_pay_type reads as PayType.ONE_STORE, an initialized
 * platform, one store product and a fresh gateway order. buy drives doSdkPay, captures the started
 * OneStorePurchaseActivity, answers any store screen it launches through StandInOneStore.answer,
 * and returns the first pay callback string. Other tests cover consumption before pay and at
 * login, product queries, and the purchase screen's pending-purchase path, checking what reached
 * StandInServer and which purchases the store still holds.
 */
package com.renlano.gateway.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.res.Resources;

import com.onestore.iap.api.StandInOneStore;
import com.renlano.gateway.core.bean.Product;
import com.renlano.gateway.core.view.LoadingDialog2;
import com.renlano.gateway.core.view.ProgressBar;
import com.tortatix.gateway.gwsdk_library.pay.OneStorePurchaseActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The gateway SDK built for ONE store (gateway_pay_type 1) and its purchase screen.
 */
@RunWith(RobolectricTestRunner.class)
public class OneStoreGatewayTest extends GatewayTestBase {

    /** A game whose gateway_pay_type is ONE store. */
    public static class OneStoreGame extends Activity {
        /**
         * Built lazily and then reused, so every getResources call returns the same wrapper.
         */
        private Resources mResources;

        @Override
        public Resources getResources() {
            if (mResources == null) {
                final Resources base = super.getResources();
                // Looked up once from the base resources; getIdentifier returns 0 when no such
                // resource exists.
                final int payType = base.getIdentifier("gateway_pay_type", "integer", getPackageName());
                mResources = new Resources(base.getAssets(), base.getDisplayMetrics(), base.getConfiguration()) {
                    @Override
                    public int getInteger(int id) {
                        // Only the gateway_pay_type id is overridden; every other integer comes
                        // from the real resources, so the SDK reading this value picks ONE store.
                        return id == payType ? PayType.ONE_STORE : base.getInteger(id);
                    }
                };
            }
            return mResources;
        }
    }

    /**
     * Gateway order created in setUp through order(). buy passes it to doSdkPay and checks that it
     * comes back in the purchase intent.
     */
    private String mOrderId;

    @Before
    public void setUp() throws Exception {
        // setup() takes the activity through create, start and resume, so it can start activities
        // for result.
        mActivity = Robolectric.buildActivity(OneStoreGame.class).setup().get();
        GWSdkPlatform.getInstance().init(mActivity, initParam().build());
        // Registers gems_10 with title "10 gems" and price "1100"; gems_99 stays unknown to the
        // store.
        StandInOneStore.addProduct("gems_10", "10 gems", "1100");
        // Runs after init, whose param pointed the domain at this test's server. If the order
        // fails, mOrderId holds a "failure: ..." string.
        mOrderId = order(PayType.ONE_STORE, "gems_10");
    }

    @Test
    public void unpaidPurchaseIsCancelledAndReported() throws Exception {
        // No payNext was queued, so the store answers with no data; buy turns a null answer into
        // RESULT_CANCELED, and the callback reports "cancel".
        assertEquals("cancel", buy("gems_10"));
        // The cancel is also reported to /dfga/event as a gatewayPurchaseResult event with code
        // 1004. It arrives asynchronously, hence the wait.
        waitFor(() -> !received("/dfga/event").isEmpty());
        String event = received("/dfga/event").get(0).bodyText();
        assertTrue(event, event.contains("\"event\":\"gatewayPurchaseResult\""));
        assertTrue(event, event.contains("\"code\":\"1004\""));
    }

    @Test
    public void paidPurchaseFailsTheSignatureCheckWithoutAKey() throws Exception {
        // The next store purchase succeeds, so the flow reaches the server's verify call exactly
        // once. The test expects -25, with the store left holding no purchase.
        StandInOneStore.payNext("gems_10");
        assertEquals("failure -25", buy("gems_10"));
        assertTrue(StandInOneStore.owned().isEmpty());
        assertEquals(1, received("/gateway/pay/onestore/verify").size());
    }

    @Test
    public void storeFailuresComeThroughPayError() throws Exception {
        // Each failure applies to the next matching call only, as the following buys show.
        // Purchase and query error codes pass through unchanged (9, 4), while connect and support
        // failures come back as -24 and -1000.
        StandInOneStore.failNext("purchase", 9);
        assertEquals("failure 9", buy("gems_10"));
        StandInOneStore.failNext("query", 4);
        assertEquals("failure 4", buy("gems_10"));
        StandInOneStore.failNext("connect", 2);
        assertEquals("failure -24", buy("gems_10"));
        StandInOneStore.failNext("support", 77);
        assertEquals("failure -1000", buy("gems_10"));
        // The unknown id gems_99 gives -5.
        assertEquals("failure -5", buy("gems_99"));
    }

    @Test
    public void purchaseScreenConsumesAPendingPurchaseFirst() throws Exception {
        // The store already owns a purchase for this order, so opening the screen directly should
        // consume it and report success without launching a store purchase.
        StandInOneStore.ownPurchase("gems_10", mOrderId);
        Intent intent = new Intent(mActivity, OneStorePurchaseActivity.class)
                .putExtra("order_id", "ignored").putExtra("product_id", "gems_10").putExtra("user_id", "user-1");
        PayResult pay = new PayResult();
        // The screen reports through the callback held in GatewayConfig, because none goes in the
        // intent.
        GatewayConfig.getInstance().setPayCallback(pay);
        ActivityController<OneStorePurchaseActivity> controller = Robolectric.buildActivity(OneStorePurchaseActivity.class, intent).setup();
        OneStorePurchaseActivity screen = controller.get();
        // The loading dialog must already be showing right after setup, with the SDK's own
        // ProgressBar inside.
        Dialog loading = ShadowDialog.getLatestDialog();
        assertTrue(loading instanceof LoadingDialog2 && loading.isShowing());
        assertTrue(loading.findViewById(com.soltetec.app.R.id.gateway_progress_bar) instanceof ProgressBar);
        waitFor(() -> !pay.answers.isEmpty());
        // Only the prefix is checked: the order id, then a receipt whose text starts with "{".
        assertTrue(pay.answers.get(0), pay.answers.get(0).startsWith("success " + mOrderId + " {"));
        // No activity was started for result, which shows the pending purchase was handled without
        // a new store purchase.
        assertNull(shadowOf(screen).getNextStartedActivityForResult());
        assertTrue(screen.isFinishing());
        assertTrue(StandInOneStore.owned().isEmpty());
        // Destroying the screen must also dismiss its dialog.
        controller.destroy();
        assertFalse(loading.isShowing());
    }

    @Test
    public void consumeBeforePayAndOnLogin() throws Exception {
        // With nothing owned, the result is CONSUME_NO_PURCHASE.
        assertEquals(GWSdkPlatform.CONSUME_NO_PURCHASE, consume("gems_10"));
        StandInOneStore.ownPurchase("gems_10", mOrderId);
        // A purchase tied to the known order consumes with CONSUME_SUCCESS.
        assertEquals(GWSdkPlatform.CONSUME_SUCCESS, consume("gems_10"));
        StandInOneStore.ownPurchase("gems_10", "OS23-unknown");
        // An empty product id, with a purchase on an unknown order, gives CONSUME_FAIL, and that
        // purchase stays owned (size 1).
        assertEquals(GWSdkPlatform.CONSUME_FAIL, consume(""));
        assertEquals(1, StandInOneStore.owned().size());

        // Two purchases are now owned. The login consume is asynchronous and removes only the one
        // for mOrderId, so the wait ends when the unknown-order purchase alone remains.
        StandInOneStore.ownPurchase("gems_10", mOrderId);
        GWSdkPlatform.getInstance().loginSuccessConsume(mActivity, "user-1");
        waitFor(() -> StandInOneStore.owned().size() == 1);
    }

    @Test
    public void productQueryAndItsStoreFailure() throws Exception {
        final List<Object> answers = new ArrayList<>();
        IGWSdkAPICallback.ISdkSkuDetailsCallback callback = new IGWSdkAPICallback.ISdkSkuDetailsCallback() {
            @Override
            public void onQuerySuccess(List<Product> skuList) {
                answers.add(skuList.get(0));
            }

            @Override
            public void onQueryFailure(int errorCode) {
                answers.add(errorCode);
            }
        };
        // Asks for both ids; only gems_10 exists in the store, and the callback keeps only the
        // first product of the list.
        GWSdkPlatform.getInstance().getPurchaseProducts(mActivity, Arrays.asList("gems_10", "gems_99"), true, callback);
        waitFor(() -> answers.size() == 1);
        Product product = (Product) answers.get(0);
        // The store's "1100" comes back as 1100 × 1,000,000 = "1100000000", with symbol price
        // "₩1100" and currency KRW.
        assertEquals("1100000000", product.getPrice());
        assertEquals("₩1100", product.getSymbolPrice());
        assertEquals("KRW", product.getCurrency());

        // A queued query failure passes its code, 10, straight to onQueryFailure.
        StandInOneStore.failNext("query", 10);
        GWSdkPlatform.getInstance().getPurchaseProducts(mActivity, Arrays.asList("gems_10"), true, callback);
        waitFor(() -> answers.size() == 2);
        assertEquals(10, answers.get(1));
    }

    /** Pays through GWSdkPlatform, plays the store's purchase screen, and answers what the pay callback got. */
    private String buy(String productId) throws InterruptedException {
        PayResult pay = new PayResult();
        GWSdkPlatform.getInstance().doSdkPay(mActivity, productId, "user-1", mOrderId, pay);
        // doSdkPay must have started OneStorePurchaseActivity for result, carrying mOrderId as
        // order_id.
        Intent started = shadowOf(mActivity).getNextStartedActivityForResult().intent;
        assertEquals(OneStorePurchaseActivity.class.getName(), started.getComponent().getClassName());
        assertEquals(mOrderId, started.getStringExtra("order_id"));
        // The captured intent is replayed to build the screen, since Robolectric does not launch
        // started activities by itself.
        ActivityController<OneStorePurchaseActivity> controller = Robolectric.buildActivity(OneStorePurchaseActivity.class, started).setup();
        final OneStorePurchaseActivity screen = controller.get();
        final ShadowActivity shadow = shadowOf(screen);
        // Waits for whichever comes first: an answer without the store (an early failure) or the
        // screen starting the store's activity.
        waitFor(() -> !pay.answers.isEmpty() || shadow.peekNextStartedActivityForResult() != null);
        if (pay.answers.isEmpty()) {
            Intent request = shadow.getNextStartedActivityForResult().intent;
            // StandInOneStore plays the store's screen. A null answer is reported as
            // RESULT_CANCELED, and any data as RESULT_OK.
            Intent data = StandInOneStore.answer(request);
            shadow.receiveResult(request, data == null ? Activity.RESULT_CANCELED : Activity.RESULT_OK, data);
            waitFor(() -> !pay.answers.isEmpty());
        }
        // The screen must finish itself on every outcome.
        assertTrue(screen.isFinishing());
        controller.destroy();
        return pay.answers.get(0);
    }

    private int consume(String productId) throws InterruptedException {
        final List<Integer> results = new ArrayList<>();
        // results::add receives the int result code through autoboxing.
        GWSdkPlatform.getInstance().consumeBeforePay(mActivity, productId, "user-1", results::add);
        waitFor(() -> !results.isEmpty());
        return results.get(0);
    }
}
