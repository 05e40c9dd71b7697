package com.renlano.global.login.platform;

import android.content.Intent;

/**
 * 第三方登录接口类
 */
public interface LoginPlatform {

    /**
     * 需要在Activity的onActivityResult中触发
     */
    void onActivityResult(int requestCode, int resultCode, Intent data);

    /**
     * 退出登录
     */
    void logout();
}
