/*
 * Exercises the UI facade's pay, product query, event-page, share and community calls under
 * Robolectric against the StandInServer and the IapClient and StandInPlayStore store classes.
 * GameActivity overrides the sdk_channel_id string, which picks the store path: "huawei" for most
 * tests, and the real resource value for the gateway test. Callbacks append lines to mHeard;
 * heard() removes the oldest, or returns null after 30 s so that the assertion shows what was
 * missing. Helpers drive the purchase page: page() waits for the activity the store started,
 * answer() feeds its result back through onActivityResult, and confirmError() clicks the error
 * dialog after which a failure is reported.
 */
package com.renlano.global.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.res.Resources;
import android.os.Looper;

import com.android.billingclient.api.StandInPlayStore;
import com.huawei.hms.iap.IapClient;
import com.naver.glink.android.sdk.SdkConfig;
import com.naver.plug.cafe.ui.parent.plugfragment.PlugFragmentManager;
import com.naver.plug.cafe.ui.sdkbar.MainFragmentController;
import com.renlano.activity.dialog.ActivityDialog;
import com.renlano.activity.widget.Brower;
import com.renlano.gateway.core.bean.Product;
import com.renlano.global.base.AppContext;
import com.renlano.global.base.resource.ResourceUtil;
import com.renlano.global.base.util.JsonUtils;
import com.renlano.global.core.bean.ActivityBean;
import com.renlano.global.core.bean.LoginBean;
import com.renlano.global.core.bean.RoleInfo;
import com.renlano.global.core.bean.UserInfo;
import com.renlano.global.core.cache.SdkSessionState;
import com.renlano.global.core.callback.LoginCallbackWrapper;
import com.renlano.global.core.moudle.pay.ActivitySdkManager;
import com.renlano.global.core.net.ApiClient;
import com.renlano.global.core.net.observer.base.ApiBaseObserver;
import com.renlano.global.share.factory.ShareObj;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowChoreographer;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

import stub.attribution.StandInAttribution;
import stub.server.StandInServer;

/** Pay, products, event pages, share, OBB and community through the facade as TortaTixSDK calls it. */
@RunWith(RobolectricTestRunner.class)
public class GlobalPayJobsTest {
    private StandInServer mServer;
    private GameActivity mActivity;
    private final List<String> mHeard = new ArrayList<>();

    /** The game's activity (and app) in a build for the store channel sChannel, the resource sdk_channel_id. */
    public static class GameActivity extends Activity {
        /**
         * Static and read on every lookup, so a test can set it before building the activity; null
         * falls through to the resource's real value.
         */
        static String sChannel;
        private Resources mResources;

        @Override
        public Resources getResources() {
            Resources base = super.getResources();
            // The wrapper is built and cached on first use, so the id lookup and the override
            // happen once per activity.
            if (mResources == null) {
                int id = base.getIdentifier("sdk_channel_id", "string", getPackageName());
                mResources = new Resources(base.getAssets(), base.getDisplayMetrics(), base.getConfiguration()) {
                    @Override
                    public String getString(int resId) {
                        // Only the sdk_channel_id string is overridden; every other resource comes
                        // from the base Resources.
                        return resId == id && sChannel != null ? sChannel : super.getString(resId);
                    }
                };
            }
            return mResources;
        }

        @Override
        public Context getApplicationContext() {
            // Returning the activity means code that reads resources through the application
            // context still sees the channel override.
            return this;
        }
    }

    /**
     * Shared pay callback recording "paid", "failed <code>" or "cancel".
     */
    private final IGlobalSdkAPICallback.IPayCallback mPay = new IGlobalSdkAPICallback.IPayCallback() {
        public void onPaySuccess() { mHeard.add("paid"); }
        public void onPayFail(int code, String msg) { mHeard.add("failed " + code); }
        public void onPayCancel() { mHeard.add("cancel"); }
    };

