/*
 * Drives the SDK's account screens under Robolectric against the StandInServer on port 18380. Each
 * test first puts values into the shared SdkSessionState singleton. It then opens a screen either
 * from the intent ActivityLogin.getIntent builds or from the intent a platform call starts on the
 * host activity. It clicks and types into views found by resource name, and waits for the login or
 * logout callback installed in setUp to write its outcome into mGame. Frame callbacks are paused,
 * so every step advances the main looper's clock explicitly through idle or await.
 */
package com.renlano.global.core.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.renlano.global.base.AppContext;
import com.renlano.global.base.resource.ResourceUtil;
import com.renlano.global.base.util.PreferenceUtil;
import com.renlano.global.core.assist.AssistPlatformInit;
import com.renlano.global.core.assist.LoginAssistPlatform;
import com.renlano.global.core.assist.NotificationAssistPlatform;
import com.renlano.global.core.assist.ThirdAssistPlatform;
import com.renlano.global.core.bean.LoginBean;
import com.renlano.global.core.bean.PrivacyContentBean;
import com.renlano.global.core.cache.SdkSessionState;
import com.renlano.global.core.db.AccountDbManager;
import com.renlano.global.core.moudle.pay.ActivitySdkManager;
import com.renlano.global.core.net.ApiClient;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;
import java.util.function.BooleanSupplier;

import stub.server.StandInServer;

