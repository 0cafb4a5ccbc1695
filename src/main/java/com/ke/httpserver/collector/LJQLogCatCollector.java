/*
 * Runs logcat as a child process and returns up to a given number of its output lines as strings.
 * collectLogCat builds the command from an optional buffer name, a debug-level filter for every
 * tag, and the tail-count and time-format options from logcatArguments. It then reads the process
 * output, with stderr merged in, line by line and destroys the process when done.
 */
package com.ke.httpserver.collector;

import android.support.annotation.Nullable;

import com.ke.httpserver.LJQTools;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 采集日志
 */
public class LJQLogCatCollector {
    public static final int DEFAULT_LOG_LINES = 400;

    /**
     * 配置指定只采集日志的行数
     *
     * @param maxLines 最大的日志行数
     */
    public static List<String> collectLogCat(int maxLines) {
        return collectLogCat(null, maxLines);
    }

    /**
     * 获取日志数据的方法
     *
     * @param bufferName 缓冲区
     * @param maxLines   最大的日志行数
     */
    public static List<String> collectLogCat(@Nullable String bufferName, int maxLines) {
        Process p = null;
        List<String> commandLine = new ArrayList<String>();
        commandLine.add("logcat");
        if (!LJQTools.isEmpty(bufferName)) {
            //配置日志缓冲区
            commandLine.add("-b");
            commandLine.add(bufferName);
        }
        // Keeps debug level and above for every tag.
        commandLine.add("*:D");
        //配置最大采集行数
        if (maxLines <= 0) {
            maxLines = DEFAULT_LOG_LINES;
        }
        commandLine.addAll(logcatArguments(maxLines));
        try {
            p = new ProcessBuilder().command(commandLine).redirectErrorStream(true).start();
        } catch (Throwable e) {
            LJQTools.w("collectLogCat exception: %s", e.toString());
            p = null;
        }
        if (null == p) {
            // Null means the process could not be started; an empty list means it started but
            // printed nothing.
            return null;
        }
        //log数据
        LJQTools.i("Retrieving logcat output (buffer:" + (bufferName == null ? "default" : bufferName) + ")...");
        List<String> result = new ArrayList<String>();
        try {
            BufferedReader ris = new BufferedReader(
                    new InputStreamReader(p.getInputStream()));
            // Stops at maxLines or end of stream, e.g. maxLines 0 was turned into 400 above and
            // yields at most 400 entries.
            while (maxLines > 0) {
                String line = ris.readLine();
                if (line == null) {
                    break;
                }
                result.add(line);
                maxLines--;
            }
        } catch (Throwable e) {
            // A read failure keeps the lines already read and adds one error entry at the end.
            result.add("\n[error:" + e.toString() + "]");
        } finally {
            p.destroy();
        }

        return result;
    }

    /**
     * 配置打印的格式
     *
     * @param lines 最大行数
     */
    public static List<String> logcatArguments(int lines) {
        // Only negatives are replaced, so 0 passes through as "-t 0". For 50 the joined string
        // "-t,50,-v,time" splits into the four arguments -t, 50, -v, time.
        if (lines < 0) {
            lines = DEFAULT_LOG_LINES;
        }
        return Arrays.asList(("-t," + lines + ",-v,time").split(","));
    }
}
