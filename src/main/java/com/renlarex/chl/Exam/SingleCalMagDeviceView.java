/*
 * Inflates the layout for a three-result device view and collects its three result TextViews into
 * txtRes at fixed positions.
 */
package com.renlarex.chl.Exam;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.TextView;

import com.renlarex.chl.R;

public class SingleCalMagDeviceView extends BaseSingleDeviceView {
    /**
     * Indices into txtRes. SingleCalMagProcRes writes the first, second and third views in this
     * same order.
     */
    final static int EXAM_CAL = 0;
    final static int EXAM_MAG = 1;
    final static int EXAM_HARDNESS = 2;
    final static int EXAM_TYPE_COUNT = 3;
    public SingleCalMagDeviceView(Context context, int deviceIndex) {
        super(context, deviceIndex);
    }

    @Override
    void initView(Context context) {
        LayoutInflater.from(context).inflate(R.layout.lay_single_cal_mag_device,this, true);
    }

    @Override
    void initControls(){
        super.initControls();
        // Sized to EXAM_TYPE_COUNT, so every constant above is a valid index.
        txtRes = new TextView[EXAM_TYPE_COUNT];
        txtRes[EXAM_CAL]                = (TextView) findViewById(R.id.txtSingleCalRes);
        txtRes[EXAM_MAG]                = (TextView) findViewById(R.id.txtSingleMagRes);
        txtRes[EXAM_HARDNESS]           = (TextView) findViewById(R.id.txtSingleHardnessRes);
    }
}
