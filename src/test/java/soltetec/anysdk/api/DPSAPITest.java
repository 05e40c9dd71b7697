package soltetec.anysdk.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.function.BooleanSupplier;

import soltetec.anysdk.api.account.AccountManager;
import soltetec.anysdk.api.config.AnyConfig;
import soltetec.anysdk.api.listener.InitCallBackLister;
import soltetec.anysdk.api.listener.PurchaseCallBackListener;
import soltetec.anysdk.api.purchase.bean.PayParams;
import soltetec.anysdk.common.base.cache.BaseCache;
import soltetec.anysdk.common.channel.ChannelManager;
import soltetec.anysdk.common.channel.TestChannel;
import soltetec.anysdk.common.interfaces.DPSCallBackListener;
import stub.server.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class DPSAPITest {

    private StandInServer mServer;
    private Activity mActivity;
    private DPSAPI mSdk;
    private final List<String> mEvents = new ArrayList<>();
    private final List<String> mHeard = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        Field instance = DPSAPI.class.getDeclaredField("INSTANCE");
        instance.setAccessible(true);
        instance.set(null, null);
        AccountManager.getInstance().logout(null);
        mServer = StandInServer.start(0);
        Application application = RuntimeEnvironment.getApplication();
        mActivity = Robolectric.buildActivity(Activity.class).setup().get();
        mSdk = DPSAPI.getInstance();
        mSdk.onAppAttachBaseContext(application, application);
    }

    @After
    public void tearDown() {
        mServer.stop();
    }

    @Test
    public void bootstrapStoresTheGameKeysAndLoadsTheConfiguredChannel() {
        assertEquals("1111111111", BaseCache.getInstance().get("game_id"));
        assertEquals("soltetec.anysdk.channel.TortaTixSDK", ChannelManager.getInstance().getChannel().getClass().getName());
        assertFalse(mSdk.getInitState());
    }

    @Test
    public void initReadsTheChannelConfigAndTheIdsFollowTheGameAndTheLogin() throws Exception {
        TestChannel channel = useTestChannel();
        assertEquals("7", AnyConfig.getAny_sdk_id());
        assertEquals(mServer.getBaseUrl(), AnyConfig.getAnyBaseUrl());
        assertEquals("test", mSdk.getSdkSource());
        assertEquals(1111111111, mSdk.getGameId());
        assertEquals(0, mSdk.getPlayerId());

        channel.globalListener.onSuccess(loginMap(100, "4242"));
        assertEquals(4242, mSdk.getPlayerId());
    }

    @Test
    public void channelResultMapsAreRoutedToTheGame() throws Exception {
        TestChannel channel = useTestChannel();
        mSdk.login(new HashMap<String, Object>());
        assertEquals(List.of("login"), channel.calls);

        channel.accountListener.onSuccess(loginMap(100, "501"));
        JSONObject login = lastEvent();
        assertEquals("login", login.getString("cmd"));
        assertEquals(1000, login.getInt("eventType"));
        assertEquals("501", login.getJSONObject("playerInfo").getString("uid"));
        assertTrue(AccountManager.getInstance().getLoginState());

        channel.globalListener.onSuccess(loginMap(101, "502"));
        assertEquals("switchAccount", lastEvent().getString("cmd"));
        assertEquals(1003, lastEvent().getInt("eventType"));

        HashMap<String, Object> bindPhone = new HashMap<>();
        bindPhone.put("PARAMS_OAUTH_TYPE", 102);
        channel.globalListener.onSuccess(bindPhone);
        assertEquals("showBindPhone", lastEvent().getString("cmd"));
        assertEquals(1021, lastEvent().getInt("eventType"));

        int before = mEvents.size();
        HashMap<String, Object> products = new HashMap<>();
        products.put("PARAMS_OAUTH_TYPE", 152);
        channel.globalListener.onSuccess(products);
        assertEquals(before + 2, mEvents.size());
        assertEquals("payInit", new JSONObject(mEvents.get(before)).getString("cmd"));
        assertEquals("payIncomplete", lastEvent().getString("cmd"));
        assertEquals(1015, lastEvent().getInt("eventType"));
        HashMap<String, Object> incomplete = new HashMap<>();
        incomplete.put("PARAMS_OAUTH_TYPE", 153);
        channel.globalListener.onSuccess(incomplete);
        assertEquals(before + 3, mEvents.size());

        mSdk.logout();
        assertEquals("logout", channel.calls.get(1));
        HashMap<String, Object> logout = new HashMap<>();
        logout.put("PARAMS_OAUTH_TYPE", 103);
        channel.accountListener.onSuccess(logout);
        assertEquals("logout", lastEvent().getString("cmd"));
        assertEquals(1006, lastEvent().getInt("eventType"));
        assertFalse(AccountManager.getInstance().getLoginState());

        // Channel failures are mapped to the account event they belong to.
        channel.globalListener.onFailure(1501, "login failed");
        assertEquals("login", lastEvent().getString("cmd"));
        assertEquals(1001, lastEvent().getInt("eventType"));
        channel.globalListener.onFailure(1504, "switch cancelled");
        assertEquals("switchAccount", lastEvent().getString("cmd"));
        assertEquals(1005, lastEvent().getInt("eventType"));
        // Without a login, logout is refused before it reaches the channel.
        mSdk.logout();
        assertEquals(1007, lastEvent().getInt("eventType"));
        assertEquals(2, channel.calls.size());
    }

    @Test
    public void payCreatesTheOrderOnTheServerBeforeTheChannelPays() throws Exception {
        TestChannel channel = useTestChannel();
        PayParams params = new PayParams();
        params.setProductId("gem60");
        params.setGameRoleId("role-7");
        params.setGameServerId("s1");
        params.setExtensionInfo("{\"roleName\":\"Ada\"}");
        mSdk.pay(params, purchaseListener());
        assertEquals(List.of("pay failure 1005 account has not login"), mHeard);

        mHeard.clear();
        channel.globalListener.onSuccess(loginMap(100, "77"));
        mSdk.pay(params, purchaseListener());
        waitFor(() -> mHeard.size() == 2);
        assertEquals(List.of("pay order order create sign success", "pay success"), mHeard);
        assertEquals("gem60", channel.payMap.get("productId"));
        assertEquals("role-7", channel.payMap.get("gameRoleId"));
        assertTrue(((String) channel.payMap.get("gameOrderId")).startsWith("ANY7-"));
        StandInServer.Request order = mServer.received().get(0);
        assertEquals("/any/order/", order.path);
        JSONObject extension = new JSONObject(order.params().get("extensionInfo"));
        assertEquals("Ada", extension.getString("roleName"));
        assertEquals("gem60", extension.getString("productId"));
        assertEquals("android", extension.getString("equipmentType"));
        assertEquals("8", order.params().get("appId"));

        // The server refuses an order without a product; the channel is not asked to pay.
        mHeard.clear();
        channel.payMap = null;
        mSdk.pay(new PayParams(), purchaseListener());
        waitFor(() -> mHeard.size() == 1);
        assertEquals(List.of("pay failure 400 create orderId fail"), mHeard);
        assertNull(channel.payMap);
    }

    @Test
    public void systemShareOpensTheShareSheetForTextAndImage() throws Exception {
        useTestChannel();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        HashMap<String, Object> text = new HashMap<>();
        text.put("title", "Invite");
        text.put("content", "Come and play");
        text.put("shareUrl", "https://example.org/play");
        mSdk.exturnFunction("shareWithTitle", text, shareListener());
        ShadowActivity.IntentForResult sheet = shadowOf(mActivity).getNextStartedActivityForResult();
        assertEquals(9101, sheet.requestCode);
        assertEquals(Intent.ACTION_CHOOSER, sheet.intent.getAction());
        Intent sent = sheet.intent.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("Come and play\n\nhttps://example.org/play", sent.getStringExtra(Intent.EXTRA_TEXT));
        mSdk.onActivityResult(9101, Activity.RESULT_OK, null);
        assertEquals("share success shareWithTitle 1000 {\"activityType\":\"\"}", mHeard.get(0));

        File image = new File(mActivity.getCacheDir(), "shot.png");
        try (FileOutputStream out = new FileOutputStream(image)) {
            out.write(new byte[]{1, 2, 3});
        }
        HashMap<String, Object> picture = new HashMap<>();
        picture.put("imagePath", image.getPath());
        mSdk.systemShare(mActivity, picture, shareListener());
        sheet = shadowOf(mActivity).getNextStartedActivityForResult();
        assertEquals(9102, sheet.requestCode);
        Uri stream = ((Intent) sheet.intent.getParcelableExtra(Intent.EXTRA_INTENT)).getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("com.soltetec.app.globalSDK.fileProvider", stream.getAuthority());
        mSdk.onActivityResult(9102, Activity.RESULT_CANCELED, null);
        assertEquals("share failure -2004", mHeard.get(1));
    }

    @Test
    public void shareFailuresReachTheGameWithTheirCodes() throws Exception {
        useTestChannel();
        HashMap<String, Object> text = new HashMap<>();
        text.put("content", "hi");
        // Without the storage permission the tip dialog asks first; its cancel is -3002.
        mSdk.systemShare(mActivity, text, shareListener());
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog tip = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertNotNull(tip);
        tip.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("share failure -3002", mHeard.get(0));

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        HashMap<String, Object> noContent = new HashMap<>();
        noContent.put("title", "only a title");
        mSdk.systemShare(mActivity, noContent, shareListener());
        assertEquals("share failure -2002", mHeard.get(1));

        HashMap<String, Object> noFile = new HashMap<>();
        noFile.put("imagePath", new File(mActivity.getCacheDir(), "missing.png").getPath());
        mSdk.systemShare(mActivity, noFile, shareListener());
        assertEquals("share failure -2002", mHeard.get(2));
        mSdk.onActivityResult(9101, Activity.RESULT_CANCELED, null);
        assertEquals("share failure -2001", mHeard.get(3));
        assertNull(shadowOf(mActivity).getNextStartedActivityForResult());
    }

    private TestChannel useTestChannel() throws Exception {
        TestChannel channel = new TestChannel(mServer.getBaseUrl());
        Field field = DPSAPI.class.getDeclaredField("mChannel");
        field.setAccessible(true);
        field.set(mSdk, channel);
        init();
        assertEquals(List.of("init success"), mHeard);
        mHeard.clear();
        return channel;
    }

    private void init() {
        mSdk.init(mActivity, json -> mEvents.add(json), new InitCallBackLister() {
            @Override
            public void onFailure(int code, String msg) {
                mHeard.add("init failure " + code);
            }

            @Override
            public void onSuccess() {
                mHeard.add("init success");
            }
        });
    }

    private JSONObject lastEvent() throws Exception {
        return new JSONObject(mEvents.get(mEvents.size() - 1));
    }

    private static HashMap<String, Object> loginMap(int oauthType, String uid) {
        HashMap<String, Object> map = new HashMap<>();
        map.put("PARAMS_OAUTH_TYPE", oauthType);
        map.put("uid", uid);
        map.put("username", uid);
        map.put("token", "t-" + uid);
        return map;
    }

    private PurchaseCallBackListener purchaseListener() {
        return new PurchaseCallBackListener() {
            @Override
            public void onFailure(int code, String msg) {
                mHeard.add("pay failure " + code + " " + msg);
            }

            @Override
            public void onOrderId(String msg) {
                mHeard.add("pay order " + msg);
            }

            @Override
            public void onSuccess() {
                mHeard.add("pay success");
            }
        };
    }

    private DPSCallBackListener shareListener() {
        return new DPSCallBackListener() {
            @Override
            public void onFailure(int code, String msg) {
                mHeard.add("share failure " + code);
            }

            @Override
            public void onSuccess(HashMap<String, Object> map) {
                mHeard.add("share success " + map.get("cmd") + " " + map.get("eventType") + " " + map.get("channelInfo"));
            }
        };
    }

    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            Thread.sleep(20);
        }
    }
}
