/* Stand-in for Huawei IAP (com.huawei.hms:iap): the products found. */
package com.huawei.hms.iap.entity;

import java.util.List;

public class ProductInfoResult {
    private final List<ProductInfo> mList;

    public ProductInfoResult(List<ProductInfo> list) {
        mList = list;
    }

    public List<ProductInfo> getProductInfoList() {
        return mList;
    }
}
