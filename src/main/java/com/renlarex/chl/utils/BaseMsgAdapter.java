/*
 * Base class for receivers of operation results. rr unpacks each result Bundle and routes it to
 * procMsg or getEmptyMsg, which subclasses override; the base versions do nothing.
 */
package com.renlarex.chl.utils;

import android.os.Bundle;
import android.os.Handler;
import android.os.ResultReceiver;
import android.util.Log;

import okhttp3.OkHttpClient;

public class BaseMsgAdapter {
    /**
     * new Handler() binds to the Looper of the thread that constructs this adapter, so the adapter
     * must be built on a thread that has one, and callbacks run on that thread.
     */
    public ResultReceiver rr = new msgResultReceiver(new Handler());

    public static OkHttpClient client = new OkHttpClient();

    public void procMsg(int oprType, String resultDescription){}

    public void getEmptyMsg(int oprType){}

    private class msgResultReceiver extends ResultReceiver {
        msgResultReceiver(Handler handler) {
            super(handler);
        }

        @Override
        protected void onReceiveResult(int resultCode, Bundle resultData) {
            if (resultData != null) {
                // A missing OPR_TYPE becomes -1. A null Bundle is dropped with no callback, and a
                // null or empty description goes to getEmptyMsg.
                int oprType = resultData.getInt("OPR_TYPE", -1);
                String resultDescription = resultData.getString("RESULT_DESCRIPTION");
                if (resultDescription == null || resultDescription.length() == 0) {
                    Log.d("Fishery TAG","响应消息为空");
                    getEmptyMsg(oprType);
                    return;
                }
                procMsg(oprType, resultDescription);
            }
        }
    }

}
