/*
 * Stand-in for HMS Core's account kit (com.huawei.hms:hwid, not on Maven Central): only what HwLoginPlatform
 * calls. The sign-in page is an intent; a test plays it with signIn (a stand-in user named as the test says,
 * derived from the app that asks) or answers null data, which is a cancel.
 */
package com.huawei.hms.support.account;

import android.content.Context;
import android.content.Intent;

import com.huawei.hmf.tasks.Task;
import com.huawei.hms.support.account.request.AccountAuthParams;
import com.huawei.hms.support.account.result.AuthAccount;
import com.huawei.hms.support.account.service.AccountAuthService;

public class AccountAuthManager {

    public static AccountAuthService getService(Context context, AccountAuthParams params, int type) {
        return new AccountAuthService(context.getPackageName(), params);
    }

    /** What the sign-in page that request opens gives back when the user signs in as name. */
    public static Intent signIn(Intent request, String name) {
        String id = "hw-" + name + "-" + request.getStringExtra("package");
        Intent data = new Intent().putExtra("unionId", id).putExtra("displayName", name)
                .putExtra("email", name + "@huawei.standin").putExtra("avatar", "");
        return request.getBooleanExtra("authorizationCode", false) ? data.putExtra("authorizationCode", "code-" + id) : data;
    }

    public static Task<AuthAccount> parseAuthResultFromIntent(Intent data) {
        if (data == null || data.getStringExtra("unionId") == null) {
            return Task.failed(new Exception("sign-in cancelled"));
        }
        return Task.done(new AuthAccount(data));
    }
}
