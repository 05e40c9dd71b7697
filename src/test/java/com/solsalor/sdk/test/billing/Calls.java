/*
 * Shared helpers for the billing tests, which drive the Flexion SDK under Robolectric. Each
 * callback factory wraps a Result that records which method fired and with what argument, then
 * releases a latch. Tests call success or error, which wait by idling the main looper and sleeping
 * until the latch opens or 15 s pass. eventually waits the same way for any condition.
 * restartFlexion clears the static services and SimulatedDatabase the way an app restart would,
 * and the view helpers walk dialog layouts to read and tap purchase options.
 */
package com.solsalor.sdk.test.billing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.solsalor.sdk.Flexion;
import com.solsalor.sdk.billing.BillingError;
import com.solsalor.sdk.billing.Item;
import com.solsalor.sdk.billing.ItemType;
import com.solsalor.sdk.billing.OnConsumeFinishedCallback;
import com.solsalor.sdk.billing.OnPurchaseFinishedCallback;
import com.solsalor.sdk.billing.OnQueryBillingSupportedCallback;
import com.solsalor.sdk.billing.OnQueryGetPurchasesFinishedCallback;
import com.solsalor.sdk.billing.OnQueryItemDetailsFinishedCallback;
import com.solsalor.sdk.billing.Purchase;

import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;

/** Callbacks that record what they receive, and the waits and screen look-ups of the billing tests. */
final class Calls {

    /** One callback's outcome: the method called and the value it got. */
    static final class Result {
        /**
         * Opens on the first set; later calls to set still overwrite method and value.
         */
        private final CountDownLatch mDone = new CountDownLatch(1);
        /**
         * volatile because set may run on a different thread from the one polling in await.
         */
        volatile String method;
        volatile Object value;

        void set(String method, Object value) {
            this.method = method;
            this.value = value;
            mDone.countDown();
        }

        Result await() {
            long end = System.currentTimeMillis() + 15000;
            // Idles before checking the time, so callbacks posted to the main looper get to fire;
            // fails after 15 s of wall time.
            while (mDone.getCount() > 0) {
                idle();
                if (System.currentTimeMillis() > end) {
                    fail("no callback came");
                }
                sleep(5);
            }
            // One more idle runs work posted alongside or after the callback before the test
            // inspects it.
            idle();
            return this;
        }

        @SuppressWarnings("unchecked")
        <T> T success() {
            await();
            assertEquals("callback " + value, "onSuccess", method);
            return (T) value;
        }

        BillingError error(BillingError.ResponseType type) {
            await();
            assertEquals("callback " + value, "onError", method);
            // Besides the callback name, the error's response type must match.
            assertEquals(type, ((BillingError) value).getResponseType());
            return (BillingError) value;
        }
    }

    private Calls() {
    }

    /**
     * Each factory routes every callback method to set under the method's own name with its
     * argument; methods without an argument record null.
     */
    static OnQueryBillingSupportedCallback supported(final Result r) {
        return new OnQueryBillingSupportedCallback() {
            public void onSuccess(ItemType itemType) { r.set("onSuccess", itemType); }
            public void onError(BillingError error) { r.set("onError", error); }
        };
    }

    static OnQueryItemDetailsFinishedCallback items(final Result r) {
        return new OnQueryItemDetailsFinishedCallback() {
            public void onSuccess(ItemType itemType, Map<String, Item> items) { r.set("onSuccess", items); }
            public void onError(BillingError error) { r.set("onError", error); }
        };
    }

    static OnQueryGetPurchasesFinishedCallback purchases(final Result r) {
        return new OnQueryGetPurchasesFinishedCallback() {
            public void onSuccess(ItemType itemType, Map<String, Purchase> purchases) { r.set("onSuccess", purchases); }
            public void onError(BillingError error) { r.set("onError", error); }
        };
    }

    static OnConsumeFinishedCallback consumed(final Result r) {
        return new OnConsumeFinishedCallback() {
            // No argument, so success() returns null for a consume.
            public void onSuccess() { r.set("onSuccess", null); }
            public void onError(BillingError error) { r.set("onError", error); }
        };
    }

    static OnPurchaseFinishedCallback purchase(final Result r) {
        return new OnPurchaseFinishedCallback() {
            public void onSuccess(Purchase purchase) { r.set("onSuccess", purchase); }
            public void onPending(Purchase purchase) { r.set("onPending", purchase); }
            public void onUserCanceled() { r.set("onUserCanceled", null); }
            public void onError(BillingError error) { r.set("onError", error); }
        };
    }

    static void idle() {
        // Runs what is due now on the paused main looper without moving its clock.
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void sleep(long ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            // Interruption becomes an AssertionError, so callers need no throws clause and the
            // test fails.
            throw new AssertionError(e);
        }
    }

    /** Waits, running the main looper, until the condition holds (a background write or remote call landed). */
    static void eventually(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 15000;
        // The condition is checked first, so one that already holds returns without idling.
        while (!condition.call()) {
            if (System.currentTimeMillis() > end) {
                fail("condition never held");
            }
            idle();
            sleep(10);
        }
    }

    /** Drops the services that Flexion keeps and the store they share, as a restart of the app does. */
    static void restartFlexion() throws Exception {
        for (String name : new String[] {"ASYNC_BILLING_SERVICE", "SYNC_BILLING_SERVICE"}) {
            // These are static fields, hence set on null; a renamed field throws
            // NoSuchFieldException here.
            Field f = Flexion.class.getDeclaredField(name);
            f.setAccessible(true);
            f.set(null, null);
        }
        // The shared store is dropped along with the services, so neither survives into the
        // simulated restart.
        Field store = SimulatedDatabase.class.getDeclaredField("instance");
        store.setAccessible(true);
        store.set(null, null);
    }

    /** Waits until the purchase options screen shows. */
    static Dialog optionsDialog() throws Exception {
        idle();
        // Only the newest dialog counts: it must be a PurchaseOptionsDialog and be showing, so an
        // older dialog left open does not satisfy the wait.
        eventually(() -> ShadowDialog.getLatestDialog() instanceof PurchaseOptionsDialog
                && ShadowDialog.getLatestDialog().isShowing());
        return ShadowDialog.getLatestDialog();
    }

    /**
     * Pre-order: a view's own text comes before its children's, and buttons count because they are
     * TextViews.
     */
    static List<String> texts(View view) {
        List<String> texts = new ArrayList<>();
        if (view instanceof TextView) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts.addAll(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return texts;
    }

    /**
     * Checks the view itself before its children and returns the first match found depth-first, or
     * null.
     */
    static <T extends View> T find(View view, Class<T> type) {
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    static List<String> options(Dialog dialog) {
        ListView list = find(dialog.getWindow().getDecorView(), ListView.class);
        List<String> options = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // The adapter's items must be Strings, or this cast throws.
            options.add((String) list.getAdapter().getItem(i));
        }
        return options;
    }

    /** Taps the row of the option, as the user does. */
    static void choose(Dialog dialog, String option) {
        ListView list = find(dialog.getWindow().getDecorView(), ListView.class);
        // The position uses the same order that options() reports.
        int position = options(dialog).indexOf(option);
        // Builds a fresh row view and clicks it, so this relies on the row's own click listener
        // rather than the ListView's item click; the idle then runs what the click posted.
        list.getAdapter().getView(position, null, list).performClick();
        idle();
    }
}
