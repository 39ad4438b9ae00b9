/*
 * Stand-in for the POS printer SDK's net.posprinter.service.PosprinterService (the SDK and the
 * Bluetooth receipt printer are not to be had here). Bound as a service, it returns a binder that
 * plays the printer: ConnectBtPort records the Bluetooth address (a malformed address fails, as
 * the SDK cannot reach it), WriteSendData appends the ProcessData's byte blocks, in order, to the
 * file OUTPUT_FILE ("posprinter-out.bin") under the app's files dir (Context.getFilesDir()), where
 * a run reads back what reached the printer, and DisconnectCurrentPort forgets the address.
 * Writing with no printer connected, or a failed file write, fails the task. Callbacks are
 * delivered on the main thread, through Handler(Looper.getMainLooper()).
 */
package net.posprinter.service;

import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import net.posprinter.posprinterface.IMyBinder;
import net.posprinter.posprinterface.ProcessData;
import net.posprinter.posprinterface.TaskCallback;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class PosprinterService extends Service {
    public static final String OUTPUT_FILE = "posprinter-out.bin";

    private final MyBinder mBinder = new MyBinder();
    private final Handler mMainHandler = new Handler(Looper.getMainLooper());

    @Override
    public IBinder onBind(Intent intent) {
        return mBinder;
    }

    public class MyBinder extends Binder implements IMyBinder {
        private String mAddress;

        @Override
        public void ConnectBtPort(String bluetoothAddress, TaskCallback callback) {
            if (BluetoothAdapter.checkBluetoothAddress(bluetoothAddress)) {
                mAddress = bluetoothAddress;
                deliver(callback, true);
            } else {
                deliver(callback, false);
            }
        }

        @Override
        public void WriteSendData(TaskCallback callback, ProcessData processData) {
            if (mAddress == null) {
                deliver(callback, false);
                return;
            }
            File out = new File(getFilesDir(), OUTPUT_FILE);
            try (FileOutputStream stream = new FileOutputStream(out, true)) {
                for (byte[] block : processData.processDataBeforeSend()) {
                    stream.write(block);
                }
            } catch (IOException e) {
                deliver(callback, false);
                return;
            }
            deliver(callback, true);
        }

        @Override
        public void DisconnectCurrentPort(TaskCallback callback) {
            mAddress = null;
            deliver(callback, true);
        }

        private void deliver(final TaskCallback callback, final boolean succeeded) {
            mMainHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (succeeded) {
                        callback.OnSucceed();
                    } else {
                        callback.OnFailed();
                    }
                }
            });
        }
    }
}