    @Before
    public void setUp() throws Exception {
        mServer = StandInServer.start(18380);
        // The game's manifest gives its activity the SDK theme, which init checks.
        ActivityInfo info = new ActivityInfo();
        info.name = GameActivity.class.getName();
        info.packageName = RuntimeEnvironment.getApplication().getPackageName();
        info.theme = ResourceUtil.getStyleId(RuntimeEnvironment.getApplication(), "GlobalSDKTheme.AppCompat.Game");
        // Registered before the activity is built, so the activity's info carries the theme when
        // init reads it.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addOrUpdateActivity(info);
        GameActivity.sChannel = "huawei";
        mActivity = Robolectric.buildActivity(GameActivity.class).setup().get();
        // AppContext gets the activity rather than the application, so SDK code reading the
        // context sees the overridden channel.
        AppContext.init(mActivity);
        ShadowChoreographer.setPaused(true);
        IapClient.reset();
        // The price 990000 in "USD" later shows up as revenue 0.99, that is 990000 divided by
        // 1,000,000.
        IapClient.addProduct("gem", "Gem", 990000, "USD");
        StandInAttribution.clear();
        SdkSessionState.getInstance().reset();
    }

    @After
    public void tearDown() {
        // Releasing the activity SDK keeps its dialog state from carrying into the next test, and
        // stopping the server frees port 18380.
        ActivitySdkManager.releaseSdk();
        mServer.stop();
    }

    /**
     * Runs 20 ms of main-looper time, then sleeps 10 ms so that background threads can deliver.
     */
    private void idle() throws InterruptedException {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        Thread.sleep(10);
    }

    /**
     * Unlike the login tests' helper, this one does not fail on timeout; callers assert on what
     * they got, such as a null from heard().
     */
    private void await(BooleanSupplier done) throws InterruptedException {
        for (long end = System.currentTimeMillis() + 30000; !done.getAsBoolean() && System.currentTimeMillis() < end; ) {
            idle();
        }
    }

    private String heard() throws InterruptedException {
        await(() -> !mHeard.isEmpty());
        return mHeard.isEmpty() ? null : mHeard.remove(0);
    }

    private IGlobalSdkAPICallback.ILoginCallback loginCallback() {
        return new IGlobalSdkAPICallback.ILoginCallback() {
            public void onLoginSuccess(String uid, String token, String sessionId) { mHeard.add("login"); }
            public void onLoginFail(int code, String msg, String sessionId) { mHeard.add("login failed " + code); }
            public void onLoginCancel() { }
            public void onDisagreePrivacy() { }
        };
    }

    /** A new guest of the stand-in server, as after init. */
    private void login() throws InterruptedException {
        // The login callback must be in place before the guest login, since the only proof of
        // success is the "login" line it records.
        SdkSessionState.getInstance().setPrivacyAgreed(true);
        SdkSessionState.getInstance().setLoginCallback(new LoginCallbackWrapper(loginCallback()));
        GlobalSDKGamePlatform.getInstance().guestLoginByGame(mActivity);
        assertEquals("login", heard());
    }

    /** A user whose token the server does not know. */
    private void loginUnknown() {
        SdkSessionState.getInstance().setPrivacyAgreed(true);
        // Sets a session directly, with no server call; the server does not know the token "gone",
        // so later calls end in the refusals the tests assert.
        SdkSessionState.getInstance().setLoginBean(JsonUtils.fromJson("{\"uid\":\"100001\",\"token\":\"gone\",\"loginType\":0}", LoginBean.class));
    }

    private void pay(String gameOrderId, IGlobalSdkAPICallback.IPayCallback callback) throws InterruptedException {
        Thread.sleep(600); // past the double-tap guard
        // The role "r1" and server "s1" travel with the order; the order request carries the game
        // order id as productCode, for example productCode=g-1&roleId=r1&serverId=s1.
        GlobalSDKUIPlatform.getInstance().gameAddCash(mActivity, "gem", gameOrderId, "r1", "s1", "http://game.test/paid", "extra", callback);
    }

    /** Waits for Huawei's purchase page, to be played by the store stand-in. */
    private Intent page() throws Exception {
        ShadowActivity.IntentForResult page = null;
        // Polls up to 30 s, idling between checks, for the activity that the store started for a
        // result.
        for (long end = System.currentTimeMillis() + 30000; page == null && System.currentTimeMillis() < end; ) {
            idle();
            page = shadowOf(mActivity).getNextStartedActivityForResult();
        }
        assertNotNull("no purchase page", page);
        return page.intent;
    }

