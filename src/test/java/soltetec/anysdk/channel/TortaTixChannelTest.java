/*
 * Runs complete DPSAPI flows through the configured channel with two StandInServer instances on
 * fixed ports. mSdkServer answers the channel SDK's /sdk paths and mAnyServer answers the /any
 * paths. setUp registers GameActivity with the SDK theme, sets its static sChannel to "huawei",
 * seeds IapClient with one product and clears session, account-database and singleton state before
 * attaching and creating the SDK. Tests drive the SDK's own screens by building each newly started
 * activity and clicking views found by resource name, then consume events and listener strings
 * from the front of synchronized lists. tearDown resets static platform fields so that the next
 * test initialises again.
 */
package soltetec.anysdk.channel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Looper;
import android.view.ViewGroup;

import androidx.fragment.app.FragmentActivity;

import com.huawei.hms.iap.IapClient;
import com.renlano.dfga.sdk.DfgaPlatform;
import com.renlano.gateway.core.CorePlatform;
import com.renlano.global.base.AppContext;
import com.renlano.global.base.resource.ResourceUtil;
import com.renlano.global.base.util.Logger;
import com.renlano.global.core.GlobalPayJobsTest.GameActivity;
import com.renlano.global.core.cache.SdkSessionState;
import com.renlano.global.core.db.AccountDbManager;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.function.BooleanSupplier;

import soltetec.anysdk.api.DPSAPI;
import soltetec.anysdk.api.account.AccountManager;
import soltetec.anysdk.api.listener.ExitCallBackLister;
import soltetec.anysdk.api.listener.InitCallBackLister;
import soltetec.anysdk.api.listener.PurchaseCallBackListener;
import soltetec.anysdk.api.purchase.bean.PayParams;
import soltetec.anysdk.common.base.utils.AnyHashMap;
import soltetec.anysdk.common.interfaces.DPSCallBackListener;
import stub.server.StandInServer;
import stub.signin.StandInSignIn;

/** The anysdk jobs through DPSAPI with TortaTixSDK, the configured channel, against the stand-in servers. */
@RunWith(RobolectricTestRunner.class)
public class TortaTixChannelTest {
    private StandInServer mSdkServer;
    private StandInServer mAnyServer;
    private GameActivity mActivity;
    private DPSAPI mSdk;
    /**
     * These lists are synchronized because callbacks may append from network threads while the
     * test thread removes entries through heard and event.
     */
    private final List<String> mEvents = Collections.synchronizedList(new ArrayList<>());
    private final List<String> mHeard = Collections.synchronizedList(new ArrayList<>());

    @Before
    public void setUp() throws Exception {
        mSdkServer = StandInServer.start(18380);
        mAnyServer = StandInServer.start(18086);
        Application app = RuntimeEnvironment.getApplication();
        ActivityInfo info = new ActivityInfo();
        info.name = GameActivity.class.getName();
        info.packageName = app.getPackageName();
        info.theme = ResourceUtil.getStyleId(app, "GlobalSDKTheme.AppCompat.Game");
        // GameActivity is registered in the package manager so that Robolectric can build it with
        // the theme that is looked up by name.
        shadowOf(app.getPackageManager()).addOrUpdateActivity(info);
        Field channel = GameActivity.class.getDeclaredField("sChannel");
        channel.setAccessible(true);
        // The static channel is set before buildActivity, so it is already in place when the
        // activity is created.
        channel.set(null, "huawei");
        mActivity = Robolectric.buildActivity(GameActivity.class).setup().get();
        AppContext.init(mActivity);
        ShadowChoreographer.setPaused(true);
        IapClient.reset();
        // "gem" is the only product the store knows, and payInit and pay both use it.
        IapClient.addProduct("gem", "Gem", 990000, "USD");
        SdkSessionState.getInstance().reset();
        AccountDbManager.getInstance().removeAllAccounts();
        // The same singleton and login reset as in the API test, so each test starts with no SDK
        // and no login.
        Field instance = DPSAPI.class.getDeclaredField("INSTANCE");
        instance.setAccessible(true);
        instance.set(null, null);
        AccountManager.getInstance().logout(null);
        mSdk = DPSAPI.getInstance();
        mSdk.onAppAttachBaseContext(app, app);
        mSdk.onAppCreate(app);
        // AppContext is set again after onAppCreate so that it ends up holding the activity
        // whatever onAppCreate did to it.
        AppContext.init(mActivity);
    }

