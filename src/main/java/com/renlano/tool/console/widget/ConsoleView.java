/*
 * Provides a floating console button that expands into a log panel with module, tab and pager
 * controls. init first tries to inflate the console_log_layout resource, found by name through
 * RUtil, and to look up its children by name. If any step throws, it builds a ConsoleLayout
 * instead and takes the same children from that layout's getters. The panel starts hidden, and
 * showConsole swaps it with the button. setTabs creates the ConsoleAdapter and links the pager,
 * the indicator and module selection to it.
 */
package com.renlano.tool.console.widget;

import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.renlano.tool.console.adapter.ConsoleAdapter;
import com.renlano.tool.console.log.PLog;
import com.renlano.tool.console.model.ConsoleLog;
import com.renlano.tool.console.utils.DrawableUtil;
import com.renlano.tool.console.utils.LogFileUtil;
import com.renlano.tool.console.utils.RUtil;
import com.renlano.tool.console.utils.ResManager;
import androidx.viewpager.widget.ViewPager;

import java.util.List;
import java.util.Locale;

/**
 * @des view
 */
public class ConsoleView extends RelativeLayout {

    private TextView mConsoleBtn;
    /**
     * Typed as RelativeLayout so it can hold either the inflated layout or a ConsoleLayout.
     */
    private RelativeLayout mConsoleLayout;

    private ConsoleModuleView mConsoleModuleView;
    private ViewPager mViewPager;
    private ConsoleTabPagerIndicator mTabPagerIndicator;

    private TextView mClearBtn;
    private TextView mHideBtn;

    /**
     * Created by the first setTabs call; while it is null, addLog and initData skip the panel.
     */
    private ConsoleAdapter mConsoleAdapter;

    private Context mContext;

    public interface OnConsoleClickListener {
        void onConsole(boolean isShow);

        void onClear();
    }

    private OnConsoleClickListener onConsoleClickListener;

    public ConsoleView(Context context) {
        this(context, null);
    }

    public ConsoleView(Context context, AttributeSet attrs) {
        this(context, attrs, -1);
    }

    public ConsoleView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        mContext = context;

