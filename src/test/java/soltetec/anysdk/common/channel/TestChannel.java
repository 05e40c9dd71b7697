/*
 * A channel for tests that answers some calls itself and leaves others for the test to finish.
 * init keeps the global listener and succeeds at once, and pay keeps the order map and succeeds
 * with an empty map. login, logout and switchAccount only record their name in calls and keep the
 * listener, so a test can answer through accountListener when it chooses. exit and
 * checkRealNameAuth record their name and never answer.
 */
package soltetec.anysdk.common.channel;

import android.app.Activity;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import soltetec.anysdk.common.interfaces.DPSCallBackListener;

/**
 * A channel for the tests: it keeps what DPSAPI hands it, and the test plays the channel's results.
 */
public class TestChannel extends Channel {

    public DPSCallBackListener globalListener;
    public DPSCallBackListener accountListener;
    public HashMap<String, Object> payMap;
    /**
     * Names of the account and exit calls, in the order they were made.
     */
    public final List<String> calls = new ArrayList<>();

    /**
     * Builds the channel bean from JSON: name test, SDK id 7, app id 8, merchant id 9, and the
     * given server base URL.
     */
    public TestChannel(String anyBaseUrl) {
        setChannelBean(new Gson().fromJson("{\"name\":\"test\",\"any_sdk_id\":\"7\",\"any_app_id\":\"8\","
                + "\"any_merchant_id\":\"9\",\"SDKInfo\":{\"anyBaseUrl\":\"" + anyBaseUrl + "\"}}", ChannelBean.class));
    }

    @Override
    public void init(Activity activity, HashMap<String, Object> extraMap, DPSCallBackListener global, DPSCallBackListener initListener) {
        globalListener = global;
        // Succeeds before returning, with no data, so DPSAPI's init callback fires during the init
        // call.
        handleOnSuccess(initListener, null);
    }

    @Override
    protected void initChannel(HashMap<String, String> param) {
    }

    @Override
    public void login(Activity activity, HashMap<String, Object> params, DPSCallBackListener listener) {
        accountListener = listener;
        calls.add("login");
    }

    @Override
    public void logout(Activity activity, DPSCallBackListener listener) {
        accountListener = listener;
        calls.add("logout");
    }

    @Override
    public void pay(Activity activity, HashMap<String, Object> map, DPSCallBackListener listener) {
        payMap = map;
        handleOnSuccess(listener, new HashMap<String, Object>());
    }

    @Override
    public void switchAccount(Activity activity, DPSCallBackListener listener) {
        accountListener = listener;
        calls.add("switchAccount");
    }

    @Override
    public void exit(Activity activity, DPSCallBackListener listener) {
        calls.add("exit");
    }

    @Override
    public void checkRealNameAuth(Activity activity, DPSCallBackListener listener) {
        calls.add("checkRealNameAuth");
    }

    @Override
    public boolean isSupport(int functionId) {
        // Only function ids 250 and 251 count as supported; every other id gives false.
        return functionId == 250 || functionId == 251;
    }

    @Override
    public String getChannelID() {
        return "test_android";
    }
}
