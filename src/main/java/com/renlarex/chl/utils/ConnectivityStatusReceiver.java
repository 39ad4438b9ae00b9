/*
 * On each broadcast, wakes every thread waiting on the LockSingleton monitor when NetUtils reports
 * a connection. notifyAll requires holding that monitor, which is why the call sits in a
 * synchronized block.
 */
package com.renlarex.chl.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class ConnectivityStatusReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        LockSingleton tls = LockSingleton.getInstance();
        synchronized (tls) {
            if (NetUtils.isConnectionAvailable(context)) {
                tls.notifyAll();
            }
        }

    }
}
