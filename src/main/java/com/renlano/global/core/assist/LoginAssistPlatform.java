/*
 * Runs the SDK login flow. It chooses between accounts stored in the local database and tokens the
 * server holds for this device, opens the matching login screen or logs in with a token, and
 * finishes a successful login by saving it, recording the session, calling the login callback and
 * reconciling logged events with the server. The main path is loginBySdkView, then
 * handleAccountList, then handleServerTokens or loginWithToken, then handleLogin, completeLogin
 * and reportLoggedEvents. State is shared through SdkSessionState (login bean, callbacks, session
 * id) and the "preference_param_show_login_token" flag, which decides between the token selection
 * screen and an automatic token login. getDeviceTokens is a separate path that only returns a
 * token list to its caller.
 */
package com.renlano.global.core.assist;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.renlano.global.base.util.DateUtil;
import com.renlano.global.base.util.JsonUtils;
import com.renlano.global.base.util.Logger;
import com.renlano.global.base.util.PreferenceUtil;
import com.renlano.global.core.IGlobalSdkAPICallback;
import com.renlano.global.core.bean.DeviceToken;
import com.renlano.global.core.bean.EventLogGetBean;
import com.renlano.global.core.bean.LoginBean;
import com.renlano.global.core.bean.TokenList;
import com.renlano.global.core.cache.SdkCacheStore;
import com.renlano.global.core.cache.SdkSessionState;
import com.renlano.global.core.db.AccountDbManager;
import com.renlano.global.core.db.AccountInfo;
import com.renlano.global.core.moudle.record.EventRecorder;
import com.renlano.global.core.net.ApiClient;
import com.renlano.global.core.net.observer.LegalTermsObserver;
import com.renlano.global.core.net.observer.base.ApiBaseObserver;
import com.renlano.global.core.net.observer.ui.ApiCallback;
import com.renlano.global.core.ui.ActivityLogin;
import com.renlano.global.core.ui.FragmentAccountRecovery;
import com.renlano.global.core.ui.FragmentBindHint;
import com.renlano.global.core.ui.FragmentLegalTerms;
import com.renlano.global.core.ui.FragmentLogin;
import com.renlano.global.core.ui.FragmentLoginToken;
import com.renlano.global.core.ui.FragmentTokenErrorUI;
import com.renlano.global.core.utils.ConvertUtil;
import com.renlano.global.core.utils.DeviceUtil;
import com.renlano.global.core.utils.FileCacheUtil;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

import java.util.ArrayList;
import java.util.List;

public class LoginAssistPlatform {


    /**
     * Reads the stored accounts asynchronously and passes them to handleAccountList. If the
     * database read fails, no screen is opened. Instead the registered login callback, if there is
     * one, gets code 201 with "db_error" and the current session id.
     */
    public static void loginBySdkView(final Context context) {
        //获取DB记录
        AccountDbManager.getInstance().queryAccounts(new Observer<List<AccountInfo>>() {
            @Override
            public void onSubscribe(Disposable d) {

            }

            @Override
            public void onNext(List<AccountInfo> accountInfoList) {
                Logger.d("DB Info：" + accountInfoList.toString());

                handleAccountList(accountInfoList, context);
            }

            @Override
            public void onError(Throwable e) {
                Logger.w("loginBySdkViewInternal:" + e.getMessage());
                if (SdkSessionState.getInstance().getLoginCallback() != null)
                    SdkSessionState.getInstance().getLoginCallback().onLoginFail(
                            201, "db_error",
                            SdkSessionState.getInstance().getSessionId());
            }

            @Override
            public void onComplete() {

            }
        });
    }

