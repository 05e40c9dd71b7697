/*
 * Handles a JS request to pay with WeChat. It subscribes on RxBus for a PayResp, then sends a
 * PayReq built from the JS parameters through the WeChat open SDK. The JSON result reaches the
 * callback either from the subscriber when a response arrives or straight from pay when WeChat is
 * not installed. The subscription is made before the request is sent, so it is already in place
 * when a response is posted.
 */
package com.renlano.global.core.moudle.jsaction;

import android.content.Context;

import com.google.gson.reflect.TypeToken;
import com.renlano.activity.callback.ResultCallBack;
import com.renlano.global.base.resource.ResourceUtil;
import com.renlano.global.base.util.JsonUtils;
import com.renlano.global.base.util.Logger;
import com.renlano.global.base.rxbus.RxBus;
import com.renlano.global.core.bean.js_bean.JsActionBean;
import com.renlano.global.core.bean.js_bean.JsResultBean;
import com.renlano.global.core.bean.js_bean.JsWXPayParam;
import com.renlano.global.core.utils.LanguageUtil;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.modelpay.PayResp;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import io.reactivex.functions.Consumer;

import java.lang.reflect.Type;

/**
 * action to wxpay
 */
public class WeChatPayProcessor extends BaseActionProcessor<JsWXPayParam> {

  /**
   * response for pay result is received from <code>{@link RxBus}</code>
   */
  private void subscribeResult(final ResultCallBack callback, final JsWXPayParam param) {

    // The subscription is keyed by this instance's toString, the same key the consumer later
    // passes to unRegister, together with this payment's prepay id.
    RxBus.getInstance().doSubscribe(this.toString(), param.getPrepayId(),
        PayResp.class, new Consumer<PayResp>() {

          @Override
          public void accept(PayResp resp) throws Exception {

            Logger.debug(getTag() + "errCode : " + resp.errCode + " errStr : " + resp.errStr);

            String value;

            // Maps the WeChat errCode to the JS result code: 0 stays 0, -2 stays -2, and any other
            // code, such as -1 or -5, becomes -1.
            switch (resp.errCode) {
              case 0:
                // success
                value = JsonUtils.toJson(new JsResultBean(0, "success", null));
                break;
              case -2:
                // user cancel
                value = JsonUtils.toJson(new JsResultBean(-2, "cancel", null));
                break;
              default:
                // failure
                value = JsonUtils.toJson(new JsResultBean(-1, "failure", null));
                break;
            }

            Logger.warn(getTag() + value);
            RxBus.getInstance().unRegister(WeChatPayProcessor.this.toString());

            callback.onResult(value);
          }
        });
  }

  /**
   * invoke wechat to pay
   *
   * @param context used to create the wechat api
   * @param param data from js
   */
  public static void pay(Context context, JsWXPayParam param, ResultCallBack callback) {
    // A new IWXAPI is created on each call and registered with the app id from the JS payload
    // before any use.
    IWXAPI wxapi = WXAPIFactory.createWXAPI(context, null);
    wxapi.registerApp(param.getAppId());

    // When WeChat is missing, no request is sent. The callback gets code -1 with the hint string
    // resolved in the game's language.
    if (!wxapi.isWXAppInstalled()) {
      Logger.debug("---WeChatProcessor---wechat is not exist");
      Context localeContext = LanguageUtil
          .applyLocale(context, LanguageUtil.getGameLanguage(context));
      JsResultBean resultBean = new JsResultBean(-1,
          ResourceUtil.getString(localeContext, "global_share_no_wx_hint"), null);

      callback.onResult(JsonUtils.toJson(resultBean));

      return;
    }
    Logger.debug("---WeChatProcessor---wechat pay start");

    PayReq req = new PayReq();
    req.appId = param.getAppId();
    req.partnerId = param.getPartnerId();
    req.prepayId = param.getPrepayId();
    req.packageValue = param.getPackageName();
    req.nonceStr = param.getNonceStr();
    req.timeStamp = param.getTimestamp();
    req.sign = param.getSign();

    // sendReq only hands the request to WeChat; the outcome is expected later as the PayResp the
    // subscriber waits for.
    wxapi.sendReq(req);
  }

  @Override
  protected String getTag() {
    return "---WeChatProcessor---";
  }

  @Override
  protected void handleAction(Context context, JsWXPayParam param, ResultCallBack callback) {
    subscribeResult(callback, param);
    pay(context, param, callback);
  }

  @Override
  protected Type getBeanType() {
    // The anonymous TypeToken subclass keeps the generic argument, so the JSON parses into
    // JsActionBean<JsWXPayParam> rather than an erased type.
    return new TypeToken<JsActionBean<JsWXPayParam>>() {
    }.getType();
  }
}
