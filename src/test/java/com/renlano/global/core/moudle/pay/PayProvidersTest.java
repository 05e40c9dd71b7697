/*
 * Runs pay, consume-before-pay and product queries through the Huawei, Flexion and gateway
 * PayProvider implementations and reduces each callback to a short string in mHeard. heard() waits
 * for that string and clears it, so every step in a test must produce exactly one answer before
 * the next begins. Huawei's purchase page is driven by taking the started intent and feeding
 * IapClient's page result back through onActivityResult. The local server verifies receipts and
 * also serves a guest login and an order for the Flexion restore case. IapClient is reset in
 * setUp, because its products, owned items and queued failures are otherwise shared across tests.
 */
package com.renlano.global.core.moudle.pay;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.huawei.hms.iap.IapClient;
import com.renlano.gateway.core.IGWSdkAPICallback;
import com.renlano.gateway.core.bean.Product;
import com.renlano.gateway.core.bean.PurchaseInfo;
import com.renlano.global.base.AppContext;
import com.renlano.global.base.util.ExtraParamsUtil;
import com.renlano.global.core.moudle.flexion.FlexionPayImpl;
import com.renlano.global.core.moudle.gateway.GatewayPayChannel;
import com.renlano.global.core.moudle.huawei.HuaweiPayManager;
import com.solsalor.sdk.Flexion;
import com.solsalor.sdk.billing.BillingError;
import com.solsalor.sdk.billing.ItemType;
import com.solsalor.sdk.billing.OnPurchaseFinishedCallback;
import com.solsalor.sdk.billing.Purchase;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.time.Duration;
import java.util.Arrays;
import java.util.List;

import stub.server.StandInServer;

/** Pay, consume before pay and product query through each PayProvider, with their error paths. */
@RunWith(RobolectricTestRunner.class)
public class PayProvidersTest {
    private StandInServer mServer;
    private Activity mActivity;
    /**
     * A single slot written by every callback and read-and-cleared by heard(). A second answer
     * before the read would overwrite the first.
     */
    private String mHeard;

    /**
     * Turns each pay outcome into "paid <orderId>", "failed <code>" or "cancel".
     */
    private final IGWSdkAPICallback.ISdkPayCallback mPay = new IGWSdkAPICallback.ISdkPayCallback() {
        @Override
        public void onPaySuccess(String orderId, PurchaseInfo purchaseInfo) {
            mHeard = "paid " + orderId;
        }

        @Override
        public void onPayFailure(int errorCode) {
            mHeard = "failed " + errorCode;
        }

        @Override
        public void onPayCancel() {
            mHeard = "cancel";
        }
    };

    /**
     * Lists every product found as " id=price" after "found". Products not returned by the store
     * do not appear, for example "found gem=990000" for a query of gem and sword.
     */
    private final IGWSdkAPICallback.ISdkSkuDetailsCallback mQuery = new IGWSdkAPICallback.ISdkSkuDetailsCallback() {
        @Override
        public void onQuerySuccess(List<Product> skuList) {
            StringBuilder heard = new StringBuilder("found");
            for (Product product : skuList) {
                heard.append(' ').append(product.getProductId()).append('=').append(product.getPrice());
            }
            mHeard = heard.toString();
        }

        @Override
        public void onQueryFailure(int errorCode) {
            mHeard = "query failed " + errorCode;
        }
    };

    @Before
    public void setUp() throws Exception {
        AppContext.init(RuntimeEnvironment.getApplication());
        // The port of sdk_domain, which verifies receipts.
        mServer = StandInServer.start(18380);
        mActivity = Robolectric.buildActivity(Activity.class).setup().get();
        ShadowChoreographer.setPaused(true);
        // Reset first so that products, owned purchases and failNext entries from another test do
        // not leak in.
        IapClient.reset();
        // The price 990000 given here is what the query reports back as "gem=990000".
        IapClient.addProduct("gem", "Gem", 990000, "USD");
    }

    @After
    public void tearDown() {
        mServer.stop();
    }

