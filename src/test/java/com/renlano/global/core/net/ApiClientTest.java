/*
 * Calls ApiClient against a local server on port 18380 and checks what reaches the ApiCallback:
 * parsed data on success, or a code and message on error. Result stores that outcome and await()
 * waits for it by stepping the main looper and sleeping until one side is set. The tests cover a
 * guest login whose token logs in again, a server error code passed through, a stopped server read
 * as a network error, and a JSON parse failure mapped to JSON_ERROR.
 */
package com.renlano.global.core.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.os.Looper;

import com.google.gson.JsonSyntaxException;
import com.renlano.global.base.AppContext;
import com.renlano.global.core.bean.GetConfigBean;
import com.renlano.global.core.bean.LoginBean;
import com.renlano.global.core.bean.TokenList;
import com.renlano.global.core.net.observer.ui.ApiCallback;
import com.renlano.global.core.utils.DeviceUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowChoreographer;

import java.time.Duration;

import io.reactivex.Observable;
import stub.server.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class ApiClientTest {
    private StandInServer mServer;
    private Activity mActivity;

    /** Keeps what a call answered. */
    private static class Result<T> extends ApiCallback<T> {
        T data;
        Integer code;
        String msg;

        /**
         * The activity given here is what ApiCallback receives as its context.
         */
        Result(Context context) {
            super(context);
        }

        @Override
        protected String setTag() {
            return "ApiClientTest";
        }

        @Override
        protected void onSuccess(T t) {
            data = t;
        }

        @Override
        protected void onError(int code, String msg) {
            this.code = code;
            this.msg = msg;
        }

        /**
         * Waits until either side is set or 30 seconds pass. It fails the test if neither came,
         * and returns itself so a call can be followed by .data or .code.
         */
        Result<T> await() throws InterruptedException {
            for (long end = System.currentTimeMillis() + 30000; data == null && code == null && System.currentTimeMillis() < end; ) {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
                Thread.sleep(10);
            }
            assertTrue("no answer", data != null || code != null);
            return this;
        }
    }

    @Before
    public void setUp() throws Exception {
        AppContext.init(RuntimeEnvironment.getApplication());
        // The port of sdk_domain.
        mServer = StandInServer.start(18380);
        mActivity = Robolectric.buildActivity(Activity.class).setup().get();
        // The loading dialog's spinner asks for frames without end.
        ShadowChoreographer.setPaused(true);
    }

    @After
    public void tearDown() {
        // noAnswerIsNetworkError stops the server early and sets the field to null, so it is not
        // stopped twice.
        if (mServer != null) {
            mServer.stop();
        }
    }

    @Test
    public void guestLoginThenTokenLoginWithItsToken() throws Exception {
        Result<LoginBean> guest = new Result<>(mActivity);
        ApiClient.createNewGuest(mActivity, "", "", guest);
        // isNewCreate is 1 for an account created by this call.
        assertEquals(1, guest.await().data.getIsNewCreate());
        Result<LoginBean> login = new Result<>(mActivity);
        // Logging in with the guest's own token and uid must return the same uid.
        ApiClient.tokenLogin(mActivity, guest.data.getToken(), guest.data.getUid(), login, false);
        assertEquals(guest.data.getUid(), login.await().data.getUid());
        Result<TokenList> tokens = new Result<>(mActivity);
        // The device's token list must begin with the token from the token login.
        ApiClient.fetchTokens(mActivity, DeviceUtil.getDeviceIdentifier(mActivity), tokens);
        assertEquals(login.data.getToken(), tokens.await().data.getTokens().get(0).getToken());
    }

    @Test
    public void serverCodeReachesOnError() throws Exception {
        Result<LoginBean> login = new Result<>(mActivity);
        // The server rejects this token. Its code 20001 and message arrive through onError
        // unchanged.
        ApiClient.tokenLogin(mActivity, "no-such-token", "100001", login, false);
        assertEquals(20001, (int) login.await().code);
        assertEquals("token invalid", login.msg);
    }

    @Test
    public void noAnswerIsNetworkError() throws Exception {
        // With the server stopped, the config request gets no answer and ends as NETWORK_ERROR.
        mServer.stop();
        mServer = null;
        Result<GetConfigBean> config = new Result<>(mActivity);
        ApiClient.fetchConfig(mActivity, false).subscribe(config);
        assertEquals(ApiException.NETWORK_ERROR, (int) config.await().code);
    }

    @Test
    public void badJsonIsJsonError() throws Exception {
        Result<Object> result = new Result<>(mActivity);
        // Subscribing an error Observable directly to the callback tests only the error mapping,
        // with no network: a JsonSyntaxException becomes JSON_ERROR.
        Observable.error(new JsonSyntaxException("not json")).subscribe(result);
        assertEquals(ApiException.JSON_ERROR, (int) result.await().code);
    }
}
