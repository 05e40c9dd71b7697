/*
 * Tracks which finger drives a drag during multi-touch and tells the base detector which pointer
 * index to read coordinates from. onTouchEvent updates the active pointer id from the masked
 * action and converts that id to an index in the current event. It then hands the event to
 * TouchGestureDetector, whose coordinate reads land on the getEventX and getEventY overrides here.
 */
package com.naver.plug.cafe.ui.widget.photoview.gestures;

import android.annotation.TargetApi;
import android.content.Context;
import android.view.MotionEvent;

import com.naver.plug.cafe.ui.widget.photoview.PointerUtils;

/**
 * 멀티 터치 이벤트를 지원하는 {@link TouchGestureDetector}
 */
@TargetApi(5)
public class MultiPointerGestureDetector extends TouchGestureDetector {

    // Invalid Pointer 정의
    private static final int INVALID_POINTER_ID = -1;
    /**
     * Stores a pointer id, which stays fixed while its finger is down, whereas pointer indices can
     * shift between events.
     */
    private int activePointerId = INVALID_POINTER_ID; // 현재 등록 된 Active 포인터
    /**
     * Recomputed from activePointerId on every event, before the base class reads coordinates.
     */
    private int pointerIndex = 0; // 터치 포인터의 인덱스

    /**
     * 멀티 포인트 터치에 반응하는 {@link MultiPointerGestureDetector}을 생성합니다.
     *
     * @param context {@link Context}
     */
    public MultiPointerGestureDetector(Context context) {
        super(context);
    }

    @Override
    float getEventX(MotionEvent e) {
        try {
            // findPointerIndex returns -1 when the id is absent, and getX(-1) throws. The catch
            // then falls back to the event's first pointer.
            return e.getX(pointerIndex);
        } catch (Exception e1) {
            return e.getX();
        }
    }

    @Override
    float getEventY(MotionEvent e) {
        try {
            return e.getY(pointerIndex);
        } catch (Exception e1) {
            return e.getY();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // Masking removes the pointer-index bits, so ACTION_POINTER_UP matches whichever finger
        // lifted.
        switch (ev.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN:
                activePointerId = ev.getPointerId(0);
                break;
            case MotionEvent.ACTION_CANCEL:
                // Clearing the id on CANCEL and UP makes the lookup below fall back to pointer id
                // 0.
                activePointerId = INVALID_POINTER_ID;
                break;
            case MotionEvent.ACTION_UP:
                activePointerId = INVALID_POINTER_ID;
                break;
            case MotionEvent.ACTION_POINTER_UP:
                // 포인터 아이디 변경 확인 및 변경 된 경우 활성화 된 포인터 인덱스 재설정
                final int pointerIndex = PointerUtils.getPointerIndex(ev.getAction());
                final int pointerId = ev.getPointerId(pointerIndex);
                if (pointerId == activePointerId) {
                    // Hands over to another finger: if index 0 lifted, index 1 takes over,
                    // otherwise index 0. For example, lifting the active second of two fingers
                    // leaves index 0 active.
                    final int newPointerIndex = ((pointerIndex == 0) ? 1 : 0);
                    activePointerId = ev.getPointerId(newPointerIndex);
                    // Resetting the last position to the new finger stops the next move from
                    // jumping by the distance between the two fingers.
                    lastX = ev.getX(newPointerIndex);
                    lastY = ev.getY(newPointerIndex);
                }
                break;
        }

        // For example, after ACTION_UP the id is invalid, so pointer id 0 is looked up instead.
        pointerIndex = ev.findPointerIndex(activePointerId != INVALID_POINTER_ID ? activePointerId : 0);
        return super.onTouchEvent(ev);
    }
}