    /**
     * Uses queryAllAccounts rather than the queryAccounts used for login, and hands the result to
     * buildDeviceTokens. callback must not be null, because both paths call it unconditionally.
     * onGetFail is reached only through a database error here.
     */
    public static void getDeviceTokens(final Context context, final IGlobalSdkAPICallback.IGetDeviceTokenCallback callback) {
        //获取全部DB记录
        AccountDbManager.getInstance().queryAllAccounts(new Observer<List<AccountInfo>>() {
            @Override
            public void onSubscribe(Disposable d) {

            }

            @Override
            public void onNext(List<AccountInfo> accountInfoList) {
                Logger.d("数据库数据：" + accountInfoList.toString());

                buildDeviceTokens(accountInfoList, callback, context);
            }

            @Override
            public void onError(Throwable e) {
                Logger.d("---LoginAssistPlatform---getDeviceTokens:" + e.getMessage());
                callback.onGetFail();
            }

            @Override
            public void onComplete() {

            }
        });
    }

    /**
     * Stores the bean in session state, then asks for the latest stored account so its token can
     * be deleted on the server before the new login is saved. completeLogin runs from onError as
     * well as onComplete, so the login still finishes when the lookup fails. RxJava delivers only
     * one of those two terminal events, so completeLogin runs once.
     */
    public static void handleLogin(final Context context, final LoginBean bean) {
        SdkSessionState.getInstance().setLoginBean(bean);
        AccountDbManager.getInstance().queryLatestAccount(new Observer<AccountInfo>() {
            @Override
            public void onSubscribe(Disposable d) {

            }

            @Override
            public void onNext(AccountInfo accountInfo) {
                // An id of 0 is treated as no stored account, so no delete request is sent.
                if (accountInfo.getId() != 0) {
                    deleteToken(context.getApplicationContext(), accountInfo);
                }
            }

            @Override
            public void onError(Throwable e) {
                completeLogin(context, bean);
            }

            @Override
            public void onComplete() {
                completeLogin(context, bean);
            }
        });
    }

    /**
     * 保存条款回调并请求用户条款
     */
    public static void checkLegalTerms(final Context context, final FragmentLegalTerms.LegalTermsCallback callback) {
        SdkSessionState.getInstance().setLegalTermsCallback(callback);
        // The response is handled by LegalTermsObserver, not by this class. The callback stored
        // just above is the only link back to the caller.
        ApiClient.fetchLegalTerms(context, new LegalTermsObserver(context));
    }


    /**
     * Loads the cached names of events already logged and uploads them. A null list, an empty list
     * and a load failure all lead to uploadLoggedEvents with null, which sends "[]".
     */
    private static void reportLoggedEvents(final Context context, final String uid, final String token) {
        SdkCacheStore.getInstance().loadLoggedEvents(context, new FileCacheUtil.Callback() {
            public void handleLoggedEvents(List<String> loggedEvents) {
                Logger.d("---LoginAssistPlatform---" + "loggedJson = " + loggedEvents);
                if (loggedEvents != null && !loggedEvents.isEmpty()) {
                    uploadLoggedEvents(context, uid, token, loggedEvents);
                } else {
                    uploadLoggedEvents(context, uid, token, null);
                }
            }

            @Override
            public void onSuccess(Object obj) {
                // The cached object is expected to be a List<String>, and the cast is not checked.
                handleLoggedEvents((List<String>) obj);
            }

            @Override
            public void onFail(Throwable e) {
                Logger.e("---LoginAssistPlatform---", e);
                uploadLoggedEvents(context, uid, token, null);
            }
        });
    }

    /**
     * 用新的游客账号替换本地账号记录
     */
    public static void logoutToGuest(final Context context, LoginBean bean) {
        // Removes every stored account before inserting the guest, so the database then holds only
        // the guest login. The steps after that reset the token-screen flag and session user info,
        // clear the recorders for the guest uid, record a login for it, and then notify the logout
        // callback with "new_guest".
        AccountDbManager.getInstance().removeAllAccounts();
        AccountDbManager.getInstance().insertLogin(bean);
        // false means the next loginBySdkView with stored accounts skips the token selection
        // screen and logs in directly with the first sorted account.
        PreferenceUtil.put(context, "preference_param_show_login_token", Boolean.valueOf(false));
        SdkSessionState.getInstance().clearUserInfo();
        EventRecorder.getLoginRecorder().clearUid(bean.getUid());
        EventRecorder.getEventRecorder().clearUid(bean.getUid());

        EventRecorder.getLoginRecorder().recordLogin(bean.getUid(), ConvertUtil.toLoginTypeName(bean.getLoginType()));
        if (SdkSessionState.getInstance().getLogoutCallback() != null)
            SdkSessionState.getInstance().getLogoutCallback().onLogoutSuccess("new_guest");
    }

