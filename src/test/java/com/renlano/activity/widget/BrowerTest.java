/*
 * Exercises Brower on its own: the view that holds the WebView, its NavBar and an error page, with
 * no dialog around it. Bar buttons are found by tag: 0 goes back, 1 goes forward, 2 reloads, 3 is
 * the button browserState "0" turns off, and 4 closes, with the NavBar as its parent. The bar's
 * look comes from a Base64 JSON barStyle query parameter or, when the URL has none, from
 * setBarStyle. Listener events are collected in mEvents as text. Loads are read back through
 * ShadowWebView, and network state is switched through ShadowConnectivityManager.
 */
package com.renlano.activity.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.util.Base64;
import android.view.View;
import android.view.ViewGroup;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.renlano.activity.models.GameUserInfoManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowConnectivityManager;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import okhttp3.HttpUrl;
import stub.server.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class BrowerTest {

    private StandInServer mServer;
    private Activity mActivity;
    private Brower mBrower;
    /**
     * Listener calls in order, as "close", "out <url>" and "background <color>".
     */
    private final List<String> mEvents = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        mServer = StandInServer.start(0);
        mActivity = Robolectric.buildActivity(Activity.class).setup().get();
        mBrower = new Brower(mActivity);
        mBrower.setOnBrowerListener(new Brower.BrowerListener() {
            @Override
            public void onClose2() {
                mEvents.add("close");
            }

            @Override
            public void onOutBrowerUrl(String url) {
                mEvents.add("out " + url);
            }

            @Override
            public void onBackgroundChanged(String newBackground) {
                mEvents.add("background " + newBackground);
            }
        });
        // Attaching the view to the activity gives it a layout, which the left/right position
        // check needs.
        mActivity.setContentView(mBrower);
    }

    @After
    public void tearDown() {
        mServer.stop();
    }

    /** The page URL with its bar style as the global SDK adds it (Base64.DEFAULT, so with a line break). */
    private String page(String path, String style) {
        // HttpUrl percent-encodes the value, including the trailing newline that Base64.DEFAULT
        // adds.
        return HttpUrl.parse(mServer.getBaseUrl() + path).newBuilder()
                .addQueryParameter("barStyle", Base64.encodeToString(style.getBytes(), Base64.DEFAULT)).toString();
    }

    private void idleUntil(java.util.function.BooleanSupplier done) throws InterruptedException {
        // Polls done for up to 30 s. Each round sleeps 50 ms in real time and then runs 50 ms of
        // main-looper work, so results posted from other threads get applied.
        for (long end = System.currentTimeMillis() + 30000; !done.getAsBoolean() && System.currentTimeMillis() < end; ) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
    }

    @Test
    public void barStyleNavigationAndCloseAndTheSurveyParams() throws Exception {
        NavBar bar = (NavBar) mBrower.findViewWithTag(4).getParent();
        // A bottom bar coloured #102030, reload shown, tag 3 hidden, a page background of #fafafa,
        // and a close icon fetched from the test server at 30 px.
        String first = page("/activity/page?n=1", "{\"position\":\"Bottom\",\"background\":\"#102030\",\"refreshState\":\"1\","
                + "\"browserState\":\"0\",\"webBackground\":\"#fafafa\",\"closeImage\":\""
                + mServer.getBaseUrl() + "/activity/icon?size=30&color=ff0000\"}");
        mBrower.loadUrl(first);
        ShadowWebView web = shadowOf(mBrower.getWebView());
        // Back and forward walk the shadow's history, which the test fills explicitly.
        web.pushEntryToHistory(first);
        // the bar moved to the bottom: its buttons are new
        ImageView close = mBrower.findViewWithTag(4);
        // The close icon is downloaded, so the test waits until the close button's bitmap is 30 px
        // wide.
        idleUntil(() -> ((BitmapDrawable) close.getDrawable()).getBitmap().getWidth() == 30);

        assertEquals(first, web.getLastLoadedUrl());
        // RelativeLayout stores a set rule as TRUE, which is -1.
        assertEquals(-1, ((RelativeLayout.LayoutParams) bar.getLayoutParams()).getRule(RelativeLayout.ALIGN_PARENT_BOTTOM));
        // The mask drops the alpha byte, so only the RGB value is compared.
        assertEquals(0x102030, ((ColorDrawable) bar.getBackground()).getColor() & 0xffffff);
        assertEquals(View.VISIBLE, mBrower.findViewWithTag(2).getVisibility());
        assertEquals(View.GONE, mBrower.findViewWithTag(3).getVisibility());
        assertEquals(View.VISIBLE, close.getVisibility());
        // Forward sits to the right of back.
        assertTrue(mBrower.findViewWithTag(1).getLeft() >= mBrower.findViewWithTag(0).getRight());
        assertEquals(30, ((BitmapDrawable) close.getDrawable()).getBitmap().getWidth());
        // webBackground reaches the listener as the first event.
        assertEquals("background #fafafa", mEvents.get(0));

        String second = mServer.getBaseUrl() + "/activity/page?n=2";
        mBrower.loadUrl(second);
        web.pushEntryToHistory(second);
        // Back returns to the first page and forward to the second. A reload click is counted by
        // the shadow only after the looper is idled.
        mBrower.findViewWithTag(0).performClick();
        assertEquals(first, mBrower.getCurrentUrl());
        mBrower.findViewWithTag(1).performClick();
        assertEquals(second, mBrower.getCurrentUrl());
        mBrower.findViewWithTag(2).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, web.getReloadInvocations());
        mBrower.findViewWithTag(4).performClick();
        assertEquals("close", mEvents.get(mEvents.size() - 1));
        // The icon request must have reached the server.
        assertTrue(mServer.received().stream().anyMatch(r -> r.path.equals("/activity/icon")));
    }

    private NavBar bar() {
        // Found through the close button, which is looked up afresh because a style change can
        // replace the buttons.
        return (NavBar) mBrower.findViewWithTag(4).getParent();
    }

    private void assertButtons(int... visibilities) {
        // Visibilities are given in tag order, from 0 up to 4.
        for (int tag = 0; tag < visibilities.length; tag++) {
            assertEquals("button " + tag, visibilities[tag], mBrower.findViewWithTag(tag).getVisibility());
        }
    }

    @Test
    public void barStylesFromTheUrlOrTheSettingDecideWhatTheBarShows() {
        // as the global SDK adds it, {"barState":"1"} with a line break in its Base64: the states it lacks show
        mBrower.loadUrl(page("/activity/page", "{\"barState\":\"1\"}"));
        assertEquals(View.VISIBLE, bar().getVisibility());
        assertButtons(View.VISIBLE, View.VISIBLE, View.VISIBLE, View.VISIBLE, View.VISIBLE);

        // {"position":"left","x":"aa>"}, whose Base64 holds a '+' left unencoded in the query
        mBrower.loadUrl(mServer.getBaseUrl() + "/activity/page?barStyle=eyJwb3NpdGlvbiI6ImxlZnQiLCJ4IjoiYWE+In0=");
        assertEquals(-1, ((RelativeLayout.LayoutParams) bar().getLayoutParams()).getRule(RelativeLayout.ALIGN_PARENT_LEFT));

        // With no barStyle in the URL the setting decides. 2 puts the bar on top with back and
        // forward INVISIBLE, so they keep their space, reload and tag 3 GONE, and close shown.
        mBrower.setBarStyle(2);
        mBrower.loadUrl(mServer.getBaseUrl() + "/activity/page");
        assertEquals(-1, ((RelativeLayout.LayoutParams) bar().getLayoutParams()).getRule(RelativeLayout.ALIGN_PARENT_TOP));
        assertButtons(View.INVISIBLE, View.INVISIBLE, View.GONE, View.GONE, View.VISIBLE);

        // 0 hides the whole bar.
        mBrower.setBarStyle(0);
        mBrower.loadUrl(mServer.getBaseUrl() + "/activity/page");
        assertEquals(View.GONE, bar().getVisibility());

        // An unparsable barStyle shows a toast and falls back to a visible bar, even though the
        // setting is still 0.
        mBrower.loadUrl(mServer.getBaseUrl() + "/activity/page?barStyle=null");
        assertEquals("Invalid page parameters", ShadowToast.getTextOfLatestToast());
        assertEquals(View.VISIBLE, bar().getVisibility());

        ShadowToast.reset();
        mBrower.loadUrl(mServer.getBaseUrl() + "/activity/page?barStyle=a");
        assertEquals("Invalid page parameters", ShadowToast.getTextOfLatestToast());
        // With "a", the fallback shows back, forward and close, while reload and tag 3 stay gone.
        assertButtons(View.VISIBLE, View.VISIBLE, View.GONE, View.GONE, View.VISIBLE);
    }

    @Test
    public void surveyUrlsGetTheStoredUserOnlyWhenTheyLackIt() {
        ShadowWebView web = shadowOf(mBrower.getWebView());
        String page = mServer.getBaseUrl() + "/activity/page";
        // With survey on but no stored user, the URL is loaded unchanged.
        mBrower.setSurvey(true);
        mBrower.loadUrl(page);
        assertEquals(page, web.getLastLoadedUrl());

        GameUserInfoManager.getInstance().setUserInfo(mActivity, "u1", "r2", "s3");
        // Once a user is stored, uid, roleid and serverid are appended after '?' or '&' as the URL
        // needs. A URL that already has roleid is left as it is.
        mBrower.loadUrl(page);
        assertEquals(page + "?uid=u1&roleid=r2&serverid=s3", web.getLastLoadedUrl());
        mBrower.loadUrl(page + "?id=9");
        assertEquals(page + "?id=9&uid=u1&roleid=r2&serverid=s3", web.getLastLoadedUrl());
        mBrower.loadUrl(page + "?roleid=7");
        assertEquals(page + "?roleid=7", web.getLastLoadedUrl());
    }

    @Test
    public void offlineAndFailedLoadsShowTheErrorPageUntilAReloadLoads() {
        ShadowWebView web = shadowOf(mBrower.getWebView());
        ShadowConnectivityManager network = shadowOf(mActivity.getSystemService(ConnectivityManager.class));
        NetworkInfo online = mActivity.getSystemService(ConnectivityManager.class).getActiveNetworkInfo();
        // Child 2 of Brower is the error page, and its child 1 is the Reload button.
        ViewGroup errorPage = (ViewGroup) mBrower.getChildAt(2);
        TextView reload = (TextView) errorPage.getChildAt(1);
        assertEquals("Reload", reload.getText().toString());
        String page = mServer.getBaseUrl() + "/activity/page";

        // With no active network nothing reaches the WebView: the error page shows and the bar
        // hides.
        network.setActiveNetworkInfo(null);
        mBrower.loadUrl(page);
        assertEquals(View.VISIBLE, errorPage.getVisibility());
        assertEquals(View.GONE, bar().getVisibility());
        assertEquals(null, web.getLastLoadedUrl());

        network.setActiveNetworkInfo(online);
        // Clicking Reload with the network back loads the page. The error page only goes after
        // onPageFinished, and advancing 250 ms lets a delayed hide run.
        reload.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(page, web.getLastLoadedUrl());
        web.getWebViewClient().onPageFinished(mBrower.getWebView(), page);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250));
        assertEquals(View.GONE, errorPage.getVisibility());
        assertEquals(View.VISIBLE, bar().getVisibility());

        // An error for the __bridge_loaded__ URL is ignored. An error for the page itself shows
        // the error page once that load finishes.
        web.getWebViewClient().onReceivedError(mBrower.getWebView(), WebViewClient.ERROR_HOST_LOOKUP, "bridge",
                "https://__bridge_loaded__/");
        assertEquals(View.GONE, errorPage.getVisibility());
        web.getWebViewClient().onReceivedError(mBrower.getWebView(), WebViewClient.ERROR_CONNECT, "refused", page);
        web.getWebViewClient().onPageFinished(mBrower.getWebView(), page);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250));
        assertEquals(View.VISIBLE, errorPage.getVisibility());
    }
}
