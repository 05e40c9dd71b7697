/*
 * Appends console log entries as timestamped lines to one text file in the app's cache directory.
 * Each call opens, writes and closes the file. Once the file reaches the size limit, the next
 * write truncates it and starts over. I/O failures are reported through PLog.e and are not thrown.
 */
package com.renlano.tool.console.utils;

import android.content.Context;
import android.os.Environment;
import android.text.TextUtils;

import com.renlano.tool.console.log.PLog;
import com.renlano.tool.console.model.ConsoleLog;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 *
 * 日志文件工具（写入到文件）
 */

public class LogFileUtil {

    private static final String LOG_FILE_NAME = "WpLogConsole_wpsdk.txt";

    /**
     * 2 MiB, which is 2,097,152 bytes, checked against File.length before each write.
     */
    private static final int MAX_LOG_FILE_SIZE = 2 * 1024 * 1024;

    /**
     * 将时间戳转换为字符串
     */
    private static String formatTimeString(long timeStamp) {
        // A new SimpleDateFormat is made on each call, so no instance of that class is shared
        // across threads.
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault()).format(new Date(timeStamp));
    }

    /**
     * 获取log存放的路径
     */
    private static String getDiskCacheDir(Context ctx) {
        String cache;
        // The external cache is used when storage is mounted or not removable and
        // getExternalCacheDir gives a non-empty path; otherwise the internal cache is used.
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())
                || !Environment.isExternalStorageRemovable()) {
            if (ctx.getExternalCacheDir() != null && !TextUtils.isEmpty(ctx.getExternalCacheDir().getPath())) {
                cache = ctx.getExternalCacheDir().getPath();
            } else {
                cache = ctx.getCacheDir().getPath();
            }
        } else {
            cache = ctx.getCacheDir().getPath();
        }
        return cache;
    }

    /**
     * 将一条log追加写入日志文件，文件超过上限时覆盖重写
     *
     * @param ctx        context
     * @param consoleLog 要写入的log
     */
    public static void printLogToFile(Context ctx, ConsoleLog consoleLog) {
        String filePath = getDiskCacheDir(ctx);
        File log = new File(filePath, LOG_FILE_NAME);
        boolean isFileExists = log.exists();
        if (!isFileExists) {
            try {
                // createNewFile returns false if the file appeared in the meantime, and then this
                // call writes nothing.
                isFileExists = log.createNewFile();
            } catch (IOException e) {
                PLog.e(e.getMessage());
            }
        }
        if (isFileExists) {
            try {
                // When append is false, FileWriter truncates the file: a 2,100,000-byte file is
                // cleared and then holds only this line.
                boolean append = log.exists() && log.length() < MAX_LOG_FILE_SIZE;
                BufferedWriter writer = new BufferedWriter(new FileWriter(log, append));
                StringBuilder builder = new StringBuilder();
                // A line reads as the time in yyyy-MM-dd HH:mm:ss form, then " : ", then the
                // ConsoleLog toString text, ended by the platform line separator.
                builder.append(formatTimeString(System.currentTimeMillis())).append(" : ").append(consoleLog.toString());
                writer.write(builder.toString());
                writer.newLine();
                writer.close();
            } catch (IOException e) {
                PLog.e(e.getMessage());
            }
        }
    }
}
