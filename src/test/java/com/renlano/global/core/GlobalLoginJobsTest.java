/*
 * Runs the SDK's login flows end to end under Robolectric, calling the GlobalSDKUIPlatform and
 * GlobalSDKGamePlatform facades the way a game would and checking what reaches the game callbacks,
 * the account database and the StandInServer. setUp gives every test a fresh server, an empty
 * account store and a reset session with privacy agreed, whose callbacks append lines such as
 * "login <uid>" to mGame; heard() then consumes them oldest first. The await loop advances the
 * main looper and sleeps in turns, so that both main-thread work and background network or
 * database work move on. The UI helpers open the activity a flow started, find its fragment in
 * android.R.id.content, and click or type into views looked up by resource name.
 */
package com.renlano.global.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.renlano.global.base.AppContext;
import com.renlano.global.base.resource.ResourceUtil;
import com.renlano.global.core.assist.LoginAssistPlatform;
import com.renlano.global.core.assist.ThirdAssistPlatform;
import com.renlano.global.core.bean.DeviceToken;
import com.renlano.global.core.bean.LoginBean;
import com.renlano.global.core.bean.UserInfo;
import com.renlano.global.core.cache.SdkSessionState;
import com.renlano.global.core.callback.LoginCallbackWrapper;
import com.renlano.global.core.db.AccountDbManager;
import com.renlano.global.core.db.AccountInfo;
import com.renlano.global.core.ui.ActivityLogin;
import com.renlano.global.core.ui.FragmentAccountRecovery;
import com.renlano.global.core.ui.FragmentEnsure;
import com.renlano.global.core.ui.FragmentLogin;
import com.renlano.global.core.ui.FragmentLoginToken;
import com.renlano.global.core.ui.FragmentTokenErrorUI;
import com.renlano.global.core.utils.DeviceUtil;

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
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.function.BooleanSupplier;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import stub.server.StandInServer;
import stub.signin.StandInSignIn;

