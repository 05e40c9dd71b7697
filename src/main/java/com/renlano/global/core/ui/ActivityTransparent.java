/*
 * Hosts a page with a transparent window background regardless of its bundle.
 */
package com.renlano.global.core.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.renlano.global.core.ui.base.BaseFragmentActivity;

/** Host of a page laid over the game, such as the push-agreement hint. */
public class ActivityTransparent extends BaseFragmentActivity {

    public static Intent getIntent(Context context, Class<?> fragment) {
        // No bundle is passed, so the page starts with null arguments.
        return getIntent(context, ActivityTransparent.class, fragment, null);
    }

    @Override
    protected boolean isTransparent(Bundle bundle) {
        return true;
    }
}
