package com.naver.plug.ui.popup;

import android.app.DialogFragment;

/**
 * Makes the dialog of a marketing survey.
 */
public class SurveyDialogFactory {

    public static DialogFragment newInstance(int marketingId) {
        return MarketingDialogFragment.newInstance("survey", marketingId);
    }
}