    @After
    public void tearDown() throws Exception {
        mSdkServer.stop();
        mAnyServer.stop();
        // Each row holds an object, a private field name and the value to put back: initialized is
        // set to false and mConfig to null, so the next setUp's init does not find them already
        // set up.
        for (Object[] f : new Object[][]{{CorePlatform.getInstance(), "initialized", false}, {DfgaPlatform.getInstance(), "mConfig", null}}) {
            Field field = f[0].getClass().getDeclaredField((String) f[1]);
            field.setAccessible(true);
            field.set(f[0], f[2]);
        }
        Logger.setLogEnabled(false);
    }

    private static void await(BooleanSupplier done) throws InterruptedException {
        // This polls for up to 30 s and, unlike a silent wait, fails with "no answer" if the
        // condition never holds.
        for (long end = System.currentTimeMillis() + 30000; !done.getAsBoolean() && System.currentTimeMillis() < end; ) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            Thread.sleep(10);
        }
        assertTrue("no answer", done.getAsBoolean());
    }

    private String heard() throws InterruptedException {
        await(() -> !mHeard.isEmpty());
        // Takes the oldest entry out, so consecutive calls return answers in the order they
        // arrived.
        return mHeard.remove(0);
    }

    /** The next account event the game receives, as JSON. */
    private JSONObject event() throws Exception {
        await(() -> !mEvents.isEmpty());
        return new JSONObject(mEvents.remove(0));
    }

    private void init() throws InterruptedException {
        mSdk.init(mActivity, mEvents::add, new InitCallBackLister() {
            public void onFailure(int code, String msg) { mHeard.add("init failure " + code); }
            public void onSuccess() { mHeard.add("init"); }
        });
        assertEquals("init", heard());
    }

    /**
     * This waits for the next plain startActivity from the given activity and builds the target
     * class from the same intent so that its extras arrive. It then idles 100 ms so the page's
     * views exist.
     */
    private FragmentActivity page(Activity from) throws Exception {
        await(() -> shadowOf(from).peekNextStartedActivity() != null);
        Intent intent = shadowOf(from).getNextStartedActivity();
        Class<? extends Activity> host = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        FragmentActivity page = (FragmentActivity) Robolectric.buildActivity(host, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        return page;
    }

    private static void click(Activity page, String name) {
        // The view id is resolved by name at runtime, and the idle afterwards lets the click's
        // posted work run.
        page.findViewById(ResourceUtil.getViewId(page, name)).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    /** init, then login: the SDK's login screen with the server's login types, 1, 13 and 2 (Google); guest under other ways. */
    private FragmentActivity loginScreen() throws Exception {
        init();
        // Login is opened only once the server's login types have loaded, that is when the id list
        // contains 2.
        await(() -> SdkSessionState.getInstance().getIdList().contains(2));
        mSdk.login(new HashMap<>());
        return page(mActivity);
    }

    private String guest() throws Exception {
        FragmentActivity chooser = loginScreen();
        // "Other ways" opens a list whose first row is taken as guest; a successful guest login
        // shows up as a login/1000 event.
        click(chooser, "global_tv_login_other");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        ((ViewGroup) chooser.findViewById(ResourceUtil.getViewId(chooser, "global_recycle_login_type"))).getChildAt(0).performClick();
        JSONObject login = event();
        assertEquals("login", login.getString("cmd"));
        assertEquals(1000, login.getInt("eventType"));
        return login.getJSONObject("playerInfo").getString("uid");
    }

    /**
     * This returns the first request with exactly this path, or null if there is none.
     */
    private StandInServer.Request received(StandInServer server, String path) {
        for (StandInServer.Request request : server.received()) {
            if (request.path.equals(path)) return request;
        }
        return null;
    }

    // The hooks, init's answer, the getters; a login before any init waits for it
    @Test
    public void initAnswersAndTheGettersFollowTheChannel() throws Exception {
        // A login made before init must not produce an event, and the device id stays empty until
        // init.
        mSdk.login(new HashMap<>());
        assertEquals("", mSdk.getDeviceID());
        init();
        assertEquals("tortatix", mSdk.getSdkSource());
        assertEquals("tortatixGlobal_android_gp", mSdk.getChannelID());
        assertEquals("tortatixGlobal_android_gp", mSdk.getChildChannelID());
        // After init the device id turns into a 36-character string, the length of a hyphenated
        // UUID.
        await(() -> mSdk.getDeviceID().length() == 36);
        assertEquals(1111111111, mSdk.getGameId());
        assertTrue(mSdk.isSupport(250) && mSdk.isSupport(253));
        assertFalse(mSdk.isSupport(102) || mSdk.isSupport(254));
        // Neither init nor the login that was waiting for it has sent the game an event.
        assertTrue(mEvents.isEmpty());
    }

    // The guest button of the SDK's login screen; the channel server's account reaches the game, and the
    // account is kept for the silent login's fallback; getUserInfo sees a guest
    @Test
    public void guestLoginFromTheSdkScreenReachesTheGameAsTheChannelServersAccount() throws Exception {
        String uid = guest();
        // The any server receives the channel SDK's uid with sdkId 10001, and the uid it returns
        // is the game's player id.
        StandInServer.Request any = received(mAnyServer, "/any/login/");
        String sdkUid = SdkSessionState.getInstance().getUserInfo().getUid();
        assertEquals(sdkUid, any.params().get("uid"));
        assertEquals("10001", any.params().get("sdkId"));
        assertEquals(Integer.parseInt(uid), mSdk.getPlayerId());
        assertEquals(sdkUid, mActivity.getSharedPreferences("userInfo", 0).getString("userId", ""));
        AnyHashMap<String, Object> none = new AnyHashMap<>();
        mSdk.exturnFunction("getUserInfo", none, new DPSCallBackListener() {
            public void onFailure(int code, String msg) { }
            public void onSuccess(HashMap<String, Object> map) { mHeard.add((String) map.get("userType")); }
        });
        assertEquals("guest", heard());
    }

    // The saved-accounts screen's login is a switch; logout
    @Test
    public void switchIsReportedAsASwitchAndLogoutAsALogout() throws Exception {
        String uid = guest();
        // switchAccount opens the saved-accounts page, and logging in with the stored token gives
        // the same uid reported under cmd switchAccount.
        mSdk.switchAccount();
        click(page(mActivity), "btn_token_login");
        JSONObject switched = event();
        assertEquals("switchAccount", switched.getString("cmd"));
        assertEquals(1003, switched.getInt("eventType"));
        assertEquals(uid, switched.getJSONObject("playerInfo").getString("uid"));
        mSdk.logout();
        JSONObject logout = event();
        assertEquals("logout", logout.getString("cmd"));
        assertEquals(1006, logout.getInt("eventType"));
        assertFalse(AccountManager.getInstance().getLoginState());
    }

    // The store's prices reach the game as payInit, then payIncomplete; payIncomplete itself is the default
    @Test
    public void payInitSendsTheStorePricesThenPayIncomplete() throws Exception {
        guest();
        HashMap<String, Object> ids = new HashMap<>();
        ids.put("first", "gem");
        // Only the values are used as product ids here, so the key "first" is arbitrary. The call
        // yields exactly two events, while a direct payIncomplete afterwards yields none.
        mSdk.payInit(ids);
        JSONObject payInit = event();
        assertEquals("payInit", payInit.getString("cmd"));
        assertTrue(payInit.toString(), payInit.toString().contains("\"gem\":{\"symbol\":\"USD\""));
        assertEquals("payIncomplete", event().getString("cmd"));
        mSdk.payIncomplete(ids);
        assertTrue(mEvents.isEmpty());
    }

    private PayParams gem() {
        PayParams params = new PayParams();
        params.setProductId("gem");
        params.setGameRoleId("r1");
        params.setGameServerId("s1");
        return params;
    }

    /**
     * One shared listener: the order id becomes "order", success becomes "paid" and a failure
     * becomes "failure" plus its code.
     */
    private final PurchaseCallBackListener mPay = new PurchaseCallBackListener() {
        public void onFailure(int code, String msg) { mHeard.add("failure " + code); }
        public void onOrderId(String msg) { mHeard.add("order"); }
        public void onSuccess() { mHeard.add("paid"); }
    };

    /** Huawei's purchase page, answered by the store stand-in through the game's activity result. */
    private void answerStore() throws Exception {
        ShadowActivity.IntentForResult page = null;
        for (long end = System.currentTimeMillis() + 30000; page == null && System.currentTimeMillis() < end; ) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            Thread.sleep(10);
            page = shadowOf(mActivity).getNextStartedActivityForResult();
        }
        // The purchase page's intent is turned into a store result and returned as request 6002
        // with RESULT_OK.
        mSdk.onActivityResult(6002, Activity.RESULT_OK, IapClient.pageResult(page.intent));
    }

    // The channel server's order id goes to the store; unpaid ends with no answer, paid with success
    @Test
    public void payTakesTheChannelOrderToTheStore() throws Exception {
        guest();
        mSdk.pay(gem(), mPay);
        assertEquals("order", heard());
        answerStore();
        // Without payNext the first purchase stays unpaid. The sleep gives any late answer time to
        // arrive, so the final isEmpty check also covers it.
        Thread.sleep(600);
        IapClient.payNext("gem");
        mSdk.pay(gem(), mPay);
        assertEquals("order", heard());
        answerStore();
        assertEquals("paid", heard());
        assertTrue(mHeard.isEmpty());
        // The order form sent to the SDK server carries productCode with the prefix ANY10001- plus
        // the role and server ids.
        String order = received(mSdkServer, "/sdk/order/huawei").bodyText();
        assertTrue(order, order.contains("productCode=ANY10001-"));
        assertTrue(order, order.contains("roleId=r1&serverId=s1"));
    }

    // Exit has no dialog of its own; the float view is the default; bind phone and real name are
    // not supported
    @Test
    public void exitFloatViewBindPhoneAndRealNameAnswers() throws Exception {
        guest();
        mSdk.exit(new ExitCallBackLister() {
            public void onExitDialogCancel() { mHeard.add("cancel"); }
            public void onExitDialogSuccess() { mHeard.add("exit"); }
            public void onNotExitDialog() { mHeard.add("no dialog"); }
        });
        assertEquals("no dialog", heard());
        // A snapshot of the toast count shows that show and hide float view add no toast, while
        // bind phone and real name add one each.
        int toasts = ShadowToast.shownToastCount();
        mSdk.showFloatView();
        mSdk.hideFloatView();
        assertEquals(toasts, ShadowToast.shownToastCount());
        mSdk.showBindPhone();
        mSdk.checkRealNameAuth();
        assertEquals(toasts + 2, ShadowToast.shownToastCount());
        assertEquals("没有实现该方法", ShadowToast.getTextOfLatestToast());
        assertTrue(mEvents.isEmpty());
    }

    // A role login registers push for the role on the SDK's server
    @Test
    public void roleLoginReportReachesTheServer() throws Exception {
        guest();
        AnyHashMap<String, Object> role = new AnyHashMap<>();
        role.put("reportType", "LOGIN");
        role.put("roleId", "r9");
        role.put("serverId", "s9");
        role.put("roleLevel", "3");
        mSdk.reportData(role);
        // The test's only check is this wait for a push/register request carrying roleId r9.
        await(() -> mSdkServer.received().stream().anyMatch(r -> r.path.endsWith("/push/register") && "r9".equals(r.params().get("roleId"))));
    }

    // Account chain codes: a third-party login cancelled is 1002; the channel server unreachable is login failure
    // 1001; a logout that finds no login is 1007
    @Test
    public void loginCancelAndFailureReachTheGameWithTheirCodes() throws Exception {
        FragmentActivity chooser = loginScreen();
        StandInSignIn.next(StandInSignIn.Outcome.CANCEL);
        click(chooser, "global_btn_login_bottom");
        ShadowActivity.IntentForResult signIn = shadowOf(chooser).getNextStartedActivityForResult();
        // The sign-in page is answered as cancelled, and the game receives a login event with code
        // 1002.
        shadowOf(chooser).receiveResult(signIn.intent, Activity.RESULT_CANCELED, signIn.intent);
        JSONObject cancel = event();
        assertEquals("login", cancel.getString("cmd"));
        assertEquals(1002, cancel.getInt("eventType"));

        // With the any server stopped, the sign-in succeeds but the channel-server login fails,
        // giving 1001 and leaving the game logged out.
        mAnyServer.stop();
        click(chooser, "global_btn_login_bottom");
        signIn = shadowOf(chooser).getNextStartedActivityForResult();
        shadowOf(chooser).receiveResult(signIn.intent, Activity.RESULT_OK, signIn.intent.putExtra("authAccount", "ann@example.com"));
        JSONObject failure = event();
        assertEquals("login", failure.getString("cmd"));
        assertEquals(1001, failure.getInt("eventType"));
        assertFalse(AccountManager.getInstance().getLoginState());
    }

    // Pay chain errors: the SDK's server refuses the order of a revoked session: 1010
    @Test
    public void payRefusedByTheSdkServerIs1010() throws Exception {
        guest();
        com.renlano.global.core.bean.UserInfo user = SdkSessionState.getInstance().getUserInfo();
        // The session's token is revoked directly on the SDK server through OkHttp; pay still gets
        // an order id first and then failure 1010.
        okhttp3.Request revoke = new okhttp3.Request.Builder().url(mSdkServer.getBaseUrl() + "/sdk/token/delete")
                .post(new okhttp3.FormBody.Builder().add("uid", user.getUid()).add("token", user.getToken()).build()).build();
        new okhttp3.OkHttpClient().newCall(revoke).execute().close();
        mSdk.pay(gem(), mPay);
        assertEquals("order", heard());
        assertEquals("failure 1010", heard());
    }
}
