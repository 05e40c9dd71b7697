/*
 * Walks one session through login and logout. A parsed LoginBean fills the user info. A
 * LogoutObserver result then clears it, fires the logout callback with the uid, and removes the
 * saved account from the account database. The test ends by checking that reset swaps in a new
 * SdkSessionState without the old callbacks.
 */
package com.renlano.global.core.cache;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.renlano.global.base.AppContext;
import com.renlano.global.core.IGlobalSdkAPICallback;
import com.renlano.global.core.bean.LoginBean;
import com.renlano.global.core.db.AccountDbManager;
import com.renlano.global.core.db.AccountInfo;
import com.renlano.global.core.net.observer.LogoutObserver;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;
import java.util.concurrent.TimeUnit;

import io.reactivex.android.plugins.RxAndroidPlugins;
import io.reactivex.observers.TestObserver;
import io.reactivex.schedulers.Schedulers;

@RunWith(RobolectricTestRunner.class)
public class SdkSessionStateTest {

    @Test
    public void loginFillsTheSessionAndLogoutClearsSessionAndSavedAccount() {
        AppContext.init(RuntimeEnvironment.getApplication());
        // Trampoline lets the database work and observer callbacks finish on this thread before
        // the asserts run.
        RxAndroidPlugins.setMainThreadSchedulerHandler(s -> Schedulers.trampoline());
        SdkSessionState state = SdkSessionState.getInstance();
        LoginBean bean = new com.google.gson.Gson().fromJson(
                "{\"uid\":\"42\",\"token\":\"tk\",\"username\":\"Ann\",\"loginType\":2}", LoginBean.class);
        state.setLoginBean(bean);
        assertEquals("42", state.getUserInfo().getUid());
        assertEquals("Ann", state.getUserInfo().getName());
        // loginType is a number in the JSON, but the user info exposes it as the string "2".
        assertEquals("2", state.getUserInfo().getType());

        String[] heard = new String[1];
        state.setLogoutCallback(new IGlobalSdkAPICallback.ILogoutCallback() {
            public void onLogoutSuccess(String userId) { heard[0] = userId; }
            public void onLogoutFail(int code, String msg) { }
        });
        AccountDbManager.getInstance().insertLogin(bean);
        // A bare Object is passed as the result; its content plays no part in what is checked
        // below.
        new LogoutObserver(RuntimeEnvironment.getApplication()).onNext(new Object());
        assertNull(state.getUserInfo());
        assertEquals("42", heard[0]);
        TestObserver<List<AccountInfo>> saved = new TestObserver<>();
        AccountDbManager.getInstance().queryAllAccounts(saved);
        saved.awaitTerminalEvent(5, TimeUnit.SECONDS);
        // The check only requires uid 42 to be gone; other stored accounts may remain.
        assertTrue(saved.values().get(0).stream().noneMatch(a -> a.getUid().equals("42")));
        RxAndroidPlugins.reset();

        state.reset();
        // The old instance stays with the caller, getInstance hands out a new one, and that one
        // starts with no logout callback.
        assertNotSame(state, SdkSessionState.getInstance());
        assertNull(SdkSessionState.getInstance().getLogoutCallback());
    }
}
