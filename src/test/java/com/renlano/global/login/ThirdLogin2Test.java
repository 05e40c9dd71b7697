/*
 * Runs LoginManager2 sign-ins for WeChat, VK, Naver, LINE and Yandex under Robolectric.
 * StandInServer answers the platforms' HTTP calls on a fixed port, and StandInSignIn picks each
 * attempt's outcome. Each test sets the outcome and starts a login with a recording listener, then
 * plays the platform's answer back. VK, LINE and Yandex answer through the host activity's result,
 * WeChat by building WXEntryActivity from the intent the login started, and Naver needs nothing
 * beyond waiting. Heard.await turns the main looper until one callback lands, and the test
 * compares the joined profile fields or the failure message.
 */
package com.renlano.global.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.renlano.global.base.AppContext;
import com.soltetec.app.wxapi.WXEntryActivity;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.StandInWeChat;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowChoreographer;

import java.time.Duration;

import stub.server.StandInServer;
import stub.signin.StandInSignIn;
import stub.signin.StandInSignIn.Outcome;

/** WeChat, VK, Naver, LINE and Yandex through LoginManager2, against their sign-in stand-ins. */
@RunWith(RobolectricTestRunner.class)
public class ThirdLogin2Test {
    private StandInServer mServer;
    private Activity mActivity;

    /**
     * Records whichever listener callback arrives; await stops at the first of info, failure or
     * cancelled being set, so one Heard serves exactly one login.
     */
    private static class Heard implements LoginListener {
        String info;
        Throwable failure;
        boolean cancelled;

        @Override
        public void onLoginSuccess(ThirdLoginInfo i) {
            // Joins id, token, name, email and avatar with '|', so one string comparison checks
            // all five; a null field would show as the text null and an empty one as nothing
            // between two bars.
            info = i.getThirdId() + "|" + i.getThirdToken() + "|" + i.getThirdName() + "|" + i.getThirdEmail() + "|" + i.getThirdAvatar();
        }

        @Override
        public void onLoginFail(Throwable tr) {
            failure = tr;
        }

        @Override
        public void onLoginCancel() {
            cancelled = true;
        }

        Heard await() throws InterruptedException {
            // Bounded by 30 s of wall time; on timeout it returns with nothing set, and the
            // caller's assertion then fails.
            for (long end = System.currentTimeMillis() + 30000; info == null && failure == null && !cancelled && System.currentTimeMillis() < end; ) {
                // Advances the paused main looper 20 ms so posted callbacks run, then sleeps 10 ms
                // of real time so work on other threads, such as HTTP calls to mServer, can
                // progress.
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
                Thread.sleep(10);
            }
            return this;
        }
    }

    @Before
    public void setUp() throws Exception {
        AppContext.init(RuntimeEnvironment.getApplication());
        // The port of the sign-in hosts' settings.
        mServer = StandInServer.start(18380);
        // A bare Activity that only hosts the login; the screens it starts are read from its
        // shadow rather than launched.
        mActivity = Robolectric.buildActivity(Activity.class).setup().get();
        ShadowChoreographer.setPaused(true);
    }

    @After
    public void tearDown() {
        // Every test starts its own server on the same port in setUp, so the previous one is
        // stopped here.
        mServer.stop();
    }

    private Heard login(String type, Outcome outcome) {
        // Queued before login is called, so the outcome is in place whichever step of the login
        // flow reads it.
        StandInSignIn.next(outcome);
        Heard heard = new Heard();
        // Returns at once with the listener; the caller decides whether to answer a screen or just
        // await.
        LoginManager2.getInstance().login(mActivity, type, heard);
        return heard;
    }

    /** The sign-in screen answers with the intent it was opened with, through the host's activity result. */
    private void answerScreen() {
        // Null when the login started nothing for a result, which makes the next line throw.
        ShadowActivity.IntentForResult screen = shadowOf(mActivity).getNextStartedActivityForResult();
        // Hands back the request code and the very intent the screen was opened with as a
        // RESULT_OK answer, so whatever the platform put in that intent comes back as the reply.
        LoginManager2.getInstance().onActivityResult(screen.requestCode, Activity.RESULT_OK, screen.intent);
    }

    /** WeChat opens the host's WXEntryActivity with its answer. */
    private Heard weChat(Heard heard) throws InterruptedException {
        // Only onCreate is run, on the intent the login started; the outcome is then awaited on
        // the listener.
        Robolectric.buildActivity(WXEntryActivity.class, shadowOf(mActivity).getNextStartedActivity()).create();
        return heard.await();
    }

    @Test
    public void weChatTradesTheCodeForTheUnionId() throws Exception {
        // The expected user is the hex of the app id's String.hashCode, so every expected value
        // follows from that id.
        String user = Integer.toHexString("wx_standin_app".hashCode());
        Heard heard = weChat(login("wechat", Outcome.SUCCESS));
        // Worked out: with user u, info is u_u, at_u and wx_u, an empty email, then the png URL;
        // the two bars together show the email is an empty string, not null.
        assertEquals("u_" + user + "|at_" + user + "|wx_" + user + "||https://wx.invalid/" + user + ".png", heard.info);
    }

