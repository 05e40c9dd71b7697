/*
 * Tests the parts under the billing services one at a time: the descriptor parser, the Google Play
 * CSV parser, the scripted responses applied by SimulatedFlexionServerLogic, and the purchases a
 * SimulatedDatabase stores. parse wraps a testData fragment into a whole descriptor, so each test
 * states just the items, purchases and conditions it needs, mostly on top of ITEMS. assertRefused
 * expects parsing to fail and looks for the reason anywhere in the cause chain. The logic methods
 * are static and take the response tables and database collections as arguments, so they run here
 * without any service.
 */
package com.solsalor.sdk.test.billing;

import static com.solsalor.sdk.test.billing.Calls.consumed;
import static com.solsalor.sdk.test.billing.Calls.eventually;
import static com.solsalor.sdk.test.billing.Calls.items;
import static com.solsalor.sdk.test.billing.Calls.purchases;
import static com.solsalor.sdk.test.billing.Calls.supported;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.content.Context;

import com.solsalor.sdk.billing.BillingError;
import com.solsalor.sdk.billing.Item;
import com.solsalor.sdk.billing.ItemType;
import com.solsalor.sdk.billing.Purchase;
import com.solsalor.sdk.billing.PurchaseState;
import com.solsalor.sdk.test.billing.Calls.Result;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.Signature;
import java.util.Arrays;
import java.util.Base64;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/** The rules under the jobs: reading the descriptor and its CSV, the scripted responses, the stored purchases. */
@RunWith(RobolectricTestRunner.class)
public class SimulatedStoreTest {

    private static final List<String> ALL = Collections.emptyList();
    /**
     * Two in-app items, only one priced, and one subscription, so fragments can refer to a, b and
     * s.
     */
    private static final String ITEMS = "<items><item id='a' type='IN_APP' price='1.00 GBP'/><item id='b' type='IN_APP'/>"
            + "<item id='s' type='SUBSCRIPTION'/></items>";

    private final Context mContext = RuntimeEnvironment.getApplication();

