/*
 * Listener interfaces that the game implements and hands to the SDK's API. Each outcome has its
 * own method, so success, failure and, where the user can back out, cancel arrive through
 * different calls, and failures carry an int code with a message.
 */
package com.renlano.global.core;

import com.renlano.gateway.core.bean.Product;
import com.renlano.global.core.bean.ActivityBean;
import com.renlano.global.core.bean.DeviceToken;
import com.renlano.global.core.bean.LoginBean;
import com.renlano.global.core.bean.ObbFileStatus;

import java.util.HashMap;
import java.util.List;

/**
 * Groups the result callbacks that GlobalSDKUIPlatform and GlobalSDKGamePlatform hand to the game.
 */
public interface IGlobalSdkAPICallback {

    /**
     * finish carries no result, so success and failure of init can't be told apart through this
     * callback.
     */
    interface IInitCallback {
        /**
         * 初始化结束
         */
        void finish();
    }

    interface ILoginCallback {
        void onLoginSuccess(String uid, String token, String sessionId);

        void onLoginFail(int code, String msg, String sessionId);

        void onLoginCancel();

        /**
         * A fourth outcome, separate from fail and cancel, so the game can handle a refusal of the
         * privacy terms on its own.
         */
        void onDisagreePrivacy();
    }

    interface ILogoutCallback {
        void onLogoutSuccess(String userId);

        void onLogoutFail(int code, String msg);
    }

    interface ITranslateCallback {
        void onSuccess(String translatedText);

        void onFail(String message);
    }

    interface IOpenAIHelpCallback {
        void onOpenSuccess();

        void onOpenFail();
    }

    interface IOpenUserCenterCallback {
        void onOpenSuccess();

        void onOpenFail();
    }

    /**
     * The results come in three separate lists rather than one map, so the caller can tell a plain
     * denial from a permission in the neverAskAgain list.
     */
    interface IPermissionCallback {
        void onPermissionResult(List<String> granted, List<String> denied, List<String> neverAskAgain);
    }

    interface IGetUserLocationInfoCallback {
        /**
         * keys: countryAbbr, country, province, city, countryCode
         */
        void onFinish(HashMap<String, String> data);
    }

    interface IGetActivityListCallback {
        void onSuccess(List<ActivityBean> data);

        void onFail(int code, String msg);
    }

    /**
     * Unlike the other request callbacks this one has no success method; once the page is open,
     * results arrive as onJsAction strings until onWebClose.
     */
    interface IGetActivityDetailCallback {
        void onJsAction(String data);

        void onWebClose();

        void onFail(int code, String msg);
    }

    interface IShareCallback {
        void onShareSuccess();

        void onShareFail();

        void onShareCancel();
    }

    interface IPayCallback {
        void onPaySuccess();

        void onPayFail(int code, String msg);

        void onPayCancel();
    }

    interface IGetProductsCallback {
        void onQuerySuccess(List<Product> products);

        void onQueryFail();
    }

    /**
     * Having no expansion file in the store is its own outcome, kept apart from onFailed and its
     * code.
     */
    interface IGetExternalFilesCallback {
        void onObbInfo(List<ObbFileStatus> files);

        void noObbFileInGooglePlay();

        void onFailed(int code);
    }

    /**
     * Like ILoginCallback, this has a privacy-refusal outcome alongside success and failure.
     */
    interface IGetDeviceTokenCallback {
        void onGetSuccess(List<DeviceToken> tokens);

        void onGetFail();

        void onDisagreePrivacy();
    }

    /**
     * The server's answer for the third-party account: its user, or a failure (101 cancel, 102 auth fail).
     */
    interface ICheckThirdUserCallback {
        void onCheckSuccess(LoginBean loginBean);

        void onCheckFail(int code, String msg);
    }

    interface IThirdBindCallback {
        void onBindSuccess(LoginBean loginBean);

        void onBindFail(int code, String msg);
    }
}
