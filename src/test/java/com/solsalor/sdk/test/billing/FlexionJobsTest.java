/*
 * Drives each billing job through the Flexion factories in a Robolectric activity, against the
 * descriptor the app ships, the way a game would call them. Calls.restartFlexion runs before and
 * after every test, and mid-test to prove that purchases outlive a restart. Calls helpers capture
 * each callback into a Result, and the assertions read it through its success, error and await
 * accessors. Purchase flows are driven by choosing a labelled option in the dialog optionsDialog
 * returns. storeHolds seeds stored purchases before any service reads them, and awaitStored waits
 * for the store's writes to land before a restart re-reads them.
 */
package com.solsalor.sdk.test.billing;

import static com.solsalor.sdk.test.billing.Calls.choose;
import static com.solsalor.sdk.test.billing.Calls.consumed;
import static com.solsalor.sdk.test.billing.Calls.eventually;
import static com.solsalor.sdk.test.billing.Calls.find;
import static com.solsalor.sdk.test.billing.Calls.items;
import static com.solsalor.sdk.test.billing.Calls.options;
import static com.solsalor.sdk.test.billing.Calls.optionsDialog;
import static com.solsalor.sdk.test.billing.Calls.purchase;
import static com.solsalor.sdk.test.billing.Calls.purchases;
import static com.solsalor.sdk.test.billing.Calls.supported;
import static com.solsalor.sdk.test.billing.Calls.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.app.Activity;
import android.app.Dialog;
import android.view.KeyEvent;
import android.widget.ImageButton;

import com.solsalor.sdk.Flexion;
import com.solsalor.sdk.billing.BillingError;
import com.solsalor.sdk.billing.BillingFailureException;
import com.solsalor.sdk.billing.FlexionBillingServiceAsync;
import com.solsalor.sdk.billing.FlexionBillingServiceSync;
import com.solsalor.sdk.billing.Item;
import com.solsalor.sdk.billing.ItemType;
import com.solsalor.sdk.billing.Purchase;
import com.solsalor.sdk.billing.PurchaseState;
import com.solsalor.sdk.test.billing.Calls.Result;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/** The billing SDK's jobs as a game runs them: through Flexion, on the shipped flexion.xml, in local mode. */
@RunWith(RobolectricTestRunner.class)
public class FlexionJobsTest {

    /**
     * Passed as the id filter to ask for every item or purchase of a type: j3 gets all four in-app
     * items from it.
     */
    private static final List<String> ALL = Collections.emptyList();

    private Activity mActivity;

