/*
 * Builds the title bar by inflating its layout, found by name, into itself: a horizontal,
 * vertically centered LinearLayout. It keeps the back view and title view for the setters. Both
 * button clicks go to whatever ClickHeadListener is set at click time, so the listener can be set
 * or replaced after construction, and a click with none set does nothing.
 */
package com.renlano.global.base.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.renlano.global.base.resource.ResourceUtil;

/**
 * Title bar of the SDK's pages: a back button (hidden until setLeftVisibility shows it), the title
 * and a close button, whose clicks go to the ClickHeadListener.
 */
public class SdkHeadTitleView extends LinearLayout {

    private final View mBackView;
    private final TextView mTitleView;
    private ClickHeadListener mListener;

    /**
     * The two-argument constructor is the one the layout inflater uses when the view is declared
     * in XML.
     */
    public SdkHeadTitleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        // Passing this as the root attaches the layout's views as this view's children.
        inflate(context, ResourceUtil.getLayoutId(context, "global_view_head_title"), this);
        mBackView = findViewById(ResourceUtil.getViewId(context, "global_head_back"));
        mTitleView = findViewById(ResourceUtil.getViewId(context, "global_head_title"));
        mBackView.setOnClickListener(v -> {
            if (mListener != null) {
                mListener.clickNavBack();
            }
        });
        findViewById(ResourceUtil.getViewId(context, "global_head_close")).setOnClickListener(v -> {
            if (mListener != null) {
                mListener.clickNavClose();
            }
        });
    }

    /**
     * Takes View.VISIBLE, View.INVISIBLE or View.GONE. Only the back view changes; this class
     * never touches the close view's visibility.
     */
    public void setLeftVisibility(int visibility) {
        mBackView.setVisibility(visibility);
    }

    public void setTitleText(String title) {
        mTitleView.setText(title);
    }

    public void setClickHeadListener(ClickHeadListener listener) {
        mListener = listener;
    }

    /**
     * Receives the bar's clicks: clickNavBack from the back view and clickNavClose from the close
     * view, both called from the views' click handlers on the main thread.
     */
    public interface ClickHeadListener {
        void clickNavBack();

        void clickNavClose();
    }
}
