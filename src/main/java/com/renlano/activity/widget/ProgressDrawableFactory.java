/*
 * Makes the progress bar's fill from a colour string.
 */
package com.renlano.activity.widget;

import android.graphics.Color;
import android.graphics.drawable.ClipDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.view.Gravity;

class ProgressDrawableFactory {

    /** A bar of that colour that fills with the progress; throws IllegalArgumentException on a bad colour. */
    static Drawable create(String color) {
        // ClipDrawable draws level/10000 of the colour from the start edge, so level 5000 fills
        // half.
        return new ClipDrawable(new ColorDrawable(Color.parseColor(color)), Gravity.START, ClipDrawable.HORIZONTAL);
    }
}
