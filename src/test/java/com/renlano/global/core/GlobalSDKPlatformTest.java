/*
 * Drives the SDK's game and UI entry points under Robolectric against a local StandInServer, and
 * checks that results reach the login callback held in SdkSessionState. setUp resets the shared
 * session, marks privacy as agreed and installs a callback that writes the uid, or "fail " plus
 * the code, into mLogin. The two login tests then poll until that slot is filled. The other tests
 * check paths that answer at once: the user center with no logged-in user, a failed
 * activity-detail callback, and login-type conversion.
 */
package com.renlano.global.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.renlano.global.base.AppContext;
import com.renlano.global.core.cache.SdkSessionState;
import com.renlano.global.core.callback.ActivityDetailCallbackWrapper;
import com.renlano.global.core.callback.LoginCallbackWrapper;
import com.renlano.global.core.utils.ConvertUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowChoreographer;

import java.time.Duration;
import java.util.Arrays;

import stub.server.StandInServer;

/** The facade as TortaTixSDK and the event pages call it, against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class GlobalSDKPlatformTest {
    private StandInServer mServer;
    private Activity mActivity;
    /**
     * Slot the login callback fills; it stays null until some answer arrives, which is what await
     * polls for. A one-element array lets the anonymous callback write into it while the field
     * stays final.
     */
    private final String[] mLogin = new String[1];

    @Before
    public void setUp() throws Exception {
        AppContext.init(RuntimeEnvironment.getApplication());
        mServer = StandInServer.start(18380);
        mActivity = Robolectric.buildActivity(Activity.class).setup().get();
        // Frames are paused so they move only with the main looper clock that await advances.
        ShadowChoreographer.setPaused(true);
        // reset comes before the setters so they apply to the fresh session; SdkSessionStateTest
        // shows that reset makes getInstance return a new object.
        SdkSessionState.getInstance().reset();
        SdkSessionState.getInstance().setPrivacyAgreed(true);
        SdkSessionState.getInstance().setLoginCallback(new LoginCallbackWrapper(new IGlobalSdkAPICallback.ILoginCallback() {
            public void onLoginSuccess(String uid, String token, String sessionId) { mLogin[0] = uid; }
            public void onLoginFail(int code, String msg, String sessionId) { mLogin[0] = "fail " + code; }
            public void onLoginCancel() { }
            public void onDisagreePrivacy() { }
        }));
    }

    @After
    public void tearDown() {
        mServer.stop();
    }

    /**
     * Polls for up to 30 seconds. Each pass advances the paused main looper by 20 ms so posted
     * callbacks run, then sleeps 10 ms so work on other threads can progress. Fails with "no
     * answer" if the slot is still null at the deadline.
     */
    private void await(Object[] result) throws InterruptedException {
        for (long end = System.currentTimeMillis() + 30000; result[0] == null && System.currentTimeMillis() < end; ) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            Thread.sleep(10);
        }
        assertNotNull("no answer", result[0]);
    }

    @Test
    public void guestLoginByGameReachesLoginCallbackAndSession() throws Exception {
        GlobalSDKGamePlatform.getInstance().guestLoginByGame(mActivity);
        await(mLogin);
        // The uid the callback reported must equal the one now in the session, so the callback and
        // the session were filled by the same login.
        assertEquals(mLogin[0], SdkSessionState.getInstance().getUserInfo().getUid());
    }

    @Test
    public void loginByGameWithBadTokenFails() throws Exception {
        GlobalSDKGamePlatform.getInstance().loginByGame(mActivity, "100001", "no-such-token", "ge");
        await(mLogin);
        // The bad token must come back through onLoginFail, which the callback records as "fail "
        // plus the code.
        assertEquals("fail 20001", mLogin[0]);
    }

    @Test
    public void userCenterWithoutUserFailsToOpen() {
        boolean[] failed = new boolean[1];
        GlobalSDKUIPlatform.getInstance().openUserCenterBySdkView(mActivity, new IGlobalSdkAPICallback.IOpenUserCenterCallback() {
            public void onOpenSuccess() { }
            public void onOpenFail() { failed[0] = true; }
        });
        // The flag is checked right after the call with no waiting, so the failure must be
        // reported synchronously while no user is logged in.
        assertTrue(failed[0]);
    }

    @Test
    public void detailFailureClearsBusyFlag() {
        SdkSessionState.getInstance().setAutoLogin(true);
        // A null wrapped callback is passed, yet onFail must still clear the auto-login flag set
        // just above.
        new ActivityDetailCallbackWrapper(null).onFail(-1, "no list");
        assertFalse(SdkSessionState.getInstance().isAutoLogin());
    }

    @Test
    public void configLoginTypesMapToLoginTypeNames() {
        // The comma-separated string becomes integers in the same order. getThirdType gives "fb"
        // for 1 and an empty string for a type with no name, such as 99.
        assertEquals(Arrays.asList(0, 1, 2, 13), ConvertUtil.convertLoginTypes("0,1,2,13"));
        assertEquals("fb", ConvertUtil.getThirdType(1));
        assertEquals("", ConvertUtil.getThirdType(99));
    }
}
