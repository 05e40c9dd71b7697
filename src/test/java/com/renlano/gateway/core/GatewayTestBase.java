/*
 * Shared fixture for the gateway pay tests. Before each test it makes sure one RSA key pair exists
 * for the whole JVM, starts a StandInServer on a free port, pauses frame callbacks and resets both
 * StandIn store states. After each test it destroys the platform for mActivity, restores the
 * error-dialog flag and stops the server. Subclasses must set mActivity and run init with
 * initParam() before calling order, which drives doSdkOrder and spins the main looper through
 * waitFor until a callback arrives. received and signedByTestKey then inspect what the server got,
 * checking each request's sign against the public half of sKeys.
 */
package com.renlano.gateway.core;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.util.Base64;

import com.android.billingclient.api.StandInPlayStore;
import com.onestore.iap.api.StandInOneStore;
import com.renlano.gateway.core.bean.Product;
import com.renlano.gateway.core.bean.param.InitParam;

import org.junit.After;
import org.junit.Before;
import org.robolectric.shadows.ShadowChoreographer;

import java.nio.charset.StandardCharsets;
import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.function.BooleanSupplier;

import stub.server.StandInServer;

/**
 * The stand-in server, a key pair of the test's own for signing, and init as GatewayPayChannel calls it.
 */
abstract class GatewayTestBase {
    /**
     * Static, so the 1024-bit pair is generated once per JVM and shared by every test and
     * subclass: initParam hands its private half to the SDK, and signedByTestKey verifies with its
     * public half.
     */
    static KeyPair sKeys;

    StandInServer mServer;
    Activity mActivity;

    @Before
    public void startServer() throws Exception {
        // Key generation is slow, so it runs only before the first test and later tests reuse the
        // pair.
        if (sKeys == null) {
            KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
            generator.initialize(1024);
            sKeys = generator.generateKeyPair();
        }
        // Port 0 lets the server pick any free port; getBaseUrl then carries the actual port into
        // initParam.
        mServer = StandInServer.start(0);
        // The loading dialog's spinner asks for frames without end: frames then come only as
        // waitFor moves the clock on.
        ShadowChoreographer.setPaused(true);
        // Both store classes keep their products, owned purchases and queued failures in statics,
        // so they are reset here to keep one test's state out of the next.
        StandInPlayStore.reset();
        StandInOneStore.reset();
    }

    @After
    public void stopServer() {
        // JUnit runs this superclass @Before before the subclass's own @Before, so mActivity is
        // null in startServer but is set by the time teardown runs.
        GWSdkPlatform.getInstance().onDestroy(mActivity);
        // A test may turn the error dialog off; putting the flag back to true keeps that choice
        // out of later tests.
        GWHidePlatform.getInstance().setShowErrorDialog(true);
        mServer.stop();
    }

    /**
     * Returns the builder unbuilt so a test can change fields before build(). The domain and both
     * DFGA URLs point at this test's server, and the private key is the standard encoding of sKeys
     * as one line of Base64 (NO_WRAP).
     */
    InitParam.Builder initParam() {
        return new InitParam.Builder()
                .setAppId(23)
                .setPrivateKey(Base64.encodeToString(sKeys.getPrivate().getEncoded(), Base64.NO_WRAP))
                .setDfgaParam(new InitParam.DfgaParam("ad-1", "af-1", "com.soltetec.app", "1.0", "com.soltetec.app",
                        mServer.getBaseUrl(), new String[]{mServer.getBaseUrl()}))
                .setDeviceId("device-7")
                .setDebug(true)
                .setDomain(mServer.getBaseUrl());
    }

    /**
     * Only the id and the title vary between products; the price string "990000" and the currency
     * USD are fixed.
     */
    static Product product(String id) {
        Product product = new Product();
        product.setProductId(id);
        product.setPrice("990000");
        product.setCurrency("USD");
        product.setTitle("Gems " + id);
        return product;
    }

