/* Stand-in for HMS Core's account kit (com.huawei.hms:hwid, not on Maven Central): the sign-in parameters. */
package com.huawei.hms.support.account.request;

public class AccountAuthParams {
    public static final AccountAuthParams DEFAULT_AUTH_REQUEST_PARAM = new AccountAuthParams(false);

    final boolean mAuthorizationCode;

    AccountAuthParams(boolean authorizationCode) {
        mAuthorizationCode = authorizationCode;
    }

    public boolean isAuthorizationCode() {
        return mAuthorizationCode;
    }
}
