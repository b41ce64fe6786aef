/*
 * Gates calls to android.util.Log by one process-wide level. Each output method logs only when the
 * current level's number is at least its own threshold and the message is not null, so at the
 * default None (0) nothing is written until setLogLevel raises the level.
 */
package com.lanvalor.sdk.util;

import android.util.Log;

public class YMLogger
{
    public enum LogLevel
    {
        None(0),
        Error(1),
        Warn(2),
        Info(3),
        Debug(4),
        Verbose(5);

        private int level;

        LogLevel(int level)
        {
            this.level = level;
        }

        protected int getLevel()
        {
            return level;
        }
    }

    /**
     * For example, at Info (3) the e, w and i calls log because their thresholds 1, 2 and 3 are at
     * most 3, while d (4) and v (5) stay silent.
     */
    private static LogLevel level = LogLevel.None;

    public static void setLogLevel(LogLevel logLevel)
    {
        synchronized (YMLogger.class)
        {
            level = logLevel;
        }
    }

    public static LogLevel getLogLevel()
    {
        return level;
    }

    public static void e(String tag, String message)
    {
        if (level.getLevel() >= LogLevel.Error.getLevel() && message != null)
        {
            Log.e(tag, message);
        }
    }

    /**
     * Besides passing the exception to Log.e, this also prints its stack trace to standard error.
     */
    public static void e(String tag, String message, Exception e)
    {
        if (level.getLevel() >= LogLevel.Error.getLevel() && message != null)
        {
            Log.e(tag, message, e);
            e.printStackTrace();
        }
    }

    public static void w(String tag, String message)
    {
        if (level.getLevel() >= LogLevel.Warn.getLevel() && message != null)
        {
            Log.w(tag, message);
        }
    }

    public static void i(String tag, String message)
    {
        if (level.getLevel() >= LogLevel.Info.getLevel() && message != null)
        {
            Log.i(tag, message);
        }
    }

    public static void d(String tag, String message)
    {
        if (level.getLevel() >= LogLevel.Debug.getLevel() && message != null)
        {
            Log.d(tag, message);
        }
    }

    public static void v(String tag, String message)
    {
        if (level.getLevel() >= LogLevel.Verbose.getLevel() && message != null)
        {
            Log.v(tag, message);
        }
    }
}
