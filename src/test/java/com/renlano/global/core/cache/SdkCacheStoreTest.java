/*
 * Writes each kind of cached data through SdkCacheStore and reads it back, then plants malformed
 * files to check that bad content reads as missing or as an error. During each test the
 * main-thread scheduler is swapped for trampoline, so results meant for the main thread arrive on
 * the calling thread. Loads that answer through FileCacheUtil.Callback are wrapped by read. read
 * turns the callback into a return value and retries while an earlier save may still be writing.
 */
package com.renlano.global.core.cache;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.google.gson.Gson;
import com.renlano.global.base.util.FileUtils;
import com.renlano.global.core.bean.CountryCodeBean;
import com.renlano.global.core.bean.GetConfigBean;
import com.renlano.global.core.utils.FileCacheUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.IOException;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.Consumer;

import io.reactivex.android.plugins.RxAndroidPlugins;
import io.reactivex.schedulers.Schedulers;

@RunWith(RobolectricTestRunner.class)
public class SdkCacheStoreTest {

    private final SdkCacheStore store = SdkCacheStore.getInstance();
    private Context ctx;

    @Before
    public void setUp() {
        ctx = RuntimeEnvironment.getApplication();
        // Trampoline runs scheduled work right away on the current thread, so main-thread
        // callbacks do not wait on a looper.
        RxAndroidPlugins.setMainThreadSchedulerHandler(s -> Schedulers.trampoline());
    }

    @After
    public void tearDown() {
        // Removes the scheduler override so it does not carry into other test classes.
        RxAndroidPlugins.reset();
    }

    /** The answer of one read: the data, or the failure; polled while an asynchronous write may still be running. */
    private static Object read(Consumer<FileCacheUtil.Callback<Object>> load, boolean retry) throws InterruptedException {
        // Each pass uses a fresh latch and slot and waits at most 2 s for the callback. With retry
        // on, it returns as soon as the answer is data. With retry off, it returns the first
        // answer, whether data, a Throwable, or null if the 2 s ran out. If 30 s pass with only
        // failures, null comes back.
        for (long end = System.currentTimeMillis() + 30000; System.currentTimeMillis() < end; ) {
            Object[] got = new Object[1];
            CountDownLatch done = new CountDownLatch(1);
            load.accept(new FileCacheUtil.Callback<Object>() {
                public void onSuccess(Object data) { got[0] = data; done.countDown(); }
                public void onFail(Throwable t) { got[0] = t; done.countDown(); }
            });
            done.await(2, TimeUnit.SECONDS);
            if (!retry || got[0] != null && !(got[0] instanceof Throwable)) return got[0];
            Thread.sleep(20);
        }
        return null;
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    @Test
    public void cachesComeBackAsSaved() throws Exception {
        store.saveGetConfig(ctx, new Gson().fromJson("{\"languageDefault\":\"ja\"}", GetConfigBean.class));
        store.saveLoggedEvents(ctx, Arrays.asList("first_login", "first_pay"));
        HashMap<String, String> location = new HashMap<>();
        location.put("countryCode", "KR");
        store.saveIpLocation(ctx, location);
        // An empty CountryCodeBean is enough, because the read only checks the type that comes
        // back.
        store.saveCountryCode(ctx, new CountryCodeBean());

        // loadGetConfig returns its value directly, so the lambda hands it to onSuccess and read
        // can retry it like the callback loaders.
        assertEquals("ja", ((GetConfigBean) read(cb -> cb.onSuccess(store.loadGetConfig(ctx)), true)).getLanguageDefault());
        assertEquals(Arrays.asList("first_login", "first_pay"), read(cb -> store.loadLoggedEvents(ctx, (FileCacheUtil.Callback) cb), true));
        assertEquals(location, read(cb -> store.loadIpLocation(ctx, (FileCacheUtil.Callback) cb), true));
        assertTrue(read(cb -> store.loadCountryCode(ctx, (FileCacheUtil.Callback) cb), true) instanceof CountryCodeBean);
        // Nothing in this test saves translations, yet "en" must map to "English".
        assertEquals("English", store.loadTranslations(ctx).get("en"));
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    @Test
    public void corruptCacheReadsAsMissing() throws Exception {
        // The files are written straight into the cache directory under the names the store reads,
        // skipping its save methods, so their content is not valid JSON.
        FileUtils.writeFileFromString(new File(ctx.getCacheDir(), "SDKInitCache_2.2.1"), "not json", false);
        FileUtils.writeFileFromString(new File(ctx.getCacheDir(), "SuperPrismGames_LoggedEvents"), "[\"first_login\",", false);
        // Unparseable config must come back as null rather than throwing.
        assertNull(store.loadGetConfig(ctx));
        // retry is off because a failure is the expected answer here: the truncated JSON array
        // must arrive as an IOException through onFail.
        assertTrue(read(cb -> store.loadLoggedEvents(ctx, (FileCacheUtil.Callback) cb), false) instanceof IOException);
    }
}
