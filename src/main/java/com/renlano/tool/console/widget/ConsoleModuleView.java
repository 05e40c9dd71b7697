/*
 * Shows a horizontally scrolling row of module names, each one a clickable TextView followed by a
 * thin divider, and tracks the selected module by its position in mModuleList. addModule appends
 * each name once, ignoring duplicates, and selects the first module added. A click on a different
 * name repaints the old and new entries and reports the clicked name to the registered
 * OnModuleSelectListener. The selected entry is painted white and the others gray.
 */
package com.renlano.tool.console.widget;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.renlano.tool.console.log.PLog;
import com.renlano.tool.console.utils.ResManager;

import java.util.ArrayList;
import java.util.List;

/**
 * @des module list
 */
class ConsoleModuleView extends HorizontalScrollView implements View.OnClickListener {

    private LinearLayout mLayout;
    /**
     * Holds the module TextViews in insertion order, without the dividers, so an index here is the
     * selection index even though mLayout holds two children per module.
     */
    private List<TextView> mModuleList = new ArrayList<TextView>();
    /**
     * Index into mModuleList of the selected module; it is -1 until the first module is added and
     * then stays inside the list.
     */
    private int mSelect = -1;

    private OnModuleSelectListener mOnModuleSelectListener;

    public interface OnModuleSelectListener {
        void onSelect(String moduleName);
    }

    public void setOnModuleSelectListener(OnModuleSelectListener onModuleSelectListener) {
        mOnModuleSelectListener = onModuleSelectListener;
    }

    public ConsoleModuleView(Context context) {
        this(context, null);
    }

    public ConsoleModuleView(Context context, AttributeSet attrs) {
        this(context, attrs, -1);
    }

    public ConsoleModuleView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private View genarateDivider() {
        View view = new View(getContext());
        int width = ResManager.getInstance().getDimen(getContext(), "log_console_divider");
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(width, LinearLayout.LayoutParams.MATCH_PARENT);
        view.setLayoutParams(layoutParams);
        view.setBackgroundColor(ResManager.getInstance().getColor(getContext(), "log_console_gray_dark"));
        return view;
    }

    /**
     * Every entry gets the same fixed width from log_console_module_width, so a long row scrolls
     * instead of squeezing its entries; clicks go to this view's onClick.
     */
    private TextView genarateModuleView(String moduleName) {
        TextView tv = new TextView(getContext());
        int width = ResManager.getInstance().getDimen(getContext(), "log_console_module_width");
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(width, LinearLayout.LayoutParams.MATCH_PARENT);
        tv.setLayoutParams(layoutParams);
        tv.setGravity(Gravity.CENTER);
        tv.setText(moduleName);
        tv.setTextColor(ResManager.getInstance().getColor(getContext(), "log_console_black"));
        tv.setTextSize(ResManager.getInstance().getDimen(getContext(), "log_console_text_size_log", false));
        tv.setOnClickListener(this);
        return tv;
    }

    private void init(Context context) {
        // A HorizontalScrollView may host only one direct child, so all entries and dividers go
        // into this single horizontal LinearLayout.
        mLayout = new LinearLayout(context);
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        mLayout.setLayoutParams(layoutParams);
        mLayout.setOrientation(LinearLayout.HORIZONTAL);
        mLayout.setBackgroundColor(ResManager.getInstance().getColor(context, "log_console_gray"));
        addView(mLayout);
    }

    /**
     * Either index may be out of range, such as -1 for no previous selection, and is then skipped;
     * this is what lets addModule paint the first selection by passing -1 as oldSelect.
     */
    private void selectModule(int oldSelect, int newSelect) {
        if (oldSelect > -1 && oldSelect < mModuleList.size()) {
            TextView tv = mModuleList.get(oldSelect);
            tv.setBackgroundColor(ResManager.getInstance().getColor(getContext(), "log_console_gray"));
        }
        if (newSelect > -1 && newSelect < mModuleList.size()) {
            TextView tv = mModuleList.get(newSelect);
            tv.setBackgroundColor(ResManager.getInstance().getColor(getContext(), "log_console_white"));
        }
    }

    public void addModule(String moduleName) {
        PLog.d("module = " + moduleName);

        // An empty or null name is rejected with an exception rather than skipped, so callers must
        // filter out blank names before passing them.
        if (TextUtils.isEmpty(moduleName)) {
            throw new NullPointerException("module name can't be null!!!");
        }

        // Duplicates are found by comparing the displayed text, so adding "Net" twice leaves a
        // single entry.
        for (TextView textView : mModuleList) {
            if (textView.getText().toString().equals(moduleName)) {
                PLog.d(moduleName + " is contained.");
                return;
            }
        }

        TextView textView = genarateModuleView(moduleName);
        mLayout.addView(textView);
        mLayout.addView(genarateDivider());

        mModuleList.add(textView);

        // Only the first module added becomes selected; this initial selection is painted, but the
        // listener is not told about it.
        if (mSelect < 0) {
            mSelect = 0;
            selectModule(-1, mSelect);
        }
    }

    public int getSelect() {
        return mSelect;
    }

    @Override
    public void onClick(View v) {
        TextView tv = (TextView) v;
        // The clicked view is matched back to its index by its text, which works because addModule
        // keeps names unique.
        String clickModuleName = tv.getText().toString();
        int index = -1;
        for (int i = 0; i < mModuleList.size(); i++) {
            TextView textView = mModuleList.get(i);
            String moduleName = textView.getText().toString();
            if (clickModuleName.equals(moduleName)) {
                index = i;
                break;
            }
        }
        // old stays -1 when the click lands on the module that is already selected, so that click
        // neither repaints nor notifies. Example: with A selected at 0, clicking B gives index 1,
        // old 0 and mSelect 1; A turns gray, B turns white, and the listener receives B.
        int old = -1;
        if (index > -1) {
            if (index != mSelect) {
                old = mSelect;
                mSelect = index;
            }
        }
        if (old > -1) {
            selectModule(old, mSelect);
            if (mOnModuleSelectListener != null) {
                mOnModuleSelectListener.onSelect(clickModuleName);
            }
        }
    }
}
