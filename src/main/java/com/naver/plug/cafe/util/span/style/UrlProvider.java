/*
 * Label accessor for spans that stand in for a URL in edited text.
 */
package com.naver.plug.cafe.util.span.style;

/**
 * A span that stands for a URL in edited text; the label names its kind.
 */
public interface UrlProvider {

    String getLabel();
}