    /**
     * Saves the server tokens to the database before choosing a screen. A failed save, an error or
     * an empty sorted list opens the plain login screen. Otherwise the flag decides between the
     * token selection screen and a token login with element 0 of sortByTimeDesc().
     */
    private static void handleServerTokens(final Context context, @NonNull TokenList tokenList) {
        AccountDbManager.getInstance().saveTokensObservable(tokenList, new Observer<Boolean>() {
            @Override
            public void onSubscribe(Disposable d) {

            }

            @Override
            public void onNext(Boolean success) {
                if (success) {
                    List<TokenList.Token> tokens = tokenList.sortByTimeDesc();
                    if (tokens.isEmpty()) {
                        startLoginFragment(context);
                    } else {
                        // The default here is false, while handleAccountList defaults to true.
                        // With no stored flag, the server-token path logs in automatically, but
                        // the local-account path shows the token screen.
                        if (PreferenceUtil.getBoolean(context, "preference_param_show_login_token", false)) {
                            startTokenLoginFragment(context);
                        } else {
                            loginWithToken(context, tokens.get(0).getToken(), String.valueOf(tokens.get(0).getUid()), tokens.get(0).getLoginType());
                        }
                    }
                }else {
                    startLoginFragment(context);
                }
            }

            @Override
            public void onError(Throwable e) {
                Logger.w("---LoginAssistPlatform--- uiHandleServerTokens error : " + e.getMessage());
                startLoginFragment(context);
            }

            @Override
            public void onComplete() {

            }
        });

    }


    /**
     * Asks the server to delete the given account's token. Nothing waits on the result, and both
     * outcomes are only logged.
     */
    private static void deleteToken(final Context context, AccountInfo accountInfo) {
        ApiClient.deleteToken(context, accountInfo.getToken(), accountInfo.getUid(), new ApiBaseObserver<Object>(context) {
            @Override
            protected void onSuccess(Object o) {
                Logger.d("---LoginAssistPlatform---tokenDeleteNoLoading onSuccess");
            }

            @Override
            protected String setTag() {
                return context.toString();
            }

            @Override
            protected void onError(int code, String errorMsg) {
                Logger.w("---LoginAssistPlatform---tokenDeleteNoLoading error: code:" + code + "errorMsg:" + errorMsg);
            }
        });
    }

