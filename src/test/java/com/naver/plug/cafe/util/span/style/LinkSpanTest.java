/*
 * Builds a LinkSpan on a TextView's text and calls onClick directly, once with a listener and once
 * without.
 */
package com.naver.plug.cafe.util.span.style;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.provider.Browser;
import android.text.SpannableString;
import android.text.Spanned;
import android.widget.TextView;

import com.naver.plug.cafe.util.span.ContentSpanFactory;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/** A tapped link goes to the listener normalized, or without one to a browser intent as written. */
@RunWith(RobolectricTestRunner.class)
public class LinkSpanTest {

    @Test
    public void clickGoesToTheListenerOrTheBrowser() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        TextView text = new TextView(activity);
        List<String> heard = new ArrayList<>();
        SpannableString s = new SpannableString("see cafe.example/1");
        s.setSpan(new LinkSpan("#3972b4", " cafe.example/1", (type, url) -> heard.add(type + " " + url)),
                4, s.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        text.setText(s);

        ((Spanned) text.getText()).getSpans(0, s.length(), LinkSpan.class)[0].onClick(text);
        assertEquals("WEB http://cafe.example/1", heard.get(0));

        // With a null listener, the click starts an ACTION_VIEW intent carrying this URL, with the
        // app's package name as EXTRA_APPLICATION_ID.
        new LinkSpan("#3972b4", "http://cafe.example/2", null).onClick(text);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals("http://cafe.example/2", intent.getDataString());
        assertEquals(activity.getPackageName(), intent.getStringExtra(Browser.EXTRA_APPLICATION_ID));
    }
}
