/*
 * Static wrappers that send log lines to VrLog under a tag. The variants that take a format and
 * arguments build the text with java.util.Formatter and log only when VrSdk.isDebug() is true. The
 * variants that take a plain message always log through VrLog.d. The variants that take a
 * Throwable always log through VrLog.error. The level in a method name does not change where the
 * line goes: fatal, notice, trace, event and message all end in the same debug call.
 */
package com.cydetec.common.vr.rtc;

import com.cydetec.common.vr.base.VrSdk;
import com.cydetec.common.vr.logging.VrLog;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.net.UnknownHostException;
import java.util.Formatter;
import java.util.concurrent.atomic.AtomicBoolean;

public class Logger
{
  private static AtomicBoolean loggedFlag = new AtomicBoolean(false);

  public static void resetLoggedFlag(boolean flag)
  {
    loggedFlag.set(false);
  }

  private Logger()
  {
  }

  public static void logFatal(String tag, String msg)
  {
    // Tag and message are arguments to a fixed two-part pattern, not the pattern itself.
    VrLog.d("%s %s", tag, msg);
  }

  public static void logVerbose(String tag, String fmt, Object... objs)
  {
    // The check comes before formatting, so with debug off the arguments are never formatted and a
    // bad format string does not throw.
    if (VrSdk.isDebug())
    {
      // Formatter uses the default locale, and a format that does not match its arguments throws
      // an IllegalFormatException here.
      VrLog.d("%s %s", tag, new Formatter().format(fmt, objs).toString());
    }
  }

  public static void logVerbose(String tag, String msg, Throwable t)
  {
    // Although named verbose, this always logs at error level through VrLog.error, whatever the
    // debug flag is.
    VrLog.error(t, "%s %s", tag, msg);
  }

  public static void logNotice(String tag, String msg)
  {
    VrLog.d("%s %s", tag, msg);
  }

  public static void logDebug(String tag, String fmt, Object... objs)
  {
    if (VrSdk.isDebug())
    {
      VrLog.d("%s %s", tag, new Formatter().format(fmt, objs).toString());
    }
  }

  public static void logDebug(String tag, String msg, Throwable t)
  {
    VrLog.error(t, "%s %s", tag, msg);
  }

  public static void logTrace(String tag, String msg)
  {
    VrLog.d("%s %s", tag, msg);
  }

  public static void logInfo(String tag, String fmt, Object... objs)
  {
    if (VrSdk.isDebug())
    {
      VrLog.d("%s %s", tag, new Formatter().format(fmt, objs).toString());
    }
  }

  public static void logInfo(String tag, String msg, Throwable t)
  {
    VrLog.error(t, "%s %s", tag, msg);
  }

  public static void logEvent(String tag, String msg)
  {
    VrLog.d("%s %s", tag, msg);
  }

  public static void logWarn(String tag, String fmt, Object... objs)
  {
    if (VrSdk.isDebug())
    {
      VrLog.d("%s %s", tag, new Formatter().format(fmt, objs).toString());
    }
  }

  public static void logWarn(String tag, String msg, Throwable t)
  {
    VrLog.error(t, "%s %s", tag, msg);
  }

  public static void logMessage(String tag, String msg)
  {
    VrLog.d("%s %s", tag, msg);
  }

  /**
   * Unlike its name, this logs through VrLog.d and only in debug, and it has no Throwable overload
   * here.
   */
  public static void logError(String tag, String fmt, Object... objs)
  {
    if (VrSdk.isDebug())
    {
      VrLog.d("%s %s", tag, new Formatter().format(fmt, objs).toString());
    }
  }

  public static void logFatal(String tag, String msg, Throwable t)
  {
    VrLog.error(t, "%s %s", tag, msg);
  }

  private static String getStackTraceString(Throwable tr)
  {
    if (tr == null)
    {
      return "";
    }
    Throwable t = tr;
    while (t != null)
    {
      if (t instanceof UnknownHostException)
      {
        return t.getClass().getName() + ": " + t.getMessage();
      }
      t = t.getCause();
    }
    StringWriter sw = new StringWriter();
    PrintWriter pw = new PrintWriter(sw);
    tr.printStackTrace(pw);
    pw.flush();
    return sw.toString();
  }
}