    /**
     * Sends a token login request. On success the returned LoginBean goes to handleLoginBean, and
     * on failure a screen is chosen by error code and the failure is recorded as "code:message"
     * under the login type name.
     */
    private static void loginWithToken(final Context context, String token, String uid, final int loginType) {
        ApiClient.tokenLogin(context, token, uid, new ApiCallback(context) {

            @Override
            protected void onSuccess(Object content) {
                handleLoginBean((LoginBean) content);

            }

            @Override
            protected String setTag() {
                return mContext.toString();
            }

            @Override
            protected void onError(int errorCode, String errorMsg) {
                Logger.w("---UIObserver---   auth tokenLogin fail: code:" + errorCode + "  errorMsg" + errorMsg);
                // Only code 20001 opens the token error screen, which receives the login type
                // under "login_type". Every other code goes back to the token selection screen.
                if (errorCode == 20001) {
                    Bundle bundle = new Bundle();
                    bundle.putInt("login_type", loginType);
                    Intent intent = ActivityLogin.getIntent(mContext, FragmentTokenErrorUI.class, bundle);
                    mContext.startActivity(intent);
                } else {
                    Intent intent = ActivityLogin.getIntent(mContext, FragmentLoginToken.class, null);
                    mContext.startActivity(intent);
                }
                EventRecorder.getEventRecorder().recordFailure(ConvertUtil.toLoginTypeName(loginType), "token", errorCode + ":" + errorMsg);

            }

            // Picks one of three outcomes. If clientDeleted is 1, the recovery screen opens and
            // the method returns before the success event is recorded. If the bind-hint test
            // passes, the bind hint screen opens. Otherwise the login finishes through
            // handleLogin. In the bind-hint branch the bean is stored and a login record is
            // enqueued, but completeLogin and the login callback are not called from this code.
            protected void handleLoginBean(LoginBean loginBean) {
                if (loginBean.getClientDeleted() == 1) {
                    LoginAssistPlatform.startAccountRecovery(mContext, loginBean);
                    return;
                } else {
                    // The age test compares against 72*60*60 = 259200, which is 72 hours if both
                    // times are in seconds. For example, a createTime of 1000 and a current time
                    // of 260300 give 259300, which is larger than 259200, so the hint is shown
                    // when the other three conditions also hold.
                    if (loginBean.getUseOpenBindLogic() == 1 && loginBean.getLoginType() == 0
                            && PreferenceUtil.getBoolean(context, "preference_param_show_bind_hint", true)
                            && DateUtil.getCurrentTime() - loginBean.getCreateTime() > 72 * 60 * 60) {
                        SdkSessionState.getInstance().setLoginBean(loginBean);
                        AccountDbManager.getInstance().enqueueLoginRecord(loginBean);
                        PreferenceUtil.put(context, "preference_param_show_login_token", Boolean.valueOf(false));
                        Bundle args = new Bundle();
                        args.putParcelable("bind_hint_loginbean", loginBean);
                        Intent intent = ActivityLogin.getIntent(mContext, FragmentBindHint.class, args);
                        mContext.startActivity(intent);
                    } else {
                        LoginAssistPlatform.handleLogin(mContext, loginBean);
                    }
                }
                EventRecorder.getEventRecorder().recordSuccess(ConvertUtil.toLoginTypeName(loginType), loginBean.getUid(), "token");


            }


        }, false);
    }

    /**
     * Sends the names of already-logged events as JSON ("[]" for null). Each unlogged event the
     * server returns is then recorded in both recorders if it is non-null and has a non-empty
     * name. For example, cached ["a"] and a reply listing b and c record b and c and save
     * ["a","b","c"]. Names are appended without removing duplicates.
     */
    private static void uploadLoggedEvents(final Context context, String uid, String token, final List<String> loggedEvents) {
        String events = "[]";
        if (loggedEvents != null) {
            events = JsonUtils.toJson(loggedEvents);
        }
        ApiClient.uploadEvents(context, uid, token, events, new ApiBaseObserver(context) {
            @Override
            protected void onSuccess(Object o) {
                handleEventLog((EventLogGetBean) o);
            }

            @Override
            protected String setTag() {
                return context.toString();
            }

            @Override
            protected void onError(int code, String errorMsg) {
                Logger.w("---GameObserver---onError " + code + " : " + errorMsg);
            }

            protected void handleEventLog(EventLogGetBean gameEventBean) {
                if (gameEventBean != null) {
                    Logger.d("---GameObserver---onSuccess : " + gameEventBean);

                    // If the reply has no unlogged events, the cache is left as it was.
                    if (gameEventBean.getEventsUnLogged() != null && gameEventBean.getEventsUnLogged().size() > 0) {
                        List<EventLogGetBean.UnLoggedEvent> unLoggedEvents = gameEventBean.getEventsUnLogged();
                        List<String> allEvents = new ArrayList<>();
                        if (loggedEvents != null && !loggedEvents.isEmpty()) {
                            allEvents.addAll(loggedEvents);
                        }
                        for (EventLogGetBean.UnLoggedEvent unLoggedEvent : unLoggedEvents) {
                            if (unLoggedEvent != null && !TextUtils.isEmpty(unLoggedEvent.getEventName())) {
                                EventRecorder.getEventRecorder().recordEvent(unLoggedEvent.getEventName(), unLoggedEvent.getEventValue());
                                EventRecorder.getLoginRecorder().recordEventForRecord(unLoggedEvent.getEventName(), unLoggedEvent.getEventValueForRecord());
                                allEvents.add(unLoggedEvent.getEventName());
                            }
                        }
                        // This save happens whenever the reply listed any unlogged entries, even
                        // if all of them were skipped. In that case the previous list is written
                        // back unchanged.
                        updateLoggedEvents(context, allEvents);
                    }

                }

            }
        });
    }


