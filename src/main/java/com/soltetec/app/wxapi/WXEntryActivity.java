/*
 * Shows nothing of its own. onCreate passes the launching intent to the WeChat API with this
 * activity as handler, so any result arrives in onResp, and then the activity finishes. Pay
 * results are posted under their prepay id; all other results are posted without a key.
 */
package com.soltetec.app.wxapi;

import android.app.Activity;
import android.os.Bundle;

import com.renlano.global.base.rxbus.RxBus;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelpay.PayResp;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

/**
 * The host's entry that WeChat opens with the result of a login, share or pay request: it hands
 * the result to the SDK over RxBus and closes.
 */
public class WXEntryActivity extends Activity implements IWXAPIEventHandler {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WXAPIFactory.createWXAPI(this, null).handleIntent(getIntent(), this);
        // Finishing right after handling keeps this screen from staying on the back stack.
        finish();
    }

    /**
     * Requests that WeChat sends to the app are ignored.
     */
    @Override
    public void onReq(BaseReq req) {
    }

    @Override
    public void onResp(BaseResp resp) {
        // WeChatPayProcessor listens under the prepay id of its order.
        if (resp instanceof PayResp) {
            RxBus.getInstance().post(((PayResp) resp).prepayId, resp);
        } else {
            // Login, share and every other non-pay result is posted without a prepay id key.
            RxBus.getInstance().post(resp);
        }
    }
}
