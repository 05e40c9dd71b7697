/*
 * Holds the content-span kinds and the interface for spans that carry a URL.
 */
package com.naver.plug.cafe.util.span;

/**
 * The kinds of clickable content in an article's text.
 */
public class ContentSpanFactory {

    public enum ContentSpanType {
        WEB
    }

    public interface ClickableContent {
        String getUrl();
    }
}
