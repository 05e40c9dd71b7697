/*
 * Stand-in for Google Play Billing (com.android.billingclient), which is not on Maven Central:
 * only the members that the gateway's GooglePayManager calls. The store behind it is StandInPlayStore.
 */
package com.android.billingclient.api;

public class BillingFlowParams {
    private SkuDetails mSkuDetails;
    private String mAccountId;
    private String mProfileId;

    public static Builder newBuilder() {
        return new Builder();
    }

    SkuDetails getSkuDetails() {
        return mSkuDetails;
    }

    String getAccountId() {
        return mAccountId;
    }

    String getProfileId() {
        return mProfileId;
    }

    public static class Builder {
        private final BillingFlowParams mParams = new BillingFlowParams();

        public Builder setSkuDetails(SkuDetails skuDetails) {
            mParams.mSkuDetails = skuDetails;
            return this;
        }

        public Builder setObfuscatedAccountId(String accountId) {
            mParams.mAccountId = accountId;
            return this;
        }

        public Builder setObfuscatedProfileId(String profileId) {
            mParams.mProfileId = profileId;
            return this;
        }

        /**
         * Returns the same object on every call, so setters used after build still change it, and
         * there is no check that SkuDetails was set, unlike the library.
         */
        public BillingFlowParams build() {
            return mParams;
        }
    }
}