    /** Runs the main looper until the condition holds (answers come from the server's threads). */
    static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // Polls for at most 30 seconds of wall time. Each pass moves the paused main looper's
        // clock on by 20 ms, running due tasks and frames, then sleeps 10 ms so server threads can
        // post their answers. The condition is checked first, so one that already holds returns at
        // once.
        for (long end = System.currentTimeMillis() + 30000; !condition.getAsBoolean() && System.currentTimeMillis() < end; ) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            Thread.sleep(10);
        }
        // Checked again after the loop, so a timeout fails with "timed out" instead of returning
        // while the condition is still false.
        assertTrue("timed out", condition.getAsBoolean());
    }

    /** Creates an order on the gateway server and answers its id. */
    String order(int payType, String productId) throws InterruptedException {
        // Either callback fills this list, and waitFor stops at the first entry.
        final List<String> answers = new ArrayList<>();
        GWHidePlatform.getInstance().doSdkOrder(mActivity, payType, "user-1", "server-2", "role-3", "out-" + productId,
                "attach", product(productId), new IGWSdkAPICallback.ISdkOrderCallback() {
                    @Override
                    public void onOrderSuccess(String orderId) {
                        answers.add(orderId);
                    }

                    @Override
                    public void onOrderFailure(String message) {
                        // A failure comes back as a "failure: " string rather than an exception,
                        // so order returns a string either way and the caller's assertion shows
                        // the message.
                        answers.add("failure: " + message);
                    }
                });
        waitFor(() -> !answers.isEmpty());
        // Only the first answer is returned; any later callback is ignored.
        return answers.get(0);
    }

    /**
     * Keeps requests whose path matches exactly, in the order mServer.received() lists them.
     */
    List<StandInServer.Request> received(String path) {
        List<StandInServer.Request> requests = new ArrayList<>();
        for (StandInServer.Request request : mServer.received()) {
            if (request.path.equals(path)) {
                requests.add(request);
            }
        }
        return requests;
    }

    /** Whether the request's sign is the test key's SHA256withRSA signature of its other parameters. */
    static boolean signedByTestKey(StandInServer.Request request) throws Exception {
        // The TreeMap sorts parameters by key to give the canonical content. For example, {b=2,
        // a=1, sign=s} becomes "a=1&b=2".
        Map<String, String> params = new TreeMap<>(request.params());
        // sign is taken out so it is not part of the content being verified.
        String sign = params.remove("sign");
        StringBuilder content = new StringBuilder();
        for (Map.Entry<String, String> entry : params.entrySet()) {
            // The "&" is added only once the builder holds something, so the content has no
            // leading separator.
            content.append(content.length() == 0 ? "" : "&").append(entry.getKey()).append('=').append(entry.getValue());
        }
        Signature verifier = Signature.getInstance("SHA256withRSA");
        // Rebuilds the public key from its X.509 encoding before verifying with it.
        verifier.initVerify(KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(sKeys.getPublic().getEncoded())));
        verifier.update(content.toString().getBytes(StandardCharsets.UTF_8));
        // Decodes with DEFAULT flags, which accept Base64 both with and without line breaks.
        return verifier.verify(Base64.decode(sign, Base64.DEFAULT));
    }

    /** Records what a pay callback receives, as "success orderId receipt", "failure code" or "cancel". */
    static class PayResult implements IGWSdkAPICallback.ISdkPayCallback {
        /**
         * Holds answers in call order; tests read the first one.
         */
        final List<String> answers = new ArrayList<>();

        @Override
        public void onPaySuccess(String orderId, com.renlano.gateway.core.bean.PurchaseInfo purchaseInfo) {
            // A success line joins the order id and the receipt with single spaces, for example
            // "success <orderId> {...}".
            answers.add("success " + orderId + " " + purchaseInfo.getReceipt());
        }

        @Override
        public void onPayFailure(int errorCode) {
            answers.add("failure " + errorCode);
        }

        @Override
        public void onPayCancel() {
            answers.add("cancel");
        }
    }
}
