/*
 * Carries a channel call's result: a map on success, a code and message on failure.
 */
package soltetec.anysdk.common.interfaces;

import java.util.HashMap;

/**
 * 渠道层与SDK之间的通用回调
 */
public interface DPSCallBackListener {

    void onFailure(int code, String msg);

    void onSuccess(HashMap<String, Object> hashMap);
}
