/*
 * Builds a MarketingDialogFragment of kind "banner"; the kind becomes a segment of the request
 * path.
 */
package com.naver.plug.ui.popup;

import android.app.DialogFragment;

/**
 * Makes the dialog of a marketing banner.
 */
public class BannerDialogFactory {

    public static DialogFragment newInstance(int marketingId) {
        return MarketingDialogFragment.newInstance("banner", marketingId);
    }
}
