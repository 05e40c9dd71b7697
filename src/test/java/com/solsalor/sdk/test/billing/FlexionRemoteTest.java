/*
 * Runs a pending purchase through its whole life against a bound billing service rather than local
 * files, using SimulatedFlexionServerRemote directly. Robolectric creates
 * FlexionSdkTestBillingService, and the shadow application is told to return its binder for any
 * bind to that class under TEST_DATA_APP_PACKAGE, so the server's binding reaches it. The test
 * seeds an item through the same binder's AIDL interface. After each step it checks both the
 * server's callbacks and the records the service holds for the app.
 */
package com.solsalor.sdk.test.billing;

import static com.solsalor.sdk.test.billing.Calls.choose;
import static com.solsalor.sdk.test.billing.Calls.consumed;
import static com.solsalor.sdk.test.billing.Calls.eventually;
import static com.solsalor.sdk.test.billing.Calls.items;
import static com.solsalor.sdk.test.billing.Calls.options;
import static com.solsalor.sdk.test.billing.Calls.optionsDialog;
import static com.solsalor.sdk.test.billing.Calls.purchase;
import static com.solsalor.sdk.test.billing.Calls.purchases;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.os.IBinder;

import com.solsalor.sdk.billing.BillingError;
import com.solsalor.sdk.billing.Item;
import com.solsalor.sdk.billing.ItemType;
import com.solsalor.sdk.billing.Purchase;
import com.solsalor.sdk.test.billing.Calls.Result;
import com.solsalor.sdk.test.service.billing.FlexionSdkTestBillingApi;
import com.solsalor.sdk.test.service.billing.FlexionSdkTestBillingService;
import com.solsalor.sdk.test.service.billing.ParcelableItem;
import com.solsalor.sdk.test.service.billing.ParcelablePurchase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowApplication;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * Remote mode: the simulated store keeps its items and purchases in the test data app, whose billing service (the
 * stand-in in stubs/) the shadow binds.
 */
@RunWith(RobolectricTestRunner.class)
public class FlexionRemoteTest {

    @Test
    public void purchasePendingResolveQueryConsumeAndDisposeAgainstTheTestDataApp() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // One binder serves both sides: the server binds to it through the shadow, and testDataApp
        // reads and writes the same state directly.
        IBinder binder = Robolectric.setupService(FlexionSdkTestBillingService.class).onBind(new Intent());
        ShadowApplication app = shadowOf(activity.getApplication());
        app.setComponentNameAndServiceForBindService(new ComponentName(RemoteBillingServiceConnection.TEST_DATA_APP_PACKAGE,
                FlexionSdkTestBillingService.class.getName()), binder);
        final FlexionSdkTestBillingApi testDataApp = FlexionSdkTestBillingApi.Stub.asInterface(binder);
        // Items and purchases are passed and read per package name, so the test uses the
        // activity's own.
        final String appId = activity.getPackageName();
        ParcelableItem sword = new ParcelableItem();
        sword.itemId = "sword";
        sword.typeStr = "IN_APP";
        sword.title = "Sword";
        sword.price = "1.49 EUR";
        // 1.49 EUR in micros: 1.49 × 1,000,000 = 1490000.
        sword.priceAmountMicros = 1490000L;
        testDataApp.setItems(appId, Collections.singletonList(sword));
        SimulatedFlexionServerRemote server = new SimulatedFlexionServerRemote(activity);

        Result details = new Result();
        // An empty id list returns every item the service holds for the app.
        server.getItemDetails(ItemType.IN_APP, Collections.<String>emptyList(), items(details));
        Map<String, Item> items = details.success();
        assertEquals("Sword", items.get("sword").getTitle());
        assertEquals(Long.valueOf(1490000), items.get("sword").getPriceAmountMicros());

        Result pending = new Result();
        server.launchPurchaseFlow(activity, "sword", ItemType.IN_APP, "payload", purchase(pending));
        choose(optionsDialog(), "PENDING");
        assertEquals("onPending", pending.await().method);
        // The pending purchase is already recorded by the service, with the state PENDING.
        assertEquals("PENDING", testDataApp.getPurchases(appId).get(0).stateStr);

        Result resolved = new Result();
        server.launchPurchaseFlow(activity, "sword", ItemType.IN_APP, "payload", purchase(resolved));
        Dialog options = optionsDialog();
        assertEquals(Arrays.asList("PENDING_TO_PURCHASED", "PENDING_TO_CANCELED", "CANCEL"), options(options));
        choose(options, "PENDING_TO_PURCHASED");
        // As in local mode, resolving reports ERROR to this flow's callback while the stored
        // purchase turns PURCHASED; the state is polled because it may change after the callback.
        resolved.error(BillingError.ResponseType.ERROR);
        eventually(() -> "PURCHASED".equals(testDataApp.getPurchases(appId).get(0).stateStr));
        List<ParcelablePurchase> stored = testDataApp.getPurchases(appId);
        assertEquals(1, stored.size());

        Result owned = new Result();
        server.getPurchases(ItemType.IN_APP, Collections.<String>emptyList(), purchases(owned));
        Map<String, Purchase> ownedPurchases = owned.success();
        // The server reports as owned the very token the service stored.
        assertEquals(stored.get(0).token, ownedPurchases.get("sword").getToken());

        Result consume = new Result();
        // Consuming by that token empties the service's list for the app.
        server.consumePurchase(stored.get(0).token, consumed(consume));
        consume.success();
        assertTrue(testDataApp.getPurchases(appId).isEmpty());

        Result pendingAgain = new Result();
        server.launchPurchaseFlow(activity, "sword", ItemType.IN_APP, "payload", purchase(pendingAgain));
        choose(optionsDialog(), "PENDING");
        assertEquals("onPending", pendingAgain.await().method);
        // Canceling a pending purchase removes its record; this flow's callback is not checked.
        server.launchPurchaseFlow(activity, "sword", ItemType.IN_APP, "payload", purchase(new Result()));
        choose(optionsDialog(), "PENDING_TO_CANCELED");
        eventually(() -> testDataApp.getPurchases(appId).isEmpty());

        // Disposing unbinds the server's single connection.
        server.dispose();
        assertEquals(1, app.getUnboundServiceConnections().size());
    }
}
