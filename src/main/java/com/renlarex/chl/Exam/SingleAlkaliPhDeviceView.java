/*
 * View for the alkalinity/pH device: it inflates its layout and binds two result slots.
 * SingleAlkaliPhProcRes fills these slots through the EXAM_ indexes.
 */
package com.renlarex.chl.Exam;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.TextView;

import com.renlarex.chl.R;

public class SingleAlkaliPhDeviceView extends BaseSingleDeviceView {
    final static int EXAM_AlKALI = 0;
    final static int EXAM_PH = 1;
    final static int EXAM_TYPE_COUNT = 2;

    public SingleAlkaliPhDeviceView(Context context, int deviceIndex) {
        super(context, deviceIndex);
    }

    @Override
    void initView(Context context) {
        LayoutInflater.from(context).inflate(R.layout.lay_single_alkali_ph_device, this, true);
    }

    @Override
    void initControls() {
        super.initControls();

        txtRes = new TextView[EXAM_TYPE_COUNT];
        txtRes[EXAM_AlKALI] = findViewById(R.id.txtSingleAlkaliRes);
        txtRes[EXAM_PH] = findViewById(R.id.txtSinglePhRes);
    }

    @Override
    public String getParams(int examType, int ph) {
        // Only exam type 4 gets parameters, the fixed "17:0". Every other type, including 3, gets
        // an empty string.
        if (examType == ExamOperation.TASK_CHANGE_REAGENTS) {
            return "17:0";
        }

        return "";
    }
}
