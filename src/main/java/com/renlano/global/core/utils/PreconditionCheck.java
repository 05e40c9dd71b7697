/*
 * Checks a share request before it is sent, based on its share type, with a static switch that
 * turns the check off.
 */
package com.renlano.global.core.utils;

import android.text.TextUtils;

import com.renlano.global.base.util.Logger;
import com.renlano.global.share.factory.ShareObj;

/**
 * 分享相关预检查
 */
public class PreconditionCheck {

    /**
     * When false, checkPrecondition accepts every request, including null.
     */
    private static boolean enabled = true;

    public static void setEnabled(final boolean enabled) {
        PreconditionCheck.enabled = enabled;
    }

    /**
     * 分享鉴权
     *
     * @param shareObj 分享Obj 信息
     * @return boolean 检查是否合法
     */
    public static boolean checkPrecondition(ShareObj shareObj) {
        if (!enabled) {
            return true;
        }

        if (shareObj == null) {
            return false;
        }

        boolean isPreconditionRight = false;
        // Type 0 needs a non-empty web link and type 2 a non-null image uri; every other type
        // fails the check.
        switch (shareObj.getShareType()) {
            case 0: // 需要网页链接
                isPreconditionRight = !TextUtils.isEmpty(shareObj.getWebLink());
                break;
            case 2: // 图片类型分享
                isPreconditionRight = shareObj.getImgUri() != null;
                break;
            default:
                Logger.warn("PreconditionCheck" + "not correct shareType");
                break;
        }

        Logger.warn("PreconditionCheck" + "is params correct : " + isPreconditionRight);
        return isPreconditionRight;
    }
}