    private void answer(Intent page) throws Exception {
        // Answers the purchase page with request code 6002 and the result that
        // IapClient.pageResult builds from that page's intent, as the game's onActivityResult
        // would.
        GlobalSDKUIPlatform.getInstance().onActivityResult(mActivity, 6002, Activity.RESULT_OK, IapClient.pageResult(page));
    }

    /** The pay error dialog's OK, after which the game hears the failure. */
    private String confirmError() throws InterruptedException {
        // The failure reaches the callback only after the dialog's positive button is clicked, so
        // the test waits for a showing dialog first.
        await(() -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing());
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        return heard();
    }

    private String received(String path) {
        for (StandInServer.Request request : mServer.received()) {
            // Returns the first matching request's body, so with several orders the earliest one
            // is checked.
            if (request.path.equals(path)) return request.bodyText();
        }
        return null;
    }

    // On Huawei: consume before, order, store, confirm, revenue; unpaid is a cancel; one pay at a time
    @Test
    public void payRunsTheChainOneAtATime() throws Exception {
        login();
        // g-1 opens the purchase page. g-2 is refused while g-1 is in progress, yet its callback
        // replaced the stored one, so answering the unpaid g-1 page reports "second cancel" and
        // mPay hears nothing.
        pay("g-1", mPay);
        Intent page = page();
        pay("g-2", new IGlobalSdkAPICallback.IPayCallback() {
            public void onPaySuccess() { mHeard.add("second paid"); }
            public void onPayFail(int code, String msg) { mHeard.add("second failed"); }
            public void onPayCancel() { mHeard.add("second cancel"); }
        });
        answer(page);
        // the refused second pay had already replaced the stored callback, as the code says
        assertEquals("second cancel", heard());
        assertTrue(mHeard.isEmpty());
        // payNext makes the next purchase page come back paid.
        IapClient.payNext("gem");
        pay("g-3", mPay);
        answer(page());
        assertEquals("paid", heard());
        await(() -> StandInAttribution.received().toString().contains("fb_mobile_purchase"));
        // The earliest order is g-1's, while the confirm belongs to g-3, the pay that succeeded.
        assertTrue(received("/sdk/order/huawei").contains("productCode=g-1&roleId=r1&serverId=s1"));
        assertTrue(received("/sdk/order/confirm").contains("productCode=g-3"));
        String revenue = StandInAttribution.received().toString();
        // Revenue 0.99 USD comes from the 990000 price and is reported under the first guest's
        // uid, 100001.
        assertTrue(revenue, revenue.contains("af_purchase {af_currency=USD, uid=100001, af_revenue=0.99"));
        assertTrue(revenue, revenue.contains("fb_mobile_purchase 0.99 USD"));
    }

    // The store's products by id, an unknown id left out
    @Test
    public void productListComesFromTheStore() throws Exception {
        login();
        // "sword" is absent from the store's catalogue, so only gem comes back, with its currency.
        GlobalSDKUIPlatform.getInstance().getProductList(mActivity, new ArrayList<>(Arrays.asList("gem", "sword")), new IGlobalSdkAPICallback.IGetProductsCallback() {
            public void onQuerySuccess(List<Product> products) { mHeard.add(products.size() + " " + products.get(0).getProductId() + " " + products.get(0).getCurrency()); }
            public void onQueryFail() { mHeard.add("failed"); }
        });
        assertEquals("1 gem USD", heard());
    }

    // On the gateway (Google Play) after init: its private key stays hidden, so the paid purchase can't be
    // verified and the pay ends in the failure callback. Its own sandbox keeps the started gateway and DFGA from
    // other tests.
    @Test
    @Config(instrumentedPackages = "com.renlano.gateway")
    public void gatewayPayCannotSignAndFails() throws Exception {
        GameActivity.sChannel = null;
        StandInPlayStore.reset();
        StandInPlayStore.addProduct("gem", "Gem", 990000, "USD");
        // initSdk must report its init callback before the guest login; the paid purchase then
        // ends in the error dialog with -3, although the order was still created on the server.
        GlobalSDKUIPlatform.getInstance().initSdk(mActivity, () -> mHeard.add("init"), loginCallback(), null);
        assertEquals("init", heard());
        GlobalSDKGamePlatform.getInstance().guestLoginByGame(mActivity);
        assertEquals("login", heard());
        StandInPlayStore.payNext("gem");
        pay("g-4", mPay);
        assertEquals("failed -3", confirmError());
        assertNotNull(received("/sdk/order/create"));
    }

