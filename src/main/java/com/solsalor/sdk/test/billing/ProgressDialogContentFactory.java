/*
 * Builds and caches a full-screen progress view: a centred vertical box with a spinner above a
 * bold label, inside a relative layout. The views live in static fields, so later calls return the
 * same instance unless forceRecreate asks for a fresh tree, and each call resets the label text
 * and colours.
 */
package com.solsalor.sdk.test.billing;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

final class ProgressDialogContentFactory {

	private static final int BACKGROUND_COLOUR = 0xFF888888;
	
	private static LinearLayout linearLayout; // cached views
	private static RelativeLayout relativeLayout;
	private static TextView textView;

	public static View make(Context context, boolean forceRecreate) {
		// Only relativeLayout is tested, since all three cached views are assigned together in
		// this block.
		if (relativeLayout == null || forceRecreate) {
			linearLayout = new LinearLayout(context);
			RelativeLayout.LayoutParams rllp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
					RelativeLayout.LayoutParams.WRAP_CONTENT);
			rllp.addRule(RelativeLayout.CENTER_IN_PARENT);
			linearLayout.setLayoutParams(rllp);
			linearLayout.setOrientation(LinearLayout.VERTICAL);
			linearLayout.setGravity(Gravity.CENTER);
			linearLayout.setBackgroundColor(BACKGROUND_COLOUR);
			ProgressBar progressBar = new ProgressBar(context);
			progressBar.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
			progressBar.setBackgroundColor(BACKGROUND_COLOUR);
			linearLayout.addView(progressBar);

			textView = new TextView(context);
			textView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
			textView.setGravity(Gravity.CENTER);
			textView.setTypeface(Typeface.DEFAULT_BOLD);
			// getTextSize is in pixels, so the label grows by 7 pixels over its default, e.g. 42
			// px becomes 49 px.
			textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, (textView.getTextSize() + 7));

			linearLayout.addView(textView);

			relativeLayout = new RelativeLayout(context);
			relativeLayout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
			relativeLayout.addView(linearLayout);
			relativeLayout.setBackgroundColor(BACKGROUND_COLOUR);
		}
		// These run on every call, so the white backgrounds here override the grey set while
		// building, and text changed on a reused view is reset.
		textView.setText("Please Wait...");
		textView.setTextColor(Color.BLACK);
		linearLayout.setBackgroundColor(Color.WHITE);
		relativeLayout.setBackgroundColor(Color.WHITE);

		
		
		return relativeLayout;
	}
}
