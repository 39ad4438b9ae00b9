/*
 * View for the Am device: it inflates its layout and binds two result slots, Am and turbidity, at
 * the EXAM_ indexes below. It adds no parameter or result handling of its own.
 */
package com.renlarex.chl.Exam;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.TextView;

import com.renlarex.chl.R;

public class SingleAmDeviceView extends BaseSingleDeviceView {
    final static int EXAM_AM = 0;
    final static int EXAM_TURBIDITY = 1;
    final static int EXAM_TYPE_COUNT = 2;

    public SingleAmDeviceView(Context context, int deviceIndex) {
        super(context, deviceIndex);
    }

    @Override
    void initView(Context context) {
        LayoutInflater.from(context).inflate(R.layout.lay_single_am_device, this, true);
    }

    @Override
    void initControls() {
        // txtRes is sized by EXAM_TYPE_COUNT, so any code writing into this view must use only
        // indexes 0 and 1.
        super.initControls();

        txtRes = new TextView[EXAM_TYPE_COUNT];
        txtRes[EXAM_AM] = findViewById(R.id.txtSingleAmRes);
        txtRes[EXAM_TURBIDITY] = findViewById(R.id.txtSingleTurbidityRes);
    }
}
