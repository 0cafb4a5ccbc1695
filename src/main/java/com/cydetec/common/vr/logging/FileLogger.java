/*
 * Writes formatted log lines to one file per day on a dedicated background thread. log() runs on
 * the caller's thread only to capture the time, thread name and caller frame into a LogData, which
 * it then posts. LogHandler formats that data into a line, echoes it to logcat when debugEnabled
 * is set, and appends it to a file under logDir named by the date. setLogDir must be called before
 * the first message is handled. logPrefix goes into every file line and prints as null if never
 * set.
 */
package com.cydetec.common.vr.logging;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.annotation.RestrictTo;
import android.util.Log;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.Formatter;
import java.util.Locale;

/**
 * 记录日志到文件
 */
@RestrictTo(RestrictTo.Scope.LIBRARY)
public class FileLogger {

    /**
     * Read on the handler thread at write time, so changing it redirects later lines.
     */
    private static File logDir;
    private static Handler handler;
    static {
        // One looper thread, started when the class loads, so every append runs on that single
        // thread in the order messages were posted.
        HandlerThread handlerThread = new HandlerThread("Rogger");
        handlerThread.start();
        handler = new LogHandler(handlerThread.getLooper());
    }
    /**
     * Used only inside handleMessage, so only the handler thread ever touches this
     * SimpleDateFormat. Its date part also names the log file.
     */
    private static SimpleDateFormat timeFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.CHINA);
    private static String logPrefix;
    /**
     * Controls only the logcat echo; file writes happen either way.
     */
    private static boolean debugEnabled = true;

    static void setLogDir(@NonNull File file) {
        logDir = file;
    }

    static void setLogPrefix(String prefix) {
        logPrefix = prefix;
    }

    public static void setDebugEnabled(boolean debugEnabled) {
        FileLogger.debugEnabled = debugEnabled;
    }

    public static boolean isDebug() {
        return debugEnabled;
    }

    /**
     * Returns once the message is queued; formatting and the file write happen later. The caller
     * frame has to be read here, because the handler thread's stack would only show the looper.
     */
    public static void log(String format, Object... objects) {
        Message message = new Message();
        // Message code that handleMessage checks; messages with other codes are ignored.
        message.what = 10010;
        StackTraceElement stackElement = findCallerElement();
        LogData logData = new LogData();
        logData.setTime(System.currentTimeMillis())
                .setThreadName(Thread.currentThread().getName())
                .setFormat(format)
                .setParams(objects);
        if (stackElement != null) {
            // The className slot holds the source file name, such as Foo.java, and that name is
            // what the output shows before the colon.
            logData.setClassName(stackElement.getFileName());
            logData.setLineNum(String.valueOf(stackElement.getLineNumber()));
            logData.setMethodName(stackElement.getMethodName());
        }
        message.obj = logData;
        handler.sendMessage(message);
    }

    // First stack frame that is neither native, nor Thread, nor this logger.
    private static StackTraceElement findCallerElement() {
        StackTraceElement[] stackElements = Thread.currentThread().getStackTrace();
        if (stackElements == null) return null;
        for (StackTraceElement steElement : stackElements) {
            if (steElement.isNativeMethod()) {
                continue;
            }
            if (steElement.getClassName().equals(Thread.class.getName())) {
                continue;
            }
            if (steElement.getClassName().equals(FileLogger.class.getName())) {
                continue;
            }
            // The first frame that survives the filters is taken as the caller.
            return steElement;
        }
        // If every frame is filtered out, the line is still logged, with null shown for file, line
        // and method.
        return null;
    }

    private static class LogHandler extends Handler {
        private LogHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 10010) {
                // A Formatter built with no arguments writes to its own StringBuilder. The finally
                // block closes it whether or not formatting succeeds.
                Formatter formatter1 = new Formatter();
                try {
                    LogData data = (LogData) msg.obj;
                    String desc = formatter1.format(data.getFormat(),
                            data.getParams()).toString();
                    String logRes = String.format("%s (%s:%s)%s: %s", data.getThreadName(),
                            data.getClassName(), data.getLineNum(),
                            data.getMethodName(), desc);
                    if (debugEnabled) {
                        Log.d("RsVr", logRes);
                    }
                    String time = timeFormat.format(new Date(data.getTime()));
                    String s = time + " " + logPrefix + " " + logRes;
                    // The text before the first space is the yyyy-MM-dd part, so each calendar day
                    // gets its own .log file.
                    String logFilename = time.substring(0, time.indexOf(" ")) + ".log";
                    appendToFile(logFilename
                            , s);
                } catch (Exception e) {
                    // Any failure drops only that line after printing the trace, and the handler
                    // thread keeps serving later messages. Examples are a bad format string, which
                    // fails before the logcat echo, or an unset logDir, where logDir.exists()
                    // throws NullPointerException.
                    e.printStackTrace();
                } finally {
                    formatter1.flush();
                    formatter1.close();
                }
            }
        }

        /**
         * Opens the file in append mode for each line and closes it through try-with-resources, so
         * no handle stays open between lines.
         */
        private void appendToFile(String filename, String content) throws Exception {
            File filepath = new File(logDir, filename);
            if (!logDir.exists()) {
                // mkdir creates only the last directory level. If logDir's parent is missing,
                // createNewFile throws an IOException and the line is dropped.
                logDir.mkdir();
            }
            if (!filepath.exists()) {
                filepath.createNewFile();
            }

            if (filepath.exists()) {
                try (BufferedWriter bw = new BufferedWriter(new FileWriter(filepath, true))) {
                    bw.write(content);
                    bw.newLine();
                    bw.flush();
                }
            }
        }
    }

    /**
     * Snapshot of one log call, carried from the calling thread to the handler in Message.obj. Its
     * setters return this so that log() can chain them.
     */
    private static class LogData {
        private long time;
        private String threadName;
        private String format;
        private String className;
        private String methodName;
        private String lineNum;
        private Object[] params;

        public long getTime() {
            return time;
        }

        public LogData setTime(long time) {
            this.time = time;
            return this;
        }

        public String getThreadName() {
            return threadName;
        }

        public LogData setThreadName(String threadName) {
            this.threadName = threadName;
            return this;
        }

        public String getFormat() {
            return format;
        }

        public LogData setFormat(String format) {
            this.format = format;
            return this;
        }

        public String getClassName() {
            return className;
        }

        public LogData setClassName(String className) {
            this.className = className;
            return this;
        }

        public String getMethodName() {
            return methodName;
        }

        public LogData setMethodName(String methodName) {
            this.methodName = methodName;
            return this;
        }

        public String getLineNum() {
            return lineNum;
        }

        public LogData setLineNum(String lineNum) {
            this.lineNum = lineNum;
            return this;
        }

        public Object[] getParams() {
            return params;
        }

        public LogData setParams(Object[] params) {
            this.params = params;
            return this;
        }

        @Override
        public String toString() {
            return "LogData{" +
                    "time=" + time +
                    ", threadName='" + threadName + '\'' +
                    ", format='" + format + '\'' +
                    ", className='" + className + '\'' +
                    ", methodName='" + methodName + '\'' +
                    ", lineNum='" + lineNum + '\'' +
                    ", params=" + Arrays.toString(params) +
                    '}';
        }
    }
}