    /**
     * Writes the merged list to the cache that reportLoggedEvents reads after the next login.
     */
    private static void updateLoggedEvents(final Context context, List<String> loggedEvents) {
        Logger.d("---LoginAssistPlatform---updateLoggedEvents loggedEvents " + loggedEvents);

        SdkCacheStore.getInstance().saveLoggedEvents(context, loggedEvents);
    }

    /**
     * With no stored accounts, asks the server for the tokens tied to this device identifier. An
     * error or an empty result opens the plain login screen, and anything else goes to
     * handleServerTokens. With stored accounts, the flag (default true) shows the token selection
     * screen, and false logs in with the account chosen by getFirstSorted.
     */
    private static void handleAccountList(List<AccountInfo> accountInfoList, final Context context) {

        if (accountInfoList == null || accountInfoList.isEmpty()) {
            ApiClient.fetchTokens(context, DeviceUtil.getDeviceIdentifier(context), new ApiCallback(context) {
                @Override
                protected void onSuccess(Object o) {
                    handleTokenList((TokenList) o);
                }

                @Override
                protected String setTag() {
                    return context.toString();
                }

                @Override
                protected void onError(int code, String errorMsg) {
                    Logger.w("---UIObserver---    code = " + code + " errorMsg = " + errorMsg);
                    startLoginFragment(context);
                }

                protected void handleTokenList(TokenList tokenList) {
                    if (tokenList == null || tokenList.getTokens() == null || tokenList.getTokens().isEmpty()) {
                        startLoginFragment(context);
                    } else {
                        handleServerTokens(context, tokenList);
                    }
                }
            });
        } else {

            if (PreferenceUtil.getBoolean(context, "preference_param_show_login_token", true)) {
                startTokenLoginFragment(context);
            } else {
                AccountInfo accountInfo = AccountDbManager.getInstance().getFirstSorted(accountInfoList);
                // The account's getType() is passed on as the login type that is recorded and sent
                // to the error screen.
                loginWithToken(context, accountInfo.getToken(), accountInfo.getUid(), accountInfo.getType());
            }
        }
    }


