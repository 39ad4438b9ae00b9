/*
 * Shows the paired-device hint dialog and returns RESULT_OK only when the OK button is pressed.
 * The checkbox stores the hint preference through NetUtils as soon as it changes, independent of
 * OK.
 */
package com.renlarex.chl.BlueTooth;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import com.renlarex.chl.R;
import com.renlarex.chl.utils.NetUtils;

public class ConfirmActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
        //加载布局
        setContentView(R.layout.ble_paired_dlg);
        // Preset so that leaving by back or any other way returns cancel.
        setResult(Activity.RESULT_CANCELED);

        //勾选框与确定按钮事件
        ((CheckBox) findViewById(R.id.cbxHint)).setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Stores the inverse of the box, so ticking it writes false.
                NetUtils.writeBlePairedHint(ConfirmActivity.this, !isChecked);
            }
        });
        ((Button) findViewById(R.id.btnOK)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setResult(Activity.RESULT_OK);
                finish();
            }
        });

    }

}
