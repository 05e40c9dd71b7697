/*
 * Robolectric test that NetworkTransformer, with loading enabled, runs the upstream work off the
 * main thread, delivers the result on the main looper, and shows a loading dialog from subscribe
 * until delivery.
 */
package com.renlano.global.base.net.transformer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

import io.reactivex.Observable;

@RunWith(RobolectricTestRunner.class)
public class NetworkTransformerTest {

    @Test
    public void worksOnIoDeliversOnMainWithLoadingShown() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        List<Object> got = new ArrayList<>();
        // The callable records its thread name and the subscriber records whether it runs on the
        // main looper, so one string proves both scheduling steps.
        Observable.fromCallable(() -> Thread.currentThread().getName())
                .compose(new NetworkTransformer(activity).enableLoading(true))
                .subscribe(name -> got.add(name + ":" + (Looper.myLooper() == Looper.getMainLooper())));
        // The dialog is shown at subscribe, before the main looper has run anything.
        Dialog loading = ShadowDialog.getLatestDialog();
        assertTrue(loading.isShowing());
        // Polls for at most 30 seconds: the sleep lets the worker thread finish, and idle runs the
        // delivery posted to the main looper.
        for (long end = System.currentTimeMillis() + 30000; got.isEmpty() && System.currentTimeMillis() < end; ) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(1, got.size());
        // Expects an RxJava cached-pool thread name followed by ":true".
        assertTrue(got.get(0).toString(), got.get(0).toString().matches("RxCachedThreadScheduler.*:true"));
        // Delivery must also dismiss the dialog.
        assertFalse(loading.isShowing());
    }
}
