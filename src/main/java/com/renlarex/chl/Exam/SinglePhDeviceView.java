/*
 * Inflates the pH layout and binds its single result TextView into txtRes slot 0. No command or
 * reply handling is added on top of BaseSingleDeviceView.
 */
package com.renlarex.chl.Exam;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.TextView;

import com.renlarex.chl.R;

public class SinglePhDeviceView extends BaseSingleDeviceView {
    public SinglePhDeviceView(Context context, int device_index) {
        super(context, device_index);
    }

    @Override
    void initView(Context context) {
        LayoutInflater.from(context).inflate(R.layout.lay_single_ph_device, this, true);
    }

    @Override
    void initControls(){
        super.initControls();
        txtRes = new TextView[EXAM_TYPE_COUNT];
        txtRes[EXAM_PH] = findViewById(R.id.txtSinglePhRes);
    }

    static final int EXAM_PH = 0;
    static final int EXAM_TYPE_COUNT = 1;
}
