/* Stand-in for HMS Core's account kit (com.huawei.hms:hwid): the class LoginProviderFactory looks for to know the kit is there. */
package com.huawei.hms.support.hwid.service;

public interface HuaweiIdAuthService {
}