    /**
     * The fragment goes inside flexion, billing and testData, and only the resulting
     * BillingTestData is returned.
     */
    private BillingTestData parse(String testData) throws Exception {
        String xml = "<flexion><billing><testData>" + testData + "</testData></billing></flexion>";
        return new DescriptorXmlParser(mContext.getAssets())
                .parseXml(new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8))).getBillingData().getBillingTestData();
    }

    private void assertRefused(String testData, String reason) {
        // fail throws an AssertionError, which is not an Exception, so an accepted descriptor
        // escapes the catch below and fails the test.
        try {
            parse(testData);
            fail("accepted: " + testData);
        } catch (Exception e) {
            StringBuilder messages = new StringBuilder();
            // Each throwable's toString names its class and message, so a reason from a wrapped
            // exception still matches; the whole chain becomes the failure message.
            for (Throwable t = e; t != null; t = t.getCause()) {
                messages.append(t).append('\n');
            }
            assertTrue(messages.toString(), messages.toString().contains(reason));
        }
    }

    @Test
    public void theDescriptorTakesItemsFromXmlAndFromTheGooglePlayCsvInTheLocaleAndCountryAsked() throws Exception {
        // The shipped descriptor, as the jobs tests see it.
        BillingTestData shipped = BillingTestData.newInstance(mContext);
        assertEquals(NetworkDelay.NORMAL, shipped.getNetworkDelay());
        assertEquals("Gold, gems and a sword", shipped.getItems().get(ItemType.IN_APP).get("starter_bundle").getDescription());
        assertNotNull(shipped.getItems().get(ItemType.SUBSCRIPTION).get("season_pass"));

        // Titles come from the de_DE locale and prices from country US: 2490000 for the coins,
        // unlike the 1990000 of the shipped settings.
        BillingTestData german = parse(ITEMS + "<gpItemCsvImport file='google_play_products.csv' locale='de_DE' country='US'/>");
        Item coins = german.getItems().get(ItemType.IN_APP).get("gold_coins_500");
        assertEquals("500 Goldmuenzen", coins.getTitle());
        assertEquals(Long.valueOf(2490000), coins.getPriceAmountMicros());
        // starter_bundle is not in ITEMS, so it comes from the CSV alone.
        Item bundle = german.getItems().get(ItemType.IN_APP).get("starter_bundle");
        assertEquals("Starter bundle", bundle.getTitle());
        assertEquals(Long.valueOf(4990000), bundle.getPriceAmountMicros());

        // A CSV that can't be found adds nothing and throws nothing: only a and b remain as in-app
        // items.
        BillingTestData noCsv = parse(ITEMS + "<gpItemCsvImport file='missing.csv'/>");
        assertEquals(2, noCsv.getItems().get(ItemType.IN_APP).size());
    }

    @Test
    public void malformedCsvLinesAreRefused() {
        // Each line breaks one part of a row: a missing price field, a locale entry with a title
        // but no description, a country without a price, and a decimal price.
        String[] lines = {
                "p,published,managed_by_android,false,en_US;T;D,false",
                "p,published,managed_by_android,false,en_US;T,false,GB;1",
                "p,published,managed_by_android,false,en_US;T;D,false,GB",
                "p,published,managed_by_android,false,en_US;T;D,false,GB;1.99"};
        for (String line : lines) {
            try {
                // A header line goes first so the line under test is read as a row; any exception
                // counts as refused, and fail escapes the catch as an AssertionError.
                new GooglePlayCsvParser("bad.csv").parse(new ByteArrayInputStream(("header\n" + line).getBytes()));
                fail("accepted: " + line);
            } catch (Exception expected) {
            }
        }
    }

    @Test
    public void brokenDescriptorsAreRefused() {
        // Each descriptor breaks one rule and must fail with its reason: no items, a purchase or a
        // condition naming the unknown item x, an unknown response name, a duplicate item id, an
        // unexpected element inside a condition's input, and an item without an id.
        assertRefused("", "No items defined");
        assertRefused(ITEMS + "<purchases><purchase type='IN_APP' orderId='o' itemId='x' state='PURCHASED' token='t'/>"
                + "</purchases>", "Purchases cannot reference non-existing items");
        assertRefused(ITEMS + "<getItemDetails><condition><input type='IN_APP'><itemRef id='x'/></input>"
                + "<output billingResponse='ERROR'/></condition></getItemDetails>", "reference to a non-existing item");
        assertRefused(ITEMS + "<isBillingSupported><condition><input type='IN_APP'/><output billingResponse='NOPE'/>"
                + "</condition></isBillingSupported>", "NOPE");
        assertRefused("<items><item id='a' type='IN_APP'/><item id='a' type='IN_APP'/></items>", "Duplicates");
        assertRefused(ITEMS + "<consumePurchase><condition><input purchaseToken='t'><x/></input>"
                + "<output billingResponse='OK'/></condition></consumePurchase>", "input");
        assertRefused(ITEMS.replace("<items>", "<items><item type='IN_APP'/>"), "Item Id cannot be null");
    }

    @Test
    public void scriptedResponsesAnswerTheirExactInputAndNothingElse() throws Exception {
        // Conditions for four jobs, each on an exact input, plus one seeded purchase with token
        // t1.
        BillingTestData data = parse(ITEMS
                + "<purchases><purchase type='IN_APP' orderId='o1' itemId='a' state='PURCHASED' token='t1'/></purchases>"
                + "<isBillingSupported><condition><input type='SUBSCRIPTION'/><output billingResponse='CANCELLED'/>"
                + "</condition></isBillingSupported>"
                + "<getItemDetails><condition><input type='IN_APP'><itemRef id='a'/><itemRef id='b'/></input>"
                + "<output billingResponse='REQUEST_FAILED' errorMessage='down'/></condition></getItemDetails>"
                + "<getPurchases><condition><input type='IN_APP'><itemRef id='b'/></input>"
                + "<output billingResponse='DEVELOPER_ERROR'/></condition></getPurchases>"
                + "<consumePurchase><condition><input purchaseToken='t1'/>"
                + "<output billingResponse='ITEM_NOT_OWNED' errorMessage='scripted'/></condition></consumePurchase>");
        SimulatedResponses responses = new SimulatedResponses(data);
        SimulatedDatabase db = new SimulatedDatabase(mContext, data);

        Result pair = new Result();
        // The condition lists a then b; asking for b then a still matches, so the order of ids
        // doesn't matter.
        SimulatedFlexionServerLogic.simulateGetItemDetails(ItemType.IN_APP, Arrays.asList("b", "a"),
                responses.onQueryItemDetailsFinishedResponses, responses.onQueryBillingSupportedResponses, db.ITEMS, items(pair));
        assertEquals("down", pair.error(BillingError.ResponseType.REQUEST_FAILED).getDescription());
        Result one = new Result();
        // A different id set, here just a, gets the normal answer.
        SimulatedFlexionServerLogic.simulateGetItemDetails(ItemType.IN_APP, Arrays.asList("a"),
                responses.onQueryItemDetailsFinishedResponses, responses.onQueryBillingSupportedResponses, db.ITEMS, items(one));
        assertEquals(Collections.singleton("a"), one.<Map<String, Item>>success().keySet());

        Result b = new Result();
        // The scripted b alone fails, while ALL gets the normal answer: only a, the seeded
        // purchase.
        SimulatedFlexionServerLogic.simulateGetPurchases(ItemType.IN_APP, Arrays.asList("b"),
                responses.onQueryPurchasedFinishedResponses, responses.onQueryBillingSupportedResponses, db.PURCHASES, purchases(b));
        b.error(BillingError.ResponseType.DEVELOPER_ERROR);
        Result all = new Result();
        SimulatedFlexionServerLogic.simulateGetPurchases(ItemType.IN_APP, ALL,
                responses.onQueryPurchasedFinishedResponses, responses.onQueryBillingSupportedResponses, db.PURCHASES, purchases(all));
        assertEquals(Collections.singleton("a"), all.<Map<String, Purchase>>success().keySet());

        Result consume = new Result();
        // The scripted failure on t1 leaves the purchase stored.
        SimulatedFlexionServerLogic.simulateConsumePurchase("t1", responses.onConsumeFinishedResponses, db.PURCHASES, consumed(consume));
        assertEquals("scripted", consume.error(BillingError.ResponseType.ITEM_NOT_OWNED).getDescription());
        assertNotNull(db.PURCHASES.get("t1"));

        Result cancelled = new Result();
        // The response name CANCELLED arrives as USER_CANCELED.
        SimulatedFlexionServerLogic.simulateIsBillingSupported(ItemType.SUBSCRIPTION,
                responses.onQueryBillingSupportedResponses, supported(cancelled));
        cancelled.error(BillingError.ResponseType.USER_CANCELED);
        Result subscriptions = new Result();
        // Item details of subscriptions also receive the billing-supported responses and fail the
        // same way.
        SimulatedFlexionServerLogic.simulateGetItemDetails(ItemType.SUBSCRIPTION, ALL, responses.onQueryItemDetailsFinishedResponses,
                responses.onQueryBillingSupportedResponses, db.ITEMS, items(subscriptions));
        subscriptions.error(BillingError.ResponseType.USER_CANCELED);
    }

    @Test
    public void descriptorPurchasesSeedTheStoreSignedAndOnlyWhileNothingIsStored() throws Exception {
        // A fresh RSA pair: the private key's encoded form, in Base64, goes into the descriptor,
        // and the public key checks the signature.
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        generator.initialize(1024);
        KeyPair keys = generator.generateKeyPair();
        String key = Base64.getEncoder().encodeToString(keys.getPrivate().getEncoded());
        BillingTestData data = parse("<privateKey key='" + key + "'/>" + ITEMS + "<purchases>"
                + "<purchase type='IN_APP' orderId='o1' itemId='a' state='PURCHASED' token='t1' purchaseTime='01-02-2024 10:30'/>"
                + "<purchase type='IN_APP' orderId='o2' itemId='b' state='PENDING' token='t2'/></purchases>");

        final SimulatedDatabase db = new SimulatedDatabase(mContext, data);
        // The seeded purchase has no payload attribute, and its JSON shows the payload as the
        // string "null" and the state PURCHASED as 0.
        Purchase seeded = db.PURCHASES.get(ItemType.IN_APP, "a");
        assertTrue(seeded.toJson(), seeded.toJson().startsWith("{\"developerPayload\":\"null\",\"orderId\":\"o1\","
                + "\"productId\":\"a\",\"purchaseState\":0,\"purchaseTime\":"));
        // The signature is SHA1withRSA over the UTF-8 bytes of the purchase JSON, stored in
        // Base64.
        Signature verifier = Signature.getInstance("SHA1withRSA");
        verifier.initVerify(keys.getPublic());
        verifier.update(seeded.toJson().getBytes(StandardCharsets.UTF_8));
        assertTrue(verifier.verify(Base64.getDecoder().decode(seeded.getSignature())));

        // Consume goes by the purchase, remove by token; then b is bought for good with payload
        // "p".
        db.PURCHASES.consume(seeded);
        db.PURCHASES.remove("t2");
        db.PURCHASES.add(SimulatedPurchase.create(data.getItems().get(ItemType.IN_APP).get("b"), "p", PurchaseState.PURCHASED,
                new SignatureService(key)));
        // The writes may land after these calls return, so the stored file is polled before a new
        // database reads it.
        eventually(() -> {
            SimulatedPurchasesData stored = new SimulatedPurchasesData(mContext);
            return stored.get(ItemType.IN_APP, "a") == null && stored.get(ItemType.IN_APP, "b") != null
                    && stored.get(ItemType.IN_APP, "b").getState() == PurchaseState.PURCHASED;
        });
        // A database built on the same descriptor doesn't bring back t1 or t2, since stored
        // purchases now exist, and it reads b's payload from storage.
        SimulatedDatabase restarted = new SimulatedDatabase(mContext, data);
        assertNull(restarted.PURCHASES.get("t1"));
        assertNull(restarted.PURCHASES.get("t2"));
        assertEquals("p", restarted.PURCHASES.get(ItemType.IN_APP, "b").getDeveloperPayload());
    }
}
