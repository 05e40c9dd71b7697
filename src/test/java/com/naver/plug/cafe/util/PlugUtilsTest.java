/*
 * Checks PrefUtils' list of recent boards and that CafeBusHelper.CafeBusRegistrar, EventDispatcher
 * and bus.CafeBusRegistrar all register, post and unregister on one shared bus.
 */
package com.naver.plug.cafe.util;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.naver.glink.android.sdk.SdkConfig;
import com.naver.plug.cafe.util.bus.EventDispatcher;
import com.squareup.otto.Subscribe;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PlugUtilsTest {

    /** A board picked again moves to the front of the recent boards instead of being listed twice. */
    @Test
    public void selectedBoardsBecomeRecentBoards() {
        Context context = RuntimeEnvironment.getApplication();
        PrefUtils.setSelectedBoard(context, 5);
        PrefUtils.setSelectedBoard(context, 7);
        // Picking 5, then 7, then 5 leaves [5, 7]: the repeated board moves to the front and the
        // newest pick comes first.
        PrefUtils.setSelectedBoard(context, 5);
        assertEquals(Arrays.asList(5, 7), PrefUtils.getRecentBoardNos(context));
    }

    /** The three bus entries reach one subscriber, on the main thread, also for a post from another thread. */
    @Test
    public void busFacadesShareOneBus() throws Exception {
        final List<String> heard = new ArrayList<>();
        // Records, for each delivery, whether it ran on the main looper.
        Object subscriber = new Object() {
            @Subscribe
            public void on(SdkConfig.SdkEndEvent event) {
                heard.add(Looper.myLooper() == Looper.getMainLooper() ? "main" : "other");
            }
        };
        CafeBusHelper.CafeBusRegistrar.register(subscriber);
        EventDispatcher.post(new SdkConfig.SdkEndEvent());
        // Posts from a background thread; joining it before idling ensures the event has been
        // handed to the main looper first.
        Thread poster = new Thread(() -> com.naver.plug.cafe.util.bus.CafeBusRegistrar.post(new SdkConfig.SdkEndEvent()));
        poster.start();
        poster.join();
        // Idling delivers the cross-thread event, and it arrives on the main thread.
        shadowOf(Looper.getMainLooper()).idle();
        // Unregistering through a different entry point than registration removes the subscriber,
        // so the last post adds nothing and only two entries remain.
        com.naver.plug.cafe.util.bus.CafeBusRegistrar.unregister(subscriber);
        CafeBusHelper.CafeBusRegistrar.post(new SdkConfig.SdkEndEvent());
        assertEquals(Arrays.asList("main", "main"), heard);
    }
}