    @Test
    public void weChatCancelThenDenialReachOnlyTheirOwnListener() throws Exception {
        // answerNext sets the code of WeChat's next answer, so the queued SUCCESS outcome alone
        // does not decide this attempt.
        StandInWeChat.answerNext(BaseResp.ErrCode.ERR_USER_CANCEL);
        Heard first = weChat(login("wechat", Outcome.SUCCESS));
        assertTrue(first.cancelled);
        StandInWeChat.answerNext(BaseResp.ErrCode.ERR_AUTH_DENIED);
        Heard second = weChat(login("wechat", Outcome.SUCCESS));
        // The second attempt's denial arrives as a failure with this message, not as a cancel.
        assertEquals("weChat login: user denied!", second.failure.getMessage());
        // The first platform was released, so it no longer hears WeChat's answers.
        assertNull(first.failure);
    }

    @Test
    public void vkUserFromUsersGet() throws Exception {
        // userId gives the expected VK user id for this key; the token, name, email and avatar are
        // all built from it.
        int id = StandInSignIn.userId("vk7000001");
        Heard heard = login("vk", Outcome.SUCCESS);
        answerScreen();
        assertEquals(id + "|vk1.a." + id + "|VK" + id + "User|id" + id + "@vk.invalid|https://vk.invalid/" + id + "_200.jpg",
                heard.await().info);
    }

    @Test
    public void vkCancelAndFailure() throws Exception {
        Heard cancel = login("vk", Outcome.CANCEL);
        answerScreen();
        assertTrue(cancel.await().cancelled);
        Heard fail = login("vk", Outcome.FAIL);
        answerScreen();
        // A FAIL outcome reaches the listener as a failure carrying this code text.
        assertEquals("Error code:2", fail.await().failure.getMessage());
    }

    @Test
    public void naverProfileFromTheServer() throws Exception {
        int id = StandInSignIn.userId("navernaver_standin_client");
        // No answerScreen call is needed for Naver; the login completes from await alone.
        Heard heard = login("naver", Outcome.SUCCESS).await();
        assertEquals(id + "|naver." + id + "|naver" + id + "|naver" + id + "@naver.invalid|https://naver.invalid/" + id + ".png",
                heard.info);
        // The first request mServer received carries the access token as a Bearer header, the same
        // naver.<id> token reported in info.
        assertEquals("Bearer naver." + id, mServer.received().get(0).header("Authorization"));
    }

    @Test
    public void naverCancelAndFailure() throws Exception {
        // Cancel and failure run as two logins in a row on the one LoginManager2 instance.
        assertTrue(login("naver", Outcome.CANCEL).await().cancelled);
        assertEquals("access_denied:access denied", login("naver", Outcome.FAIL).await().failure.getMessage());
    }

    @Test
    public void lineProfileAndIdTokenEmail() throws Exception {
        // LINE's user is 'U' plus the hex of userId, and every other expected field is derived
        // from that string.
        String user = "U" + Integer.toHexString(StandInSignIn.userId("line1600000001"));
        Heard heard = login("line", Outcome.SUCCESS);
        answerScreen();
        assertEquals(user + "|line." + user + "|LINE " + user + "|" + user + "@line.invalid|https://line.invalid/" + user + ".png",
                heard.await().info);
    }

    @Test
    public void lineCancelAndFailure() throws Exception {
        Heard cancel = login("line", Outcome.CANCEL);
        answerScreen();
        assertTrue(cancel.await().cancelled);
        Heard fail = login("line", Outcome.FAIL);
        answerScreen();
        // The failure message is the error object's toString form, braces and quotes included.
        assertEquals("LineApiError{message='access_denied'}", fail.await().failure.getMessage());
    }

    @Test
    public void yandexProfileFromTheServer() throws Exception {
        int id = StandInSignIn.userId("yandexcom.soltetec.app");
        Heard heard = login("yandex", Outcome.SUCCESS);
        answerScreen();
        assertEquals(id + "|y0_" + id + "|Yandex " + id + "|yandex" + id + "@yandex.invalid"
                + "|https://avatars.mds.yandex.net/get-yapic/standin-" + id + "/islands-retina-50", heard.await().info);
    }

    /** Yandex's SDK gives no token on cancel, which the platform reports as a failure. */
    @Test
    public void yandexCancelAndFailure() throws Exception {
        Heard cancel = login("yandex", Outcome.CANCEL);
        answerScreen();
        assertEquals("yandexAuthToken is null", cancel.await().failure.getMessage());
        Heard fail = login("yandex", Outcome.FAIL);
        answerScreen();
        // A FAIL outcome reports just the error text.
        assertEquals("access_denied", fail.await().failure.getMessage());
    }
}
