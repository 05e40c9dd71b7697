/* Stand-in for HMS Core's account kit (com.huawei.hms:hwid): builds AccountAuthParams. */
package com.huawei.hms.support.account.request;

public class AccountAuthParamsHelper {
    private boolean mAuthorizationCode;

    public AccountAuthParamsHelper(AccountAuthParams params) {
        mAuthorizationCode = params.mAuthorizationCode;
    }

    public AccountAuthParamsHelper setAuthorizationCode() {
        mAuthorizationCode = true;
        return this;
    }

    public AccountAuthParams createParams() {
        return new AccountAuthParams(mAuthorizationCode);
    }
}
