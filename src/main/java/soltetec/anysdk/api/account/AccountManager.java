/*
 * Singleton that holds the current login. login and switchAccount both go through signIn, which
 * turns the channel's result map into an AccountBean and marks the user as logged in, while logout
 * clears both. Every outcome is logged, and when a listener is set it also gets a map with event,
 * code, msg and, on success, the account. Failures arrive through the listener's onSuccess too,
 * told apart only by code.
 */
package soltetec.anysdk.api.account;

import android.app.Activity;
import android.text.TextUtils;

import java.util.HashMap;

import soltetec.anysdk.api.account.bean.AccountBean;
import soltetec.anysdk.common.base.utils.LogUtils;
import soltetec.anysdk.common.interfaces.DPSCallBackListener;

/**
 * 保存登录状态。渠道的登录、切换、登出结果在这里变为账号事件：
 * event 100 登录、101 切换、103 登出；code 1000 成功、1001 失败
 */
public class AccountManager {

    private static final String TAG = "AccountManager";
    private static final AccountManager INSTANCE = new AccountManager();

    private DPSCallBackListener mListener;
    /**
     * Changes together with mLoginState: set with true after a sign-in, and null with false after
     * logout.
     */
    private AccountBean mAccountBean;
    private boolean mLoginState = false;

    private AccountManager() {
    }

    public static AccountManager getInstance() {
        return INSTANCE;
    }

    public void setLoginCallBackLister(DPSCallBackListener listener) {
        mListener = listener;
    }

    public boolean getLoginState() {
        return mLoginState;
    }

    public AccountBean getAccountBean() {
        return mAccountBean;
    }

    /**
     * The activity is not used; only the params map matters.
     */
    public void login(Activity activity, HashMap<String, Object> params) {
        signIn(100, params);
    }

    public void switchAccount(Activity activity, HashMap<String, Object> params) {
        signIn(101, params);
    }

    public void logout(Activity activity) {
        mLoginState = false;
        mAccountBean = null;
        // Logout always reports success, even when no one was logged in.
        callBack(103, 1000, "logout success", null);
    }

    /**
     * A result without a uid fails and keeps the state as it was.
     */
    private void signIn(int event, HashMap<String, Object> params) {
        // Any type of uid is accepted through String.valueOf, e.g. the Integer 42 becomes "42"; a
        // missing key becomes "" and fails below.
        String uid = params.get("uid") == null ? "" : String.valueOf(params.get("uid"));
        if (TextUtils.isEmpty(uid)) {
            callBack(event, 1001, "no uid in the channel's result", null);
            return;
        }
        AccountBean accountBean = new AccountBean();
        accountBean.setUid(uid);
        // Unlike uid, these values must be strings or null; any other type makes the cast throw.
        accountBean.setUsername((String) params.get("username"));
        accountBean.setToken((String) params.get("token"));
        accountBean.setExtension_info((String) params.get("extension_info"));
        mAccountBean = accountBean;
        mLoginState = true;
        // Any event other than 100 is reported as a switch, so event 101 gets "switch success".
        callBack(event, 1000, event == 100 ? "login success" : "switch success", accountBean);
    }

    private void callBack(int event, int code, String msg, AccountBean accountBean) {
        LogUtils.d(TAG, "event = " + event + ", code = " + code + ", msg = " + msg);
        // Logged before the listener check, so every result shows in the log even when no listener
        // is set.
        if (mListener == null) {
            return;
        }
        HashMap<String, Object> result = new HashMap<>();
        result.put("event", event);
        result.put("code", code);
        result.put("msg", msg);
        if (accountBean != null) {
            result.put("accountBean", accountBean);
        }
        mListener.onSuccess(result);
    }
}
