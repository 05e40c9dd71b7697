/*
 * Forwards generic motion events from the view it is attached to into an activity. Each event goes
 * to OpacityController.dispatchGenericMotion, which marks the activity window focused and
 * dispatches the event there, and the event is always reported as consumed.
 */
package com.naver.plug.cafe.ui.sdkbar;

import android.app.Activity;
import android.view.MotionEvent;
import android.view.View;

final class GenericMotionForwarder implements View.OnGenericMotionListener {
    private final OpacityController controller;
    private final Activity activity;
    
    private GenericMotionForwarder(OpacityController controller, Activity activity) {
        this.controller = controller;
        this.activity = activity;
    }
    
    public static View.OnGenericMotionListener create(
            OpacityController controller, Activity activity) {
        return new GenericMotionForwarder(controller, activity);
    }
    
    @Override
    public boolean onGenericMotion(View v, MotionEvent event) {
        controller.dispatchGenericMotion(activity, event);
        return true;
    }
}
