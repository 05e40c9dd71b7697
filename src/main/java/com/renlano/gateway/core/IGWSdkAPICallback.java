/*
 * Groups the four callback interfaces the SDK reports results through: order creation, payment,
 * consume check and product query. When init has not succeeded, CorePlatform answers pay and query
 * calls with -1000, consume calls with CONSUME_FAIL, and order calls with a message string.
 */
package com.renlano.gateway.core;

import com.renlano.gateway.core.bean.Product;
import com.renlano.gateway.core.bean.PurchaseInfo;

import java.util.List;

public interface IGWSdkAPICallback {
    interface ISdkOrderCallback {

        /**
         * 订单获取成功
         */
        void onOrderSuccess(String orderId);

        /**
         * 订单获取失败
         */
        void onOrderFailure(String message);
    }


    interface ISdkPayCallback {
        /**
         * 支付成功
         */
        void onPaySuccess(String orderId, PurchaseInfo purchaseVerifyRes);

        /**
         * 支付失败
         */
        void onPayFailure(int errorCode);

        /**
         * 支付取消
         */
        void onPayCancel();
    }


    interface ISdkConsumeCallback {

        /**
         *
         * @param result
         * 消赔结束后的结果：
         * GWSdkPlatform.CONSUME_FAIL
         * GWSdkPlatform.CONSUME_NO_PURCHASE
         * GWSdkPlatform.CONSUME_SUCCESS
         */
        void onConsumeFinish(int result);
    }



    interface ISdkSkuDetailsCallback {

        /**
         * 商品查询成功
         */
        void onQuerySuccess(List<Product> skuList);

        /**
         * 商品查询失败
         */
        void onQueryFailure(int errorCode);
    }
}
