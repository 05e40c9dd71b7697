/*
 * Stores the fetched privacy state in the session, then either opens ActivityLogin on
 * FragmentLegalTerms or calls the session's legal-terms callback at once.
 */
package com.renlano.global.core.net.observer;

import android.content.Context;

import com.renlano.global.base.util.Logger;
import com.renlano.global.core.bean.PrivacyStateBean;
import com.renlano.global.core.cache.SdkSessionState;
import com.renlano.global.core.net.observer.base.ApiBaseObserver;
import com.renlano.global.core.ui.ActivityLogin;
import com.renlano.global.core.ui.FragmentLegalTerms;

/**
 * The server's legal terms: kept as the session's privacy state, then shown for agreement when
 * there are terms and a privacy policy; otherwise (or when the fetch fails) they count as agreed.
 */
public class LegalTermsObserver extends ApiBaseObserver<PrivacyStateBean> {

    public LegalTermsObserver(Context context) {
        super(context);
    }

    @Override
    protected String setTag() {
        return "---LegalTermsObserver---";
    }

    @Override
    protected void onSuccess(PrivacyStateBean bean) {
        // Stored before the branch, so the state is kept whether or not the terms screen opens.
        SdkSessionState.getInstance().setPrivacyState(bean);
        // At least two entries are required to open the screen. A list with one entry, an empty
        // list or a null list skips it; size 1, for example, goes straight to agreed().
        if (bean.getPrivacyContractV3() != null && bean.getPrivacyContractV3().size() >= 2) {
            mContext.startActivity(ActivityLogin.getIntent(mContext, FragmentLegalTerms.class, null));
        } else {
            agreed();
        }
    }

    @Override
    protected void onError(int code, String errorMsg) {
        Logger.error("---LegalTermsObserver---   code:" + code + " errorMsg:" + errorMsg);
        // A failed fetch is treated like having no terms, so the game still receives onAgreed.
        agreed();
    }

    private void agreed() {
        // With no callback registered, nothing is reported.
        if (SdkSessionState.getInstance().getLegalTermsCallback() != null) {
            SdkSessionState.getInstance().getLegalTermsCallback().onAgreed();
        }
    }
}
