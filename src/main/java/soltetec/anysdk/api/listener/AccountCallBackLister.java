/*
 * Implemented by the game, which gets one call per account event.
 */
package soltetec.anysdk.api.listener;

/**
 * 账号事件回调，参数为事件的JSON
 */
public interface AccountCallBackLister {

    void onAccountEventCallBack(String json);
}
