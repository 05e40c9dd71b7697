/*
 * Runs one scripted session of the example game under Robolectric, playing both the device and the
 * user. Two StandInServer instances listen on fixed ports before anything starts, the store gets
 * the game's product, and the package manager gets an app that accepts a text/plain send. Then the
 * game Activity is built. Each step taps a view found by resource name or calls a game method,
 * then waits: idle advances the main looper in 50 ms slices, then waits for a new game line, and
 * screen waits for a started Activity and builds it. At the end the game is destroyed and each
 * server's requests are counted by method and path.
 */
package com.soltetec.app.example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.billingclient.api.StandInPlayStore;
import com.naver.glink.android.sdk.R;
import com.renlano.activity.dialog.ActivityDialog;
import com.renlano.activity.widget.Brower;
import com.renlano.global.base.resource.ResourceUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowChoreographer;

import java.lang.reflect.Method;
import java.time.Duration;
import java.util.LinkedHashMap;
import java.util.Map;

import stub.server.StandInServer;

/**
 * The start: Robolectric plays the device and the user. It starts the stand-in server on the ports that the configs
 * name, puts the game's product in the store stand-in and a share target on the device, starts the example game and
 * plays one session on the SDK's screens and the game's buttons, then closes the game and prints what the servers
 * received.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = ExampleApplication.class)
public class StartExampleGame {

    /**
     * Tags the scripted user's actions so they can be told apart from the game's lines in the
     * output.
     */
    private static void user(String line) {
        System.out.println("[user] " + line);
    }

    /** Lets the device run for about the given time. */
    private static void idle(int millis) throws InterruptedException {
        // Integer division drops the remainder: idle(120) runs two 50 ms slices and idle(30) runs
        // none. Each slice advances the looper clock and also sleeps in real time, so work on
        // other threads can finish and post back.
        for (int i = 0; i < millis / 50; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(50);
        }
    }

    /**
     * Unlike Runnable, a step may throw a checked exception, so reflective calls and screen builds
     * fit into then.
     */
    private interface Step {
        void run() throws Exception;
    }

    /** Runs the step, then waits (at most 5 seconds) until the game prints something new, and a little more. */
    private static void then(Step step) throws Exception {
        // The count is read before the step runs, so a line printed inside the step already ends
        // the wait. The loop polls up to 100 times 50 ms. If nothing is printed it gives up after
        // about 5 seconds without failing, and the extra 500 ms lets trailing callbacks land.
        int before = ExampleActivity.sPrinted;
        step.run();
        for (int i = 0; i < 100 && ExampleActivity.sPrinted == before; i++) idle(50);
        idle(500);
    }

    /** The screen that the activity started, opened. */
    private static Activity screen(Activity from) throws Exception {
        // Polls with peek so the intent stays queued, up to 200 times 50 ms, about 10 seconds, and
        // then takes it off. If nothing was started by then, intent is null and the next line
        // throws, which ends the test.
        for (int i = 0; i < 200 && shadowOf(from).peekNextStartedActivity() == null; i++) idle(50);
        Intent intent = shadowOf(from).getNextStartedActivity();
        // Robolectric does not launch started Activities by itself, so the class is loaded from
        // the intent's component name and put through create, start and resume with that intent.
        Activity screen = Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName())
                .asSubclass(Activity.class), intent).setup().get();
        idle(200);
        return screen;
    }

    private static void tap(Activity screen, String view) throws Exception {
        // Finds the view by its resource name in the screen's package, clicks it, and waits for
        // the game's next line.
        then(() -> screen.findViewById(ResourceUtil.getViewId(screen, view)).performClick());
    }

    @Test
    public void play() throws Exception {
        // The servers start before the game, so the SDK's first requests already find them. The
        // finally block stops both even when a step throws.
        StandInServer server = StandInServer.start(18086);
        // The global SDK's API, at the port of sdk_domain.
        StandInServer sdkServer = StandInServer.start(18380);
        try {
            // Registers the product id that payInit and buy name, so the purchase finds it in the
            // store.
            StandInPlayStore.addProduct("com.soltetec.app.gem60", "60 gems", 990000, "USD");
            ComponentName vk = new ComponentName("com.vkontakte.android", "com.vkontakte.android.ShareActivity");
            IntentFilter send = new IntentFilter(Intent.ACTION_SEND, "text/plain");
            send.addCategory(Intent.CATEGORY_DEFAULT);
            // With the choreographer paused, frame callbacks run only as idle advances the clock.
            ShadowChoreographer.setPaused(true);
            ActivityController<ExampleActivity> controller = Robolectric.buildActivity(ExampleActivity.class).setup();
            ExampleActivity game = controller.get();
            // The share target is added after setup, once the package manager exists, and before
            // share is called, so an Activity that accepts a text/plain ACTION_SEND is there to
            // pick.
            shadowOf(game.getPackageManager()).addActivityIfNotPresent(vk);
            shadowOf(game.getPackageManager()).addIntentFilterForActivity(vk, send);

            // Init answers, login opens the SDK's login screen, and screen waits for that screen
            // and builds it.
            Activity login = screen(game);
            user("login screen: " + login.getClass().getSimpleName() + "; taps other ways, then guest");
            login.findViewById(ResourceUtil.getViewId(login, "global_tv_login_other")).performClick();
            idle(300);
            // Clicks the first row of the login-type list, which the script's message calls the
            // guest choice.
            then(() -> ((ViewGroup) login.findViewById(ResourceUtil.getViewId(login, "global_recycle_login_type"))).getChildAt(0).performClick());

            user("taps buy; the store stand-in answers unpaid");
            then(game::buy);
            user("taps share, picks VK, and shares");
            game.share();
            idle(500);
            // The share starts an Activity for a result, and that request's intent is answered
            // with RESULT_OK and no data. getNextStartedActivity then drops the next plain start
            // from the queue, so the later screen call waits for a new one.
            ShadowActivity.IntentForResult share = shadowOf(game).getNextStartedActivityForResult();
            shadowOf(game).getNextStartedActivity();
            then(() -> shadowOf(game).receiveResult(share.intent, Activity.RESULT_OK, null));

            user("taps events, then the first event");
            // Fixed waits are used here instead of then: the list is fetched first, then the first
            // event's page opens as a fragment.
            game.events(false);
            idle(1000);
            game.events(true);
            idle(1000);
            // The page is the fragment tagged ActivitySDK on the game's fragment manager; its root
            // view is a Brower holding the WebView.
            ActivityDialog page = (ActivityDialog) game.getFragmentManager().findFragmentByTag("ActivitySDK");
            WebView web = ((Brower) page.getView()).getWebView();
            user("page: " + shadowOf(web).getLastLoadedUrl());
            // Calls the bridge from Java as the page's script would. The object registered under
            // ActivityDialog.BRIDGE_NAME is fetched from the shadow, and callNative is invoked
            // with a JSON string that names the function and the JavaScript callback.
            // setAccessible lets the call through even when the bridge class is not public.
            Object bridge = shadowOf(web).getJavascriptInterface(ActivityDialog.BRIDGE_NAME);
            Method callNative = bridge.getClass().getMethod("callNative", String.class);
            callNative.setAccessible(true);
            for (String call : new String[] {"{\"funcname\":\"getUserMes\",\"callback\":\"onUser\"}",
                    "{\"funcname\":\"openGameShop\",\"callback\":\"onShop\",\"data\":{\"item\":\"gem\"}}"}) {
                user("the page calls ActivityBridge.callNative(" + call + ")");
                then(() -> callNative.invoke(bridge, call));
                // The last script evaluated on the WebView is printed as the page's answer to that
                // call.
                user("the page got: " + shadowOf(web).getLastEvaluatedJavascript());
            }
            user("closes the page");
            then(page::hideDialog);

            user("taps community");
            game.community();
            idle(1500);
            // The community draws into the game's own window, so its views are found on the game
            // Activity by the plug-in's R ids.
            ViewGroup tabs = game.findViewById(R.id.tab_bar);
            ListView notices = game.findViewById(R.id.banner_list);
            user("the community opens over the game: " + ((TextView) game.findViewById(R.id.version)).getText() + ", "
                    + tabs.getChildCount() + " tabs, the first lists " + notices.getCount() + " notices; taps the media tab");
            // Child 2 of the tab bar is the tab the script calls media.
            tabs.getChildAt(2).performClick();
            idle(1500);
            ListView grid = game.findViewById(android.R.id.list);
            // Rows are counted without the list's header views, and the first row after the
            // headers is clicked at its first cell.
            user("the media tab shows the cafe's photos, " + (grid.getCount() - grid.getHeaderViewsCount())
                    + " rows of two; taps the first photo");
            ((ViewGroup) grid.getChildAt(grid.getHeaderViewsCount())).getChildAt(0).performClick();
            idle(1000);
            user("the viewer shows photo " + ((TextView) game.findViewById(R.id.viewer_counter)).getText()
                    + "; closes it, then taps close");
            game.findViewById(R.id.viewer_close).performClick();
            idle(300);
            game.findViewById(R.id.close).performClick();
            idle(500);

            user("taps switch account, other ways, Google; the Google sign-in stand-in signs in ann@example.com");
            game.switchAccount();
            // switchAccount opens the account screen as a new Activity, so screen builds it the
            // same way as the login screen.
            Activity accounts = screen(game);
            tap(accounts, "tv_token_login_other_ways");
            accounts.findViewById(ResourceUtil.getViewId(accounts, "global_btn_login_bottom")).performClick();
            idle(500);
            // The sign-in screen was started for a result. Its own intent is returned with an
            // authAccount extra, and because putExtra returns that same intent, it serves as both
            // the request and the reply.
            ShadowActivity.IntentForResult signIn = shadowOf(accounts).getNextStartedActivityForResult();
            then(() -> shadowOf(accounts).receiveResult(signIn.intent, Activity.RESULT_OK,
                    signIn.intent.putExtra("authAccount", "ann@example.com")));

            user("taps logout");
            then(game::logout);
            user("taps exit");
            then(game::exit);

            // Pausing, stopping and destroying runs every forwarded lifecycle hook before the
            // servers' logs are read.
            controller.pause().stop().destroy();
            for (StandInServer s : new StandInServer[] {server, sdkServer}) {
                Map<String, Integer> paths = new LinkedHashMap<>();
                // Counts requests per method and path in first-seen order; for example, two POST
                // /stats requests become POST /stats=2.
                for (StandInServer.Request request : s.received()) paths.merge(request.method + " " + request.path, 1, Integer::sum);
                System.out.println("[server] " + s.getBaseUrl() + " received: " + paths);
            }
        } finally {
            sdkServer.stop();
            server.stop();
        }
    }
}