    /**
     * Polls until a callback sets mHeard or 30 seconds pass. Clearing it afterwards makes the next
     * call wait for a fresh answer. null is returned on timeout.
     */
    private String heard() throws InterruptedException {
        for (long end = System.currentTimeMillis() + 30000; mHeard == null && System.currentTimeMillis() < end; ) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            Thread.sleep(10);
        }
        String heard = mHeard;
        mHeard = null;
        return heard;
    }

    private String consume(PayProvider provider, String productId) throws InterruptedException {
        // The result number becomes "consumed <n>". The tests show 0 when nothing is owned, 1 when
        // a purchase was restored, and -1 on failure.
        provider.consumeBeforePay(mActivity, "100001", productId, result -> mHeard = "consumed " + result);
        return heard();
    }

    /** Huawei's purchase page, played by its stand-in. */
    private String huaweiPage() throws Exception {
        // Idling lets pay() start the purchase page, so the intent is there to take.
        shadowOf(Looper.getMainLooper()).idle();
        Intent page = shadowOf(mActivity).getNextStartedActivityForResult().intent;
        // Answers the page with RESULT_OK and whatever IapClient.pageResult builds for that
        // intent. That is an unpaid result unless payNext was called.
        HuaweiPayManager.getInstance().onActivityResult(mActivity, 6002, Activity.RESULT_OK, IapClient.pageResult(page));
        return heard();
    }

    // Huawei: the query, nothing to consume, an unpaid page is a cancel; a paid purchase of an order the
    // server does not know is refused and stays owned, for the next consume
    @Test
    public void j14Huawei() throws Exception {
        HuaweiPayManager huawei = HuaweiPayManager.getInstance();
        // "sword" is not registered with IapClient, so only gem comes back.
        huawei.queryProducts(mActivity, Arrays.asList("gem", "sword"), false, mQuery);
        assertEquals("found gem=990000", heard());
        assertEquals("consumed 0", consume(huawei, "gem"));
        huawei.pay(mActivity, "100001", "gem", "o-1", "r", "s", mPay);
        // No payNext was arranged, so the page comes back unpaid and the pay ends in onPayCancel.
        assertEquals("cancel", huaweiPage());
        IapClient.payNext("gem");
        huawei.pay(mActivity, "100001", "gem", "o-1", "r", "s", mPay);
        // The purchase is paid, but the server does not know order o-1, so verification refuses it
        // with 30001.
        assertEquals("failed 30001", huaweiPage());
        // The refused purchase is not consumed and remains owned.
        assertEquals(1, IapClient.owned().size());
        // Consume finds the owned purchase, but it is refused again, so the answer is -1 rather
        // than 0 or 1.
        assertEquals("consumed -1", consume(huawei, "gem"));
    }

    // Huawei's error paths: an unknown product, a refused query, a store not ready, the owned page
    @Test
    public void huaweiErrorPathsEndInTheirCallbacks() throws Exception {
        HuaweiPayManager huawei = HuaweiPayManager.getInstance();
        huawei.pay(mActivity, "100001", "sword", "o-2", "r", "s", mPay);
        // Paying for a product the store does not have fails with -5 and never opens a page.
        assertEquals("failed -5", heard());
        // Queues one failure of the product query. The store's code is passed through to
        // onQueryFailure unchanged.
        IapClient.failNext("products", 60005);
        huawei.queryProducts(mActivity, Arrays.asList("gem"), false, mQuery);
        assertEquals("query failed 60005", heard());
        // Queues one failure of the environment check, which makes consume answer -1.
        IapClient.failNext("env", 60050);
        assertEquals("consumed -1", consume(huawei, "gem"));
        // An intent carrying only a returnCode of 60051 ends in onPayFailure with that code.
        huawei.onActivityResult(mActivity, 6002, Activity.RESULT_OK, new Intent().putExtra("returnCode", 60051));
        assertEquals("failed 60051", heard());
    }

    // Flexion on the shipped simulated store: the query, nothing to consume, an unknown product
    @Test
    public void j15Flexion() throws Exception {
        FlexionPayImpl flexion = FlexionPayImpl.getInstance();
        flexion.queryProducts(mActivity, Arrays.asList("gem_pack_small", "sword"), false, mQuery);
        // Only the id is compared, because the text is cut at "=" and the simulated store's price
        // is not checked.
        assertEquals("found gem_pack_small", heard().split("=")[0]);
        assertEquals("consumed 0", consume(flexion, "gem_pack_small"));
        // An unknown product fails with -5, the same as on Huawei.
        flexion.pay(mActivity, "100001", "sword", "o-3", "r", "s", mPay);
        assertEquals("failed -5", heard());
    }

    /** The stand-in server's data for a call made outside this run (a login and order of an earlier session). */
    private JsonObject server(String pathAndQuery) throws Exception {
        // A plain GET to the local server. The response's "data" object is returned, and the
        // stream is closed by try-with-resources.
        try (InputStream in = new URL(mServer.getBaseUrl() + pathAndQuery).openStream()) {
            return JsonParser.parseReader(new InputStreamReader(in)).getAsJsonObject().getAsJsonObject("data");
        }
    }

    /**
     * Depth-first search that checks children before the view itself and returns the first
     * ListView found, or null. A view that is not a ViewGroup skips the loop.
     */
    private static ListView list(View view) {
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            ListView found = list(((ViewGroup) view).getChildAt(i));
            if (found != null) return found;
        }
        return view instanceof ListView ? (ListView) view : null;
    }

    // A Flexion purchase paid, then left undelivered as the app stopped, is restored by consume before pay
    @Test
    public void flexionRestoresAPaidUndeliveredPurchase() throws Exception {
        // A guest login and a server-side order, created by direct HTTP calls, give a real
        // gatewayOrderId to buy against.
        JsonObject guest = server("/sdk/login/guest?ndid=flexion-device");
        String order = server("/sdk/order/flexion?productId=gem_pack_small&uid=" + guest.get("uid").getAsString()
                + "&token=" + guest.get("token").getAsString()).get("gatewayOrderId").getAsString();
        // Buys through the Flexion billing service directly with the order id in the extra params,
        // not through FlexionPayImpl. So nothing delivers the purchase, and it is left paid but
        // undelivered.
        Flexion.createBillingService(mActivity).launchPurchaseFlow(mActivity, "gem_pack_small", ItemType.IN_APP,
                ExtraParamsUtil.encode("{\"orderId\":\"" + order + "\"}"), new OnPurchaseFinishedCallback() {
                    public void onSuccess(Purchase purchase) { mHeard = "bought"; }
                    public void onPending(Purchase purchase) { }
                    public void onUserCanceled() { }
                    public void onError(BillingError billingError) { }
                });
        shadowOf(Looper.getMainLooper()).idle();
        // The simulated store shows its choices as a list in the latest dialog. The list is found
        // by searching the dialog's views.
        ListView options = list(ShadowDialog.getLatestDialog().getWindow().getDecorView());
        options.getAdapter().getView(0, null, options).performClick(); // OK: the purchase succeeds
        assertEquals("bought", heard());
        // The first consume finds and restores the paid purchase, answering 1. The second finds
        // nothing left and answers 0.
        assertEquals("consumed 1", consume(FlexionPayImpl.getInstance(), "gem_pack_small"));
        assertEquals("consumed 0", consume(FlexionPayImpl.getInstance(), "gem_pack_small"));
    }

    // The gateway before its init refuses each step in its callback
    @Test
    public void j16GatewayBeforeInit() throws Exception {
        // A fresh channel with no init call.
        GatewayPayChannel gateway = new GatewayPayChannel();
        // Each step answers through its own callback rather than throwing: consume -1, pay and
        // query -1000.
        assertEquals("consumed -1", consume(gateway, "gem"));
        gateway.pay(mActivity, "100001", "gem", "o-4", "r", "s", mPay);
        assertEquals("failed -1000", heard());
        gateway.queryProducts(mActivity, Arrays.asList("gem"), false, mQuery);
        assertEquals("query failed -1000", heard());
    }
}
