package com.renlano.global.login.platform;

import android.content.Context;

import com.renlano.global.login.LoginListener;

/**
 * 抽象登录基类，公共方法在这里抽出来
 */
public abstract class BaseLoginPlatform implements LoginPlatform {

    protected Context context;
    protected LoginListener listener;

    /**
     * 返回是否已经配置了平台信息
     * @return boolean
     */
    protected abstract boolean isConfigured();

    /**
     * 初始化第三方平台SDK
     */
    protected abstract void initSdk();

    /**
     * 开始登录
     */
    protected abstract void startLogin();

    /**
     * Context and listener are stored before isConfigured runs, because subclasses read context
     * there. When not configured, nothing starts and the listener is never called.
     */
    public void login(Context context, LoginListener listener) {
        this.listener = listener;
        this.context = context;
        if(isConfigured()) {
            initSdk();
            startLogin();
        }
    }

    /**
     * Called by LoginManager2 after the one callback of a login. Platforms that subscribed to
     * something (WeChat's RxBus listener) drop it here.
     */
    public void release() {
    }
}
