/*
 * View for the Am/nitrite device: it inflates its layout and binds four result slots, for Am,
 * nitrite, pH and turbidity, at the EXAM_ indexes. All other behaviour is inherited from
 * BaseSingleDeviceView.
 */
package com.renlarex.chl.Exam;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.TextView;

import com.renlarex.chl.R;

public class SingleAmNitDeviceView extends BaseSingleDeviceView {
    /**
     * These are the same index values as in SemiAutoDeviceView, so writing through either set of
     * constants lands in the same slots of both views.
     */
    final static int EXAM_AM = 0;
    final static int EXAM_NIT = 1;
    final static int EXAM_PH = 2;
    final static int EXAM_TURBIDITY = 3;
    final static int EXAM_TYPE_COUNT = 4;

    public SingleAmNitDeviceView(Context context, int deviceIndex) {
        super(context, deviceIndex);
    }

    @Override
    void initView(Context context) {
        LayoutInflater.from(context).inflate(R.layout.lay_single_am_nit_device, this, true);
    }

    @Override
    void initControls() {
        super.initControls();

        txtRes = new TextView[EXAM_TYPE_COUNT];
        txtRes[EXAM_AM] = findViewById(R.id.txtSingleAmRes);
        txtRes[EXAM_NIT] = findViewById(R.id.txtSingleNitRes);
        txtRes[EXAM_PH] = findViewById(R.id.txtSinglePhRes);
        txtRes[EXAM_TURBIDITY] = findViewById(R.id.txtSingleTurbidityRes);
    }
}
