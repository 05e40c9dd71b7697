/*
 * Robolectric tests of GlobalSDKUIPlatform's init and the jobs that follow it, run against a
 * StandInServer on fixed port 18380 with a game activity launched from GAME. init starts initSdk
 * with recording callbacks and spins the main looper through await until the finish callback runs.
 * Tests then read SdkSessionState, SdkCacheStore, GatewayConfig, the server's request log, started
 * intents and scheduled alarms. setUp resets the session state; tearDown stops the server and
 * clears, through reflection, the singleton state that init leaves behind.
 */
package com.renlano.global.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Looper;
import android.os.SystemClock;

import com.renlano.dfga.sdk.DfgaPlatform;
import com.renlano.gateway.core.CorePlatform;
import com.renlano.gateway.core.GatewayConfig;
import com.renlano.global.ad.AdFacade;
import com.renlano.global.base.AppContext;
import com.renlano.global.base.util.Logger;
import com.renlano.global.core.assist.NotificationAssistPlatform;
import com.renlano.global.core.cache.SdkCacheStore;
import com.renlano.global.core.cache.SdkSessionState;
import com.renlano.global.core.moudle.record.RoleLoginRecordReceiver;
import com.renlano.global.core.net.observer.base.ApiBaseObserver;
import com.renlano.global.core.utils.DeviceUtil;
import com.renlano.global.core.utils.LanguageUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

import java.io.File;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.function.BooleanSupplier;

import stub.server.StandInServer;