    // Error paths: the server refuses the order; the store fails to consume the paid purchase, which the next
    // pay's consume-before then delivers; the server refuses the confirm: paid, but no revenue events
    @Test
    public void payErrorPaths() throws Exception {
        loginUnknown();
        pay("g-5", mPay);
        // The unknown token is refused with 20001, and no purchase page is opened.
        assertEquals("failed 20001", heard());

        login();
        IapClient.payNext("gem");
        // The purchase is paid but its consume fails with 60005, reported after the error dialog;
        // g-7's consume-before then delivers it as "paid" without a new page.
        IapClient.failNext("consume", 60005);
        pay("g-6", mPay);
        answer(page());
        assertEquals("failed 60005", confirmError());
        pay("g-7", mPay);
        assertEquals("paid", heard());

        IapClient.payNext("gem");
        pay("g-8", mPay);
        Intent page = page();
        UserInfo user = SdkSessionState.getInstance().getUserInfo();
        // Revoking the token while the g-8 page is open leaves the store payment paid, but the
        // confirm is then refused, so no purchase events follow.
        ApiClient.deleteToken(mActivity, user.getToken(), user.getUid(), new ApiBaseObserver<Object>(mActivity) {
            protected String setTag() { return "test"; }
            protected void onSuccess(Object o) { mHeard.add("revoked"); }
            protected void onError(int code, String msg) { mHeard.add("not revoked"); }
        });
        assertEquals("revoked", heard());
        answer(page);
        assertEquals("paid", heard());
        await(() -> received("/sdk/order/confirm") != null);
        // The 50 idles give about 1 s of looper time and 0.5 s of real sleep for any late revenue
        // event to appear.
        for (int i = 0; i < 50; i++) idle();
        assertFalse(StandInAttribution.received().toString().contains("purchase"));
    }

    // The role's event list, its page in the activity SDK (busy until closed, a second detail
    // refused meanwhile), a failed list clears the busy flag; a game URL opens with the nav bar's barStyle
    @Test
    public void eventPagesOpenInTheWebView() throws Exception {
        login();
        // The role's server, id and level come back in the template URL as
        // serverId=s1&roleId=r1&level=7.
        RoleInfo role = new RoleInfo.Builder().setRoleId("r1").setServerId("s1").setLevel("7").build();
        List<ActivityBean> list = new ArrayList<>();
        GlobalSDKUIPlatform.getInstance().getActivityList(mActivity, role, new IGlobalSdkAPICallback.IGetActivityListCallback() {
            public void onFail(int code, String msg) { mHeard.add("list failed " + code); }
            public void onSuccess(List<ActivityBean> activities) { list.addAll(activities); mHeard.add("list"); }
        });
        assertEquals("list", heard());
        String url = list.get(0).getTemplateUrl();
        assertTrue(url, url.contains("serverId=s1&roleId=r1&level=7"));
        IGlobalSdkAPICallback.IGetActivityDetailCallback detail = new IGlobalSdkAPICallback.IGetActivityDetailCallback() {
            public void onFail(int code, String msg) { mHeard.add("detail failed " + code); }
            public void onJsAction(String data) { }
            public void onWebClose() { mHeard.add("closed"); }
        };
        GlobalSDKUIPlatform.getInstance().getActivityDetails(mActivity, role, list.get(0), detail);
        idle();
        // While the page is open the session's auto-login flag is set, which marks the page as
        // busy.
        assertTrue(SdkSessionState.getInstance().isAutoLogin());
        // The wait passes the double-tap guard, so the second call meets only the busy page;
        // mHeard staying empty shows it reported nothing.
        Thread.sleep(600);
        GlobalSDKUIPlatform.getInstance().getActivityDetails(mActivity, role, list.get(0), detail);
        ActivityDialog dialog = (ActivityDialog) mActivity.getFragmentManager().findFragmentByTag("ActivitySDK");
        assertTrue(shadowOf(((Brower) dialog.getView()).getWebView()).getLastLoadedUrl().startsWith(url));
        // Closing the dialog reports "closed" once and clears the busy flag.
        dialog.hideDialog();
        assertEquals("closed", heard());
        assertTrue(mHeard.isEmpty());
        assertFalse(SdkSessionState.getInstance().isAutoLogin());

        loginUnknown();
        Thread.sleep(600);
        // With the unknown token, the detail call fails with 20001 and leaves the flag cleared.
        GlobalSDKUIPlatform.getInstance().getActivityDetails(mActivity, role, null, detail);
        assertEquals("detail failed 20001", heard());
        assertFalse(SdkSessionState.getInstance().isAutoLogin());

        // With true, the game URL is loaded with a barStyle query parameter appended, which the
        // test compares in full.
        GlobalSDKUIPlatform.getInstance().openUrlByGame(mActivity, "http://127.0.0.1:18380/activity/page", true);
        idle();
        dialog = (ActivityDialog) mActivity.getFragmentManager().findFragmentByTag("ActivitySDK");
        assertEquals("http://127.0.0.1:18380/activity/page?barStyle=eyJiYXJTdGF0ZSI6IjEifQ%3D%3D%0A",
                shadowOf(((Brower) dialog.getView()).getWebView()).getLastLoadedUrl());
    }

