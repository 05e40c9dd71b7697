package com.soltetec.app.example;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;

import org.json.JSONObject;

import java.util.HashMap;

import soltetec.anysdk.api.DPSAPI;
import soltetec.anysdk.api.listener.AccountCallBackLister;
import soltetec.anysdk.api.listener.InitCallBackLister;
import soltetec.anysdk.api.listener.PurchaseCallBackListener;
import soltetec.anysdk.api.purchase.bean.PayParams;

/**
 * The game's one screen. It calls the SDK as a game does: init, then login; once logged in, the product query and a
 * purchase; then logout. It prints every callback it receives, and forwards its lifecycle and activity results.
 */
public class ExampleActivity extends Activity {

    private boolean mDone;

    static void print(String line) {
        System.out.println("[game] " + line);
    }

    public boolean isDone() {
        return mDone;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        DPSAPI.getInstance().init(this, new AccountCallBackLister() {
            @Override
            public void onAccountEventCallBack(String json) {
                print("account event: " + json);
                onAccountEvent(json);
            }
        }, new InitCallBackLister() {
            @Override
            public void onFailure(int code, String msg) {
                print("init failure: code " + code + ", " + msg);
                printInfo();
                mDone = true;
            }

            @Override
            public void onSuccess() {
                print("init success");
                printInfo();
                DPSAPI.getInstance().login(new HashMap<String, Object>());
            }
        });
    }

    private void printInfo() {
        DPSAPI sdk = DPSAPI.getInstance();
        print("channel id: " + sdk.getChannelID() + ", child channel id: " + sdk.getChildChannelID()
                + ", sdk source: " + sdk.getSdkSource() + ", device id: " + sdk.getDeviceID()
                + ", game id: " + sdk.getGameId() + ", player id: " + sdk.getPlayerId()
                + ", supports switchAccount: " + sdk.isSupport(250));
    }

    private void onAccountEvent(String json) {
        try {
            JSONObject event = new JSONObject(json);
            String cmd = event.optString("cmd");
            if ("login".equals(cmd) && event.optInt("eventType") == 1000) {
                HashMap<String, Object> products = new HashMap<>();
                products.put("gem", "com.soltetec.app.gem60");
                DPSAPI.getInstance().payInit(products);
                pay();
            } else if ("logout".equals(cmd) || "login".equals(cmd)) {
                mDone = true;
            }
        } catch (Exception e) {
            print("bad account event: " + e);
        }
    }

    private void pay() {
        PayParams params = new PayParams();
        params.setProductId("com.soltetec.app.gem60");
        params.setGameRoleId("role-7");
        params.setGameServerId("server-1");
        params.setGameExtraInfo("first purchase");
        params.setExtensionInfo("{\"roleName\":\"Ada\"}");
        DPSAPI.getInstance().pay(params, new PurchaseCallBackListener() {
            @Override
            public void onFailure(int code, String msg) {
                print("pay failure: code " + code + ", " + msg);
                DPSAPI.getInstance().logout();
            }

            @Override
            public void onOrderId(String msg) {
                print("pay order: " + msg);
            }

            @Override
            public void onSuccess() {
                print("pay success");
                DPSAPI.getInstance().logout();
            }
        });
    }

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
