/*
 * Runs the channel's DPSAPI the way a game would, against the StandInServer on port 18380. setUp
 * clears the DPSAPI singleton by reflection and builds the game activity from GAME. It then runs
 * the application hooks and init and logs in as guest, so every test starts with an inited channel
 * and a guest user. Extension calls go through call(), and the listener's answers are queued in
 * mHeard as strings that heard() pops oldest first. tearDown closes the SDK page, stops the server
 * and resets CorePlatform's initialized flag and DfgaPlatform's config by reflection, so the next
 * setUp inits from scratch.
 */
package soltetec.anysdk.channel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Looper;

import com.google.android.vending.expansion.downloader.ObbDownLoadClient;
import com.renlano.activity.dialog.ActivityDialog;
import com.renlano.dfga.sdk.DfgaPlatform;
import com.renlano.global.base.AppContext;
import com.renlano.global.base.resource.ResourceUtil;
import com.renlano.global.base.util.Logger;
import com.renlano.gateway.core.CorePlatform;
import com.renlano.global.core.GlobalSDKGamePlatform;
import com.renlano.global.core.GlobalSDKUIPlatform;
import com.renlano.global.core.IGlobalSdkAPICallback;
import com.renlano.global.core.bean.ObbFileStatus;
import com.renlano.global.core.cache.SdkSessionState;
import com.renlano.global.core.moudle.pay.ActivitySdkManager;
import com.renlano.global.core.utils.LanguageUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.io.RandomAccessFile;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.function.BooleanSupplier;

import soltetec.anysdk.api.DPSAPI;
import soltetec.anysdk.api.listener.InitCallBackLister;
import soltetec.anysdk.common.base.utils.AnyHashMap;
import soltetec.anysdk.common.interfaces.DPSCallBackListener;
import stub.attribution.StandInAttribution;
import stub.server.StandInServer;

/** The channel's extension calls and the OBB check, as the game makes them through DPSAPI. */
@RunWith(RobolectricTestRunner.class)
public class TortaTixExtrasTest {
    /**
     * The package named here, com.soltetec.app, is the one the store URLs in the tests end with.
     */
    private static final Intent GAME = new Intent().setClassName("com.soltetec.app", "com.soltetec.app.example.ExampleActivity");
    private StandInServer mServer;
    private Activity mActivity;
    private DPSAPI mSdk;
    /**
     * A synchronized list, because answers may be added from callback threads while the test reads
     * and removes entries.
     */
    private final List<String> mHeard = Collections.synchronizedList(new ArrayList<>());

    /**
     * Success maps are copied into a TreeMap so keys print in sorted order, for example
     * "{cmd=getUserInfo, eventType=1000, userType=guest}", whatever order the HashMap had.
     */
    private final DPSCallBackListener mListener = new DPSCallBackListener() {
        public void onFailure(int code, String msg) { mHeard.add("failure " + code); }
        public void onSuccess(java.util.HashMap<String, Object> map) { mHeard.add(new java.util.TreeMap<>(map).toString()); }
    };

    @Before
    public void setUp() throws Exception {
        // The server starts first. Then the DPSAPI singleton field is cleared, so getInstance
        // below builds a new instance instead of one left over from an earlier test.
        mServer = StandInServer.start(18380);
        set(DPSAPI.class, null, "INSTANCE", null);
        Application app = RuntimeEnvironment.getApplication();
        AppContext.init(app);
        SdkSessionState.getInstance().reset();
        StandInAttribution.clear();
        mActivity = Robolectric.buildActivity(Activity.class, GAME).setup().get();
        mSdk = DPSAPI.getInstance();
        // The application hooks run before init, in the order an app calls them.
        mSdk.onAppAttachBaseContext(app, app);
        mSdk.onAppCreate(app);
        // The first listener queues any JSON init sends. The assert that follows expects "init" to
        // be the first entry heard.
        mSdk.init(mActivity, json -> mHeard.add(json), new InitCallBackLister() {
            public void onFailure(int code, String msg) { mHeard.add("init failure " + code); }
            public void onSuccess() { mHeard.add("init"); }
        });
        assertEquals("init", heard());
        // Privacy is marked agreed before the guest login, and setUp waits for the session's user
        // info, so every test runs as a logged-in guest.
        SdkSessionState.getInstance().setPrivacyAgreed(true);
        GlobalSDKGamePlatform.getInstance().guestLoginByGame(mActivity);
        await(() -> SdkSessionState.getInstance().getUserInfo() != null);
    }

