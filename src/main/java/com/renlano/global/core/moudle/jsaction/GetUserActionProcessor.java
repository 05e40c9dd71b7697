/*
 * Returns the current user and game state to JS and reads no params, since getBeanType is null.
 * Account fields come from the session's UserInfo, and role, server, VIP, level, offline time and
 * extra JSON come from its GameInfo. The app id is read from resources and the time difference
 * from preferences.
 */
package com.renlano.global.core.moudle.jsaction;

import android.content.Context;

import com.renlano.activity.callback.ResultCallBack;
import com.renlano.global.base.resource.ResourceUtil;
import com.renlano.global.base.util.JsonUtils;
import com.renlano.global.base.util.Logger;
import com.renlano.global.base.util.PreferenceUtil;
import com.renlano.global.core.bean.GameInfo;
import com.renlano.global.core.bean.UserInfo;
import com.renlano.global.core.bean.js_bean.JsResultBean;
import com.renlano.global.core.bean.js_bean.JsUserInfo;
import com.renlano.global.core.cache.SdkSessionState;

import java.lang.reflect.Type;

public class GetUserActionProcessor extends BaseActionProcessor<Object> {

    @Override
    protected String getTag() {
        return "GetUserActionProcessor--";
    }

    @Override
    protected void handleAction(Context context, Object unused, ResultCallBack callBack) {

        GameInfo gameInfo = SdkSessionState.getInstance().getGameInfo();
        UserInfo userInfo = SdkSessionState.getInstance().getUserInfo();

        JsUserInfo jsUserInfo = new JsUserInfo();

        // With no user in the session, uid, token, login type and third-party users keep their
        // JsUserInfo defaults, while the game fields below are still filled.
        if(userInfo != null) {

            jsUserInfo.setUid(userInfo.getUid());
            jsUserInfo.setToken(userInfo.getToken());
            jsUserInfo.setLoginType(userInfo.getType());
            jsUserInfo.setThirdUsersImmutable(userInfo.getThirdUsers());
        }

        jsUserInfo.setRoleId(gameInfo.getRoleId());
        jsUserInfo.setServerId(gameInfo.getServerId());
        jsUserInfo.setVip(gameInfo.getVip());
        jsUserInfo.setLevel(gameInfo.getLevel());
        jsUserInfo.setOfflineTime(gameInfo.getOfflineTime());
        jsUserInfo.setExtraJSONInfo(gameInfo.getExtraJSONInfo());
        jsUserInfo.setAppId(ResourceUtil.getString(context,"appId"));
        // The stored preference value is sent as text through String.valueOf, whatever type it was
        // stored as.
        jsUserInfo.setTimediff(String.valueOf(PreferenceUtil.getValue(context, "preference_param_time_d_value")));

        // This action always answers code 0; it has no failure path.
        JsResultBean jsResultBean = new JsResultBean(0, "success", jsUserInfo);
        String resultStr = JsonUtils.toJson(jsResultBean);

        // 结果中含有用户token，不写入日志
        Logger.debug(getTag() + "getUserInfo");
        callBack.onResult(resultStr);
    }

    @Override
    protected Type getBeanType() {
        return null;
    }
}
