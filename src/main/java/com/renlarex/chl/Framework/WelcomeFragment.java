/*
 * Shows a full-screen splash view and, about three seconds after its view is created, calls
 * taskDone on its listener. A background thread only sleeps and then posts a message. The Handler,
 * created in onCreateView on the main thread, delivers that message there, so taskDone and the
 * fragment switch it triggers run on the UI thread.
 */
package com.renlarex.chl.Framework;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.renlarex.chl.R;

public class WelcomeFragment extends Fragment {
    private Handler welcomeHandler;
    private WorkStatusListener wsListener;
    public static WelcomeFragment newInstance(WorkStatusListener wsl) {
        WelcomeFragment wf = new WelcomeFragment();
        wf.setWsListener(wsl);
        return wf;
    }
    public void setWsListener(WorkStatusListener wsl) {
        wsListener = wsl;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        WindowManager.LayoutParams attr = getActivity().getWindow().getAttributes();
        // SAActivity clears these flags again when it shows the login screen.
        attr.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
        getActivity().getWindow().setAttributes(attr);
        getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);

        View mView = inflater.inflate(R.layout.fragment_welcome, container, false);
        Thread t;
        welcomeHandler = new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(@NonNull Message msg) {
                // 通知主线程更新界面
                if (null != wsListener) {
                    wsListener.taskDone();
                }

                // Returning true marks the message as handled.
                return true;
            }
        });
        // 子线程：等待3秒后通知主线程
        t = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // If the thread is interrupted during the sleep, no message is sent, so this
                    // timer never reaches taskDone.
                    Thread.sleep(3000);
                    Message msg = Message.obtain();
                    msg.setData(new Bundle());
                    welcomeHandler.sendMessage(msg);

                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        });

        t.start();
        return mView;
    }

}
