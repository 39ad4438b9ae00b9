/*
 * Installs the crash handler with the application context at process start and creates the
 * ExamWebMsgHandler singleton before any screen uses it.
 */
package com.renlarex.chl.Framework;

import android.app.Application;

import com.renlarex.chl.Exam.ExamWebMsgHandler;
import com.renlarex.chl.utils.CrashHandler;

public class FisheryApplication extends Application {
    @Override
    public void onCreate() {
        super.onCreate();
        CrashHandler.getInstance().init(getApplicationContext());
        ExamWebMsgHandler.getInstance();
    }
}
