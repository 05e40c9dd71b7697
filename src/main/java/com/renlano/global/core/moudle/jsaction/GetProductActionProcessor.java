/*
 * Answers a JS query for store products. The params carry a list of product ids, which is checked
 * and passed to getProductList, and the answer waits for that asynchronous reply. On failure JS
 * gets -1/failure. On success each Product is copied into a JsProduct, and the list is wrapped in
 * a JsResultBean with code 0.
 */
package com.renlano.global.core.moudle.jsaction;

import android.content.Context;

import com.google.gson.reflect.TypeToken;
import com.renlano.activity.callback.ResultCallBack;
import com.renlano.gateway.core.bean.Product;
import com.renlano.global.base.util.JsonUtils;
import com.renlano.global.base.util.Logger;
import com.renlano.global.core.GlobalSDKGamePlatform;
import com.renlano.global.core.IGlobalSdkAPICallback;
import com.renlano.global.core.bean.js_bean.JsActionBean;
import com.renlano.global.core.bean.js_bean.JsProduct;
import com.renlano.global.core.bean.js_bean.JsProductIdList;
import com.renlano.global.core.bean.js_bean.JsResultBean;
import com.renlano.global.core.moudle.pay.ActivitySdkManager;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class GetProductActionProcessor extends BaseActionProcessor<JsProductIdList> {

    @Override
    protected String getTag() {
        return "GetProductActionProcessor--";
    }

    @Override
    protected void handleAction(Context context, JsProductIdList productsIdList, ResultCallBack callBack) {

        ArrayList<String> products = productsIdList.getProducts();

        // A null or empty id list is rejected before any query, with the same parameter-error
        // answer that the base class uses.
        if (products == null || products.size() == 0) {

            Logger.w2(getTag() + "handleGerProductAction products is empty!");
            callBack.onResult(ActivitySdkManager.createJsResultJson(-1, "参数错误"));
            return;
        }

        GlobalSDKGamePlatform.getInstance().getProductList(context, products, new IGlobalSdkAPICallback.IGetProductsCallback() {

            @Override
            public void onQueryFail() {
                callBack.onResult(ActivitySdkManager.createJsResultJson(-1, "failure"));
            }

            @Override
            public void onQuerySuccess(List<Product> prods) {

                List<JsProduct> result = new ArrayList<>();
                // Only id, price, currency, symbol price, title and description reach JS. Output
                // keeps the order of the returned list, and an empty returned list still answers
                // code 0.
                for (Product product : prods) {
                    JsProduct jsProduct = new JsProduct();
                    jsProduct.setProductId(product.getProductId());
                    jsProduct.setPrice(product.getPrice());
                    jsProduct.setCurrency(product.getCurrency());
                    jsProduct.setSymbolPrice(product.getSymbolPrice());
                    jsProduct.setTitle(product.getTitle());
                    jsProduct.setDesc(product.getDesc());
                    result.add(jsProduct);
                }

                JsResultBean jsResultBean = new JsResultBean(0, "success", result);
                // Serialized directly, not through createJsResultJson, because this answer carries
                // a data payload besides code and message.
                String resultStr = JsonUtils.toJson(jsResultBean);

                Logger.debug(getTag() + "getProductList = " + resultStr);
                callBack.onResult(resultStr);
            }
        });
    }

    @Override
    protected Type getBeanType() {
        return new TypeToken<JsActionBean<JsProductIdList>>(){
        }.getType();
    }
}
