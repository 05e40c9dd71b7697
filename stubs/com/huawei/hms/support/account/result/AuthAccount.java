/* Stand-in for HMS Core's account kit (com.huawei.hms:hwid): the signed-in account, as the sign-in page gave it back. */
package com.huawei.hms.support.account.result;

import android.content.Intent;

public class AuthAccount {
    private final Intent mData;

    public AuthAccount(Intent data) {
        mData = data;
    }

    public String getUnionId() {
        return mData.getStringExtra("unionId");
    }

    public String getDisplayName() {
        return mData.getStringExtra("displayName");
    }

    public String getEmail() {
        return mData.getStringExtra("email");
    }

    public String getAvatarUriString() {
        return mData.getStringExtra("avatar");
    }

    public String getAuthorizationCode() {
        return mData.getStringExtra("authorizationCode");
    }
}
