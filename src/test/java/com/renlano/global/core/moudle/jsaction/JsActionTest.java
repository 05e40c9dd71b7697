/*
 * Sends ActivitySdkManager.dispatchJsAction the JSON a page would send and checks the JSON reply
 * given to the result lambda, mostly by its "code" field: 0 answered, -1 refused or failed, and -2
 * for an unpaid WeChat order. Each test starts a local server on port 18380, a Robolectric
 * activity, and a logged-in session. The session's activity-detail callback records forwarded
 * actions and page closes in mForwarded. Replies come from work posted to the main looper, so
 * act() and idle() alternate simulated looper time with real sleeps until an answer appears.
 * tearDown releases the SDK and stops the server so the fixed port is free for the next test.
 */
package com.renlano.global.core.moudle.jsaction;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.renlano.activity.dialog.ActivityDialog;
import com.renlano.activity.widget.Brower;
import com.renlano.global.base.AppContext;
import com.renlano.global.base.util.JsonUtils;
import com.renlano.global.core.IGlobalSdkAPICallback;
import com.renlano.global.core.bean.LoginBean;
import com.renlano.global.core.cache.SdkSessionState;
import com.renlano.global.core.moudle.pay.ActivityActions;
import com.renlano.global.core.moudle.pay.ActivitySdkManager;
import com.soltetec.app.wxapi.WXEntryActivity;
import com.tencent.mm.opensdk.openapi.StandInWeChat;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowChoreographer;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import stub.server.StandInServer;

