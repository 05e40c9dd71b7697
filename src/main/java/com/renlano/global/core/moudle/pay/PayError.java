/*
 * Maps a store's pay result code to one of seven message kinds. It builds a PayError that holds
 * the raw code and the localized message.
 */
package com.renlano.global.core.moudle.pay;

import android.content.Context;

import com.renlano.global.base.resource.ResourceUtil;

/**
 * A pay failure as the game hears it: the store's code as it came, and the message of its kind.
 */
public class PayError {
    /**
     * Left as fromCode received it; only errorMsg is derived.
     */
    public int code;
    public String errorMsg;

    private PayError(int code, String errorMsg) {
        this.code = code;
        this.errorMsg = errorMsg;
    }

    /**
     * Takes the codes of every provider: the gateway's (Google Play 0x65..0x6f, ONE store), Huawei's
     * (600xx), Flexion's (201..223) and the common ones (-5 no product, -1000 not started).
     */
    public static PayError fromCode(Context context, int code) {
        String kind;
        switch (code) {
            // The switch does not know which store sent the code, so each value maps to the same
            // kind for every store. For example, 60000 gives kind "cancel" and the resource
            // global_pay_error_cancel, while an unlisted code such as 999 gives
            // global_pay_error_failed.
            case 60000: case 201: case 220:
                kind = "cancel";
                break;
            case -1000: case -21: case 0x65: case 0x66: case 60050: case 60090: case 202: case 203:
                kind = "unavailable";
                break;
            case -5: case 4: case 0x69: case 60003: case 204:
                kind = "no_product";
                break;
            case 7: case 0x6c: case 60051: case 205:
                kind = "owned";
                break;
            case 0x6f: case 211: case 223:
                kind = "pending";
                break;
            case 2: case 0x67: case 60005: case 208:
                kind = "network";
                break;
            default:
                kind = "failed";
        }
        // The kind is joined onto a fixed prefix to form a string resource name, so each of the
        // seven kinds needs a matching resource.
        return new PayError(code, ResourceUtil.getString(context, "global_pay_error_" + kind));
    }
}