        // Any exception here, including a failed lookup or a ClassCastException on the root or on
        // a child, leads to the fallback below, which replaces whatever was already assigned.
        try {
            int resLayout = RUtil.getResLayoutId(mContext, "console_log_layout");
            PLog.d("resourceId = " + resLayout);
            mConsoleLayout = (RelativeLayout) LayoutInflater.from(mContext).inflate(resLayout, null, false);
            initUI();
        } catch (Exception e) {
            // no usable layout resource: fall back to the layout built in code
            e.printStackTrace();
            PLog.e(e.toString());
            mConsoleLayout = new ConsoleLayout(mContext);
            // The code-built layout's buttons do what initUI's do for the inflated layout.
            mConsoleModuleView = ((ConsoleLayout) mConsoleLayout).getConsoleModuleView();
            mViewPager = ((ConsoleLayout) mConsoleLayout).getViewPager();
            mTabPagerIndicator = ((ConsoleLayout) mConsoleLayout).getConsoleTabPagerIndicator();
            mClearBtn = ((ConsoleLayout) mConsoleLayout).getClearBtn();
            mHideBtn = ((ConsoleLayout) mConsoleLayout).getHideBtn();
            mClearBtn.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (onConsoleClickListener != null) {
                        onConsoleClickListener.onClear();
                        ConsoleAdapter adapter = (ConsoleAdapter) mViewPager.getAdapter();
                        if (adapter != null) {
                            adapter.clearLog();
                        }
                    }
                }
            });
            mHideBtn.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    showConsole(false);
                }
            });
        }
        // The panel stays hidden until the button is tapped; it is added before the button, so the
        // button is drawn above it.
        mConsoleLayout.setVisibility(GONE);
        addView(mConsoleLayout);

        mConsoleBtn = new TextView(mContext);
        LayoutParams layoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        int margin = ResManager.getInstance().getDimen(mContext, "console_margin_right");
        layoutParams.rightMargin = margin;
        // The button sits at the top right of this view, inset from the right edge by
        // console_margin_right.
        layoutParams.addRule(ALIGN_PARENT_RIGHT, TRUE);
        mConsoleBtn.setLayoutParams(layoutParams);
        mConsoleBtn.setGravity(Gravity.CENTER);
        mConsoleBtn.setText(ResManager.getInstance().getString(mContext, "console_name"));
        mConsoleBtn.setTextColor(Color.WHITE);
        mConsoleBtn.setTextSize(ResManager.getInstance().getDimen(mContext, "log_console_text_size_btn", false));
        int verticalPadding = ResManager.getInstance().getDimen(mContext, "console_padding_v");
        int horizontalPadding = ResManager.getInstance().getDimen(mContext, "console_padding_h");
        mConsoleBtn.setPadding(horizontalPadding, verticalPadding, horizontalPadding, verticalPadding);
        if(Build.VERSION.SDK_INT>= Build.VERSION_CODES.JELLY_BEAN){
            mConsoleBtn.setBackground(DrawableUtil.getConsoleButtonBackground(mContext));
        }
        addView(mConsoleBtn);

        mConsoleBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                showConsole(true);
            }
        });
    }

    private void initUI() {
        mConsoleModuleView = (ConsoleModuleView) mConsoleLayout.findViewById(RUtil.getResViewId(getContext(), "log_console_module"));
        mViewPager = (ViewPager) mConsoleLayout.findViewById(RUtil.getResViewId(getContext(), "console_viewpager"));
        mTabPagerIndicator = (ConsoleTabPagerIndicator) mConsoleLayout.findViewById(RUtil.getResViewId(getContext(), "console_tab_indicator"));

        mClearBtn = (TextView) mConsoleLayout.findViewById(RUtil.getResViewId(getContext(), "console_clear"));
        mHideBtn = (TextView) mConsoleLayout.findViewById(RUtil.getResViewId(getContext(), "console_hide"));

        mClearBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clearing requires a registered listener: without one, the click does nothing.
                // With one, the listener runs first, and then the adapter's logs are cleared if
                // setTabs has already installed it.
                if (onConsoleClickListener != null) {
                    onConsoleClickListener.onClear();
                    ConsoleAdapter adapter = (ConsoleAdapter) mViewPager.getAdapter();
                    if (adapter != null) {
                        adapter.clearLog();
                    }
                }
            }
        });
        mHideBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                showConsole(false);
            }
        });
    }

    /**
     * Showing hides the button, reveals the panel and paints this whole view gray behind it;
     * hiding reverses all three and leaves the view transparent. In both cases the listener then
     * hears the new state.
     */
    private void showConsole(boolean isShow) {
        mConsoleBtn.setVisibility(isShow ? View.GONE : View.VISIBLE);
        mConsoleLayout.setVisibility(isShow ? View.VISIBLE : View.GONE);
        setBackgroundColor(isShow ? Color.GRAY : Color.TRANSPARENT);
        if (onConsoleClickListener != null) {
            onConsoleClickListener.onConsole(isShow);
        }
    }

    private void switchTab(int index) {

    }

    public void addLog(ConsoleLog log) {
        if (mConsoleAdapter != null) {
            mConsoleAdapter.addLog(log);
        }
        // The file write happens even before setTabs, when the adapter is still null and the log
        // does not reach the panel.
        LogFileUtil.printLogToFile(getContext().getApplicationContext(), log);
    }

    public void initData(List<ConsoleLog> consoleLogList) {
        if (mConsoleAdapter != null) {
            mConsoleAdapter.addLog(consoleLogList);
        }
    }

    /**
     * Each name goes to addModule, which skips duplicates and throws on a blank name; a null array
     * fails on modules.length, and without a module view the names are dropped.
     */
    public void setModules(String[] modules) {
        for (int i = 0; i < modules.length; i++) {
            String module = modules[i];
            if (mConsoleModuleView != null) {
                mConsoleModuleView.addModule(module);
            }
        }
    }

    public void setOnConsoleClickListener(OnConsoleClickListener onConsoleClickListener) {
        this.onConsoleClickListener = onConsoleClickListener;
    }

    public void setTabs(String[] tabNames) {
        // Only the first call creates the adapter and wires everything up. The order matters: the
        // pager must have its adapter, and the indicator must hold the pager, before setTabs below
        // selects tab 0.
        if (mConsoleAdapter == null) {
            mConsoleAdapter = new ConsoleAdapter(mContext, tabNames);
            mViewPager.setAdapter(mConsoleAdapter);
            mTabPagerIndicator.setViewPager(mViewPager);
            if (mConsoleModuleView != null) {
                // A module's logs are those whose type is the module name in lower case.
                mConsoleModuleView.setOnModuleSelectListener(new ConsoleModuleView.OnModuleSelectListener() {
                    @Override
                    public void onSelect(String moduleName) {
                        mConsoleAdapter.setType(moduleName.toLowerCase(Locale.ROOT));
                    }
                });
            }
        }
        mTabPagerIndicator.setTabs(tabNames);
    }
}
