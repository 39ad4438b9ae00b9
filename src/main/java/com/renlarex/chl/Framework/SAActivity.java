/*
 * Hosts the welcome, login and main screens in one container and moves between them each time the
 * current fragment calls taskDone: welcome leads to login, and login or the main tabs lead to a
 * fresh main screen. Each switch removes the fragment in the container and adds the next one, with
 * this activity passed in as its WorkStatusListener.
 */
package com.renlarex.chl.Framework;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.WindowManager;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.renlarex.chl.Exam.SingleExamFragment;
import com.renlarex.chl.R;
import com.renlarex.chl.utils.CommonData;
import com.renlarex.chl.utils.NetUtils;

public class SAActivity extends SingleFragmentWithoutToolBarActivity implements WorkStatusListener {

    @Override
    protected Fragment createFragment() {
        return WelcomeFragment.newInstance(this);
    }

    private void show_login_fragment() {
        FragmentManager fm = getSupportFragmentManager();
        Fragment f = fm.findFragmentById(R.id.fragmentContainer);
        WindowManager.LayoutParams attr = getWindow().getAttributes();
        // Undoes the fullscreen and no-limits flags that WelcomeFragment set, so the login screen
        // is laid out around the normal status bar.
        attr.flags &= (~WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().setAttributes(attr);
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);

        LoginFragment lf = LoginFragment.newInstance(this);
        // commitAllowingStateLoss lets the switch run even after the activity has saved its state,
        // at the cost of the change being lost if that saved state is restored.
        fm.beginTransaction().remove(f).add(R.id.fragmentContainer, lf).commitAllowingStateLoss();
    }

    private void show_main_fragment() {
        // 检查隐私政策状态
        if (!NetUtils.readAcceptPrivatePolicy(getApplicationContext())) {
            // If the privacy policy has not been accepted, the activity closes instead of showing
            // the main screen.
            finish();
            return;
        }

        FragmentManager fm = getSupportFragmentManager();
        Fragment f = fm.findFragmentById(R.id.fragmentContainer);

        // Static state left by an earlier main screen is reset so the new SaMainFragment and its
        // exam tab start from scratch; this path also runs when the main screen itself calls
        // taskDone.
        SingleExamFragment.rootView = null;
        CommonData.isDeviceInited = false;
        SaMainFragment smf = SaMainFragment.newInstance(this);
        fm.beginTransaction().remove(f).add(R.id.fragmentContainer, smf).commitAllowingStateLoss();
    }

    @Override
    public void taskDone() {
        FragmentManager fm = getSupportFragmentManager();
        Fragment f = fm.findFragmentById(R.id.fragmentContainer);
        // The choice is based on the fragment now in the container, so the same callback moves
        // welcome to login and login or main to main; any other fragment type is ignored.
        if (f instanceof WelcomeFragment) {
            show_login_fragment();
        }
        else if(f instanceof LoginFragment || f instanceof SaMainFragment) {
            show_main_fragment();
        }
    }
    @Override
    public void onBackPressed() {
        // 创建 AlertDialog 提示用户
        new AlertDialog.Builder(this)
                .setTitle("确认退出应用吗？")
                .setIcon(android.R.drawable.ic_dialog_info) // 设置图标
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        SAActivity.this.finish(); // 退出应用
                    }
                })
                .setNegativeButton("返回", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // 取消，不退出应用
                    }
                })
                .show();
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

}
