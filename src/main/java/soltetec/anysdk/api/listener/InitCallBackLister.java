/*
 * Init result: onSuccess, or onFailure with an error code and message.
 */
package soltetec.anysdk.api.listener;

public interface InitCallBackLister {

    void onFailure(int code, String msg);

    void onSuccess();
}
