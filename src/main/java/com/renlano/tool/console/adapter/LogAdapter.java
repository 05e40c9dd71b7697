/*
 * Backs a ListView with two lists: every log received, and the subset that passes the current type
 * and level filter. Only the subset is displayed. setLogLevel rebuilds the subset from the full
 * list. A single added log is tested against the filter already in place. Rows use the platform
 * activity_list_item layout. Their colour is looked up by resource name through ResManager and
 * depends on the active level filter.
 */
package com.renlano.tool.console.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.renlano.tool.console.log.PLog;
import com.renlano.tool.console.model.ConsoleLog;
import com.renlano.tool.console.utils.ResManager;

import java.util.ArrayList;
import java.util.List;

/**
 * 打印适配器，用于显示每条信息样式
 *
 */
class LogAdapter extends BaseAdapter {
    // 所有的日志类
    private List<ConsoleLog> mLogInfo;
    // 用于过滤后的显示日志
    private List<ConsoleLog> mData;
    private Context mContext;
    /**
     * Empty or null means every level passes; otherwise it is compared with equals against each
     * log's level, such as "warning".
     */
    private String mLogLevel;
    /**
     * Null until setLogLevel, so filteLog rejects every log before then.
     */
    private String mType;

    static class ViewHolder {
        public TextView mTextView;
    }

    public LogAdapter(Context context, List<ConsoleLog> logInfo) {
        mContext = context;
        mLogInfo = logInfo;
        mData = new ArrayList<>();
    }

    /**
     * Example: type "sdk" with level "" keeps every sdk log, and type "sdk" with level "error"
     * keeps only sdk errors; logs of other types never pass.
     */
    private void filteLog(ConsoleLog log) {
        if (log.getType().equals(mType) && (TextUtils.isEmpty(mLogLevel) || log.getLevel().equals(mLogLevel))) {
            mData.add(log);
        }
    }

    public void addLog(ConsoleLog log) {
        // Stored in the full list first, so a later filter change can still include this log.
        mLogInfo.add(log);
        filteLog(log);
        notifyDataSetChanged();
    }

    public void addLog(List<ConsoleLog> logListInfo) {
        // The given list becomes the full store itself (held, not copied), and all its entries
        // join the shown list; the next setLogLevel re-filters from it.
        mLogInfo = logListInfo;
        mData.addAll(logListInfo);
        notifyDataSetChanged();
    }

    public void clearLog() {
        // mLogInfo may be a list handed in through addLog(List), so that list is emptied too.
        mLogInfo.clear();
        mData.clear();
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mData.size();
    }

    @Override
    public Object getItem(int position) {
        return mData.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        // The row is inflated once and its TextView cached in the tag, so recycled rows skip
        // inflation and lookup.
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = LayoutInflater.from(mContext).inflate(android.R.layout.activity_list_item, null, false);
            viewHolder.mTextView = (TextView) convertView.findViewById(android.R.id.text1);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        // Without a level filter the level is prefixed, so level "debug" and text "x" show as
        // "debug:x"; with a filter, matching rows show the text alone.
        if (TextUtils.isEmpty(mLogLevel)) {
            viewHolder.mTextView.setText(mData.get(position).getLevel() + ":" + mData.get(position).getLog());
        } else if (mLogLevel.equals(mData.get(position).getLevel())) {
            viewHolder.mTextView.setText(mData.get(position).getLog());
        } else {
            viewHolder.mTextView.setText("");
        }

        // Colour follows the active filter level, not each entry's own level, so every row in the
        // unfiltered view uses the "all" colour.
        if ("error".equals(mLogLevel)) {
            viewHolder.mTextView.setTextColor(ResManager.getInstance().getColor(mContext, "log_console_level_error"));
        } else if ("warning".equals(mLogLevel)) {
            viewHolder.mTextView.setTextColor(ResManager.getInstance().getColor(mContext, "log_console_level_warn"));
        } else if ("debug".equals(mLogLevel)) {
            viewHolder.mTextView.setTextColor(ResManager.getInstance().getColor(mContext, "log_console_level_debug"));
        } else if ("info".equals(mLogLevel)) {
            viewHolder.mTextView.setTextColor(ResManager.getInstance().getColor(mContext, "log_console_level_info"));
        } else {
            viewHolder.mTextView.setTextColor(ResManager.getInstance().getColor(mContext, "log_console_level_all"));
        }
        return convertView;
    }

    /**
     * 设置日志显示类别
     *
     * @param type sdk
     * @param logLevel info,debug,warning,error
     */
    public void setLogLevel(String type, String logLevel) {
        mType = type;
        mLogLevel = logLevel;
        // Logs the shown count before the rebuild, so it can be compared with the count logged
        // afterwards.
        PLog.d("size = " + mData.size()
                + ", total = " + mLogInfo.size()
                + ", type = " + mType
                + ", level = " + mLogLevel);
        // The shown list is cleared and every stored log re-tested, so the cost grows with the
        // total number of logs.
        mData.clear();
        for (ConsoleLog log : mLogInfo) {
            filteLog(log);
        }
        PLog.d("size = " + mData.size()
                + ", total = " + mLogInfo.size());
        notifyDataSetChanged();
    }
}