    @Before
    public void setUp() throws Exception {
        // Restarting first leaves no service from an earlier test, which j1 depends on when it
        // expects getBillingServiceInstance to throw.
        Calls.restartFlexion();
        mActivity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @After
    public void tearDown() throws Exception {
        Calls.restartFlexion();
    }

    /**
     * The factory hands back the same async instance for the same activity (see j1), so every call
     * here reaches one service rather than building a new one.
     */
    private FlexionBillingServiceAsync service() {
        return Flexion.createBillingService(mActivity);
    }

    /**
     * Returns the callback's map of in-app purchases keyed by item id; pending purchases are left
     * out of it, as j4 shows.
     */
    private Map<String, Purchase> owned() {
        Result r = new Result();
        service().getPurchases(ItemType.IN_APP, ALL, purchases(r));
        return r.success();
    }

    /** What the store holds before the game starts: purchases the test itself declares paid or pending. */
    private void storeHolds(Purchase... purchases) throws Exception {
        // Only the IN_APP map is created, so every purchase passed in must be of that type or the
        // lookup below finds no map.
        HashMap<ItemType, Map<String, Purchase>> data = new HashMap<>();
        data.put(ItemType.IN_APP, new HashMap<String, Purchase>());
        for (Purchase p : purchases) {
            data.get(p.getItemType()).put(p.getItemId(), p);
        }
        // Called before the test's first service() call, so the first query already reads these
        // purchases.
        Utils.persistObject(mActivity, "flexionSdkTest_purchases", data);
    }

    /**
     * The order id is derived from the token, so "tok-1" gives "order-tok-1"; the purchase time is
     * the moment of the call.
     */
    private static Purchase bought(String itemId, PurchaseState state, String token) {
        return new SimulatedPurchase(ItemType.IN_APP, "order-" + token, itemId, new Date(), state, "payload", token,
                new SignatureService(null));
    }

    /**
     * The payload is built from the item id, e.g. "payload-gem_pack_small", which j6 reads back
     * from the bought purchase; the callback lands in result once an option is chosen in the
     * returned dialog.
     */
    private Dialog launch(String itemId, Result result) throws Exception {
        service().launchPurchaseFlow(mActivity, itemId, ItemType.IN_APP, "payload-" + itemId, purchase(result));
        return optionsDialog();
    }

    /** Waits until the store's file holds what a restarted service should read. */
    private void awaitStored(final String itemId, final PurchaseState state) throws Exception {
        eventually(() -> {
            Purchase p = new SimulatedPurchasesData(mActivity).get(ItemType.IN_APP, itemId);
            // A null state means waiting until no purchase of the item is stored, as after a
            // pending purchase is canceled; otherwise the stored one must exist and have that
            // state.
            return state == null ? p == null : p != null && p.getState() == state;
        });
    }

    /**
     * The getter throws IllegalStateException until a service exists; afterwards the async and
     * sync factories each keep one instance, which their getters return, and in this setup both
     * are the simulated classes.
     */
    @Test
    public void j1CreatesOneAsyncAndOneSyncServiceAndDisposesThem() {
        try {
            Flexion.getBillingServiceInstance();
            fail("no service was created yet");
        } catch (IllegalStateException expected) {
        }
        FlexionBillingServiceAsync async = Flexion.createBillingService(mActivity);
        assertEquals("SimulatedFlexionBillingServiceAsync", async.getClass().getSimpleName());
        assertSame(async, Flexion.createBillingService(mActivity));
        assertSame(async, Flexion.getBillingServiceInstance());
        FlexionBillingServiceSync sync = Flexion.createSyncBillingService(mActivity);
        assertEquals("SimulatedFlexionBillingServiceSync", sync.getClass().getSimpleName());
        assertSame(sync, Flexion.getSyncBillingServiceInstance());
        async.dispose();
        sync.dispose();
    }

    @Test
    public void j2BillingIsSupportedForInAppAndNotForSubscriptions() {
        Result inApp = new Result();
        service().isBillingSupported(ItemType.IN_APP, supported(inApp));
        // A supported type reports success with the type itself as the value.
        assertEquals(ItemType.IN_APP, inApp.success());
        Result subscription = new Result();
        service().isBillingSupported(ItemType.SUBSCRIPTION, supported(subscription));
        // Subscriptions fail with BILLING_UNAVAILABLE and this description, and the sync service
        // turns the same answers into true and false.
        assertEquals("Subscriptions are not sold in this store",
                subscription.error(BillingError.ResponseType.BILLING_UNAVAILABLE).getDescription());

        FlexionBillingServiceSync sync = Flexion.createSyncBillingService(mActivity);
        assertTrue(sync.isBillingSupported(ItemType.IN_APP));
        assertFalse(sync.isBillingSupported(ItemType.SUBSCRIPTION));
    }

    @Test
    public void j3ItemDetailsOfTheIdsAskedForFromXmlAndCsvAndTheScriptedError() {
        Result r = new Result();
        // An id the store doesn't know, like "no_such_item", is left out of the result rather than
        // failing the call.
        service().getItemDetails(ItemType.IN_APP, Arrays.asList("gem_pack_small", "gold_coins_500", "no_such_item"), items(r));
        Map<String, Item> items = r.success();
        assertEquals(new HashSet<>(Arrays.asList("gem_pack_small", "gold_coins_500")), items.keySet());
        assertEquals("Small gem pack", items.get("gem_pack_small").getTitle());
        assertEquals("0.99 GBP", items.get("gem_pack_small").getPrice());
        // The micros value is the price times one million: 1990000 is 1.99.
        assertEquals(Long.valueOf(1990000), items.get("gold_coins_500").getPriceAmountMicros());

        Result subscription = new Result();
        service().getItemDetails(ItemType.SUBSCRIPTION, Arrays.asList("monthly_pass"), items(subscription));
        // Item details of subscriptions fail the same way isBillingSupported does.
        subscription.error(BillingError.ResponseType.BILLING_UNAVAILABLE);

        // The empty ALL list asks for every in-app item the descriptor defines.
        Map<String, Item> all = Flexion.createSyncBillingService(mActivity).getItemDetails(ItemType.IN_APP, ALL);
        assertEquals(new HashSet<>(Arrays.asList("gem_pack_small", "gem_pack_large", "gold_coins_500", "starter_bundle")),
                all.keySet());
    }

    @Test
    public void j4PurchasesAreTheOwnedOnesKeyedByItemId() throws Exception {
        // gem_pack_large is stored as pending, so it must not count as owned.
        storeHolds(bought("gem_pack_small", PurchaseState.PURCHASED, "tok-1"),
                bought("gem_pack_large", PurchaseState.PENDING, "tok-2"));
        Map<String, Purchase> owned = owned();
        assertEquals(Collections.singleton("gem_pack_small"), owned.keySet());
        assertEquals("tok-1", owned.get("gem_pack_small").getToken());
        // Even when asked for by id, a pending purchase is not returned.
        assertTrue(Flexion.createSyncBillingService(mActivity)
                .getPurchases(ItemType.IN_APP, Arrays.asList("gem_pack_large")).isEmpty());
    }

    @Test
    public void j5ConsumeRemovesThePurchaseOfTheTokenAndRefusesAnUnknownOne() throws Exception {
        storeHolds(bought("gem_pack_small", PurchaseState.PURCHASED, "tok-1"));
        Result r = new Result();
        // Consuming by token removes the purchase, so owned() is empty afterwards.
        service().consumePurchase("tok-1", consumed(r));
        r.success();
        assertTrue(owned().isEmpty());

        // The token is gone now, so the same call fails with ITEM_NOT_OWNED; the sync service
        // reports that as a BillingFailureException carrying the response type.
        Result again = new Result();
        service().consumePurchase("tok-1", consumed(again));
        again.error(BillingError.ResponseType.ITEM_NOT_OWNED);
        try {
            Flexion.createSyncBillingService(mActivity).consumePurchase("no-such-token");
            fail("an unknown token can't be consumed");
        } catch (BillingFailureException e) {
            assertEquals(BillingError.ResponseType.ITEM_NOT_OWNED, e.getResponseType());
        }
    }

    @Test
    public void j6PleaseWaitThenOptionsAndOkBuysTheItemForGood() throws Exception {
        Result r = new Result();
        Dialog options = launch("gem_pack_small", r);
        // A "Please Wait..." dialog is shown first, at index 0 of the shown dialogs, before the
        // options dialog that launch returns.
        assertTrue(texts(ShadowDialog.getShownDialogs().get(0).getWindow().getDecorView()).contains("Please Wait..."));
        List<String> shown = texts(options.getWindow().getDecorView());
        assertTrue(shown.contains("Security"));
        assertTrue(shown.contains("You are about to buy: Small gem pack for: 0.99 GBP"));
        // Every option of a fresh purchase, in the order the dialog lists them.
        assertEquals(Arrays.asList("OK", "PENDING", "CANCEL", "ITEM_UNAVAILABLE", "ITEM_ALREADY_OWNED",
                "BILLING_UNAVAILABLE", "SIM_ERROR", "ABORT_DURING_PURCHASE_CALL", "REQUEST_FAILED", "DEVELOPER_ERROR",
                "ERROR"), options(options));
        // The image button in the dialog only raises a toast.
        ImageButton burger = find(options.getWindow().getDecorView(), ImageButton.class);
        assertNotNull(burger.getDrawable());
        burger.performClick();
        assertEquals("Burger menu clicked!", ShadowToast.getTextOfLatestToast());

        // Choosing OK dismisses the dialog and completes the purchase with the payload launch
        // built.
        choose(options, "OK");
        Purchase purchase = r.success();
        assertFalse(options.isShowing());
        assertEquals(PurchaseState.PURCHASED, purchase.getState());
        assertEquals("payload-gem_pack_small", purchase.getDeveloperPayload());
        // In the purchase JSON, the PURCHASED state is written as 0.
        assertTrue(purchase.toJson().contains("\"productId\":\"gem_pack_small\",\"purchaseState\":0,"));
        assertNull(purchase.getSignature()); // flexion.xml holds no key
        // The bought purchase is what owned() returns for the item, matched by token.
        assertEquals(purchase.getToken(), owned().get("gem_pack_small").getToken());

        // A second purchase of an owned item fails with ITEM_ALREADY_OWNED.
        Result again = new Result();
        choose(launch("gem_pack_small", again), "OK");
        again.error(BillingError.ResponseType.ITEM_ALREADY_OWNED);

        // Wait for the write, then restart: the same token must still be owned afterwards.
        awaitStored("gem_pack_small", PurchaseState.PURCHASED);
        Calls.restartFlexion();
        assertEquals(purchase.getToken(), owned().get("gem_pack_small").getToken());
    }

    @Test
    public void j6CancelBackAndErrorOptionsEndInTheirCallbacksAndBuyNothing() throws Exception {
        Result cancel = new Result();
        // Each way out of the dialog without buying ends in its own callback: CANCEL and the back
        // key (down, then up) both call onUserCanceled, and the back key closes the dialog.
        choose(launch("gem_pack_large", cancel), "CANCEL");
        assertEquals("onUserCanceled", cancel.await().method);

        Result back = new Result();
        Dialog options = launch("gem_pack_large", back);
        options.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        options.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertEquals("onUserCanceled", back.await().method);
        assertFalse(options.isShowing());

        Result error = new Result();
        choose(launch("gem_pack_large", error), "REQUEST_FAILED");
        // An error option fails with the matching response type and "Test error: " before its
        // name.
        assertEquals("Test error: REQUEST_FAILED", error.error(BillingError.ResponseType.REQUEST_FAILED).getDescription());

        Result unknown = new Result();
        // An unknown item fails with ITEM_UNAVAILABLE, and no option is chosen for it.
        service().launchPurchaseFlow(mActivity, "no_such_item", ItemType.IN_APP, "payload", purchase(unknown));
        unknown.error(BillingError.ResponseType.ITEM_UNAVAILABLE);
        assertTrue(owned().isEmpty());
    }

    @Test
    public void j7APendingPurchaseIsResolvedThroughTheSameScreen() throws Exception {
        Result pending = new Result();
        // Choosing PENDING calls onPending with a purchase in the PENDING state, which owned()
        // still leaves out.
        choose(launch("gem_pack_large", pending), "PENDING");
        pending.await();
        assertEquals("onPending", pending.method);
        assertEquals(PurchaseState.PENDING, ((Purchase) pending.value).getState());
        assertTrue(owned().isEmpty());

        Result resolved = new Result();
        Dialog options = launch("gem_pack_large", resolved);
        // For an item with a pending purchase, launching again offers only ways to resolve it, or
        // CANCEL.
        assertEquals(Arrays.asList("PENDING_TO_PURCHASED", "PENDING_TO_CANCELED", "CANCEL"), options(options));
        choose(options, "PENDING_TO_PURCHASED");
        // This launch's callback reports ERROR, yet the pending purchase turns into an owned
        // PURCHASED one.
        resolved.error(BillingError.ResponseType.ERROR);
        assertEquals(PurchaseState.PURCHASED, owned().get("gem_pack_large").getState());

        choose(launch("starter_bundle", new Result()), "PENDING");
        Result refused = new Result();
        // Resolving to canceled also reports ERROR, and the stored purchase is removed, which
        // awaitStored with null waits for.
        choose(launch("starter_bundle", refused), "PENDING_TO_CANCELED");
        refused.error(BillingError.ResponseType.ERROR);

        awaitStored("starter_bundle", null);
        awaitStored("gem_pack_large", PurchaseState.PURCHASED);
        Calls.restartFlexion();
        assertEquals(Collections.singleton("gem_pack_large"), owned().keySet());
        // After the restart, starter_bundle is offered the usual options again; only the first
        // three are checked, since j6 checks the full list.
        assertEquals(Arrays.asList("OK", "PENDING", "CANCEL"), options(launch("starter_bundle", new Result())).subList(0, 3));
    }

    @Test
    public void theSyncAndAsyncServicesKeepOneStoreOfPurchases() throws Exception {
        // Both services exist while the purchases are made, and one item is bought through each.
        FlexionBillingServiceSync sync = Flexion.createSyncBillingService(mActivity);
        service();
        Result small = new Result();
        choose(launch("gem_pack_small", small), "OK");
        small.success();
        Result large = new Result();
        sync.launchPurchaseFlow(mActivity, "gem_pack_large", ItemType.IN_APP, "payload", purchase(large));
        // The sync service's flow shows the same options dialog, fetched here because launch only
        // drives the async service.
        choose(optionsDialog(), "OK");
        large.success();

        Set<String> both = new HashSet<>(Arrays.asList("gem_pack_small", "gem_pack_large"));
        // Each service sees both purchases, and so does the async service after a restart.
        assertEquals(both, sync.getPurchases(ItemType.IN_APP, ALL).keySet());
        assertEquals(both, owned().keySet());
        awaitStored("gem_pack_small", PurchaseState.PURCHASED);
        awaitStored("gem_pack_large", PurchaseState.PURCHASED);
        Calls.restartFlexion();
        assertEquals(both, owned().keySet());
    }
}
