/*
 * Maps an integer result code to a PayError holding a code and message, with one table for Play
 * Store codes and one for ONE store codes. Both factories first try fromCommonCode, which covers
 * -3 to -6, then fall back to their own switch. Any code still unmatched becomes -1000 with a
 * generic unknown-error message.
 */
package com.renlano.gateway.core.pay;

public class PayError {
    /**
     * Public and mutable, but instances come only from the static factories, because the
     * constructor is private.
     */
    public int code;
    public String message;


    private PayError(int code, String message) {
        this.code = code;
        this.message = message;


    }

    public static PayError fromPlayStoreCode(int code) {
        // Common codes win, so a Play code of -3 is answered by the shared table and never reaches
        // the switch below.
        PayError common = fromCommonCode(code);
        if (common != null) {
            return common;
        }

        PayError gPayError;
        // Play codes are renumbered into 0x65 to 0x6f (101 to 111): code 7 gives 0x6c and 111
        // gives 0x6f. Codes 0 and 1 are not listed, so they fall to default and become -1000.
        switch (code) {
            case -2:
                gPayError = new PayError(0x65, "当前设备上的Play商店不支持请求的功能");
                break;
            case -1:
                gPayError = new PayError(0x66, "Play Store服务现在没有连接");
                break;
            case 2:
                gPayError = new PayError(0x67, "网络连接中断");
                break;
            case 3:
                gPayError = new PayError(0x68, "当前google Bill api版本不支持该请求");
                break;
            case 4:
                gPayError = new PayError(0x69, "请求的产品无法购买");
                break;
            case 5:
                gPayError = new PayError(0x6a, "参数无效或签名错误");
                break;
            case 6:
                gPayError = new PayError(0x6b, "API操作期间发生致命错误");
                break;
            case 7:
                gPayError = new PayError(0x6c, "由于物品已经拥有，因此未能购买");
                break;
            case 8:
                gPayError = new PayError(0x6d, "消耗失败，该项目未拥有");
                break;
            case 110:
                gPayError = new PayError(0x6e, "google play缓存问题");
                break;
            case 111:
                gPayError = new PayError(0x6f, "此商品购买交易尚未完成，请完成之前交易");
                break;
            default:
                gPayError = new PayError(-1000, "未知错误");
        }
        return gPayError;
    }

    public static PayError fromOneStoreCode(int code) {

        // Same order as the Play path: the shared codes -3 to -6 are resolved before the ONE store
        // table is consulted.
        PayError common = fromCommonCode(code);
        if (common != null) {
            return common;
        }

        PayError oneStoreErrorResult;
        // ONE store codes keep their value, so 1005 stays 1005 and the table only attaches a
        // message. As in the Play table, 0 and 1 are not listed and map to -1000.
        switch (code) {
            case -25:
                oneStoreErrorResult = new PayError(-25, "oneStore客户端验证购买信息失败");
                break;
            case -24:
                oneStoreErrorResult = new PayError(-24, "OneStore服务断开连接");
                break;
            case -23:
                oneStoreErrorResult = new PayError(-23, "需要更新ONE store客户端");
                break;
            case -22:
                oneStoreErrorResult = new PayError(-22, "应用状态异常下请求支付");
                break;
            case -21:
                oneStoreErrorResult = new PayError(-21, "无法连接ONE store服务");
                break;
            case 2:
                oneStoreErrorResult = new PayError(2, "购买失败,（终端或服务器网络错误）");
                break;
            case 3:
                oneStoreErrorResult = new PayError(3, "购买失败。（购买过程中出错）");
                break;
            case 4:
                oneStoreErrorResult = new PayError(4, "购买失败。（该商品尚未上市或无法购买）");
                break;
            case 5:
                oneStoreErrorResult = new PayError(5, "购买失败。（无效的购买请求）");
                break;
            case 6:
                oneStoreErrorResult = new PayError(6, "购买失败。（发生其他未定义的错误）");
                break;
            case 7:
                oneStoreErrorResult = new PayError(7, "购买失败。（你已经拥有该项目）");
                break;
            case 8:
                oneStoreErrorResult = new PayError(8, "购买失败。（你不能comsume，因为你没有拥有该项目）");
                break;
            case 9:
                oneStoreErrorResult = new PayError(9, "结算失败。请检查您的付款详情和付款方式，然后再次付款。");
                break;
            case 10:
                oneStoreErrorResult = new PayError(10, "购买失败，（需要OneStore登录才能购买）");
                break;
            case 11:
                oneStoreErrorResult = new PayError(11, "购买失败，（需要更新我的OneStore服务应用程序）");
                break;
            case 12:
                oneStoreErrorResult = new PayError(12, "购买失败（异常应用请求付款）");
                break;
            case 1001:
                oneStoreErrorResult = new PayError(1001, "解析响应数据时出错");
                break;
            case 1002:
                oneStoreErrorResult = new PayError(1002, "购买信息的签名验证错误");
                break;
            case 1003:
                oneStoreErrorResult = new PayError(1003, "输入非标准参数");
                break;
            case 1004:
                oneStoreErrorResult = new PayError(1004, "未定义的错误");
                break;
            case 1005:
                oneStoreErrorResult = new PayError(1005, "您输入的许可证密钥无效");
                break;
            default:
                oneStoreErrorResult = new PayError(-1000, "未知错误");
        }
        return oneStoreErrorResult;
    }

    private static PayError fromCommonCode(int code){
        // Returns null for any code outside -3 to -6, which the store factories take as the signal
        // to use their own table.
        PayError commonErrorResult;
        switch (code) {
            case -6:
                commonErrorResult = new PayError(-6, "支付失败（支付成功后，但返回购买详情为空）");
                break;
            case -5:
                commonErrorResult = new PayError(-5, "支付失败（查询商品详情成功，但返回数据为空）");
                break;
            case -4:
                commonErrorResult = new PayError(-4, "查询商品详情接口，参数为空");
                break;
            case -3:
                commonErrorResult = new PayError(-3, "网关服务端验证错误");
                break;
            default:
                commonErrorResult = null;
        }
        return commonErrorResult;
    }


}
