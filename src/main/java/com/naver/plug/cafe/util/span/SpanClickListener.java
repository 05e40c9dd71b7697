/*
 * Callback for a click on a content span, given its kind and URL.
 */
package com.naver.plug.cafe.util.span;

public interface SpanClickListener {
    void onClick(ContentSpanFactory.ContentSpanType type, String url);
}
