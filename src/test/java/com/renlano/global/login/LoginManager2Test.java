/*
 * Runs each third-party login through LoginManager2 the way a game does. login starts the
 * platform's screen for a result from mActivity, and started takes that intent and checks its
 * request code. The test adds what the user or provider would return and passes it back through
 * onActivityResult, and Answer records the one callback. For web platforms, webLogin fetches the
 * page the platform loaded, logs in on the StandInServer and returns the redirect that the screen
 * would report. Other tests cover cancel and failure results, a missing config string, which types
 * the factory builds and Google logout.
 */
package com.renlano.global.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Looper;

import com.facebook.AccessToken;
import com.facebook.StandInFacebook;
import com.huawei.hms.support.account.AccountAuthManager;
import com.google.android.gms.auth.api.signin.GoogleSignInStatusCodes;
import com.google.android.gms.common.api.ApiException;
import com.renlano.global.base.AppContext;
import com.renlano.global.base.util.Logger;
import com.renlano.global.login.google.GoogleLoginPlatform;
import com.renlano.global.login.platform.BaseLoginPlatform;
import com.renlano.global.login.platform.LoginProviderFactory;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowLog;

import java.io.InputStream;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.time.Duration;

import stub.server.StandInServer;
import stub.signin.StandInSignIn;

@RunWith(RobolectricTestRunner.class)
public class LoginManager2Test {
    private StandInServer mServer;
    private Activity mActivity;
    /**
     * The one manager serves every test, and each login gets its own Answer, so results from
     * different logins stay apart.
     */
    private final LoginManager2 mManager = LoginManager2.getInstance();

    /** Keeps the one answer of a login. */
    private static class Answer implements LoginListener {
        ThirdLoginInfo info;
        Throwable error;
        /**
         * Counts every callback of any kind, so a login that answers twice can be caught.
         */
        int calls;
        boolean cancelled;

        @Override
        public void onLoginSuccess(ThirdLoginInfo info) {
            this.info = info;
            calls++;
        }

        @Override
        public void onLoginFail(Throwable tr) {
            error = tr;
            calls++;
        }

        @Override
        public void onLoginCancel() {
            cancelled = true;
            calls++;
        }

        /**
         * Polls up to 30 seconds, advancing the main looper 20 ms per round, and stops at the
         * first callback. It then requires exactly one callback, so both no answer and a double
         * answer fail.
         */
        Answer await() throws InterruptedException {
            for (long end = System.currentTimeMillis() + 30000; calls == 0 && System.currentTimeMillis() < end; ) {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
                Thread.sleep(10);
            }
            assertEquals(1, calls);
            return this;
        }
    }

    @Before
    public void setUp() throws Exception {
        AppContext.init(RuntimeEnvironment.getApplication());
        mServer = StandInServer.start(18380);
        mActivity = Robolectric.buildActivity(Activity.class).setup().get();
        ShadowChoreographer.setPaused(true);
    }

    @After
    public void tearDown() {
        mServer.stop();
    }

    private Answer login(String type) {
        Answer answer = new Answer();
        mManager.login(mActivity, type, answer);
        return answer;
    }

    /** The screen that the platform opened for its result, with the code it asked for. */
    private Intent started(int requestCode) {
        // Takes the intent off the shadow's list, so each call returns the next screen started. If
        // nothing was started, the result is null and the field access fails.
        ShadowActivity.IntentForResult started = shadowOf(mActivity).getNextStartedActivityForResult();
        assertEquals(requestCode, started.requestCode);
        return started.intent;
    }