/** The login jobs through the facade, as the channel calls it, against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class GlobalLoginJobsTest {
    /**
     * A singleton shared by all tests, so per-test isolation comes only from the resets in setUp,
     * not from a new instance.
     */
    private final GlobalSDKUIPlatform mSdk = GlobalSDKUIPlatform.getInstance();
    /**
     * Synchronized so that appends from whatever thread delivers a callback cannot interleave with
     * the removals in heard().
     */
    private final List<String> mGame = Collections.synchronizedList(new ArrayList<>());
    private StandInServer mServer;
    private Activity mActivity;
    /**
     * Token of the most recent successful login, written by the login callback; tests read it
     * right after heard() returns a login, to revoke or delete that session on the server.
     */
    private String mToken;

    @Before
    public void setUp() throws Exception {
        AppContext.init(RuntimeEnvironment.getApplication());
        // Fixed port 18380 on every run; tearDown stops the server so the next test can bind the
        // same port again.
        mServer = StandInServer.start(18380);
        mActivity = Robolectric.buildActivity(Activity.class).setup().get();
        // With the choreographer paused, frame callbacks run only when the looper clock is
        // advanced by idleFor in the helpers below, which is also why the RecyclerView in the
        // switch test needs a manual layout.
        ShadowChoreographer.setPaused(true);
        // Each test starts with no saved accounts and a blank session; privacy is marked agreed,
        // which every login call here relies on.
        AccountDbManager.getInstance().removeAllAccounts();
        SdkSessionState.getInstance().reset();
        SdkSessionState.getInstance().setPrivacyAgreed(true);
        // Each callback records one line, and the success path also keeps the token, so the order
        // of the lines in mGame is the order in which the game was told things.
        SdkSessionState.getInstance().setLoginCallback(new LoginCallbackWrapper(new IGlobalSdkAPICallback.ILoginCallback() {
            public void onLoginSuccess(String uid, String token, String sessionId) { mToken = token; mGame.add("login " + uid); }
            public void onLoginFail(int code, String msg, String sessionId) { mGame.add("fail " + code); }
            public void onLoginCancel() { mGame.add("cancel"); }
            public void onDisagreePrivacy() { }
        }));
        SdkSessionState.getInstance().setLogoutCallback(new IGlobalSdkAPICallback.ILogoutCallback() {
            public void onLogoutSuccess(String userId) { mGame.add("logout " + userId); }
            public void onLogoutFail(int code, String msg) { mGame.add("logout fail " + code); }
        });
    }

    @After
    public void tearDown() {
        // The null check covers setUp failing before start returned.
        if (mServer != null) mServer.stop();
    }

    /**
     * Polls for up to 30 s. Each round advances the main looper by 20 ms, which runs posted UI
     * work, then sleeps 10 ms of real time so that worker threads can deliver. The test fails with
     * "no answer" if the condition never holds.
     */
    private static void await(BooleanSupplier done) throws InterruptedException {
        for (long end = System.currentTimeMillis() + 30000; !done.getAsBoolean() && System.currentTimeMillis() < end; ) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            Thread.sleep(10);
        }
        assertTrue("no answer", done.getAsBoolean());
    }

    /** What the game heard next. */
    private String heard() throws InterruptedException {
        // Because items are removed from index 0, two callbacks are read back in the order they
        // fired.
        await(() -> !mGame.isEmpty());
        return mGame.remove(0);
    }

    /**
     * Logs in a new guest and returns its uid by stripping the "login " prefix, so "login 100001"
     * gives "100001"; mToken then holds that guest's token.
     */
    private String guest() throws InterruptedException {
        GlobalSDKGamePlatform.getInstance().guestLoginByGame(mActivity);
        return heard().substring("login ".length());
    }

    /** The page that the activity started, opened. */
    private FragmentActivity page(Activity from) throws Exception {
        // peek only checks that something was started, and getNext then consumes that intent, so a
        // later call to page() sees the next activity rather than the same one.
        await(() -> shadowOf(from).peekNextStartedActivity() != null);
        return open(shadowOf(from).getNextStartedActivity());
    }

    private static FragmentActivity open(Intent intent) throws Exception {
        // The host class comes from the intent's explicit component, so this only works for
        // intents that name their activity class.
        Class<? extends Activity> host = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        FragmentActivity page = (FragmentActivity) Robolectric.buildActivity(host, intent).setup().get();
        // The 100 ms idle lets the new page commit its fragment transaction before the tests call
        // shown() or view().
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        return page;
    }

    private static Fragment shown(FragmentActivity page) {
        // Assumes each page puts its fragment in the android.R.id.content container; it returns
        // null otherwise.
        return page.getSupportFragmentManager().findFragmentById(android.R.id.content);
    }

    private static <T extends View> T view(Activity page, String name) {
        // View ids are resolved by name at run time through ResourceUtil rather than through R
        // constants.
        return page.findViewById(ResourceUtil.getViewId(page, name));
    }

    private static void click(Activity page, String name) {
        view(page, name).performClick();
        // The idle after the click runs the handlers and transactions that the click posted, so
        // the next step sees their result.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    private static void type(Activity page, String name, String text) {
        ((EditText) view(page, name)).setText(text);
    }

    /**
     * Reads the whole account store through its Observer: onNext collects the uids and onComplete
     * sets the flag that await polls. The one-element array lets the anonymous class set a flag
     * that the lambda can read. Because onError never sets the flag, a failed query surfaces as
     * "no answer". The uids are sorted so comparisons ignore storage order.
     */
    private List<String> savedUids() throws InterruptedException {
        List<String> uids = new ArrayList<>();
        boolean[] done = new boolean[1];
        AccountDbManager.getInstance().queryAllAccounts(new Observer<List<AccountInfo>>() {
            public void onSubscribe(Disposable d) { }
            public void onNext(List<AccountInfo> accounts) { accounts.forEach(a -> uids.add(a.getUid())); }
            public void onError(Throwable e) { }
            public void onComplete() { done[0] = true; }
        });
        await(() -> done[0]);
        Collections.sort(uids);
        return uids;
    }

    /** A call to the stand-in server made elsewhere (another device, the web): its data. */
    private JsonObject server(String path, String... fields) throws Exception {
        FormBody.Builder form = new FormBody.Builder();
        // The fields are read as name and value pairs, so ("uid", u, "token", t) posts uid=u and
        // token=t; the array needs an even length.
        for (int i = 0; i < fields.length; i += 2) form.add(fields[i], fields[i + 1]);
        Request request = new Request.Builder().url(mServer.getBaseUrl() + path).post(form.build()).build();
        // The call runs synchronously on the test thread, and only the response's "data" object is
        // returned.
        return JsonParser.parseString(new OkHttpClient().newCall(request).execute().body().string())
                .getAsJsonObject().getAsJsonObject("data");
    }

    /** The chooser with these login types, as loginBySdkView opens it on a new device. */
    private FragmentActivity chooser(Integer... types) throws Exception {
        // setIdList decides which login types the chooser offers; with no saved account,
        // loginBySdkView opens the chooser instead of logging in.
        SdkSessionState.getInstance().setIdList(Arrays.asList(types));
        mSdk.loginBySdkView(mActivity);
        FragmentActivity chooser = page(mActivity);
        assertTrue(shown(chooser) instanceof FragmentLogin);
        return chooser;
    }

    @Test
    public void sdkViewLoginOpensChooserOrLogsInWithTheDeviceServerToken() throws Exception {
        // First, an empty device gets the chooser, which is then closed. After a guest login has
        // given this device a token on the server and the local store is wiped, loginBySdkView
        // logs in silently with that server token and saves the account again.
        chooser(0).finish();
        String uid = guest();
        AccountDbManager.getInstance().removeAllAccounts();
        mSdk.loginBySdkView(mActivity);
        assertEquals("login " + uid, heard());
        assertEquals(Arrays.asList(uid), savedUids());
    }

    @Test
    public void sdkViewLoginUsesTheSavedTokenAndShowsTokenErrorWhenRevoked() throws Exception {
        String uid = guest();
        mSdk.loginBySdkView(mActivity);
        assertEquals("login " + uid, heard());
        // Deleting the token on the server leaves the locally saved one revoked, so the next
        // silent login is refused and the token-error page is shown instead.
        server("/sdk/token/delete", "uid", uid, "token", mToken);
        mSdk.loginBySdkView(mActivity);
        FragmentActivity page = page(mActivity);
        assertTrue(shown(page) instanceof FragmentTokenErrorUI);
        assertEquals(0, shown(page).getArguments().getInt("login_type"));
    }

    @Test
    public void switchAccountListsSavedAccountsAndLogsInTheOneChosen() throws Exception {
        // Two guests are saved, and the page shows one of them in tv_token_name.
        List<String> uids = Arrays.asList(guest(), guest());
        mSdk.uiSwitchAccount(mActivity);
        FragmentActivity page = page(mActivity);
        assertTrue(shown(page) instanceof FragmentLoginToken);
        // The name is filled in asynchronously, so the test waits for any text before reading it.
        await(() -> ((TextView) view(page, "tv_token_name")).length() > 0);
        String current = ((TextView) view(page, "tv_token_name")).getText().toString();
        click(page, "img_token_login_show_more");
        // The account list lives in the latest popup window, not in the page's own view tree.
        RecyclerView list = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(ResourceUtil.getViewId(page, "rv_token_login_list"));
        // There is no layout pass while frames are paused, and RecyclerView creates no view
        // holders without one, so without this findViewHolderForAdapterPosition would return null.
        list.measure(1000, 1000);
        list.layout(0, 0, 1000, 1000);
        assertEquals(2, list.getAdapter().getItemCount());
        // The shown name ends with the current uid; with uids [A, B] and a shown name ending in A,
        // other is B.
        String other = current.endsWith(uids.get(0)) ? uids.get(1) : uids.get(0);
        for (int i = 0; i < 2; i++) {
            View row = list.findViewHolderForAdapterPosition(i).itemView;
            // Only the row whose name equals the other uid exactly is clicked, so only that
            // account is selected before btn_token_login.
            if (((TextView) row.findViewById(ResourceUtil.getViewId(page, "global_item_token_name"))).getText().toString().equals(other)) {
                row.performClick();
            }
        }
        click(page, "btn_token_login");
        assertEquals("login " + other, heard());
    }

    @Test
    public void loginCompletionSavesTheAccountAndUploadsLoggedEvents() throws Exception {
        String uid = guest();
        assertEquals(uid, SdkSessionState.getInstance().getUserInfo().getUid());
        assertEquals(Arrays.asList(uid), savedUids());
        // The upload is asynchronous, so the test waits until the server has recorded an event-log
        // call for this uid with the events "[]".
        await(() -> mServer.received().stream().anyMatch(r -> r.path.equals("/sdk/event/log")
                && uid.equals(r.params().get("uid")) && "[]".equals(r.params().get("events"))));
    }

    @Test
    public void sixthAccountEvictsTheOldestAndRevokesItsToken() throws Exception {
        String oldest = guest();
        String oldestToken = mToken;
        // The wait makes the first account's save time more than a second earlier than the other
        // five, so it is unambiguously the oldest.
        Thread.sleep(1100);
        List<String> kept = new ArrayList<>();
        // Five more guests make six saved accounts, one over the number kept, so the oldest is
        // evicted and its token deleted on the server.
        for (int i = 0; i < 5; i++) kept.add(guest());
        await(() -> mServer.received().stream().anyMatch(r -> r.path.equals("/sdk/token/delete")));
        // The first token-delete request seen must carry the evicted account's uid and the token
        // it logged in with.
        StandInServer.Request revoke = mServer.received().stream().filter(r -> r.path.equals("/sdk/token/delete")).findFirst().get();
        assertEquals(oldest, revoke.params().get("uid"));
        assertEquals(oldestToken, revoke.params().get("token"));
        Collections.sort(kept);
        assertEquals(kept, savedUids());
    }

    @Test
    public void deviceTokensComeFromSavedAccountsElseFromTheServer() throws Exception {
        String uid = guest();
        List<List<DeviceToken>> got = new ArrayList<>();
        IGlobalSdkAPICallback.IGetDeviceTokenCallback callback = new IGlobalSdkAPICallback.IGetDeviceTokenCallback() {
            public void onGetSuccess(List<DeviceToken> tokens) { got.add(tokens); }
            public void onGetFail() { }
            public void onDisagreePrivacy() { }
        };
        // With an account saved, the token comes from the local store: it is the guest's own
        // token, with type "ge".
        GlobalSDKGamePlatform.getInstance().getDeviceTokens(mActivity, callback);
        await(() -> got.size() == 1);
        assertEquals(mToken, got.get(0).get(0).getToken());
        assertEquals("ge", got.get(0).get(0).getType());
        // With the store wiped, the second call is answered by the server for this device and the
        // account is saved again, as savedUids shows.
        AccountDbManager.getInstance().removeAllAccounts();
        GlobalSDKGamePlatform.getInstance().getDeviceTokens(mActivity, callback);
        await(() -> got.size() == 2);
        assertEquals(uid, got.get(1).get(0).getUid());
        assertEquals(Arrays.asList(uid), savedUids());
    }

    @Test
    public void legalTermsAgreedBoxByBoxAreReportedRead() throws Exception {
        boolean[] agreed = new boolean[1];
        LoginAssistPlatform.checkLegalTerms(mActivity, () -> agreed[0] = true);
        FragmentActivity page = page(mActivity);
        // Checking only the legal-terms box leaves the go button unclickable; only once the
        // privacy box is also checked does the click run the agree action and report the read with
        // type "1".
        click(page, "global_legal_terms_check");
        assertFalse(view(page, "global_go_login_game").isClickable());
        click(page, "global_privacy_policy_check");
        click(page, "global_go_login_game");
        await(() -> agreed[0]);
        assertTrue(mServer.received().stream().anyMatch(r -> r.path.equals("/sdk/privacy/read") && "1".equals(r.params().get("type"))));
    }

    @Test
    public void logoutForgetsTheAccountSoTheNextLoginShowsTheChooser() throws Exception {
        String uid = guest();
        // Logging out reports the uid, clears the session user and removes the saved account, so
        // the next loginBySdkView falls back to the chooser.
        mSdk.logout(mActivity);
        assertEquals("logout " + uid, heard());
        assertNull(SdkSessionState.getInstance().getUserInfo());
        assertEquals(Collections.emptyList(), savedUids());
        chooser(0);
    }

    @Test
    public void logoutToNewGuestKeepsOnlyTheNewGuest() throws Exception {
        List<String> old = Arrays.asList(guest(), guest());
        // FragmentEnsure is opened directly; typing "ok" and confirming logs out with the user id
        // "new_guest" and replaces every saved account with one new guest.
        FragmentActivity page = open(ActivityLogin.getIntent(mActivity, FragmentEnsure.class, null));
        type(page, "global_create_input", "ok");
        click(page, "global_create_ensure");
        assertEquals("logout new_guest", heard());
        List<String> saved = savedUids();
        assertEquals(1, saved.size());
        assertFalse(old.contains(saved.get(0)));
        // The only saved account is then the one loginBySdkView logs in silently.
        mSdk.loginBySdkView(mActivity);
        assertEquals("login " + saved.get(0), heard());
    }

    @Test
    public void accountDeletedElsewhereIsOfferedForRecoveryAndLogsInAgain() throws Exception {
        String uid = guest();
        // Deleting the user on the server makes the next silent login show the recovery page;
        // confirming there logs the same uid in, and after that silent login works again.
        server("/sdk/user/delete", "uid", uid, "token", mToken);
        mSdk.loginBySdkView(mActivity);
        FragmentActivity page = page(mActivity);
        assertTrue(shown(page) instanceof FragmentAccountRecovery);
        assertEquals("Recoverable for 7 days", ((TextView) view(page, "global_recovery_hint")).getText().toString());
        click(page, "global_recovery_ensure");
        assertEquals("login " + uid, heard());
        mSdk.loginBySdkView(mActivity);
        assertEquals("login " + uid, heard());
    }

    @Test
    public void thirdPartyLoginFromTheChooserLogsInOrCancels() throws Exception {
        // StandInSignIn.next primes the outcome of the coming sign-in. The first result,
        // RESULT_CANCELED, reaches the game as "cancel"; the second, RESULT_OK with an account
        // extra, logs in, finishes the chooser and saves one account of type "2".
        FragmentActivity chooser = chooser(2);
        StandInSignIn.next(StandInSignIn.Outcome.CANCEL);
        click(chooser, "global_btn_login_above");
        ShadowActivity.IntentForResult signIn = shadowOf(chooser).getNextStartedActivityForResult();
        // The result is delivered straight to the chooser activity, which started the sign-in for
        // a result.
        shadowOf(chooser).receiveResult(signIn.intent, Activity.RESULT_CANCELED, signIn.intent);
        assertEquals("cancel", heard());
        click(chooser, "global_btn_login_above");
        signIn = shadowOf(chooser).getNextStartedActivityForResult();
        shadowOf(chooser).receiveResult(signIn.intent, Activity.RESULT_OK, signIn.intent.putExtra("authAccount", "ann@example.com"));
        String uid = heard().substring("login ".length());
        assertTrue(chooser.isFinishing());
        assertEquals("2", SdkSessionState.getInstance().getUserInfo().getType());
        assertEquals(Arrays.asList(uid), savedUids());
    }

    /** A third-party sign-in that the game's activity hands on through the facade. */
    private void signIn(String account) {
        // Takes the sign-in request that the SDK started on the game's activity and hands its
        // result to mSdk.onActivityResult with the same request code, which is the path a game's
        // own onActivityResult takes.
        ShadowActivity.IntentForResult signIn = shadowOf(mActivity).getNextStartedActivityForResult();
        mSdk.onActivityResult(mActivity, signIn.requestCode, Activity.RESULT_OK, signIn.intent.putExtra("authAccount", account));
    }

    @Test
    public void bindThenCheckFindsTheBoundAccountOnly() throws Exception {
        String uid = guest();
        // The bind starts a sign-in on the game activity, which signIn() answers; the check
        // afterwards finds the bound uid for the same account and fails with 20004 for another
        // one.
        ThirdAssistPlatform.bindThirdAccount(mActivity, 2, uid, mToken, new IGlobalSdkAPICallback.IThirdBindCallback() {
            public void onBindSuccess(LoginBean loginBean) { mGame.add("bound " + loginBean.getUid()); }
            public void onBindFail(int code, String msg) { mGame.add("bind fail " + code); }
        });
        signIn("ann@example.com");
        assertEquals("bound " + uid, heard());
        IGlobalSdkAPICallback.ICheckThirdUserCallback check = new IGlobalSdkAPICallback.ICheckThirdUserCallback() {
            public void onCheckSuccess(LoginBean loginBean) { mGame.add("user " + loginBean.getUid()); }
            public void onCheckFail(int code, String msg) { mGame.add("check fail " + code); }
        };
        ThirdAssistPlatform.checkThirdUser(mActivity, 2, check);
        signIn("ann@example.com");
        assertEquals("user " + uid, heard());
        ThirdAssistPlatform.checkThirdUser(mActivity, 2, check);
        signIn("bob@example.com");
        assertEquals("check fail 20004", heard());
    }

    @Test
    public void phoneLoginLogsInTheAccountOfTheNumber() throws Exception {
        FragmentActivity chooser = chooser(7, 0);
        // The chooser's upper button opens the phone page, where typing a number and confirming
        // logs in.
        click(chooser, "global_btn_login_above");
        FragmentActivity phone = page(chooser);
        type(phone, "global_phone_input", "+12025550123");
        click(phone, "global_phone_ensure");
        String uid = heard().substring("login ".length());
        assertTrue(chooser.isFinishing());
        // The number reaches the server as the ndid of a guest login, so the account belongs to
        // that number.
        assertTrue(mServer.received().stream().anyMatch(r -> r.path.equals("/sdk/login/guest") && "+12025550123".equals(r.params().get("ndid"))));
        // The server's token list for the number names the uid that just logged in as its first
        // entry.
        assertEquals(uid, server("/sdk/token/list", "ndid", "+12025550123").getAsJsonArray("tokens").get(0).getAsJsonObject().get("uid").getAsString());
    }

    @Test
    public void migrationCodeMovesAnotherDevicesAccountHere() throws Exception {
        // The account is first created on the server for another ndid, and its uid and inheritCode
        // are what the migration page is given.
        JsonObject other = server("/sdk/login/guest", "ndid", "other-device");
        FragmentActivity chooser = chooser(13, 0);
        click(chooser, "global_btn_login_above");
        FragmentActivity page = page(chooser);
        type(page, "global_ed_uid", other.get("uid").getAsString());
        type(page, "global_ed_migration_code", other.get("inheritCode").getAsString());
        // The migration needs two clicks, one to submit and one to confirm; afterwards the account
        // logs in here and becomes the first token on this device's list.
        click(page, "global_btn_migration_login");
        click(page, "global_btn_migration_login_ensure");
        assertEquals("login " + other.get("uid").getAsString(), heard());
        assertTrue(chooser.isFinishing());
        assertEquals(other.get("uid").getAsString(), server("/sdk/token/list", "ndid", DeviceUtil.getDeviceIdentifier(mActivity))
                .getAsJsonArray("tokens").get(0).getAsJsonObject().get("uid").getAsString());
    }

    @Test
    public void userInfoNamesTheGuestAndTheBoundThirdPartyTypes() throws Exception {
        String uid = guest();
        // A guest reports type "ge" and the name "Guest <uid>".
        UserInfo guest = mSdk.getUserInfo(mActivity);
        assertEquals("ge", guest.getType());
        assertEquals("Guest " + uid, guest.getName());
        ThirdAssistPlatform.loginWithThird(mActivity, 2);
        signIn("ann@example.com");
        // The third-party login's line is discarded; the loop then asks twice, checking that a
        // repeated call gives the same types.
        heard();
        for (int i = 0; i < 2; i++) {
            UserInfo user = mSdk.getUserInfo(mActivity);
            assertEquals("third", user.getType());
            assertEquals("google", user.getThirdType());
            assertEquals("google", user.getThirdUsers().get(0).getThirdType());
        }
    }
}
