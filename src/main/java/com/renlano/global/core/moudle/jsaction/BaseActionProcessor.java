/*
 * Template for typed JS action handlers. processAction parses the raw params into the subclass's
 * bean type, checks the result, then calls handleAction with the typed payload. A subclass whose
 * getBeanType returns null skips parsing, and its handleAction always receives null. Every parse
 * or payload failure answers -1 with a parameter-error message, and handleAction is not called.
 */
package com.renlano.global.core.moudle.jsaction;

import android.content.Context;

import com.renlano.activity.callback.ResultCallBack;
import com.renlano.global.base.util.Logger;
import com.renlano.global.base.util.JsonUtils;
import com.renlano.global.core.bean.js_bean.JsActionBean;
import com.renlano.global.core.moudle.pay.ActivitySdkManager;

import java.lang.reflect.Type;

public abstract class BaseActionProcessor<T> implements ActionProcessor {

    protected abstract String getTag();

    protected abstract void handleAction(Context mContext, T data, ResultCallBack callBack);

    protected abstract Type getBeanType();

    /*
     * 使用BaseActionProcessor的子类必须将自己的数据类作为泛型参数
     *
     * 非泛型类，使用的地方也会用BaseActionProcessor，但不用写泛型，则BaseActionProcessor创建泛型参数的对象是Object对象
     *
     */

    @Override
    public void processAction(Context context, String params, ResultCallBack callBack) {

        Type beanType = getBeanType();

        if(beanType == null) {

            /*
             * 方法内部泛型类参数是Object
             *
             * 传参是null不影响子类的逻辑
             */

            @SuppressWarnings("all")
            T t = null;
            handleAction(context, t, callBack);
        } else {

            // The type from getBeanType must describe a JsActionBean wrapper, because the parsed
            // result is cast to it; the payload is read from its data field.
            JsActionBean jsActionBean = (JsActionBean) JsonUtils.fromJson(params, beanType);

            if(jsActionBean == null) {

                Logger.w2(getTag() + "jsonToObject return null");
                callBack.onResult(ActivitySdkManager.createJsResultJson(-1, "参数错误"));
                return;
            }

            /*
             * 泛型类参数相对于jsActionBean对象只是另外一个定义的JS对象
             * 那么泛型类依然可以调用JsActionBean里面的数据
             *
             * 泛型类 data就是方法里面的那个T
             *
             * */

            @SuppressWarnings("unchecked")
            T data = (T) jsActionBean.getData();

            // A payload missing from the JSON leaves data null; rejecting it here lets every
            // handleAction assume a non-null argument.
            if(data == null) {

                Logger.w2(getTag() + "jsAction.getData() is null");
                callBack.onResult(ActivitySdkManager.createJsResultJson(-1, "参数错误"));
                return;
            }

            handleAction(context, data, callBack);
        }
    }
}
