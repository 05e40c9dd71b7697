/*
 * A clickable text span that draws in a parsed color with no underline. On a tap it hands the link
 * either to a SpanClickListener, as a WEB content click with a normalized URL, or, when no
 * listener was given, to the system as an ACTION_VIEW intent. setUrl changes what later clicks
 * open and what getUrl reports.
 */
package com.naver.plug.cafe.util.span.style;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.provider.Browser;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.util.Log;
import android.view.View;

import com.naver.plug.cafe.util.UrlUtils;
import com.naver.plug.cafe.util.span.ContentSpanFactory;
import com.naver.plug.cafe.util.span.SpanClickListener;

public class LinkSpan extends ClickableSpan implements ContentSpanFactory.ClickableContent {

    private int color;
    private String url;
    private SpanClickListener clickListener;

    public LinkSpan(String color, String url, SpanClickListener listener) {
        // Color.parseColor throws IllegalArgumentException for an unrecognized color string, so a
        // bad color fails here at construction rather than when drawing.
        this.color = Color.parseColor(color);
        this.url = url;
        this.clickListener = listener;
    }

    @Override
    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    @Override
    public void onClick(View widget) {
        if (clickListener != null) {
            clickListener.onClick(ContentSpanFactory.ContentSpanType.WEB, UrlUtils.normalize(url));
        } else {
            // This fallback path parses the raw URL, not the normalized one that the listener
            // receives.
            Uri uri = Uri.parse(url);
            Context context = widget.getContext();
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            // Tagging the intent with this app's package lets a browser reuse one window for links
            // opened from the same app.
            intent.putExtra(Browser.EXTRA_APPLICATION_ID, context.getPackageName());
            try {
                context.startActivity(intent);
            } catch (ActivityNotFoundException ex) {
                // If no app can view the URI, the click only logs a warning.
                Log.w("URLSpan", "Actvity was not found for intent, " + intent.toString());
            }
        }
    }

    @Override
    public void updateDrawState(TextPaint ds) {
        ds.setColor(color);
        ds.setUnderlineText(false);
    }
}
