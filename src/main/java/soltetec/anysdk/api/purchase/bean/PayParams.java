/*
 * Holds the game's pay parameters, set one by one; nothing here reads them back. Five of the names
 * match PurchaseManager's pay keys, which it copies from the request params into the order result.
 */
package soltetec.anysdk.api.purchase.bean;

/**
 * 游戏的支付参数。extensionInfo 为JSON对象字符串，其字段与其它参数合并后发往订单服务器
 */
public class PayParams {

    private String productId;
    private String gameRoleId;
    private String gameServerId;
    private String gamePaySuccessUrl;
    private String gameExtraInfo;
    private String extensionInfo;

    public void setProductId(String productId) {
        this.productId = productId;
    }

    public void setGameRoleId(String gameRoleId) {
        this.gameRoleId = gameRoleId;
    }

    public void setGameServerId(String gameServerId) {
        this.gameServerId = gameServerId;
    }

    public void setGamePaySuccessUrl(String gamePaySuccessUrl) {
        this.gamePaySuccessUrl = gamePaySuccessUrl;
    }

    public void setGameExtraInfo(String gameExtraInfo) {
        this.gameExtraInfo = gameExtraInfo;
    }

    public void setExtensionInfo(String extensionInfo) {
        this.extensionInfo = extensionInfo;
    }
}
