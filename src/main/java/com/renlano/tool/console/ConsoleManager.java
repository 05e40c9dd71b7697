/*
 * Keeps one process-wide console that shows log entries in a floating PopupWindow holding a
 * ConsoleView, anchored to a view the caller supplies. init must run first. It builds the view,
 * sizes the popup to a small collapsed box and shows it after a delay. Logs that arrive while no
 * ConsoleView exists are buffered in a list. That list is handed to the view on the next add after
 * the view exists. The view's expand callback reshows the same popup either at full width and half
 * the screen height, or back at the collapsed size.
 */
package com.renlano.tool.console;

import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;

import com.renlano.tool.console.log.PLog;
import com.renlano.tool.console.model.ConsoleLog;
import com.renlano.tool.console.utils.ResManager;
import com.renlano.tool.console.widget.ConsoleView;

import java.util.ArrayList;
import java.util.List;

public class ConsoleManager {

    /**
     * Static and assigned only in init (true) and release (false); dissmiss reads it but does not
     * reset it.
     */
    private static boolean mIsShowing = false;

    /**
     * Buffer for logs received before init; null means nothing is buffered or the buffer was
     * already handed to the view.
     */
    private List<ConsoleLog> mLogInfoList;

    /**
     * ConsoleAdapter matches these exact titles to pick a level filter, so renaming one changes
     * which logs that tab shows.
     */
    private static final String[] TABS = {"All", "Info", "Debug", "Warn", "Error"};
    private static final String[] MODULES = {"Sdk", "Act", "Js", "Dfga", "Push", "Space", "Fairy", "Apk"};
    /**
     * Collapsed width before dip2px conversion in init.
     */
    private static final int CONSOLE_WIDTH = 120;

    private PopupWindow mConsoleWindow;
    private ConsoleView mConsoleView;

    /**
     * The collapsed size and bottom offset are computed once in init and reused each time the
     * console collapses.
     */
    private int mDefaultHeight = 0;
    private int mDefaultWidth = 0;
    private int mMarginBottom = 0;
    private View mView;

    // 打印窗口点击事件接口
    private ConsoleView.OnConsoleClickListener mConsoleClickListener = new ConsoleView.OnConsoleClickListener() {
        @Override
        public void onClear() {

        }

        @Override
        public void onConsole(boolean isExpand) {
            // The popup is dismissed first so the resized window is shown again at the new
            // position; for example, a screen height of 1920 gives an expanded height of 960.
            dissmiss();
            PLog.d("screenHeight = " + ResManager.getInstance().getScreenHeight());
            if (isExpand) {
                mConsoleWindow.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
                mConsoleWindow.setHeight(ResManager.getInstance().getScreenHeight() / 2);
                show(0, 0);
            } else {
                mConsoleWindow.setWidth(mDefaultWidth);
                mConsoleWindow.setHeight(mDefaultHeight);

                // Collapsed x offset is screen width minus popup width; for example, 1080 - 360 =
                // 720.
                show(ResManager.getInstance().getScreenWidth() - mDefaultWidth, mMarginBottom);
            }
        }
    };

    private void dissmiss() {
        // Does nothing before init or after release has nulled the window.
        if (mIsShowing && mConsoleWindow != null) {
            mConsoleWindow.dismiss();
        }
    }

    private static class ConsoleHolder {
        /**
         * Created on the first getInstance call; JVM class initialisation makes that creation
         * happen exactly once, even across threads.
         */
        private static final ConsoleManager INSTANCE = new ConsoleManager();
    }

    private ConsoleManager() {

    }

    public static ConsoleManager getInstance() {
        return ConsoleHolder.INSTANCE;
    }

    /**
     * 显示窗口
     *
     * @param x
     * @param y
     */
    private void show(int x, int y) {
        try {
            // Any exception from showAtLocation, for example when the anchor has no window yet, is
            // logged instead of reaching the caller.
            mConsoleWindow.showAtLocation(mView, Gravity.BOTTOM, x, y);
        } catch (Exception exception) {
            exception.printStackTrace();
            PLog.e(exception.toString());
        }
    }

    /**
     * 添加安卓自己的日志
     *
     * @param log   日志内容
     * @param level 日志等级
     */
    public void addApkLog(String log, String level) {
        addLog(log, level, "apk");
    }

