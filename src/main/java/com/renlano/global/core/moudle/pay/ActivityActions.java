/*
 * Static entry points that forward to processors: closeWebView completes a bind, and
 * releaseAccountCenter shows the user center.
 */
package com.renlano.global.core.moudle.pay;

import com.renlano.global.core.moudle.jsaction.BindActionProcessor;
import com.renlano.global.core.moudle.jsaction.OpenCenterActionProcessor;

public class ActivityActions {

    public static void closeWebView() {
        BindActionProcessor.completeBind();
    }

    public static void releaseAccountCenter() {
        OpenCenterActionProcessor.showUserCenter();
    }

}
