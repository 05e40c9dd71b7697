/*
 * Checks the account store behind AccountDbManager. Logins are kept once per uid with the latest
 * token and a login count. Token lists are imported only when they bring new uids. At most five
 * accounts are kept, and the one with the smallest lastLoginTime is dropped. Each test starts from
 * an emptied table and reads results through await.
 */
package com.renlano.global.core.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.google.gson.Gson;
import com.renlano.global.base.AppContext;
import com.renlano.global.core.bean.LoginBean;
import com.renlano.global.core.bean.TokenList;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.function.Consumer;

import io.reactivex.Observer;
import io.reactivex.android.plugins.RxAndroidPlugins;
import io.reactivex.observers.TestObserver;
import io.reactivex.schedulers.Schedulers;

@RunWith(RobolectricTestRunner.class)
public class AccountDbManagerTest {

    private AccountDbManager db;

    @Before
    public void setUp() {
        AppContext.init(RuntimeEnvironment.getApplication());
        RxAndroidPlugins.setMainThreadSchedulerHandler(s -> Schedulers.trampoline());
        db = AccountDbManager.getInstance();
        // Empties the table so counts and ordering in each test start from zero.
        db.removeAllAccounts();
    }

    @After
    public void tearDown() {
        RxAndroidPlugins.reset();
    }

    /**
     * Runs a call that reports to an Observer, waits up to 5 s, fails on any error and returns the
     * first value. If nothing was emitted, get(0) throws.
     */
    static <T> T await(Consumer<Observer<T>> call) {
        TestObserver<T> observer = new TestObserver<>();
        call.accept(observer);
        observer.awaitTerminalEvent(5, TimeUnit.SECONDS);
        observer.assertNoErrors();
        return observer.values().get(0);
    }

    static LoginBean login(String uid, String token) {
        // uid and token are pasted into the JSON unescaped, so they must not contain quotes.
        return new Gson().fromJson("{\"uid\":\"" + uid + "\",\"token\":\"" + token + "\",\"loginType\":2}", LoginBean.class);
    }

    @Test
    public void loginIsSavedOnceListedDecryptedAndRemoved() {
        db.insertLogin(login("7", "tok7"));
        // A second login with the same uid replaces the token and raises the count to 2 rather
        // than adding a row.
        db.insertLogin(login("7", "tok7b"));
        List<AccountInfo> accounts = await(db::queryAccounts);
        assertEquals(1, accounts.size());
        // The token reads back exactly as it was given to insertLogin.
        assertEquals("tok7b", accounts.get(0).getToken());
        assertEquals(2, accounts.get(0).getLoginCount());
        db.removeAccountByUid("7");
        assertTrue(await(db::queryAllAccounts).isEmpty());
    }

    @Test
    public void sixthAccountEvictsTheOldestAndStoredUidsAreNotAddedAgain() {
        // Builds five accounts, uid 1 to 5, with lastLoginTime 100 to 500, so uid 1 has the
        // smallest time.
        StringBuilder json = new StringBuilder("{\"tokens\":[");
        for (int i = 1; i <= 5; i++) {
            json.append(i > 1 ? "," : "").append("{\"uid\":").append(i).append(",\"token\":\"t").append(i)
                    .append("\",\"lastLoginTime\":").append(i * 100).append("}");
        }
        TokenList five = new Gson().fromJson(json + "]}", TokenList.class);
        assertTrue(await(o -> db.saveTokensObservable(five, o)));
        // Saving the same five again yields false, because every uid in the list is already
        // stored.
        assertFalse(await(o -> db.saveTokensObservable(five, o)));

        // queryLatestAccount returns uid 1 here, the account whose lastLoginTime is 100, the
        // smallest.
        AccountInfo oldest = await(db::queryLatestAccount);
        assertEquals("1", oldest.getUid());
        assertEquals("t1", oldest.getToken());

        db.insertLogin(login("6", "t6"));
        List<AccountInfo> accounts = await(db::queryAccounts);
        assertEquals(5, accounts.size());
        // After a sixth login the list still holds five: uid 6 comes first, and uid 1, with time
        // 100, is gone.
        assertEquals("6", accounts.get(0).getUid());
        assertTrue(accounts.stream().noneMatch(a -> a.getUid().equals("1")));
    }
}
