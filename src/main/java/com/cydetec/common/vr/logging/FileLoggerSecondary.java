/*
 * A second, independent background file logger: it has its own Rogger2 thread, directory, prefix
 * and debug flag, and it is the one VrLog writes to. Callers queue a LogDataSecondary through
 * log(). LogHandlerSecondary formats it, echoes it to logcat under tag RsVr when enabled, and
 * appends it to the file for that day. Unlike FileLogger, its setters are public and its caller
 * lookup also skips VrLog frames. setLogDir has to run before the first queued line is handled.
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
public class FileLoggerSecondary {

    /**
     * Read on the handler thread for every write; while it is null, every file write fails and the
     * line is dropped.
     */
    private static File logDir;
    private static Handler handler;
    static {
        // A thread of its own, so this logger's queue never waits behind FileLogger's.
        HandlerThread handlerThread = new HandlerThread("Rogger2");
        handlerThread.start();
        handler = new LogHandlerSecondary(handlerThread.getLooper());
    }
    /**
     * Only handleMessage formats with it, so it stays on the handler thread.
     */
    private static SimpleDateFormat timeFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.CHINA);
    private static String logPrefix;
    /**
     * Kept as the fully qualified name because StackTraceElement.getClassName returns that form.
     */
    private static final String VR_LOG = VrLog.class.getName();
    /**
     * Separate from VrLog's own debug flag; it gates only the logcat echo in the handler.
     */
    private static boolean debugEnabled = true;

    public static void setLogDir(@NonNull File file) {
        logDir = file;
    }

    public static void setLogPrefix(String prefix) {
        logPrefix = prefix;
    }

    public static void setDebugEnabled(boolean debugEnabled) {
        FileLoggerSecondary.debugEnabled = debugEnabled;
    }

    public static boolean isDebug() {
        return debugEnabled;
    }

    /**
     * Formatting of the arguments is deferred, so a mutable argument is printed in its state at
     * write time, not at call time.
     */
    public static void log(String format, Object... objects) {
        Message message = new Message();
        // Same message code as FileLogger. The two use separate handlers, so the codes never meet.
        message.what = 10010;
        StackTraceElement stackElement = findCallerElement();
        LogDataSecondary logData = new LogDataSecondary();
        logData.setTime(System.currentTimeMillis())
                .setThreadName(Thread.currentThread().getName())
                .setFormat(format)
                .setParams(objects);
        if (stackElement != null) {
            // Stores the source file name, not the class name, in the className slot.
            logData.setClassName(stackElement.getFileName());
            logData.setLineNum(String.valueOf(stackElement.getLineNumber()));
            logData.setMethodName(stackElement.getMethodName());
        }
        message.obj = logData;
        handler.sendMessage(message);
    }

    // First stack frame that is neither native, nor Thread, nor this logger, nor the VrLog facade
    // that hands lines to it, so the line names the real caller.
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
            if (steElement.getClassName().equals(FileLoggerSecondary.class.getName())) {
                continue;
            }
            if (steElement.getClassName().equals(VR_LOG)) {
                continue;
            }
            // Example: for Foo.bar calling VrLog.d, the native frames, Thread.getStackTrace, this
            // method, log() and VrLog.d are all skipped, and Foo.bar's frame is returned.
            return steElement;
        }
        // Reached only when every frame was skipped; the line then shows null for file, line and
        // method.
        return null;
    }

    private static class LogHandlerSecondary extends Handler {
        private LogHandlerSecondary(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 10010) {
                // Writes into its own StringBuilder and is always closed in finally.
                Formatter formatter1 = new Formatter();
                try {
                    LogDataSecondary data = (LogDataSecondary) msg.obj;
                    String desc = formatter1.format(data.getFormat(),
                            data.getParams()).toString();
                    // Yields, for instance, "worker (Foo.java:12)bar: done".
                    String logRes = String.format("%s (%s:%s)%s: %s", data.getThreadName(),
                            data.getClassName(), data.getLineNum(),
                            data.getMethodName(), desc);
                    if (debugEnabled) {
                        Log.d("RsVr", logRes);
                    }
                    String time = timeFormat.format(new Date(data.getTime()));
                    // logPrefix is concatenated as is, so an unset prefix prints as null.
                    String s = time + " " + logPrefix + " " + logRes;
                    // The date before the first space becomes the file name, giving one file per
                    // day.
                    String logFilename = time.substring(0, time.indexOf(" ")) + ".log";
                    appendToFile(logFilename
                            , s);
                } catch (Exception e) {
                    // A bad format string or an unset logDir ends up here; the line is lost, but
                    // later messages are still handled.
                    e.printStackTrace();
                } finally {
                    formatter1.flush();
                    formatter1.close();
                }
            }
        }

        /**
         * Reopens the file in append mode for every line and closes it right after writing.
         */
        private void appendToFile(String filename, String content) throws Exception {
            File filepath = new File(logDir, filename);
            if (!logDir.exists()) {
                // Creates only one directory level, so logDir's parent must already exist or
                // createNewFile throws.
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
     * Carries one call's time, thread, caller and raw format arguments to the handler thread; its
     * setters chain.
     */
    private static class LogDataSecondary {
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

        public LogDataSecondary setTime(long time) {
            this.time = time;
            return this;
        }

        public String getThreadName() {
            return threadName;
        }

        public LogDataSecondary setThreadName(String threadName) {
            this.threadName = threadName;
            return this;
        }

        public String getFormat() {
            return format;
        }

        public LogDataSecondary setFormat(String format) {
            this.format = format;
            return this;
        }

        public String getClassName() {
            return className;
        }

        public LogDataSecondary setClassName(String className) {
            this.className = className;
            return this;
        }

        public String getMethodName() {
            return methodName;
        }

        public LogDataSecondary setMethodName(String methodName) {
            this.methodName = methodName;
            return this;
        }

        public String getLineNum() {
            return lineNum;
        }

        public LogDataSecondary setLineNum(String lineNum) {
            this.lineNum = lineNum;
            return this;
        }

        public Object[] getParams() {
            return params;
        }

        public LogDataSecondary setParams(Object[] params) {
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