/** The account screens, each opened through the call that opens it, against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class AccountScreensTest {
    /**
     * Started fresh for each test on the port the test URLs use, and stopped in tearDown so the
     * next test can bind the same port again.
     */
    private StandInServer mServer;
    private Activity mActivity;
    /**
     * One-slot array so the anonymous callbacks can write to it. It holds the uid on success,
     * "fail <code>", "cancel" or a logout reason, and null means no answer has arrived yet.
     */
    private final String[] mGame = new String[1];

    @Before
    public void setUp() throws Exception {
        AppContext.init(RuntimeEnvironment.getApplication());
        mServer = StandInServer.start(18380);
        mActivity = Robolectric.buildActivity(Activity.class).setup().get();
        // With the choreographer paused, frame callbacks run only when the clock moves, which is
        // why the helpers use idleFor with a duration rather than draining the queue.
        ShadowChoreographer.setPaused(true);
        // Removing saved accounts and resetting the session keeps a guest from an earlier test off
        // the token page and out of the user info the tests compare against.
        AccountDbManager.getInstance().removeAllAccounts();
        SdkSessionState.getInstance().reset();
        SdkSessionState.getInstance().setPrivacyAgreed(true);
        // Turns each login outcome into one string in mGame, so a test can wait on "mGame[0] !=
        // null" and then compare the value.
        SdkSessionState.getInstance().setLoginCallback(new com.renlano.global.core.IGlobalSdkAPICallback.ILoginCallback() {
            public void onLoginSuccess(String uid, String token, String sessionId) { mGame[0] = uid; }
            public void onLoginFail(int code, String msg, String sessionId) { mGame[0] = "fail " + code; }
            public void onLoginCancel() { mGame[0] = "cancel"; }
            public void onDisagreePrivacy() { }
        });
        // The logout reason lands in the same slot; the new-guest and delete tests expect
        // "new_guest" and "delete_user" here.
        SdkSessionState.getInstance().setLogoutCallback(new com.renlano.global.core.IGlobalSdkAPICallback.ILogoutCallback() {
            public void onLogoutSuccess(String reason) { mGame[0] = reason; }
            public void onLogoutFail(int code, String msg) { }
        });
    }

    @After
    public void tearDown() {
        mServer.stop();
    }

    /**
     * Polls for up to 30 seconds. Each round advances the main looper by 20 ms so posted UI work
     * and responses handed to the main thread run, then sleeps 10 ms so background request threads
     * can progress. The final assert checks once more, so a condition that turns true on the last
     * round still passes; otherwise it fails with "no answer".
     */
    private static void await(BooleanSupplier done) throws InterruptedException {
        for (long end = System.currentTimeMillis() + 30000; !done.getAsBoolean() && System.currentTimeMillis() < end; ) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            Thread.sleep(10);
        }
        assertTrue("no answer", done.getAsBoolean());
    }

    /**
     * Loads the component class the intent names and builds it with that intent through create,
     * start and resume. The cast fails if the host is not a FragmentActivity. The idle afterwards
     * lets the first fragment transaction and frame run before the caller looks up views.
     */
    private FragmentActivity open(Intent intent) throws ClassNotFoundException {
        Class<? extends Activity> host = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        FragmentActivity activity = (FragmentActivity) Robolectric.buildActivity(host, intent).setup().get();
        idle();
        return activity;
    }

    /**
     * For screens that a platform call starts instead of the test. It waits until the host has
     * recorded a started intent, then takes that intent, which getNextStartedActivity removes from
     * the queue, and opens it.
     */
    private FragmentActivity openStarted() throws Exception {
        await(() -> shadowOf(mActivity).peekNextStartedActivity() != null);
        return open(shadowOf(mActivity).getNextStartedActivity());
    }

    // Drawing frames come with time, and a pending frame holds the queue back, so time is let pass.
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    /**
     * Resolves the id from the resource name at run time. An unknown name gives no view, and the
     * caller's cast or click then fails.
     */
    private static <T extends View> T view(Activity activity, String name) {
        return activity.findViewById(ResourceUtil.getViewId(activity, name));
    }

    private static void type(Activity activity, String name, String text) {
        ((EditText) view(activity, name)).setText(text);
    }

    /**
     * Idles after the click so the work the click posts has run before the test asserts.
     */
    private static void click(Activity activity, String name) {
        view(activity, name).performClick();
        idle();
    }

    /**
     * Clears mGame after reading the uid, so a later await in the same test waits for a new answer
     * instead of seeing this login.
     */
    private String guestLogin() throws Exception {
        com.renlano.global.core.GlobalSDKGamePlatform.getInstance().guestLoginByGame(mActivity);
        await(() -> mGame[0] != null);
        String uid = mGame[0];
        mGame[0] = null;
        return uid;
    }

    /**
     * Serialises the session's user info to JSON and parses it back, giving a LoginBean with the
     * same JSON fields for screens that take a bean argument.
     */
    private LoginBean bean() {
        return new Gson().fromJson(new Gson().toJson(SdkSessionState.getInstance().getUserInfo()), LoginBean.class);
    }

    @Test
    public void chooserShowsConfigTypesAndGuestLoginClosesIt() throws Exception {
        // With the id list 0, 1, 13 the test expects the upper button to read Guest, the middle
        // one Facebook, and the privacy line to be hidden.
        SdkSessionState.getInstance().setIdList(Arrays.asList(0, 1, 13));
        Activity chooser = open(ActivityLogin.getIntent(mActivity, FragmentLogin.class, null));
        assertEquals("Login with Guest", ((Button) view(chooser, "global_btn_login_above")).getText().toString());
        assertEquals("Login with Facebook", ((Button) view(chooser, "global_btn_login_middle")).getText().toString());
        assertEquals(View.GONE, view(chooser, "global_tv_privacy").getVisibility());
        // The upper button logs in as guest. The callback's uid must match the session's user
        // info, and the chooser must be finishing afterwards.
        click(chooser, "global_btn_login_above");
        await(() -> mGame[0] != null);
        assertEquals(SdkSessionState.getInstance().getUserInfo().getUid(), mGame[0]);
        assertTrue(chooser.isFinishing());
    }

    // The privacy line's second link opens the protocol page
    @Test
    public void privacyLineLinksTheProtocolPage() throws Exception {
        SdkSessionState.getInstance().setIdList(Arrays.asList(0));
        SdkSessionState.getInstance().updateLoginType(1, 1);
        SdkSessionState.getInstance().setPrivacyContent(new Gson().fromJson(
                "{\"content\":\"Read the Privacy and Terms\",\"privacy\":\"Privacy\",\"protocol\":\"Terms\"}", PrivacyContentBean.class));
        SdkSessionState.getInstance().setPrivacyVersion("http://127.0.0.1:18380/privacy");
        SdkSessionState.getInstance().setChannel("http://127.0.0.1:18380/protocol");
        Activity chooser = open(ActivityLogin.getIntent(mActivity, FragmentLogin.class, null));
        CharSequence line = ((TextView) view(chooser, "global_tv_privacy")).getText();
        ((Spanned) line).getSpans(line.length() - 1, line.length(), ClickableSpan.class)[0].onClick(null);
        idle();
        // The protocol page is shown as a platform fragment tagged "ActivitySDK" on the chooser,
        // and the URL it loads is read from its arguments.
        String url = chooser.getFragmentManager().findFragmentByTag("ActivitySDK").getArguments().getString("url");
        ActivitySdkManager.releaseSdk(); // the page is kept by the activity SDK beyond this test
        // Only the prefix is checked: the base set as channel followed by ".html", so anything
        // appended after it does not matter.
        assertTrue(url, url.startsWith("http://127.0.0.1:18380/protocol.html"));
    }

    @Test
    public void otherWaysListsGuestAndEveryTypeAndBackCancels() throws Exception {
        // Three configured types give four entries in Other ways, the extra one being guest.
        SdkSessionState.getInstance().setIdList(Arrays.asList(1, 2, 13));
        FragmentActivity chooser = open(ActivityLogin.getIntent(mActivity, FragmentLogin.class, null));
        click(chooser, "global_tv_login_other");
        assertEquals(4, ((RecyclerView) view(chooser, "global_recycle_login_type")).getAdapter().getItemCount());
        // The first back press returns from Other ways to the chooser fragment. The second, on the
        // chooser itself, reports a cancel and finishes the activity.
        chooser.onBackPressed();
        idle();
        assertTrue(chooser.getSupportFragmentManager().findFragmentById(android.R.id.content) instanceof FragmentLogin);
        chooser.onBackPressed();
        assertEquals("cancel", mGame[0]);
        assertTrue(chooser.isFinishing());
    }

    // The server's login types: the chooser's buttons and Other ways show each type once
    @Test
    public void serverLoginTypesShowEachTypeOnce() throws Exception {
        // Fetches the config from the server and applies it, which fills the id list the chooser
        // reads; the test waits until that list is set before opening the chooser.
        ApiClient.fetchConfig(mActivity, false).subscribe(config -> AssistPlatformInit.updateConfig(mActivity, config));
        await(() -> SdkSessionState.getInstance().getIdList() != null);
        FragmentActivity chooser = open(ActivityLogin.getIntent(mActivity, FragmentLogin.class, null));
        Set<String> shown = new HashSet<>();
        for (String button : new String[] {"global_btn_login_above", "global_btn_login_middle", "global_btn_login_bottom"}) {
            String text = ((Button) view(chooser, button)).getText().toString();
            assertTrue("twice: " + text, shown.add(text));
        }
        click(chooser, "global_tv_login_other");
        idle(); // the grid is laid out a frame later
        RecyclerView types = view(chooser, "global_recycle_login_type");
        shown.clear();
        // Only laid-out children are read, so the closing assert also checks that every adapter
        // item was laid out. Any duplicate text fails inside the loop.
        for (int i = 0; i < types.getChildCount(); i++) {
            String text = ((TextView) types.getChildAt(i)).getText().toString();
            assertTrue("twice: " + text, shown.add(text));
        }
        assertEquals(types.getAdapter().getItemCount(), shown.size());
    }

    @Test
    public void savedAccountLogsInWithItsToken() throws Exception {
        String uid = guestLogin();
        Activity page = open(ActivityLogin.getIntent(mActivity, FragmentLoginToken.class, null));
        // The saved account's name may be filled in after the page opens, so the test waits until
        // it reads "Guest " plus the uid before tapping login.
        await(() -> ((TextView) view(page, "tv_token_name")).getText().toString().equals("Guest " + uid));
        click(page, "btn_token_login");
        await(() -> mGame[0] != null);
        assertEquals(uid, mGame[0]);
    }

    @Test
    public void newGuestNeedsOkTyped() throws Exception {
        String uid = guestLogin();
        Activity page = open(ActivityLogin.getIntent(mActivity, FragmentEnsure.class, null));
        // Any text other than ok leaves the confirm button unclickable. " ok " with spaces enables
        // it, and confirming reports "new_guest" through the logout callback.
        type(page, "global_create_input", "no");
        assertFalse(view(page, "global_create_ensure").isClickable());
        type(page, "global_create_input", " ok ");
        click(page, "global_create_ensure");
        await(() -> mGame[0] != null);
        assertEquals("new_guest", mGame[0]);
    }

    @Test
    public void deleteRefusedByServerKeepsAccountThenDeletes() throws Exception {
        guestLogin();
        String token = SdkSessionState.getInstance().getUserInfo().getToken();
        // A token the server refuses makes the first delete fail. The test waits until the request
        // reaches "/sdk/user/delete", then idles another 200 ms so the refusal is handled, and the
        // page must still be open.
        SdkSessionState.getInstance().getUserInfo().setToken("not-a-token");
        Bundle args = new Bundle();
        args.putBoolean(FragmentEnsure.FRAGMENT_FROM_DELETE, true);
        Activity page = open(ActivityLogin.getIntent(mActivity, FragmentEnsure.class, args));
        type(page, "global_create_input", "OK");
        click(page, "global_create_ensure");
        await(() -> mServer.received().stream().anyMatch(r -> r.path.equals("/sdk/user/delete")));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        assertFalse(page.isFinishing());
        // With the real token back, the same confirm button deletes the account and reports
        // "delete_user".
        SdkSessionState.getInstance().getUserInfo().setToken(token);
        click(page, "global_create_ensure");
        await(() -> mGame[0] != null);
        assertEquals("delete_user", mGame[0]);
    }

    @Test
    public void legalTermsShownUntilAgreed() throws Exception {
        boolean[] agreed = new boolean[1];
        LoginAssistPlatform.checkLegalTerms(mActivity, () -> agreed[0] = true);
        Activity page = openStarted();
        // The terms page is expected to hold two contract entries. Its continue button stays
        // unclickable until "agree all" is tapped, which runs the callback and finishes the page.
        assertEquals(2, SdkSessionState.getInstance().getPrivacyState().getPrivacyContractV3().size());
        assertFalse(view(page, "global_go_login_game").isClickable());
        click(page, "global_agree_all_terms");
        await(() -> agreed[0]);
        assertTrue(page.isFinishing());
    }

    @Test
    public void migrationCodeChecksInputThenReportsServerRefusal() throws Exception {
        String[] result = new String[1];
        ThirdAssistPlatform.showMigrationCodeLogin(mActivity, false, new ActivityMigrationCodeLogin.MCodeLoginListener() {
            public void onSuccess(LoginBean loginBean) { result[0] = loginBean.getUid(); }
            public void onFail(int code, String msg) { result[0] = "fail " + code; }
            public void onCancel() { result[0] = "cancel"; }
        });
        Activity page = openStarted();
        // "12a" is rejected on the device with a toast before any request. After the uid is fixed
        // to 999, the login and its confirm step reach the server, whose refusal arrives as "fail
        // 20003".
        type(page, "global_ed_uid", "12a");
        type(page, "global_ed_migration_code", "abcd1234");
        click(page, "global_btn_migration_login");
        assertEquals("Wrong UID or migration code", ShadowToast.getTextOfLatestToast());
        type(page, "global_ed_uid", "999");
        click(page, "global_btn_migration_login");
        click(page, "global_btn_migration_login_ensure");
        await(() -> result[0] != null);
        assertEquals("fail 20003", result[0]);
    }

    @Test
    public void phoneNumberIsCheckedThenReported() throws Exception {
        String[] result = new String[1];
        ThirdAssistPlatform.showPhoneLogin(mActivity, new FragmentPhone.PhoneResultListener() {
            public void onPhoneResult(String phoneNumber) { result[0] = phoneNumber; }
            public void onCancel() { result[0] = "cancel"; }
        });
        Activity page = openStarted();
        // Text that is not a phone number gives a toast. A number in international form is handed
        // to the listener unchanged and also stored in the session.
        type(page, "global_phone_input", "call me");
        click(page, "global_phone_ensure");
        assertEquals("Please enter a valid phone number", ShadowToast.getTextOfLatestToast());
        type(page, "global_phone_input", "+12025550123");
        click(page, "global_phone_ensure");
        assertEquals("+12025550123", result[0]);
        assertEquals("+12025550123", SdkSessionState.getInstance().getPhoneNumber());
    }

    @Test
    public void recoveryLogsTheAccountInAgain() throws Exception {
        String uid = guestLogin();
        // Recovery is started with the logged-in guest's bean, and confirming must log the same
        // uid in again.
        LoginAssistPlatform.startAccountRecovery(mActivity, bean());
        Activity page = openStarted();
        click(page, "global_recovery_ensure");
        await(() -> mGame[0] != null);
        assertEquals(uid, mGame[0]);
    }

    @Test
    public void bindHintLaterFinishesLoginAndCanBeTurnedOff() throws Exception {
        String uid = guestLogin();
        Bundle args = new Bundle();
        // The bean goes under the key the bind-hint fragment reads. "Never" turns the hint
        // preference off, and "later" completes the pending login with the guest's uid.
        args.putParcelable("bind_hint_loginbean", bean());
        Activity page = open(ActivityLogin.getIntent(mActivity, FragmentBindHint.class, args));
        click(page, "global_bind_hint_never");
        click(page, "global_bind_hint_later");
        await(() -> mGame[0] != null);
        assertEquals(uid, mGame[0]);
        assertFalse(PreferenceUtil.getBoolean(page, "preference_param_show_bind_hint", true));
    }

    @Test
    public void tokenErrorLeadsToChooser() throws Exception {
        Bundle args = new Bundle();
        // With login_type 1 the token-error page's login button must replace the content fragment
        // with the chooser.
        args.putInt("login_type", 1);
        FragmentActivity page = open(ActivityLogin.getIntent(mActivity, FragmentTokenErrorUI.class, args));
        click(page, "global_token_error_login");
        System.out.println("DBG2 " + page.getSupportFragmentManager().getFragments());
        assertTrue(page.getSupportFragmentManager().findFragmentById(android.R.id.content) instanceof FragmentLogin);
    }

    @Test
    public void pushDisagreementIsKeptAndTurnsPushOff() throws Exception {
        // The push terms page is expected to show the text held as the session's server id.
        SdkSessionState.getInstance().setServerId("Push terms");
        NotificationAssistPlatform.registerSdkPush(mActivity, "1", "r", "s", 1);
        Activity page = openStarted();
        assertEquals("Push terms", ((TextView) view(page, "global_push_terms_text")).getText().toString());
        // Disagreeing saves both the "don't show terms again" preference and push turned off, then
        // closes the page.
        click(page, "global_push_disagree");
        assertFalse(PreferenceUtil.getBoolean(page, "preference_param_show_push_terms", true));
        assertFalse(PreferenceUtil.getBoolean(page, "preference_param_settings_push_state", true));
        assertTrue(page.isFinishing());
    }
}