    private static String get(String url) throws Exception {
        // Reads the whole response body as UTF-8. openStream throws on a connection failure.
        try (InputStream in = new URL(url).openStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    /**
     * Does what the user does on the web login screen: logs in as the user on the page the
     * platform asked it to load, and returns the redirect that the page goes on to.
     */
    private String webLogin(Intent screen, String loginPath, String user) throws Exception {
        // The platform passes the page to load in the "loginLoadUrl" string of the
        // "fragmentBundle" extra.
        String page = screen.getBundleExtra("fragmentBundle").getString("loginLoadUrl");
        assertTrue(get(page).contains("name=\"login\""));
        // The page's own query string is reused so the login request carries the same parameters.
        // For example "…/authorize?client_id=x" gives "client_id=x&", and the request becomes
        // loginPath?client_id=x&login=carol%40mail.ru. A page without "?" adds nothing.
        String query = page.contains("?") ? page.substring(page.indexOf('?') + 1) + "&" : "";
        String next = get(mServer.getBaseUrl() + loginPath + "?" + query + "login=" + URLEncoder.encode(user, "UTF-8"));
        // Takes the url= value up to the next double quote from the reply; (?s) lets the match
        // span lines. "&amp;" is then turned back into "&". If there is no match, the whole reply
        // comes back unchanged.
        return next.replaceAll("(?s).*url=([^\"]+)\".*", "$1").replace("&amp;", "&");
    }

    @Test
    public void googleSignsInTheAccountChosen() throws Exception {
        Answer answer = login(LoginType.Google);
        // The account comes back under "authAccount". The name is the part of the email before
        // "@", the token is a fixed prefix followed by the third id, and the Google id stays empty
        // on this path.
        Intent result = started(10001).putExtra("authAccount", "ann@example.com");
        mManager.onActivityResult(10001, Activity.RESULT_OK, result);
        ThirdLoginInfo info = answer.await().info;
        assertEquals("ann", info.getThirdName());
        assertEquals("ann@example.com", info.getThirdEmail());
        assertEquals("idtoken.standin.apps.googleusercontent.com." + info.getThirdId(), info.getThirdToken());
        assertTrue(info.getThirdAvatar().contains(info.getThirdId()));
        assertEquals("", info.getGoogleId());
        // The provider is released after its one callback.
        mManager.onActivityResult(10001, Activity.RESULT_OK, result);
        assertEquals(1, answer.calls);
    }

    @Test
    public void playGamesGivesThePlayerAndTheGoogleId() throws Exception {
        Answer answer = login(LoginType.GooglePlay);
        // Play Games needs nothing added to its intent. The third id is "g" followed by the Google
        // id.
        mManager.onActivityResult(10002, Activity.RESULT_OK, started(10002));
        ThirdLoginInfo info = answer.await().info;
        assertEquals("g" + info.getGoogleId(), info.getThirdId());
        assertEquals("player@standin.test", info.getThirdEmail());
    }

    @Test
    public void twitterGivesTheUserWithTheFullSizeAvatar() throws Exception {
        Answer answer = login(LoginType.TWITTER);
        // Request code 140 with a "screen_name" extra. The email is built from that name, and the
        // avatar is expected to end with the id's "/avatar.png".
        mManager.onActivityResult(140, Activity.RESULT_OK, started(140).putExtra("screen_name", "bob"));
        ThirdLoginInfo info = answer.await().info;
        assertEquals("bob", info.getThirdName());
        assertEquals("bob@standin.test", info.getThirdEmail());
        assertTrue(info.getThirdToken().endsWith("-standin-twitter-key"));
        assertTrue(info.getThirdAvatar().endsWith("/" + info.getThirdId() + "/avatar.png"));
    }

    @Test
    public void huaweiTradesTheCodeForATokenAtTheServer() throws Exception {
        Answer answer = login(LoginType.HW);
        // AccountAuthManager.signIn turns the started intent into a signed-in result for "erin".
        // The first request the server received must be the form that exchanges "code-" plus the
        // id for a token, sent with the client secret.
        mManager.onActivityResult(10012, Activity.RESULT_OK, AccountAuthManager.signIn(started(10012), "erin"));
        ThirdLoginInfo info = answer.await().info;
        assertEquals("erin", info.getThirdName());
        assertEquals("erin@huawei.standin", info.getThirdEmail());
        assertTrue(info.getThirdToken().startsWith("hwat."));
        String form = mServer.received().get(0).bodyText();
        assertTrue(form.contains("client_secret=standin-hw-secret") && form.contains("code=code-" + info.getThirdId()));
    }

    @Test
    public void facebookReadsTheProfileOfTheNewToken() throws Exception {
        // Clearing the current token makes the login get a new one. The third token must then
        // equal the new current token, and the third id must be the user id stored for that
        // request.
        AccessToken.setCurrentAccessToken(null);
        Answer answer = login(LoginType.Facebook);
        Intent request = started(StandInFacebook.LOGIN);
        mManager.onActivityResult(StandInFacebook.LOGIN, Activity.RESULT_OK, request);
        ThirdLoginInfo info = answer.await().info;
        assertEquals(StandInFacebook.userId(request), info.getThirdId());
        assertEquals("https://graph.facebook.com/" + info.getThirdId() + "/picture?width=200&height=150", info.getThirdAvatar());
        assertEquals(AccessToken.getCurrentAccessToken().getToken(), info.getThirdToken());
    }

    @Test
    public void mailRuLogsInOnTheWebPageAndReadsTheSignedProfile() throws Exception {
        Answer answer = login(LoginType.MAILRU);
        // The redirect carries the access token in its fragment and ends with x_mailru_vid. The
        // test checks that the token, the id and the avatar path are all taken from that signed
        // profile.
        String redirect = webLogin(started(10001), "/mailru/oauth/login", "carol@mail.ru");
        assertTrue(redirect.startsWith("https://connect.mail.ru/oauth/success.html#access_token="));
        mManager.onActivityResult(10001, Activity.RESULT_OK, new Intent().putExtra("redirectUrl", redirect));
        ThirdLoginInfo info = answer.await().info;
        assertEquals("carol", info.getThirdName());
        assertTrue(redirect.contains("access_token=" + info.getThirdToken() + "&"));
        assertTrue(redirect.endsWith("x_mailru_vid=" + info.getThirdId()));
        assertTrue(info.getThirdAvatar().endsWith("/mailru/avatar/" + info.getThirdId() + ".jpg"));
    }

    @Test
    public void infiPlayTakesTheIdAndTokenFromTheCallbackUrl() throws Exception {
        Answer answer = login(LoginType.INFIPLAY);
        // For InfiPlay, the id and token in the callback url must be exactly the third id and
        // token the listener receives.
        String redirect = webLogin(started(10001), "/infiplay/oauth/login", "dave");
        mManager.onActivityResult(10001, Activity.RESULT_OK, new Intent().putExtra("redirectUrl", redirect));
        ThirdLoginInfo info = answer.await().info;
        assertEquals("dave", info.getThirdName());
        assertEquals("https://infiplay.com/oauth/callNative?id=" + info.getThirdId() + "&fauth=" + info.getThirdToken()
                + "&login=dave", redirect);
    }

    @Test
    public void aCancelledWebScreenCancels() throws Exception {
        Answer answer = login(LoginType.INFIPLAY);
        // A cancelled result with no data at all must still end in a cancel, not in a failure.
        mManager.onActivityResult(10001, Activity.RESULT_CANCELED, null);
        assertTrue(answer.await().cancelled);
    }

    @Test
    public void cancelAndFailureReachTheListener() throws Exception {
        Answer cancel = login(LoginType.Google);
        // StandInSignIn.next sets the outcome of the next sign-in result. Two logins run on the
        // same manager, one after the other: the first must cancel, and the second must fail with
        // an ApiException carrying SIGN_IN_FAILED.
        StandInSignIn.next(StandInSignIn.Outcome.CANCEL);
        mManager.onActivityResult(10001, Activity.RESULT_CANCELED, started(10001));
        assertTrue(cancel.await().cancelled);
        Answer fail = login(LoginType.Google);
        StandInSignIn.next(StandInSignIn.Outcome.FAIL);
        mManager.onActivityResult(10001, Activity.RESULT_OK, started(10001));
        assertEquals(GoogleSignInStatusCodes.SIGN_IN_FAILED, ((ApiException) fail.await().error).getStatusCode());
    }

    @Test
    public void aMissingConfigStringIsReportedAndNothingStarts() {
        // The wrapper's resources report mail_ru_private_key as missing by returning 0, while
        // every other name still resolves.
        ContextWrapper noKey = new ContextWrapper(mActivity) {
            private final Resources mRes = new Resources(mActivity.getAssets(), mActivity.getResources().getDisplayMetrics(),
                    mActivity.getResources().getConfiguration()) {
                @Override
                public int getIdentifier(String name, String defType, String defPackage) {
                    return "mail_ru_private_key".equals(name) ? 0 : super.getIdentifier(name, defType, defPackage);
                }
            };

            @Override
            public Resources getResources() {
                return mRes;
            }
        };
        Answer answer = new Answer();
        // With the key missing, nothing is started from mActivity, no callback comes and the
        // reason is logged, so the game gets no answer at all.
        mManager.login(noKey, LoginType.MAILRU, answer);
        assertNull(shadowOf(mActivity).getNextStartedActivityForResult());
        assertEquals(0, answer.calls);
        assertTrue(ShadowLog.getLogs().stream().anyMatch(l -> l.msg.contains("client id or private key not exist")));
    }

    @Test
    public void factoryBuildsTheKnownTypesOnly() {
        // A known type gives its platform, while an unknown name and null both give null.
        assertTrue(LoginProviderFactory.create(LoginType.Google) instanceof GoogleLoginPlatform);
        assertNull(LoginProviderFactory.create("weibo"));
        assertNull(LoginProviderFactory.create(null));
    }

    @Test
    public void googleLogoutSignsOut() {
        // Logging is turned on so the logout message reaches ShadowLog. Logout is called after
        // login has only started, with no result delivered.
        Logger.setLogEnabled(true);
        BaseLoginPlatform google = LoginProviderFactory.create(LoginType.Google);
        google.login(mActivity, new Answer());
        google.logout();
        assertTrue(ShadowLog.getLogs().stream().anyMatch(l -> l.msg.contains("Google Logout Success.")));
    }
}
