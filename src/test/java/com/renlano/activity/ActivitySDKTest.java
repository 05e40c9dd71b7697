/*
 * Drives ActivitySDK end to end under Robolectric. Each test inits the SDK with host listeners,
 * shows a page in the ActivityDialog fragment, calls the page's JavaScript bridge the way the page
 * would, then closes and releases it. Every test gets a fresh StandInServer and Activity. tearDown
 * releases the ActivitySDK singleton so its config and any open dialog don't carry into the next
 * test. callBridge and shownDialog are reused by other tests, and both idle the main looper
 * because the SDK's work only lands there once it runs.
 */
package com.renlano.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;

import com.renlano.activity.dialog.ActivityDialog;
import com.renlano.activity.widget.Brower;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import stub.server.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class ActivitySDKTest {

    private StandInServer mServer;
    private Activity mActivity;

    @Before
    public void setUp() throws Exception {
        mServer = StandInServer.start(0);
        mActivity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @After
    public void tearDown() {
        ActivitySDK.getInstance().release();
        mServer.stop();
    }

    /** The page as the page's script calls the bridge. */
    public static void callBridge(Brower brower, String json) throws Exception {
        Object bridge = shadowOf(brower.getWebView()).getJavascriptInterface(ActivityDialog.BRIDGE_NAME);
        Method callNative = bridge.getClass().getMethod("callNative", String.class);
        callNative.setAccessible(true);
        callNative.invoke(bridge, json);
        shadowOf(Looper.getMainLooper()).idle();
    }

    static ActivityDialog shownDialog(Activity activity) {
        // Showing goes through a fragment transaction on the main looper, so the looper must be
        // idled before the fragment can be found under the tag "ActivitySDK".
        shadowOf(Looper.getMainLooper()).idle();
        return (ActivityDialog) activity.getFragmentManager().findFragmentByTag("ActivitySDK");
    }

    @Test
    public void showOpensThePageWithItsNavBarAndJsActionsReachTheHostUntilClose() throws Exception {
        final List<String> actions = new ArrayList<>();
        final int[] closed = {0};
        ActivitySDK.getInstance().init(new ActivityConfig.Builder()
                .setOnJsActionListener((actionJson, callBack) -> {
                    actions.add(actionJson);
                    callBack.onResult("{\"code\":0,\"message\":\"user\"}");
                })
                .setOnWebCloseListener(() -> closed[0]++)
                .build());
        String url = mServer.getBaseUrl() + "/activity/page?appId=77";
        ActivitySDK.getInstance().showWebViewWithUrl(mActivity, url);
        ActivityDialog dialog = shownDialog(mActivity);

        assertTrue(dialog.isDialogShowing());
        Brower brower = (Brower) dialog.getView();
        assertEquals(url, shadowOf(brower.getWebView()).getLastLoadedUrl());
        // Tag 4 is the close button, and its parent is the nav bar; a plain page URL must leave
        // both visible.
        View close = brower.findViewWithTag(4);
        assertEquals(View.VISIBLE, ((View) close.getParent()).getVisibility());
        assertEquals(View.VISIBLE, close.getVisibility());

        callBridge(brower, "{\"funcname\":\"getUserMes\",\"callback\":\"onUser\"}");
        assertEquals(1, actions.size());
        // The host's answer string reaches the page as a JavaScript string literal: its quotes are
        // escaped and it is wrapped as onUser("...").
        assertEquals("onUser(\"{\\\"code\\\":0,\\\"message\\\":\\\"user\\\"}\")",
                shadowOf(brower.getWebView()).getLastEvaluatedJavascript());

        // close() hides the dialog and fires the close listener exactly once.
        ActivitySDK.getInstance().close();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(dialog.isDialogShowing());
        assertEquals(1, closed[0]);

        ActivitySDK.getInstance().showWebViewWithUrl(mActivity, url);
        ActivityDialog second = shownDialog(mActivity);
        assertTrue(second.isDialogShowing());
        // release() on a showing dialog also hides it and fires the close listener again, so the
        // count reaches 2.
        ActivitySDK.getInstance().release();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(second.isDialogShowing());
        assertEquals(2, closed[0]);
    }
}