    // A link shared to an installed app; the app's answer comes back through onActivityResult
    @Test
    public void shareReachesTheOtherApp() throws Exception {
        login();
        ComponentName vk = new ComponentName("com.vkontakte.android", "com.vkontakte.android.ShareActivity");
        // Registering the activity with an ACTION_SEND text/plain filter makes the share app
        // resolvable for the link.
        shadowOf(mActivity.getPackageManager()).addActivityIfNotPresent(vk);
        IntentFilter filter = new IntentFilter(Intent.ACTION_SEND, "text/plain");
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        shadowOf(mActivity.getPackageManager()).addIntentFilterForActivity(vk, filter);
        ShareObj link = new ShareObj.Builder().setSharePlatform(9).setShareType(0).setWebLink("https://game.test/invite").build();
        GlobalSDKUIPlatform.getInstance().shareOtherPlatforms(mActivity, link, new IGlobalSdkAPICallback.IShareCallback() {
            public void onShareSuccess() { mHeard.add("shared"); }
            public void onShareFail() { mHeard.add("failed"); }
            public void onShareCancel() { mHeard.add("cancel"); }
        });
        // The intent started for a result wraps, in EXTRA_INTENT, the send intent aimed at the
        // registered app's package.
        Intent sent = shadowOf(mActivity).getNextStartedActivityForResult().intent.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("com.vkontakte.android", sent.getPackage());
        // A RESULT_OK with request code 1001 and no data counts as a successful share.
        GlobalSDKUIPlatform.getInstance().onActivityResult(mActivity, 1001, Activity.RESULT_OK, null);
        assertEquals("shared", heard());
    }

    // The community's cafe is set up, and its home opens the plug-in's main view over the game
    @Test
    public void communityOpensPlugInHome() throws Exception {
        // screens other tests left open on their hosts
        for (String tag : PlugFragmentManager.getInstance().getTags()) {
            // Screens left in the plug-in's fragment manager by other tests are removed so that
            // the new main view attaches to this host.
            PlugFragmentManager.getInstance().remove(tag);
        }
        login();
        // a plain host: GameActivity's own Resources would load the platform's drawables through the system class loader
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        // Opening the community sets its id to 28000001 and places the plug-in's main view
        // directly in the host's content view.
        GlobalSDKUIPlatform.getInstance().openCommunityByGame(host);
        idle();
        assertEquals(28000001, SdkConfig.getCommunityId());
        assertSame(host.findViewById(android.R.id.content), MainFragmentController.getMainView().getParent());
    }
}