    @After
    public void tearDown() throws Exception {
        ActivitySdkManager.releaseSdk();
        mServer.stop();
        set(CorePlatform.class, CorePlatform.getInstance(), "initialized", false);
        set(DfgaPlatform.class, DfgaPlatform.getInstance(), "mConfig", null);
        Logger.setLogEnabled(false);
    }

    /**
     * Writes a possibly private field by reflection; owner is null for a static field.
     */
    private static void set(Class<?> type, Object owner, String name, Object value) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(owner, value);
    }

    private void await(BooleanSupplier done) throws InterruptedException {
        for (long end = System.currentTimeMillis() + 30000; !done.getAsBoolean() && System.currentTimeMillis() < end; ) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            Thread.sleep(10);
        }
        assertTrue("no answer", done.getAsBoolean());
    }

    /**
     * Waits until something has been heard and removes the oldest entry, so answers are consumed
     * in arrival order.
     */
    private String heard() throws InterruptedException {
        await(() -> !mHeard.isEmpty());
        return mHeard.remove(0);
    }

    /**
     * Arguments alternate key, value; an odd count throws on the missing value. Earlier entries
     * are cleared first. After one drain of the main looper without moving the clock, the first
     * answer is returned, or null if it comes later; later answers are read with heard().
     */
    private String call(String name, Object... keysAndValues) throws InterruptedException {
        AnyHashMap<String, Object> map = new AnyHashMap<>();
        for (int i = 0; i < keysAndValues.length; i += 2) map.put((String) keysAndValues[i], keysAndValues[i + 1]);
        mHeard.clear();
        mSdk.exturnFunction(name, map, mListener);
        shadowOf(Looper.getMainLooper()).idle();
        return mHeard.isEmpty() ? null : mHeard.remove(0);
    }

    /**
     * Waits for the platform fragment tagged "ActivitySDK" on the game activity, the one the web
     * pages are shown in.
     */
    private ActivityDialog page() throws InterruptedException {
        await(() -> mActivity.getFragmentManager().findFragmentByTag("ActivitySDK") != null);
        return (ActivityDialog) mActivity.getFragmentManager().findFragmentByTag("ActivitySDK");
    }

    // The system share sheet, a link to another app whose answer comes back through the
    // game's onActivityResult, and the store page on the web when no Play Store app is installed
    @Test
    public void sharesAndStorePage() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        call("shareWithTitle", "content", "hi", "shareUrl", "https://game.test");
        // The share sheet is a chooser whose inner intent carries the content, a blank line, then
        // the URL.
        Intent sheet = shadowOf(mActivity).getNextStartedActivityForResult().intent;
        assertEquals("hi\n\nhttps://game.test", ((Intent) sheet.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT));
        // The result is passed in through the game's onActivityResult, and the listener is
        // expected to hear eventType=1000.
        mSdk.onActivityResult(9101, Activity.RESULT_OK, null);
        assertTrue(heard().contains("eventType=1000"));

        // Registers an activity that accepts ACTION_SEND with text/plain, so the share with
        // platform 9 finds an app; the inner intent must target that app's package.
        ComponentName vk = new ComponentName("com.vkontakte.android", "com.vkontakte.android.ShareActivity");
        shadowOf(mActivity.getPackageManager()).addActivityIfNotPresent(vk);
        IntentFilter filter = new IntentFilter(Intent.ACTION_SEND, "text/plain");
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        shadowOf(mActivity.getPackageManager()).addIntentFilterForActivity(vk, filter);
        call("shareOtherPlatforms", "sharePlatform", 9, "shareType", 0, "webLink", "https://game.test/invite");
        assertEquals("com.vkontakte.android", ((Intent) shadowOf(mActivity).getNextStartedActivityForResult().intent
                .getParcelableExtra(Intent.EXTRA_INTENT)).getPackage());
        mSdk.onActivityResult(1001, Activity.RESULT_OK, null);
        assertEquals("{cmd=shareOtherPlatforms, eventType=1000}", heard());

        // No Play Store app is registered here, so the review request opens the web store page.
        call("requestReviewInApp");
        assertEquals("https://play.google.com/store/apps/details?id=com.soltetec.app",
                shadowOf(mActivity).getNextStartedActivity().getDataString());
    }

    // With the Play app the store page opens in it; without, the web page opens in any browser
    @Test
    public void storePageOpensInThePlayAppOrAnyBrowser() throws Exception {
        call("requestReviewInApp");
        Intent web = shadowOf(mActivity).getNextStartedActivity();
        assertEquals("https://play.google.com/store/apps/details?id=com.soltetec.app", web.getDataString());
        // No package on the intent lets any browser take the page.
        assertNull(web.getPackage());
        // An activity that handles VIEW for the market scheme is registered, after which the same
        // call targets the Play Store package.
        ComponentName play = new ComponentName("com.android.vending", "com.android.vending.AssetBrowserActivity");
        shadowOf(mActivity.getPackageManager()).addActivityIfNotPresent(play);
        IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataScheme("market");
        shadowOf(mActivity.getPackageManager()).addIntentFilterForActivity(play, filter);
        call("requestReviewInApp");
        assertEquals("com.android.vending", shadowOf(mActivity).getNextStartedActivity().getPackage());
    }

    // A game started by a deep link has it tracked (DFGA and the attribution SDKs) once the channel has inited
    @Test
    public void launchLinkIsTracked() throws Exception {
        // The link's scheme is "wp" followed by the facebook_app_id resource, and its query names
        // the event launch_promo.
        String link = "wp" + ResourceUtil.getString(mActivity, "facebook_app_id") + "://event?eventName=launch_promo&from=mail";
        // A second game activity carries the link as its data, and init is run again with it.
        Activity game = Robolectric.buildActivity(Activity.class, new Intent(GAME).setData(Uri.parse(link))).setup().get();
        mSdk.init(game, json -> { }, new InitCallBackLister() {
            public void onFailure(int code, String msg) { mHeard.add("init failure " + code); }
            public void onSuccess() { mHeard.add("init"); }
        });
        assertEquals("init", heard());
        // The event must reach both the attribution recording and the server's "/dfga/event" with
        // the event name in its body.
        await(() -> StandInAttribution.received().toString().contains("launch_promo"));
        await(() -> mServer.received().stream().anyMatch(r -> r.path.equals("/dfga/event") && r.bodyText().contains("\"event\":\"launch_promo\"")));
    }

    // The event list reaches the game, its detail and a game URL open in the web view
    @Test
    public void eventPages() throws Exception {
        // The answer must carry the command and a page URL with a serverId query.
        call("getActivityList", "roleID", "r1", "serverID", "s1", "level", "7");
        String list = heard();
        assertTrue(list, list.contains("cmd=getActivityList") && list.contains("activity/page?serverId"));
        // Position 0 opens the detail page. releaseSdk closes it before the game URL opens a new
        // one.
        call("getActivityDetails", "roleID", "r1", "serverID", "s1", "position", 0);
        assertNotNull(page().getView());
        ActivitySdkManager.releaseSdk();
        Thread.sleep(600);
        call("openUrlByGame", "url", "http://127.0.0.1:18380/activity/page", "showNavbar", false);
        assertNotNull(page());
    }

    // Support chat and FAQ with the role, and the user centre of the guest
    @Test
    public void supportAndUserCentre() throws Exception {
        // Support chat and FAQ are started from the application context rather than the game
        // activity. Their "text" extra begins with Chat and the role name, or with FAQ.
        call("openAIHelpElva", "roleId", "r1", "roleName", "Hero", "serverId", "s1");
        await(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getStringExtra("text").startsWith("Chat\nname: Hero"));
        call("openAIHelpFAQS", "roleId", "r1", "roleName", "Hero", "serverId", "s1");
        assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getStringExtra("text").startsWith("FAQ"));
        // The user centre is started from the game activity instead.
        call("userCenterByPwrdView");
        await(() -> shadowOf(mActivity).peekNextStartedActivity() != null);
    }

    // The guest's type (also for a plain map), location, languages and pay channel; a short language code is taken
    @Test
    public void accountAndLocaleQueries() throws Exception {
        assertEquals("{cmd=getUserInfo, eventType=1000, userType=guest}", call("getUserInfo"));
        // A plain HashMap passed straight in gives the same answer. It goes through exturnFunction
        // directly, so the answer is read with heard().
        mSdk.exturnFunction("getUserInfo", new java.util.HashMap<>(), mListener); // a game's plain map
        assertEquals("{cmd=getUserInfo, eventType=1000, userType=guest}", heard());
        // The location answer arrives later, so it is taken from the queue and must name country
        // US.
        call("getUserLocationInfo");
        assertTrue(heard().contains("\"countryCode\":\"US\""));
        await(() -> SdkSessionState.getInstance().getEventList().size() > 0);
        assertEquals("{cmd=getLocalLanguages, eventType=1000, localeList=[\"en\",\"ko\",\"ja\",\"zh\",\"th\"]}", call("getLocalLanguages"));
        assertTrue(call("getPayChannelId").contains("cmd=getPayChannelId"));
        // A two-letter code such as "ko" becomes the game language the test reads back.
        call("setLanguage", "language", "ko");
        assertEquals("ko", LanguageUtil.getGameLanguage(mActivity).getLanguage());
    }

    // An ad event goes to the attribution SDKs, a tracking event and a game step to the SDK's events
    @Test
    public void analyticsEvents() throws Exception {
        // The ad event is recorded by the time the call returns, since the test checks it without
        // waiting.
        call("trackEventAD", "eventName", "tutorial_done");
        assertTrue(StandInAttribution.received().toString().contains("tutorial_done"));
        // The logs must show the gacha event without the skip key, and the resource step as state,
        // error and URL.
        call("tortatixTrackEvent", "eventName", "gacha", "count", "3", "skip", 1);
        call("tortatixGameResReqEvent", "state", "fail", "url", "http://cdn.test", "errorMsg", "404");
        String logs = ShadowLog.getLogs().toString();
        assertTrue(logs, logs.contains("dfga event name: gacha") && !logs.contains("skip") && logs.contains("state=fail, error=404, url=http://cdn.test"));
    }

    // The licence stand-in refuses, and the report carries the check of the game's own obbfile.xml
    @Test
    public void obbStatusReportsTheGamesOwnFiles() throws Exception {
        // A 1024-byte main OBB file named after the game's package is created in the OBB
        // directory.
        File main = new File(mActivity.getObbDir(), "main.1.com.soltetec.app.obb");
        main.deleteOnExit();
        try (RandomAccessFile obb = new RandomAccessFile(main, "rw")) {
            obb.setLength(1024);
        }
        // The licence check refuses with NOT_LICENSED. The log line of that failure must also
        // carry the local file match result.
        GlobalSDKUIPlatform.getInstance().getExternalFilesStatus(mActivity, "license-key", new IGlobalSdkAPICallback.IGetExternalFilesCallback() {
            public void onFailed(int code) { mHeard.add("failed " + code); }
            public void noObbFileInGooglePlay() { }
            public void onObbInfo(List<ObbFileStatus> files) { }
        });
        assertEquals("failed " + ObbDownLoadClient.NOT_LICENSED, heard());
        assertTrue(ShadowLog.getLogs().toString().contains("result=failed: " + ObbDownLoadClient.NOT_LICENSED + " localObbMatch"));
    }
}