/** The event page and each JS action as a page sends it, through ActivitySdkManager.dispatchJsAction. */
@RunWith(RobolectricTestRunner.class)
public class JsActionTest {
    /**
     * A new server is started per test on the same fixed port, so stopping it in tearDown is what
     * lets the next setUp bind again.
     */
    private StandInServer mServer;
    private Activity mActivity;
    /**
     * Filled only by the session callback registered in setUp. JUnit builds a fresh test instance
     * per method, so index 0 is always the first thing forwarded in the current test.
     */
    private final List<String> mForwarded = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        AppContext.init(RuntimeEnvironment.getApplication());
        // Port 18380 matches the URLs the tests load, so pages and SDK calls reach this server.
        mServer = StandInServer.start(18380);
        mActivity = Robolectric.buildActivity(Activity.class).setup().get();
        // With frames paused, idleFor only runs posted messages and not endless animation
        // callbacks, so idle() and act() return.
        ShadowChoreographer.setPaused(true);
        SdkSessionState.getInstance().setPrivacyAgreed(true);
        // uid 100001 and token "tk" are the values j2 and j3 read back from the page replies.
        SdkSessionState.getInstance().setLoginBean(JsonUtils.fromJson("{\"uid\":\"100001\",\"token\":\"tk\",\"loginType\":2}", LoginBean.class));
        // The game-side callback: onJsAction receives actions the SDK does not handle itself, and
        // onWebClose receives the page close. Both are recorded in order.
        SdkSessionState.getInstance().setActivityDetailCallback(new IGlobalSdkAPICallback.IGetActivityDetailCallback() {
            @Override
            public void onJsAction(String json) {
                mForwarded.add(json);
            }

            @Override
            public void onWebClose() {
                mForwarded.add("closed");
            }

            @Override
            public void onFail(int code, String msg) {
            }
        });
    }

    @After
    public void tearDown() {
        ActivitySdkManager.releaseSdk();
        mServer.stop();
    }

    /**
     * Each round advances the main looper by 20 ms of simulated time and then sleeps 10 ms of real
     * time, so background threads can post their results. Twenty rounds give about 400 ms
     * simulated and 200 ms real.
     */
    private static void idle() throws InterruptedException {
        for (int i = 0; i < 20; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            Thread.sleep(10);
        }
    }

    /** The reply the page gets, null when none came. */
    private String act(String json) throws Exception {
        // A one-element array, because the lambda can only capture an effectively final variable.
        String[] reply = new String[1];
        ActivitySdkManager.dispatchJsAction(mActivity, json, result -> reply[0] = result);
        // Loops on wall-clock time: it stops as soon as a reply is set, or after 30 seconds. In
        // the timeout case null is returned.
        for (long end = System.currentTimeMillis() + 30000; reply[0] == null && System.currentTimeMillis() < end; ) {
            idle();
        }
        return reply[0];
    }

    /**
     * getInt throws JSONException when the reply has no "code", so a missing field fails the test
     * instead of reading as 0.
     */
    private static int code(String reply) throws Exception {
        return new JSONObject(reply).getInt("code");
    }

    // The page opens in the activity SDK's dialog with the common parameters; its close reaches the game
    @Test
    public void j1EventPageOpensAndItsCloseReachesTheGame() throws Exception {
        String url = "http://127.0.0.1:18380/activity/page";
        // An empty ActivityConfig.Builder and the page URL are enough to open the dialog. The test
        // then finds the dialog by its fragment tag.
        ActivitySdkManager.openWebView(mActivity, new com.renlano.activity.ActivityConfig.Builder(), url, true);
        idle();
        ActivityDialog dialog = (ActivityDialog) mActivity.getFragmentManager().findFragmentByTag("ActivitySDK");
        String loaded = shadowOf(((Brower) dialog.getView()).getWebView()).getLastLoadedUrl();
        // The URL must be followed by "?", showing that query parameters were appended to the bare
        // page URL.
        assertTrue(loaded.startsWith(url + "?"));
        // Closing the SDK must reach the game through onWebClose, which records "closed".
        ActivitySdkManager.closeSdk();
        idle();
        assertEquals("closed", mForwarded.get(0));
    }

    // Parsing: empty and broken JSON are refused, "custom" picks by type, an unknown name goes to the game
    @Test
    public void j2ParsingPicksTheProcessor() throws Exception {
        // An empty string and truncated JSON both get code -1 rather than an exception.
        assertEquals(-1, code(act("")));
        assertEquals(-1, code(act("{funcname")));
        // funcname "custom" is routed by its "type", so this gets the same user data as
        // getUserMes. The uid comes from the login bean set in setUp.
        assertEquals("100001", new JSONObject(act("{\"funcname\":\"custom\",\"type\":\"getUserMes\"}")).getJSONObject("result").getString("uid"));
        String unknown = "{\"funcname\":\"gameOwnAction\",\"data\":{\"a\":1}}";
        // An unknown funcname is answered with 0, and the whole JSON string is passed on to the
        // game unchanged, as the next line checks.
        assertEquals(0, code(act(unknown)));
        assertEquals(unknown, mForwarded.get(0));
        // A known action with no "data" object is refused with -1.
        assertEquals(-1, code(act("{\"funcname\":\"gameAddCash\"}")));
    }

    // The user and role the page asks for
    @Test
    public void j3UserInfo() throws Exception {
        JSONObject result = new JSONObject(act("{\"funcname\":\"getUserMes\"}")).getJSONObject("result");
        assertEquals("tk", result.getString("token"));
        assertEquals("1001", result.getString("appId"));
    }

    // Pay and product list through the default store, which is not started here: both fail
    @Test
    public void j4j5PayAndProductsAnswerTheirFailure() throws Exception {
        // A full pay request still fails with -1, because the default store is not started in this
        // test.
        assertEquals(-1, code(act("{\"funcname\":\"gameAddCash\",\"data\":{\"productId\":\"gem\",\"orderId\":\"o1\",\"roleId\":\"r\",\"serviceId\":\"s\"}}")));
        assertEquals(-1, code(act("{\"funcname\":\"getProductList\",\"data\":{\"products\":[\"gem\"]}}")));
        // An empty product list is refused with -1, just like a non-empty one.
        assertEquals(-1, code(act("{\"funcname\":\"getProductList\",\"data\":{\"products\":[]}}")));
    }

    // Switch account answers and closes the page; the account centre opens for the user
    @Test
    public void j6j7SwitchAndAccountCentre() throws Exception {
        // Both calls answer 0 while the session from setUp is logged in.
        assertEquals(0, code(act("{\"funcname\":\"switchAccount\"}")));
        assertEquals(0, code(act("{\"funcname\":\"openAccountCenter\"}")));
        // With the user cleared, the same openAccountCenter call answers -1.
        SdkSessionState.getInstance().clearUserInfo();
        assertEquals(-1, code(act("{\"funcname\":\"openAccountCenter\"}")));
    }

    // Bind answers only when the bind is done
    @Test
    public void j8BindAnswersWhenDone() throws Exception {
        // Dispatched directly rather than through act(), since act() would wait the full 30
        // seconds for a reply that only comes once the bind ends.
        String[] reply = new String[1];
        ActivitySdkManager.dispatchJsAction(mActivity, "{\"funcname\":\"bindAccount\"}", result -> reply[0] = result);
        idle();
        // After a round of idling there is still no reply, so the page is not answered while the
        // bind is open.
        assertNull(reply[0]);
        // Closing the web view produces the reply with no further idling, so reply[0] is already
        // set when the next line reads it.
        ActivityActions.closeWebView();
        assertEquals(0, code(reply[0]));
    }

    // A link share to an app that is not installed fails; an image share without its URL too
    @Test
    public void j9Share() throws Exception {
        // A link share (messageType 0 with a webPageURL) to the target app in this test answers
        // -1.
        assertEquals(-1, code(act("{\"funcname\":\"shareMessage\",\"data\":{\"platformType\":5,\"messageType\":0,\"webPageURL\":\"http://127.0.0.1:18380/p\"}}")));
        // messageType 1 with no URL in data answers -1.
        assertEquals(-1, code(act("{\"funcname\":\"shareMessage\",\"data\":{\"platformType\":2,\"messageType\":1}}")));
    }

    // Support chat and FAQ answer the page; the chat starts from the server's chat config
    @Test
    public void j10SupportChat() throws Exception {
        // Holds the end of the request JSON, including the closing braces, so each call below only
        // adds its own funcname in front.
        String role = "\"data\":{\"roleId\":\"r\",\"roleName\":\"n\",\"serverId\":\"s\"}}";
        // The chat answers 0 once the server's chat config has been fetched, which act() waits for
        // by idling.
        assertEquals(0, code(act("{\"funcname\":\"openAIHelpElva\"," + role)));
        assertEquals(0, code(act("{\"funcname\":\"openAIHelpFAQS\"," + role)));
    }

    // Ad and SDK events; an event without info is sent empty, one without a name is refused
    @Test
    public void j11Events() throws Exception {
        // An event with a name and an info map answers 0.
        assertEquals(0, code(act("{\"funcname\":\"trackEventAD\",\"data\":{\"eventName\":\"e1\",\"info\":{\"k\":\"v\"}}}")));
        // With no "info", the event is still sent, with empty info, and answers 0.
        assertEquals(0, code(act("{\"funcname\":\"sdkTrackEvent\",\"data\":{\"eventName\":\"e2\"}}")));
        // An info map without "eventName" is refused with -1.
        assertEquals(-1, code(act("{\"funcname\":\"sdkTrackEvent\",\"data\":{\"info\":{}}}")));
    }

    // A URL opens in the SDK's web view
    @Test
    public void j12OpenUrl() throws Exception {
        String url = "http://127.0.0.1:18380/activity/page?n=1";
        // isNeedNavigationBar is 1 here. The reply is checked first, then the dialog is looked up
        // after idling.
        assertEquals(0, code(act("{\"funcname\":\"openWebURL\",\"data\":{\"url\":\"" + url + "\",\"isNeedNavigationBar\":1}}")));
        idle();
        ActivityDialog dialog = (ActivityDialog) mActivity.getFragmentManager().findFragmentByTag("ActivitySDK");
        // The URL already carries "?n=1", so startsWith allows for more parameters to follow it.
        assertTrue(shadowOf(((Brower) dialog.getView()).getWebView()).getLastLoadedUrl().startsWith(url));
    }

    /**
     * Runs one WeChat pay through the whole round trip and returns its reply, or null if none
     * came.
     */
    private String weChatPay() throws Exception {
        String[] reply = new String[1];
        ActivitySdkManager.dispatchJsAction(mActivity, "{\"funcname\":\"wechatPay\",\"data\":{\"appId\":\"wx1\",\"prepayId\":\"pp1\",\"sign\":\"s\"}}",
                result -> reply[0] = result);
        // The next activity the application was asked to start. There is none when StandInWeChat
        // reports WeChat as not installed.
        Intent answer = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        if (answer != null) {
            // Starting WXEntryActivity with that intent runs the path by which WeChat's answer
            // reaches the SDK and then the page.
            Robolectric.buildActivity(WXEntryActivity.class, answer).setup();
        }
        idle();
        return reply[0];
    }

    // WeChat pay answers what WeChat answers: unpaid is a cancel, a paid order success, no WeChat a failure
    @Test
    public void j13WeChatPay() throws Exception {
        // With nothing arranged, the order comes back unpaid and is answered -2.
        assertEquals(-2, code(weChatPay()));
        // Makes the next WeChat answer a paid one, so the following call answers 0.
        StandInWeChat.answerNext(0);
        assertEquals(0, code(weChatPay()));
        // With WeChat not installed, no activity is started and the reply is -1.
        StandInWeChat.setInstalled(false);
        assertEquals(-1, code(weChatPay()));
        // StandInWeChat's settings are static, so installed is set back to true so that it does
        // not carry into later tests.
        StandInWeChat.setInstalled(true);
    }
}
