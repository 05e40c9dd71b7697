/*
 * Holds one process-wide ScrollerApi, a DefaultScrollerApi until setProvider replaces it for later
 * getProvider calls.
 */
package com.naver.plug.cafe.ui.widget.photoview.provider;

public final class ScrollerFactory {
	private static ScrollerApi provider = new DefaultScrollerApi();

	public static ScrollerApi getProvider() {
		return provider;
	}

	public static void setProvider(final ScrollerApi provider) {
		ScrollerFactory.provider = provider;
	}
}
