/*
 * Runs one game session against the SDK singleton from a single Activity. onCreate starts init.
 * The init success callback starts login, and the account callback starts the product query on a
 * login event, so the calls always run in that order: init, login, payInit. The public methods
 * send the other requests, each with its own listener or the shared mPrint. Every callback ends in
 * print, which bumps sPrinted so StartExampleGame can wait for an answer. Each lifecycle, result
 * and permission hook calls super first and then hands the same arguments to the SDK.
 */
package com.soltetec.app.example;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;

import org.json.JSONObject;

import java.util.HashMap;

import soltetec.anysdk.api.DPSAPI;
import soltetec.anysdk.api.listener.AccountCallBackLister;
import soltetec.anysdk.common.interfaces.DPSCallBackListener;
import soltetec.anysdk.api.listener.ExitCallBackLister;
import soltetec.anysdk.api.listener.InitCallBackLister;
import soltetec.anysdk.api.listener.PurchaseCallBackListener;
import soltetec.anysdk.api.purchase.bean.PayParams;
import soltetec.anysdk.common.base.utils.AnyHashMap;

/**
 * The game's one screen. It calls the SDK as a game does: init, then login; once logged in, the product query. Its
 * buttons (the public methods, which the start taps) buy, share, open an event page, switch account, log out and
 * exit. It prints every callback it receives, and forwards its lifecycle and activity results.
 */
public class ExampleActivity extends Activity {

    /**
     * Shared listener for every exturnFunction call: it only prints the outcome, either a failure
     * code with its message or the whole result map.
     */
    private final DPSCallBackListener mPrint = new DPSCallBackListener() {
        @Override
        public void onFailure(int code, String msg) {
            print("failure: code " + code + ", " + msg);
        }

        @Override
        public void onSuccess(HashMap<String, Object> result) {
            print("success: " + result);
        }
    };

    /** Lines printed so far, which the start counts. */
    static volatile int sPrinted;

    /**
     * Every callback goes through here. StartExampleGame.then compares sPrinted before and after a
     * step, so a step counts as answered as soon as any line is printed, even one that belongs to
     * another request.
     */
    static void print(String line) {
        sPrinted++;
        System.out.println("[game] " + line);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Init is the first SDK call of the session. Login waits for its success, and payInit
        // waits for the login event, so nothing else is requested before init answers.
        DPSAPI.getInstance().init(this, new AccountCallBackLister() {
            @Override
            public void onAccountEventCallBack(String json) {
                print("account event: " + json);
                // The raw JSON is printed before it is parsed, so an event that fails to parse
                // still shows once, followed by the bad-event line.
                onAccountEvent(json);
            }
        }, new InitCallBackLister() {
            @Override
            public void onFailure(int code, String msg) {
                print("init failure: code " + code + ", " + msg);
                // A failure prints the identifiers too but never logs in, so a failed init ends
                // the automatic flow here.
                printInfo();
            }

            @Override
            public void onSuccess() {
                print("init success");
                printInfo();
                // Login starts with an empty parameter map; its outcome comes back through the
                // account listener above, not through this callback.
                DPSAPI.getInstance().login(new HashMap<String, Object>());
            }
        });
    }

    /**
     * Reads the identifiers back from the SDK after init answers, whatever the outcome. isSupport
     * is asked about 250, and its answer is printed under the switchAccount label.
     */
    private void printInfo() {
        DPSAPI sdk = DPSAPI.getInstance();
        print("channel id: " + sdk.getChannelID() + ", child channel id: " + sdk.getChildChannelID()
                + ", sdk source: " + sdk.getSdkSource() + ", device id: " + sdk.getDeviceID()
                + ", game id: " + sdk.getGameId() + ", player id: " + sdk.getPlayerId()
                + ", supports switchAccount: " + sdk.isSupport(250));
    }

    /**
     * Only an event whose cmd is "login" and whose eventType is 1000 starts the product query; any
     * other event is printed and ignored. A second such event calls payInit again.
     */
    private void onAccountEvent(String json) {
        try {
            JSONObject event = new JSONObject(json);
            if ("login".equals(event.optString("cmd")) && event.optInt("eventType") == 1000) {
                HashMap<String, Object> products = new HashMap<>();
                // The key gem maps to the same product id that buy sends, so the purchase names a
                // product registered here.
                products.put("gem", "com.soltetec.app.gem60");
                DPSAPI.getInstance().payInit(products);
            }
        } catch (Exception e) {
            print("bad account event: " + e);
        }
    }