    /**
     * 添加包含类型的日志
     *
     * @param consoleLog
     */
    public void addLog(final ConsoleLog consoleLog) {
        // Trace: before init the view is null, so the list is created and the log appended. On the
        // first call after init, the buffer goes to initData, is set to null, and the new log is
        // posted instead of appended.
        if (mConsoleView != null) {
            if (mLogInfoList != null) {
                mConsoleView.initData(mLogInfoList);
                mLogInfoList = null;
            }
            // Posting runs the view update on the view's UI thread, so callers may log from other
            // threads.
            mConsoleView.post(new Runnable() {
                @Override
                public void run() {
                    mConsoleView.addLog(consoleLog);
                }
            });
        } else {
            if (mLogInfoList == null) {
                mLogInfoList = new ArrayList<>();
            }
        }
        // Only true while buffering, so a log is never both posted and buffered.
        if (mLogInfoList != null) {
            mLogInfoList.add(consoleLog);
        }
    }

    /**
     * 根据传入的值来添加信息
     *
     * @param log   日志内容
     * @param level 日志等级
     * @param type  日志类型
     */
    public void addLog(String log, String level, String type) {
        // Entries with null or empty text are dropped; level and type are passed through
        // unchecked.
        if (!TextUtils.isEmpty(log)) {
            addLog(new ConsoleLog(log, level, type));
        }
    }

    /**
     * 添加SDK的日志
     *
     * @param log   日志内容
     * @param level 日志等级
     */
    public void addSdkLog(String log, String level) {
        // Type tags are lowercase because LogAdapter compares them with equals, and
        // ConsoleAdapter's default type is "sdk".
        addLog(log, level, "sdk");
    }

    /**
     * 初始化打印框
     *
     * @param view
     */
    public void init(View view) {
        init(view, 0);
    }

    /**
     * 初始化跟随打印的悬浮窗
     *
     * @param view
     */
    public void init(View view, int bottom) {
        // Any popup from an earlier init is dismissed before its view and window are replaced.
        dissmiss();
        mView = view;
        Context context = view.getContext();
        // ResManager is initialised here because the sizes and screen metrics below depend on it.
        ResManager.getInstance().init(context);
        mConsoleView = new ConsoleView(context);

        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        params.bottomMargin = 100;
        mConsoleView.setLayoutParams(params);
        // 设置点击事件
        mConsoleView.setOnConsoleClickListener(mConsoleClickListener);
        // 设置Tab标签文本
        mConsoleView.setTabs(TABS);
        // 设置模块标签
        mConsoleView.setModules(MODULES);

        mConsoleWindow = new PopupWindow(mConsoleView);
        mDefaultWidth = ResManager.getInstance().dip2px(mView.getContext(), CONSOLE_WIDTH);
        mDefaultHeight = ResManager.getInstance().dip2px(context, 50);
        mMarginBottom = ResManager.getInstance().dip2px(context, bottom);
        PLog.d("marginBottom = " + bottom + ", mMarginBottom = " + mMarginBottom);
        mConsoleWindow.setWidth(mDefaultWidth);
        PLog.d("screenHeight = " + mDefaultHeight);
        mConsoleWindow.setHeight(mDefaultHeight);

        // Showing waits 500 ms on the anchor's queue, giving the anchor time to be attached before
        // showAtLocation needs its window.
        mView.postDelayed(new Runnable() {
            @Override
            public void run() {
                show(ResManager.getInstance().getScreenWidth() - mDefaultWidth, mMarginBottom);
            }
        }, 500);

        //true显示,false隐藏
        mIsShowing = true;
    }

    /**
     * @return mIsShowing boolean 类型
     */
    public boolean isShowing() {
        return mIsShowing;
    }

    /**
     * 释放资源
     */
    public void release() {
        // mConsoleView is kept, so addLog calls after release still post to the old view instead
        // of buffering.
        mIsShowing = false;
        PLog.d("consoleWindow " + (mConsoleWindow == null ? "= null" : "!= null"));
        if (mConsoleWindow != null) {
            mConsoleWindow.dismiss();
            mConsoleWindow = null;
        }
    }
}
