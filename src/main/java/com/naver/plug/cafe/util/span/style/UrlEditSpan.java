/*
 * Colors URL text in an editor with a fixed blue. The measure hook does nothing, so text size and
 * layout stay unchanged.
 */
package com.naver.plug.cafe.util.span.style;

import android.graphics.Color;
import android.text.TextPaint;
import android.text.style.MetricAffectingSpan;

public class UrlEditSpan extends MetricAffectingSpan implements UrlProvider {

    @Override
    public String getLabel() {
        return "UrlEditSpan";
    }

    @Override
    public void updateMeasureState(TextPaint p) {
    }

    @Override
    public void updateDrawState(TextPaint tp) {
        tp.setColor(Color.parseColor("#3972b4"));
    }
}
