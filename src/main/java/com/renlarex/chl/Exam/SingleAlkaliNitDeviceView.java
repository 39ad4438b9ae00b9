/*
 * View for the alkalinity/nitrite device: it inflates its layout and binds four result slots.
 * SingleAlkaliNitProcRes writes into these slots through the EXAM_ constants. The view also builds
 * the parameter string for each exam type.
 */
package com.renlarex.chl.Exam;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.TextView;

import com.renlarex.chl.R;

public class SingleAlkaliNitDeviceView extends BaseSingleDeviceView {
    /**
     * These indexes into txtRes are used by SingleAlkaliNitProcRes and must stay below
     * EXAM_TYPE_COUNT.
     */
    final static int EXAM_AlKALI = 0;
    final static int EXAM_NIT = 1;
    final static int EXAM_PH = 2;
    final static int EXAM_TURBIDITY = 3;
    final static int EXAM_TYPE_COUNT = 4;

    public SingleAlkaliNitDeviceView(Context context, int deviceIndex) {
        super(context, deviceIndex);
    }

    @Override
    void initView(Context context) {
        LayoutInflater.from(context).inflate(R.layout.lay_single_alkali_nit_device, this, true);
    }

    @Override
    void initControls() {
        super.initControls();

        txtRes = new TextView[EXAM_TYPE_COUNT];
        txtRes[EXAM_AlKALI] = findViewById(R.id.txtSingleAlkaliRes);
        txtRes[EXAM_NIT] = findViewById(R.id.txtSingleNitRes);
        txtRes[EXAM_PH] = findViewById(R.id.txtSinglePhRes);
        txtRes[EXAM_TURBIDITY] = findViewById(R.id.txtSingleTurbidityRes);
    }

    @Override
    public String getParams(int examType, int ph) {
        // Exam type 4 always gets a fixed zero argument and type 3 embeds the given ph, so ph 7
        // gives "17:7". Every other type gets an empty string.
        if (examType == ExamOperation.TASK_CHANGE_REAGENTS) {
            return "17:0";
        }

        if (examType == ExamOperation.TASK_PH_CALIBRATION) {
            return "17:" + ph;
        }

        return "";
    }
}
