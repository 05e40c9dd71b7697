package com.naver.plug.cafe.ui.widget.photoview.gestures;

import android.content.Context;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.ViewConfiguration;

import com.naver.plug.cafe.ui.widget.photoview.provider.ScrollerFactory;

/**
 * 사용자의 터치 액션에 반응하여 {@link OnGestureListener}에 이벤트를 전달하는 {@link GestureDetector} 클래스입니다.
 */
public class TouchGestureDetector implements GestureDetector {

    private static final String TAG = "CupcakeGestureDetector";

    protected OnGestureListener listener; // 이벤트를 전달할 Listener
    /**
     * Both values come from ViewConfiguration and are scaled to the display density.
     */
    final float minFlingVelocity; // 플링으로 인식하기 위한 최소 속도
    final float touchSlop; // 드래깅이 true로 설정 될 수있는 최소 이동 거리
    private VelocityTracker velocityTracker; // 이동 속도를 계산하기 위한 Tracker
    float lastX; // 터치에 의한 드래깅 상태에서 사용되는 x축 좌표
    float lastY; // 터치에 의한 드래깅 상태에서 사용되는 y축 좌표
    private boolean isDragging; // 현재 드래깅 상태 여부

    /**
     * 사용자의 터치 액션에 반응하는 {@link TouchGestureDetector}을 생성합니다.
     *
     * @param context {@link Context}
     */
    public TouchGestureDetector(Context context) {
        final ViewConfiguration configuration = ViewConfiguration.get(context);
        minFlingVelocity = configuration.getScaledMinimumFlingVelocity();
        touchSlop = configuration.getScaledTouchSlop();
    }

    /**
     * {@link MotionEvent}의 X축 좌표를 반환합니다.
     *
     * @param e {@link MotionEvent}
     * @return X축 좌표
     */
    float getEventX(MotionEvent e) {
        return e.getX();
    }

    /**
     * {@link MotionEvent}의 Y축 좌표를 반환합니다.
     *
     * @param e {@link MotionEvent}
     * @return Y축 좌표
     */
    float getEventY(MotionEvent e) {
        return e.getY();
    }

    @Override
    public void setOnGestureListener(OnGestureListener listener) {
        this.listener = listener;
    }

    @Override
    public boolean isScaling() {
        return false;
    }

    @Override
    public boolean isDragging() {
        return isDragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {

        // Compares the raw action, so events that carry pointer-index bits match none of these
        // cases. The subclass masks the action for its own checks.
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN: {
                // 새로운 이동 속도 Tracker 생성 후 터치 이벤트 전달
                velocityTracker = VelocityTracker.obtain();
                if (null != velocityTracker) {
                    velocityTracker.addMovement(ev);
                } else {
                    // 이동 속도를 계산하지 못한 경우 로그 출력
                    ScrollerFactory.getProvider().log(TAG, "Velocity tracker is null");
                }

                lastX = getEventX(ev);
                lastY = getEventY(ev);
                isDragging = false;
                break;
            }
            case MotionEvent.ACTION_MOVE: {
                final float x = getEventX(ev);
                final float y = getEventY(ev);
                final float dx = x - lastX;
                final float dy = y - lastY;

                if (!isDragging) {
                    // 드래깅 상태가 아직 false 인 경우 현재 드래깅 상태 여부 확인
                    isDragging = Math.sqrt((dx * dx) + (dy * dy)) >= touchSlop;
                }

                if (isDragging) {
                    // 현재 드래깅 상태인 경우 이동 이벤트 전달
                    listener.onDrag(dx, dy);
                    lastX = x;
                    lastY = y;

                    // 이동 속도 Tracker가 생성 된 상태라면 터치 이벤트 전달
                    if (velocityTracker != null) {
                        // Moves made before dragging starts are not added to the tracker; only the
                        // down event is.
                        velocityTracker.addMovement(ev);
                    }
                }
                break;
            }
            case MotionEvent.ACTION_CANCEL: {
                // 이동 속도 Tracker가 생성 된 상태라면 초기화 및 NULL 설정
                if (velocityTracker != null) {
                    velocityTracker.recycle();
                    velocityTracker = null;
                }
                break;
            }
            case MotionEvent.ACTION_UP: {
                if (isDragging) { // 드래깅 상태에서의 액션업
                    if (null != velocityTracker) {
                        lastX = getEventX(ev);
                        lastY = getEventY(ev);

                        // 1초 단위의 터치 이동 속도 계산
                        velocityTracker.addMovement(ev);
                        // 1000 gives velocities in pixels per second. For example, 30 px in 20 ms
                        // becomes 1500 px/s.
                        velocityTracker.computeCurrentVelocity(1000);

                        final float vX = velocityTracker.getXVelocity();
                        final float vY = velocityTracker.getYVelocity();

                        // 계산 된 X, Y 축 속도 중 빠른 축 속도가 최소 플링 속도 이상인 경우 Fling 이벤트 전달
                        if (Math.max(Math.abs(vX), Math.abs(vY)) >= minFlingVelocity) {
                            // Velocities are passed negated. A tap that never passes the slop
                            // produces no fling.
                            listener.onFling(lastX, lastY, -vX, -vY);
                        }
                    }
                }

                if (null != velocityTracker) {
                    velocityTracker.recycle();
                    velocityTracker = null;
                }

                break;
            }
        }
        // Always returns true, so every event is consumed.
        return true;
    }
}
