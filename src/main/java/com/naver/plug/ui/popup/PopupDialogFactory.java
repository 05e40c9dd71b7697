package com.naver.plug.ui.popup;

import android.app.DialogFragment;

/**
 * Makes the dialog of a marketing popup.
 */
public class PopupDialogFactory {

    public static DialogFragment newInstance(int marketingId) {
        return MarketingDialogFragment.newInstance("popup", marketingId);
    }
}
