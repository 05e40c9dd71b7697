/* Stand-in for Huawei IAP (com.huawei.hms:iap): the answer of a request that carries nothing the SDK reads. */
package com.huawei.hms.iap.entity;

public class IsEnvReadyResult {
}
