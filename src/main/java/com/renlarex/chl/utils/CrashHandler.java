/*
 * Catches exceptions that no thread handles: the crash, with the app and system versions, is
 * written to the app's log through MaintainLog, and then the handler that was in place before
 * (normally the system's, which ends the process) gets it.
 */
package com.renlarex.chl.utils;

import android.content.Context;

import java.io.PrintWriter;
import java.io.StringWriter;

public class CrashHandler implements Thread.UncaughtExceptionHandler {

    private static final CrashHandler INSTANCE = new CrashHandler();

    private Thread.UncaughtExceptionHandler mDefaultHandler;
    private Context mContext;

    private CrashHandler() {
    }

    public static CrashHandler getInstance() {
        return INSTANCE;
    }

    public void init(Context context) {
        mContext = context;
        Thread.UncaughtExceptionHandler current = Thread.getDefaultUncaughtExceptionHandler();
        // A second init must not take this handler as its own predecessor.
        if (current != this) {
            mDefaultHandler = current;
            Thread.setDefaultUncaughtExceptionHandler(this);
        }
    }

    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        try {
            StringWriter writer = new StringWriter();
            ex.printStackTrace(new PrintWriter(writer));
            MaintainLog.add_log("程序异常 : 线程 " + thread.getName()
                    + " , 版本 " + MiscUtils.getVersioName(mContext)
                    + " , 系统 " + MiscUtils.getSystemVersion() + "\r\n" + writer);
        } catch (Throwable e) {
            // the log is best effort; the crash still goes on to the previous handler
        }
        if (mDefaultHandler != null) {
            mDefaultHandler.uncaughtException(thread, ex);
        }
    }
}
