/*
 * Wraps a platform Scroller behind the AbstractScroller methods and passes each call straight
 * through, except that fling drops the overscroll distances because Scroller.fling has no
 * parameters for them.
 */
package com.naver.plug.cafe.ui.widget.photoview.scroller;

import android.content.Context;
import android.widget.Scroller;

public class LegacyScrollerAdapter extends AbstractScroller {
	private final Scroller scroller;

	public LegacyScrollerAdapter(final Context context) {
		scroller = new Scroller(context);
	}

	@Override
	public void fling(final int startX, final int startY, final int velocityX, final int velocityY, final int minX, final int maxX,
					  final int minY, final int maxY, final int overX, final int overY) {
		// overX and overY are ignored here, so a fling stops hard at the min and max bounds with
		// no overscroll bounce.
		scroller.fling(startX, startY, velocityX, velocityY, minX, maxX, minY, maxY);
	}

	@Override
	public void forceFinished(final boolean finished) {
		scroller.forceFinished(finished);
	}

	@Override
	public boolean computeScrollOffset() {
		return scroller.computeScrollOffset();
	}

	@Override
	public boolean isFinished() {
		return scroller.isFinished();
	}

	@Override
	public int getCurrX() {
		return scroller.getCurrX();
	}

	@Override
	public int getCurrY() {
		return scroller.getCurrY();
	}
}
