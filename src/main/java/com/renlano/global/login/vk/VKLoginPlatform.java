/*
 * Plugs VK sign-in into the shared login flow of BaseLoginPlatform: isConfigured checks for an
 * app-id string resource, initSdk and startLogin call into the com.vk.api.sdk library with email
 * and wall scopes, and the host activity's result must be passed to onActivityResult. A successful
 * login there leads to fetchUser, which submits a VKUserRequest for the token's user id, shows a
 * loading dialog meanwhile, and turns the reply into a ThirdLoginInfo for the inherited listener.
 * Failures at either stage end in onLoginFail, and a reason-1 login failure ends in onLoginCancel.
 */
package com.renlano.global.login.vk;

import android.app.Activity;
import android.content.Intent;

import com.renlano.global.base.AppContext;
import com.renlano.global.base.resource.ResourceUtil;
import com.renlano.global.base.util.DialogUtils;
import com.renlano.global.base.util.Logger;
import com.renlano.global.base.ui.view.LoadingDialog;
import com.renlano.global.login.ThirdLoginInfo;
import com.renlano.global.login.platform.BaseLoginPlatform;
import com.vk.api.sdk.VK;
import com.vk.api.sdk.VKApiCallback;
import com.vk.api.sdk.auth.VKAccessToken;
import com.vk.api.sdk.auth.VKAuthCallback;
import com.vk.api.sdk.auth.VKScope;

import java.util.Arrays;

import org.jetbrains.annotations.NotNull;

public class VKLoginPlatform extends BaseLoginPlatform {

    private LoadingDialog loadingDialog;

    private void fetchUser(final VKAccessToken vkAccessToken) {
        // The dialog is kept in a field so that both the success and the fail callback can dismiss
        // it before notifying the listener.
        loadingDialog = DialogUtils.showLoading(context);
        VK.execute(new VKUserRequest("users.get", vkAccessToken.getUserId()), new VKApiCallback<VKUser>(){
            @Override
            public void success(VKUser vkUser) {
                Logger.debug("VkLoginPlatform---vkUser:  " + vkUser.toString());
                String vkId = String.valueOf(vkUser.getId());
                String vkToken =  vkAccessToken.getAccessToken();
                // The display name is the last name directly followed by the first name, with no
                // separator between them.
                String vkName =  vkUser.getLast_name() + vkUser.getFirst_name();
                String vkEmail = vkAccessToken.getEmail();
                String vkAvatar = vkUser.getPhoto();
                Logger.debug("VkLoginPlatform---" + "VK User Info: " + "\n" +
                        "vkId: " + vkId + "\n" +
                        "vkName: " + vkName + "\n" +
                        "vkEmail: " + vkEmail + "\n" +
                        "vkAvatar: " + vkAvatar
                );
                DialogUtils.dismiss(loadingDialog);
                ThirdLoginInfo loginInfo = ThirdLoginInfo.create(vkId, vkToken, vkName, vkEmail, vkAvatar, "");
                listener.onLoginSuccess(loginInfo);
            }

            @Override
            public void fail(@NotNull Exception e) {
                Logger.error("VkLoginPlatform---", e);
                DialogUtils.dismiss(loadingDialog);
                listener.onLoginFail(e);
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        VK.onActivityResult(requestCode, resultCode, data, new VKAuthCallback() {
            @Override
            public void onLogin(@NotNull VKAccessToken vkAccessToken) {
                fetchUser(vkAccessToken);
            }

            @Override
            public void onLoginFailed(int reason) {
                Logger.w2("VkLoginPlatform---onLoginFailed:" + reason);
                // Reason 1 is handled as a user cancel; any other code becomes an Exception whose
                // message carries it, so reason 3 gives "Error code:3".
                if(reason == 1) { //登录取消
                    listener.onLoginCancel();
                }else{
                    listener.onLoginFail(new Exception("Error code:" + reason));
                }
            }
        });

    }

    @Override
    protected boolean isConfigured() {
        // Only existence matters here: the looked-up value is discarded, and any exception from
        // the lookup is taken to mean the app id is not set up.
        try {
            ResourceUtil.getString(context, "com_vk_sdk_AppId");
            return true;
        }catch (Exception e) {
           Logger.w2("VkLoginPlatform---com_vk_sdk_AppId is not config");
           return false;
        }

    }

    @Override
    protected void initSdk() {
       VK.initialize(AppContext.getContext());
    }

    @Override
    protected void startLogin() {
        // The inherited context must be an Activity at this point, or the cast throws
        // ClassCastException.
        VK.login((Activity)context, Arrays.asList(VKScope.EMAIL, VKScope.WALL));
    }

    @Override
    public void logout() {
       if(VK.isLoggedIn()) {
           VK.logout();
       }
    }
}