/** The init-side jobs of the facade, called as TortaTixSDK calls them, against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class GlobalInitJobsTest {
    private static final Intent GAME = new Intent().setClassName("com.soltetec.app", "com.soltetec.app.example.ExampleActivity");
    private StandInServer mServer;
    private Activity mActivity;
    /**
     * One-element arrays let the lambdas and anonymous callbacks write results that the test then
     * reads.
     */
    private final int[] mFinished = new int[1];
    /**
     * Holds the login uid, or "fail " followed by the code.
     */
    private final String[] mLogin = new String[1];

    /** A game whose config lacks game_key. */
    public static class NoGameKeyActivity extends Activity {
        @Override
        public Resources getResources() {
            Resources res = super.getResources();
            return new Resources(res.getAssets(), res.getDisplayMetrics(), res.getConfiguration()) {
                @Override
                public int getIdentifier(String name, String type, String pkg) {
                    // Answering 0 makes game_key look absent to name lookups, while every other
                    // name resolves as usual.
                    return "game_key".equals(name) ? 0 : super.getIdentifier(name, type, pkg);
                }
            };
        }
    }

    @Before
    public void setUp() throws Exception {
        AppContext.init(RuntimeEnvironment.getApplication());
        // A fixed port, so the server's base URL is the same in every test.
        mServer = StandInServer.start(18380);
        mActivity = Robolectric.buildActivity(Activity.class, GAME).setup().get();
        // The session state is a singleton that lives across tests; resetting it keeps an earlier
        // test's state out of this one.
        SdkSessionState.getInstance().reset();
    }

    @After
    public void tearDown() throws Exception {
        mServer.stop();
        // What init starts lives as long as the JVM: undone, as the other classes expect a fresh process.
        unset(CorePlatform.getInstance(), "initialized", false);
        unset(DfgaPlatform.getInstance(), "mConfig", null);
        // Turns logging off so one test's logging setting does not carry into the next.
        Logger.setLogEnabled(false);
    }

    /**
     * getDeclaredField looks only at the owner's own runtime class, so the field must be declared
     * there and not in a superclass; otherwise NoSuchFieldException fails the teardown.
     */
    private static void unset(Object owner, String name, Object value) throws Exception {
        Field field = owner.getClass().getDeclaredField(name);
        field.setAccessible(true);
        field.set(owner, value);
    }

    private void await(BooleanSupplier done) throws InterruptedException {
        // Polls for at most 30 seconds; each pass gives 20 ms of looper clock, then sleeps 10 ms
        // of real time.
        for (long end = System.currentTimeMillis() + 30000; !done.getAsBoolean() && System.currentTimeMillis() < end; ) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            Thread.sleep(10);
        }
        assertTrue("no answer", done.getAsBoolean());
    }

    /** initSdk as TortaTixSDK.init calls it; waits for finish. */
    private void init(Activity activity) throws InterruptedException {
        // Reset so await waits for this init's finish, not an earlier one.
        mFinished[0] = 0;
        GlobalSDKUIPlatform.getInstance().initSdk(activity, () -> mFinished[0]++, new IGlobalSdkAPICallback.ILoginCallback() {
            public void onLoginSuccess(String uid, String token, String sessionId) { mLogin[0] = uid; }
            public void onLoginFail(int code, String msg, String sessionId) { mLogin[0] = "fail " + code; }
            public void onLoginCancel() { }
            public void onDisagreePrivacy() { }
        }, new IGlobalSdkAPICallback.ILogoutCallback() {
            public void onLogoutSuccess(String reason) { }
            public void onLogoutFail(int code, String msg) { }
        });
        // Waits until finish has run at least once; the tests that count it then check it ran
        // exactly once.
        await(() -> mFinished[0] > 0);
    }

    /**
     * Returns the first request to the path, or null when none has arrived yet.
     */
    private StandInServer.Request received(String path) {
        for (StandInServer.Request request : mServer.received()) {
            if (request.path.equals(path)) return request;
        }
        return null;
    }

    // Finish once, after the analytics validation; the gateway starts; the server config is then applied and cached
    @Test
    public void initAnswersOnceStartsGatewayThenRefreshesConfig() throws Exception {
        // The domain is cleared first, so the assertion below proves init set it to the server's
        // URL.
        GatewayConfig.getInstance().setDomain(null);
        init(mActivity);
        // After init, the session records privacy as agreed.
        assertTrue(SdkSessionState.getInstance().isPrivacyAgreed());
        assertEquals(mServer.getBaseUrl(), GatewayConfig.getInstance().getDomain());
        assertNull(GatewayConfig.getInstance().getPrivateKey()); // the hidden key stays undecoded
        // The server config arrives after finish, so the cache is awaited separately; its language
        // list is then in the session state.
        await(() -> SdkCacheStore.getInstance().loadGetConfig(mActivity) != null);
        assertEquals(Arrays.asList("en", "ko", "ja", "zh-TW", "th"), SdkSessionState.getInstance().getEventList());
        // Finish is still counted once after the refresh, so applying the config does not answer
        // finish again.
        assertEquals(1, mFinished[0]);
    }

    @Test
    public void missingConfigStringStopsInitBeforeAnything() throws Exception {
        Activity game = Robolectric.buildActivity(NoGameKeyActivity.class, GAME).setup().get();
        // Null login and logout callbacks; init has to stop before it would use them.
        GlobalSDKUIPlatform.getInstance().initSdk(game, () -> mFinished[0]++, null, null);
        // One second of looper time lets anything posted run; nothing should have been posted.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(0, mFinished[0]);
        assertFalse(SdkSessionState.getInstance().isPrivacyAgreed());
        // No login callback was stored, which shows init stopped before saving its callbacks.
        assertNull(SdkSessionState.getInstance().getLoginCallback());
    }

    @Test
    public void serverDownInitUsesCachedThenDefaultConfigAndAnswersOnce() throws Exception {
        // The first init fills the cache from the server.
        init(mActivity);
        await(() -> SdkCacheStore.getInstance().loadGetConfig(mActivity) != null);
        // With the server down, the second init falls back to the cached config and reports the
        // same languages.
        mServer.stop();
        SdkSessionState.getInstance().reset();
        init(mActivity);
        assertEquals(Arrays.asList("en", "ko", "ja", "zh-TW", "th"), SdkSessionState.getInstance().getEventList());
        // Once the cache file is deleted, only the default config remains: its event list is
        // empty, yet init still finishes and records privacy.
        assertTrue(new File(mActivity.getCacheDir(), "SDKInitCache_2.2.1").delete());
        SdkSessionState.getInstance().reset();
        init(mActivity);
        assertTrue(SdkSessionState.getInstance().getEventList().isEmpty());
        assertTrue(SdkSessionState.getInstance().isPrivacyAgreed());
        // Extra looper time shows finish is not answered again later. Each init resets mFinished
        // to 0, so 1 means the last init answered exactly once.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(1, mFinished[0]);
    }

    // No ids before init; then the device, ad, AppsFlyer and DFGA ids; the version code
    @Test
    public void deviceIdsAfterInitAndVersionCode() throws Exception {
        // Before init, the map is empty.
        assertTrue(GlobalSDKUIPlatform.getInstance().getDFUniqueIDs(mActivity).isEmpty());
        init(mActivity);
        Map<String, String> ids = GlobalSDKUIPlatform.getInstance().getDFUniqueIDs(mActivity);
        assertEquals(DeviceUtil.getDeviceIdentifier(mActivity), ids.get("ndid"));
        // Each id must equal what DeviceUtil or AdFacade answers for the same activity.
        assertEquals(AdFacade.getInstance().getAppsFlyerUid(mActivity), ids.get("af_id"));
        assertEquals(DeviceUtil.getDfgaUdid(mActivity), ids.get("udid"));
        // adid only has to be present; its value is not checked.
        assertTrue(ids.containsKey("adid"));
        // Sets the package's long version code to 221 in the shadow package manager;
        // getSdkVersionCode must read that value back.
        shadowOf(mActivity.getPackageManager()).getInternalMutablePackageInfo(mActivity.getPackageName()).setLongVersionCode(221);
        assertEquals(221, GlobalSDKUIPlatform.getInstance().getSdkVersionCode(mActivity));
    }

    @Test
    public void translateAnswersWithTheServersText() throws Exception {
        init(mActivity);
        String[] result = new String[1];
        GlobalSDKUIPlatform.getInstance().translate(mActivity, "hello", new IGlobalSdkAPICallback.ITranslateCallback() {
            public void onSuccess(String text) { result[0] = text; }
            public void onFail(String msg) { result[0] = "fail " + msg; }
        });
        // The callback writes into result[0], which await polls.
        await(() -> result[0] != null);
        // The server answers with the text prefixed by the language, giving "[en] hello".
        assertEquals("[en] hello", result[0]);
    }

    // The chat starts from the server's chat config and opens with the role; the FAQ then opens at once
    @Test
    public void supportChatStartsFromConfigThenFaqOpensDirectly() throws Exception {
        init(mActivity);
        List<String> opened = new ArrayList<>();
        IGlobalSdkAPICallback.IOpenAIHelpCallback callback = new IGlobalSdkAPICallback.IOpenAIHelpCallback() {
            public void onOpenSuccess() { opened.add("ok"); }
            public void onOpenFail() { opened.add("fail"); }
        };
        // Opening the chat is asynchronous because it needs the chat config, hence the await; idle
        // then runs the posted activity start.
        GlobalSDKUIPlatform.getInstance().openAIHelpElva(mActivity, "r1", "Hero", "s1", callback);
        await(() -> !opened.isEmpty());
        shadowOf(Looper.getMainLooper()).idle();
        String chat = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getStringExtra("text");
        // The started activity's "text" extra carries the role name, an empty uid, the server id,
        // a contact line and the roleId parameter.
        assertTrue(chat, chat.startsWith("Chat\nname: Hero\nuid: \nserverId: s1\ncontact: 1") && chat.contains("roleId=r1"));
        // No await here: after the chat, the FAQ starts at once, so its intent is already
        // recorded.
        GlobalSDKUIPlatform.getInstance().openAIHelpFAQS(mActivity, "r1", "Hero", "s1", callback);
        String faq = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getStringExtra("text");
        assertTrue(faq, faq.startsWith("FAQ") && faq.contains("playerName=Hero"));
        // Both opens report success through the same callback.
        assertEquals(Arrays.asList("ok", "ok"), opened);
    }

    // Permissions already held are answered at once, without asking
    @Test
    public void grantedPermissionsAnswerAtOnce() {
        // CAMERA is granted up front, so requestPermissions answers synchronously with
        // granted=[CAMERA] and empty denied and neverAsk lists.
        shadowOf(mActivity.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        List<?>[] result = new List<?>[3];
        GlobalSDKUIPlatform.getInstance().requestPermissions(mActivity, true, new String[]{Manifest.permission.CAMERA}, null,
                (granted, denied, neverAsk) -> {
                    result[0] = granted;
                    result[1] = denied;
                    result[2] = neverAsk;
                });
        // Arrays.toString of the three lists produces the "[[...], [], []]" form compared here.
        assertEquals("[[android.permission.CAMERA], [], []]", Arrays.toString(result));
    }

    // The location comes from the server with the system's country code, then from the cache
    @Test
    public void userLocationFromServerThenFromCache() throws Exception {
        init(mActivity);
        List<Map<String, String>> answers = new ArrayList<>();
        GlobalSDKUIPlatform.getInstance().getUserLocationInfo(mActivity, answers::add);
        await(() -> answers.size() == 1);
        assertEquals("United States", answers.get(0).get("country"));
        assertEquals("US", answers.get(0).get("countryCode"));
        // The location is written to the files dir asynchronously. Waiting for the file before
        // stopping the server makes the second read come from it.
        await(() -> new File(mActivity.getFilesDir(), "SuperPrismGames_IpLocationData").exists());
        mServer.stop();
        GlobalSDKUIPlatform.getInstance().getUserLocationInfo(mActivity, answers::add);
        await(() -> answers.size() == 2);
        // The map read from the file must equal the one the server gave.
        assertEquals(answers.get(0), answers.get(1));
    }

    // The config's languages as TortaTixSDK reports them; the game's language is kept
    @Test
    public void languageListFromConfigAndGameLanguageSet() throws Exception {
        init(mActivity);
        // The languages come from the server config, which is applied after finish, hence the
        // wait.
        await(() -> SdkSessionState.getInstance().getEventList().size() > 0);
        List<String> codes = new ArrayList<>();
        for (Locale locale : GlobalSDKUIPlatform.getInstance().getLocalLanguages(mActivity)) codes.add(locale.getLanguage());
        // getLanguage() keeps only the language part, so "zh-TW" from the config shows here as
        // "zh".
        assertEquals(Arrays.asList("en", "ko", "ja", "zh", "th"), codes);
        GlobalSDKUIPlatform.getInstance().setLanguage(mActivity, new Locale("ja", "JP"));
        // Reading the game language back returns the one just set.
        assertEquals("ja", LanguageUtil.getGameLanguage(mActivity).getLanguage());
    }

    // The role's push registration with the Firebase token; the push setting goes to the new API
    @Test
    public void pushRegistersTheRoleThenSendsTheSetting() throws Exception {
        init(mActivity);
        // A guest login supplies the uid that the push registration must carry.
        GlobalSDKGamePlatform.getInstance().guestLoginByGame(mActivity);
        await(() -> mLogin[0] != null);
        GlobalSDKUIPlatform.getInstance().registerSdkPush(mActivity, "r1", "s1");
        await(() -> received("/sdk/push/register") != null);
        Map<String, String> params = received("/sdk/push/register").params();
        // The token must start with "fcm_", and uid, roleId, serverId and settingState "1" must
        // match the login and the arguments.
        assertTrue(params.get("pushToken").startsWith("fcm_"));
        assertEquals(Arrays.asList(mLogin[0], "r1", "s1", "1"),
                Arrays.asList(params.get("uid"), params.get("roleId"), params.get("serverId"), params.get("settingState")));
        Object[] state = new Object[1];
        // Sends the setting 0. onSuccess stores settingState from the answer map and onError
        // stores the int code, so a failure shows as a number in the assertion.
        NotificationAssistPlatform.sendRolePush(mActivity, 0, new ApiBaseObserver<Object>(mActivity) {
            protected String setTag() { return "push"; }
            protected void onSuccess(Object data) { state[0] = ((Map<?, ?>) data).get("settingState"); }
            protected void onError(int code, String msg) { state[0] = code; }
        });
        await(() -> state[0] != null);
        // The answer's settingState must be the string "0".
        assertEquals("0", state[0]);
    }

    // Init arms the role record 60 to 65 minutes ahead; a fired record re-arms while a user is logged in
    @Test
    public void recordAlarmArmedAtInitAndRearmedWhileLoggedIn() throws Exception {
        init(mActivity);
        ShadowAlarmManager alarms = shadowOf((AlarmManager) mActivity.getSystemService(Context.ALARM_SERVICE));
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.peekNextScheduledAlarm();
        // Measured on the elapsed-realtime clock. 60 minutes is 3,600,000 ms and 65 minutes is
        // 3,900,000 ms; the lower bound of 3,590,000 leaves 10 seconds of slack.
        long delay = alarm.getTriggerAtMs() - SystemClock.elapsedRealtime();
        assertTrue(delay > 3_590_000 && delay <= 3_900_000);
        // The alarm's PendingIntent must target RoleLoginRecordReceiver.
        assertEquals(RoleLoginRecordReceiver.class.getName(), shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName());
        GlobalSDKGamePlatform.getInstance().guestLoginByGame(mActivity);
        await(() -> mLogin[0] != null);
        // Fired while a user is logged in, the receiver schedules a new alarm, so after idle
        // exactly one alarm is scheduled again.
        alarms.fireAlarm(alarm);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, alarms.getScheduledAlarms().size());
        // With the user info cleared, firing does not re-arm, and no alarms remain.
        SdkSessionState.getInstance().clearUserInfo();
        alarms.fireAlarm(alarms.peekNextScheduledAlarm());
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(alarms.getScheduledAlarms().isEmpty());
    }
}
