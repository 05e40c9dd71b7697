/* Stand-in for Huawei IAP (com.huawei.hms:iap): the purchases owned, with their signatures at the same index. */
package com.huawei.hms.iap.entity;

import java.util.List;

public class OwnedPurchasesResult {
    private final List<String> mData;
    private final List<String> mSignatures;

    public OwnedPurchasesResult(List<String> data, List<String> signatures) {
        mData = data;
        mSignatures = signatures;
    }

    public List<String> getInAppPurchaseDataList() {
        return mData;
    }

    public List<String> getInAppSignature() {
        return mSignatures;
    }
}