    /**
     * Stored accounts are converted directly. With none stored, the server's tokens are saved to
     * the database asynchronously and converted with toDeviceToken. A network error still calls
     * onGetSuccess, with an empty list.
     */
    private static void buildDeviceTokens(List<AccountInfo> accountInfoList, final IGlobalSdkAPICallback.IGetDeviceTokenCallback callback, final Context context) {
        // Declared final so the anonymous observer can fill the same list it passes to the
        // callback.
        final List<DeviceToken> list = new ArrayList<DeviceToken>();
        if (accountInfoList == null || accountInfoList.size() <= 0) {
            ApiClient.fetchTokens(context, DeviceUtil.getDeviceIdentifier(context), new ApiBaseObserver(context) {
                @Override
                protected void onSuccess(Object o) {
                    handleTokenList((TokenList) o);
                }

                @Override
                protected String setTag() {
                    return context.toString();
                }

                @Override
                protected void onError(int code, String errorMsg) {
                    Logger.w("---GameObserver---gameHandleDbInfo code = " + code + " errorMsg = " + errorMsg);
                    callback.onGetSuccess(list);
                }

                protected void handleTokenList(TokenList tokenList) {
                    if (tokenList != null && tokenList.getTokens() != null) {
                        AccountDbManager.getInstance().saveTokensAsync(tokenList);
                        for (TokenList.Token token : tokenList.getTokens()) {
                            DeviceToken deviceToken = token.toDeviceToken();
                            list.add(deviceToken);
                        }
                    }
                    callback.onGetSuccess(list);
                }


            });

        } else {
            for (AccountInfo accountInfo : accountInfoList) {
                DeviceToken deviceToken = new DeviceToken();
                deviceToken.setUid(accountInfo.getUid());
                deviceToken.setToken(accountInfo.getToken());
                deviceToken.setLastLoginTime(accountInfo.getLastLoginTime());
                deviceToken.setLoginCount(accountInfo.getLoginCount());
                // A null name or avatar becomes an empty string, so the caller never receives null
                // for these fields.
                deviceToken.setUsername(accountInfo.getName() == null ? "" : accountInfo.getName());
                deviceToken.setAvatar(accountInfo.getAvatar() == null ? "" : accountInfo.getAvatar());
                // Type 0 is reported as "ge" with an empty third type. Any other value is reported
                // as "third", with the name taken from ConvertUtil.toThirdTypeName.
                if (accountInfo.getType() == 0) {
                    deviceToken.setType("ge");
                    deviceToken.setThirdType("");
                } else {
                    deviceToken.setType("third");
                    deviceToken.setThirdType(ConvertUtil.toThirdTypeName(accountInfo.getType()));

                }
                list.add(deviceToken);
            }

            callback.onGetSuccess(list);
        }
    }
    /**
     * Opens the recovery screen with the bean's expiry message, uid and token under the
     * "recovery_account_*" keys. handleLoginBean calls it when the account is marked
     * client-deleted.
     */
    public static void startAccountRecovery(Context context, LoginBean loginBean) {
        Bundle bundle = new Bundle();
        bundle.putString("recovery_account_hint_text", loginBean.getRecoverExpireMessage());
        bundle.putString("recovery_account_uid", loginBean.getUid());
        bundle.putString("recovery_account_token", loginBean.getToken());
        Intent intent = ActivityLogin.getIntent(context, FragmentAccountRecovery.class, bundle);
        context.startActivity(intent);
    }



    /**
     * Both helpers open ActivityLogin with no arguments. This one shows the plain login screen,
     * and the next one shows the token selection screen.
     */
    private static void startLoginFragment(Context context) {
        context.startActivity(ActivityLogin.getIntent(context, FragmentLogin.class, null));
    }

    private static void startTokenLoginFragment(Context context) {
        context.startActivity(ActivityLogin.getIntent(context, FragmentLoginToken.class, null));
    }

    /**
     * Saves the login and resets the token-screen flag so the next SDK login with stored accounts
     * is automatic. Recorder uids are cleared and a login event is recorded only for new accounts
     * (isNewCreate == 1), but sessions are recorded on every login.
     */
    private static void completeLogin(Context context, LoginBean loginBean) {
        AccountDbManager.getInstance().insertLogin(loginBean);
        PreferenceUtil.put(context, "preference_param_show_login_token", Boolean.valueOf(false));

        if (loginBean.getIsNewCreate() == 1) {
            EventRecorder.getLoginRecorder().clearUid(loginBean.getUid());
            EventRecorder.getEventRecorder().clearUid(loginBean.getUid());
            EventRecorder.getLoginRecorder().recordLogin(loginBean.getUid(), ConvertUtil.toLoginTypeName(loginBean.getLoginType()));
        }
        EventRecorder.getLoginRecorder().recordSession(loginBean.getUid());
        EventRecorder.getEventRecorder().recordSession(loginBean.getUid());
        // context must be an Activity, because it is cast here. An application context would throw
        // ClassCastException.
        PayAssistPlatform.consumeProduct((Activity) context, loginBean.getUid());

        if (SdkSessionState.getInstance().getLoginCallback() != null)
            SdkSessionState.getInstance().getLoginCallback().onLoginSuccess(loginBean.getUid(),
                    loginBean.getToken(), SdkSessionState.getInstance().getSessionId());
        // Event reporting runs after the login callback and is given the application context.
        reportLoggedEvents(context.getApplicationContext(), loginBean.getUid(), loginBean.getToken());
    }
}
