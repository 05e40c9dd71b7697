/*
 * Tests that RxBus delivers posts on the main thread to subscribers chosen by tag, class and
 * optional key, and that unRegister drops a tag's subscriptions. Each test unregisters its tags at
 * the end because the bus is a shared singleton.
 */
package com.renlano.global.base.rxbus;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class RxBusTest {

    private final List<String> mGot = new ArrayList<>();

    @Test
    public void deliversByInstanceAndKeyOnTheMainThread() throws Exception {
        RxBus bus = RxBus.getInstance();
        // Subscribed with CharSequence, so the String "a" matches but the Integer 1 does not, and
        // keyed posts such as "b" and "c" do not reach this unkeyed subscriber.
        bus.doSubscribe("t", CharSequence.class, s -> mGot.add("plain:" + s + ":" + (Looper.myLooper() == Looper.getMainLooper())));
        bus.doSubscribe("t", "k1", String.class, s -> mGot.add("k1:" + s));
        // Posting from another thread shows that delivery is moved to the main looper, which idle
        // then runs.
        Thread poster = new Thread(() -> {
            bus.post("a");
            bus.post(1);
            bus.post("k1", "b");
            bus.post("k2", "c");
        });
        poster.start();
        poster.join();
        shadowOf(Looper.getMainLooper()).idle();
        // "k2" has no subscriber, so "c" is dropped.
        assertEquals(List.of("plain:a:true", "k1:b"), mGot);
        bus.unRegister("t");
    }

    @Test
    public void unRegisterDropsTheTagsSubscriptions() {
        RxBus bus = RxBus.getInstance();
        bus.doSubscribe("gone", String.class, mGot::add);
        bus.doSubscribe("kept", String.class, s -> mGot.add("kept:" + s));
        bus.unRegister("gone");
        bus.post("x");
        shadowOf(Looper.getMainLooper()).idle();
        // "gone" was unregistered before the post, so "x" reaches only the "kept" subscriber.
        assertEquals(List.of("kept:x"), mGot);
        bus.unRegister("kept");
    }
}
