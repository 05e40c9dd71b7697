/*
 * Wraps a platform OverScroller behind the AbstractScroller methods and forwards flings with their
 * overscroll distances, so content can run past its bounds and spring back. The scroller field is
 * protected, so subclasses can reach the OverScroller directly.
 */
package com.naver.plug.cafe.ui.widget.photoview.scroller;

import android.annotation.TargetApi;
import android.content.Context;
import android.widget.OverScroller;

@TargetApi(9)
public class OverScrollerAdapter extends AbstractScroller {
	protected final OverScroller scroller;

	public OverScrollerAdapter(final Context context) {
		scroller = new OverScroller(context);
	}

	private boolean needsSettle = false;

	@Override
	public void fling(final int startX, final int startY, final int velocityX, final int velocityY, final int minX, final int maxX,
					  final int minY, final int maxY, final int overX, final int overY) {
		// overX and overY let the fling travel that many pixels beyond minX/maxX and minY/maxY
		// before it springs back.
		scroller.fling(startX, startY, velocityX, velocityY, minX, maxX, minY, maxY, overX, overY);
	}

	@Override
	public void forceFinished(final boolean finished) {
		scroller.forceFinished(finished);
	}

	@Override
	public boolean computeScrollOffset() {
		// Run one extra computation first when a settle step is pending
		if (needsSettle) {
			scroller.computeScrollOffset();
			needsSettle = false;
		}

		// Returns true while the animation is still running; callers read getCurrX and getCurrY
		// after each true return.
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