    /**
     * Builds an order for the product registered in onAccountEvent, for a fixed role and server.
     * The extension info is a JSON string that is passed along as plain text.
     */
    public void buy() {
        PayParams params = new PayParams();
        params.setProductId("com.soltetec.app.gem60");
        params.setGameRoleId("role-7");
        params.setGameServerId("server-1");
        params.setGameExtraInfo("first purchase");
        params.setExtensionInfo("{\"roleName\":\"Ada\"}");
        // The listener may hear onOrderId before the final onSuccess or onFailure; each is printed
        // as it arrives.
        DPSAPI.getInstance().pay(params, new PurchaseCallBackListener() {
            @Override
            public void onFailure(int code, String msg) {
                print("pay failure: code " + code + ", " + msg);
            }

            @Override
            public void onOrderId(String msg) {
                print("pay order: " + msg);
            }

            @Override
            public void onSuccess() {
                print("pay success");
            }
        });
    }

    /**
     * Calls the SDK's shareOtherPlatforms function with a platform number, a share type and a web
     * link; the outcome arrives in mPrint.
     */
    public void share() {
        AnyHashMap<String, Object> link = new AnyHashMap<>();
        link.put("sharePlatform", 9);
        link.put("shareType", 0);
        link.put("webLink", "https://game.test/invite");
        DPSAPI.getInstance().exturnFunction("shareOtherPlatforms", link, mPrint);
    }

    /** The event list for the role, then the first event's page. */
    public void events(boolean open) {
        AnyHashMap<String, Object> role = new AnyHashMap<>();
        role.put("roleID", "role-7");
        role.put("serverID", "server-1");
        role.put("level", "7");
        role.put("position", 0);
        // One method serves both steps: false asks for the role's event list, and true asks for
        // the details at position 0. Both use the same role, server and level.
        DPSAPI.getInstance().exturnFunction(open ? "getActivityDetails" : "getActivityList", role, mPrint);
    }

    /**
     * Opens the community with an empty parameter map; any result goes to mPrint.
     */
    public void community() {
        DPSAPI.getInstance().exturnFunction("openCommunityByGame", new AnyHashMap<String, Object>(), mPrint);
    }

    public void switchAccount() {
        DPSAPI.getInstance().switchAccount();
    }

    public void logout() {
        DPSAPI.getInstance().logout();
    }

    /**
     * Each of the three exit callbacks only prints, so the Activity is never finished from here.
     */
    public void exit() {
        DPSAPI.getInstance().exit(new ExitCallBackLister() {
            @Override
            public void onExitDialogCancel() {
                print("exit cancelled");
            }

            @Override
            public void onNotExitDialog() {
                print("exit: no dialog, the game closes itself");
            }

            @Override
            public void onExitDialogSuccess() {
                print("exit confirmed");
            }
        });
    }

    /**
     * Each lifecycle hook below calls super before forwarding, so the SDK sees each step after the
     * Activity has handled it.
     */
    @Override
    protected void onStart() {
        super.onStart();
        DPSAPI.getInstance().onStart();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        DPSAPI.getInstance().onRestart();
    }

    @Override
    protected void onResume() {
        super.onResume();
        DPSAPI.getInstance().onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        DPSAPI.getInstance().onPause();
    }

    @Override
    protected void onStop() {
        super.onStop();
        DPSAPI.getInstance().onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        DPSAPI.getInstance().onDestroy();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        DPSAPI.getInstance().onNewIntent(intent);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        DPSAPI.getInstance().onSaveInstanceState(outState);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        DPSAPI.getInstance().onRestoreInstanceState(savedInstanceState);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        DPSAPI.getInstance().onConfigurationChanged(newConfig);
    }

    /**
     * Results of screens started from this Activity, such as the share and sign-in screens in
     * StartExampleGame, are handed to the SDK unchanged.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        DPSAPI.getInstance().onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        DPSAPI.getInstance().onRequestPermissionsResult(requestCode, permissions, grantResults);
    }
}
