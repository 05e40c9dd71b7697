/*
 * Shows one text in which up to two substrings react to taps. The setters only store values and
 * return the view for chaining; nothing appears until complete() builds a SpannableString from the
 * whole text, marks each part with a ClickableSpan and sets a LinkMovementMethod so taps reach the
 * spans. Each span reads the colour and underline fields each time it is drawn, not when
 * complete() ran.
 */
package com.renlano.global.core.ui.view;

import android.content.Context;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

/**
 * A text with up to two clickable parts: set the whole text and the parts, then complete() shows
 * it with each part underlined (or not) in the click colour, calling its listener.
 */
public class StyleTextView extends TextView {

    /**
     * Never null, because setAllText turns null into "". This lets complete() always build the
     * spannable.
     */
    private String mAllText = "";
    private String mSubOneText;
    private String mSubTwoText;
    private OnClickItemListener mSubOneListener;
    private OnClickItemListener mSubTwoListener;
    private boolean mHasUnderLine = true;
    /**
     * Starts as the view's text colour read at construction, so the parts look like the rest of
     * the text until setClickTextColor is called.
     */
    private int mClickTextColor;

    public StyleTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mClickTextColor = getCurrentTextColor();
    }

    public StyleTextView setAllText(String allText) {
        mAllText = allText == null ? "" : allText;
        return this;
    }

    public StyleTextView setSubOneText(String subOneText) {
        mSubOneText = subOneText;
        return this;
    }

    public StyleTextView setSubTwoText(String subTwoText) {
        mSubTwoText = subTwoText;
        return this;
    }

    public StyleTextView setSubOneListener(OnClickItemListener listener) {
        mSubOneListener = listener;
        return this;
    }

    public StyleTextView setSubTwoListener(OnClickItemListener listener) {
        mSubTwoListener = listener;
        return this;
    }

    public StyleTextView setHasUnderLine(boolean hasUnderLine) {
        mHasUnderLine = hasUnderLine;
        return this;
    }

    public StyleTextView setClickTextColor(int color) {
        mClickTextColor = color;
        return this;
    }

    public void complete() {
        SpannableString text = new SpannableString(mAllText);
        span(text, mSubOneText, mSubOneListener);
        span(text, mSubTwoText, mSubTwoListener);
        setText(text);
        // A TextView passes touches to ClickableSpans only with a movement method. Without this
        // line the parts would draw styled but ignore taps.
        setMovementMethod(LinkMovementMethod.getInstance());
    }

    // Marks the first place of the part in the whole text; a part that is not in it stays plain.
    private void span(SpannableString text, String part, final OnClickItemListener listener) {
        // A null or empty part gives -1 and is skipped. Example: with whole text "Read the terms"
        // and part "terms", start is 9 and the span covers 9 to 14.
        int start = TextUtils.isEmpty(part) ? -1 : mAllText.indexOf(part);
        if (start < 0) {
            return;
        }
        text.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                // A part with text but no listener is still styled; its tap is simply ignored.
                if (listener != null) {
                    listener.onClick(widget);
                }
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                ds.setColor(mClickTextColor);
                ds.setUnderlineText(mHasUnderLine);
            }
        }, start, start + part.length(), SpannableString.SPAN_EXCLUSIVE_EXCLUSIVE);
    }

    public interface OnClickItemListener {
        void onClick(View view);
    }
}
