/*
 * Wraps an OnUriReadyListener so that the progress indicator shown under a given tag is dismissed
 * after the wrapped listener receives the URI.
 */
package com.naver.plug.cafe.ui.write;

import android.net.Uri;

import com.naver.plug.cafe.ui.widget.progress.ProgressIndicator;

final class ProgressClearingListener implements ImageResizeTask.OnUriReadyListener {
	private final ImageResizeTask.OnUriReadyListener delegate;
	private final String tag;

	private ProgressClearingListener(ImageResizeTask.OnUriReadyListener delegate, String tag) {
		this.delegate = delegate;
		this.tag = tag;
	}

	public static ImageResizeTask.OnUriReadyListener wrap(ImageResizeTask.OnUriReadyListener listener, String tag) {
		return new ProgressClearingListener(listener, tag);
	}

	@Override
	public void onReady(Uri uri) {
		// Delivery comes first, so the indicator stays up until the caller has handled the URI.
		delegate.onReady(uri);
		ProgressIndicator.dismiss(tag);
	}
}
