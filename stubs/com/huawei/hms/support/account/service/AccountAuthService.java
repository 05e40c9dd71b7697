/* Stand-in for HMS Core's account kit (com.huawei.hms:hwid): the sign-in page's intent and the sign-out. */
package com.huawei.hms.support.account.service;

import android.content.Intent;

import com.huawei.hmf.tasks.Task;
import com.huawei.hms.support.account.request.AccountAuthParams;

public class AccountAuthService {
    private final String mPackage;
    private final AccountAuthParams mParams;

    public AccountAuthService(String packageName, AccountAuthParams params) {
        mPackage = packageName;
        mParams = params;
    }

    public Intent getSignInIntent() {
        return new Intent("com.huawei.hms.account.SIGN_IN").putExtra("package", mPackage)
                .putExtra("authorizationCode", mParams.isAuthorizationCode());
    }

    /**
     * Nothing is cleared here, unlike HMS, whose signOut clears the signed-in account.
     */
    public Task<Void> signOut() {
        return Task.done(null);
    }
}
