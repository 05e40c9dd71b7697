/*
 * Holds one console log entry as three mutable strings: its text, level and type. LogFileUtil
 * writes an entry to its file through toString, so that method decides the format of each saved
 * line.
 */
package com.renlano.tool.console.model;

/**
 *
 * Console显示的log实体
 */

public class ConsoleLog {

    /**
     * 内容
     */
    private String mLog;

    /**
     * 等级
     */
    private String mLevel;

    /**
     * 类型（All，Info， Warn等）
     */
    private String mType;

    public ConsoleLog(String log, String level, String type) {
        mLog = log;
        mLevel = level;
        mType = type;
    }

    public String getLevel() {
        return mLevel;
    }

    public String getLog() {
        return mLog;
    }

    public String getType() {
        return mType;
    }

    public void setLevel(String level) {
        mLevel = level;
    }

    public void setLog(String log) {
        mLog = log;
    }

    public void setType(String type) {
        mType = type;
    }

    @Override
    public String toString() {
        // Any change here changes every line LogFileUtil appends; a null field prints as null
        // through string concatenation.
        return "ConsoleLog{" +
                "mLog='" + mLog + '\'' +
                ", mLevel='" + mLevel + '\'' +
                ", mType='" + mType + '\'' +
                '}';
    }
}
