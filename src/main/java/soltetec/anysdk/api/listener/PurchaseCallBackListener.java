/*
 * Purchase outcome callbacks; onOrderId carries an order string as msg.
 */
package soltetec.anysdk.api.listener;

public interface PurchaseCallBackListener {

    void onFailure(int code, String msg);

    void onOrderId(String msg);

    void onSuccess();
}
