/*
 * Keeps a text block's original and, optionally, its translation. It builds the text to show each
 * time it is asked, preferring the translation and making web addresses in it clickable.
 */
package com.naver.plug.moot.ui.write.model;

import android.text.SpannableString;
import android.text.util.Linkify;

/**
 * A text block of a post; while a translation is shown it stands in for the original.
 */
public class MootText {

    private final String text;
    private String translatedText;

    public MootText(String text) {
        this.text = text;
    }

    /** null shows the original again. */
    public void setTranslatedText(String translatedText) {
        this.translatedText = translatedText;
    }

    public CharSequence getStyledCharSequence() {
        SpannableString styled = new SpannableString(translatedText != null ? translatedText : text);
        // The spannable is new on every call, so link spans never pile up from earlier calls.
        Linkify.addLinks(styled, Linkify.WEB_URLS);
        return styled;
    }
}
