/*
 * Custom LinearLayout that inflates exam_data_view and fills its inner container with ListViewExam
 * rows, each holding up to two ExamTypeItems, always drawing at least eight slots so that short
 * lists are padded with empty rows.
 */
package com.renlarex.chl.DataManagement;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;

import com.renlarex.chl.Interface.ExamDataClickCallback;
import com.renlarex.chl.R;
import com.renlarex.chl.beans.ExamTypeItem;

import java.util.List;

public class ExamDataView extends LinearLayout {
    /**
     * Minimum slot count; at two items per row this gives at least four rows.
     */
    private static final int FIXED_DATA_SIZE = 8;
    private LinearLayout viewExamData;
    public ExamDataView(Context context) {
        super(context);
        LayoutInflater.from(context).inflate(R.layout.exam_data_view,this, true);
        viewExamData = (LinearLayout)findViewById(R.id.exam_data_view);
    }

    public ExamDataView(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.exam_data_view,this, true);
        viewExamData = (LinearLayout)findViewById(R.id.exam_data_view);
    }

    public ExamDataView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        LayoutInflater.from(context).inflate(R.layout.exam_data_view,this, true);
        viewExamData = (LinearLayout)findViewById(R.id.exam_data_view);
    }

    void setExamData(int poolId, int indexType, List<ExamTypeItem> eList, ExamDataClickCallback cb, boolean isPrintFormat){
        // Clears the old rows first, so repeated calls replace the rows rather than append to
        // them.
        viewExamData.removeAllViews();
        int rowCount = FIXED_DATA_SIZE;
        if (eList.size() > FIXED_DATA_SIZE)
            rowCount = eList.size();
        // Rows = (max(8, size) + 1) / 2, pairing items 2i and 2i+1. With 5 items that is 4 rows:
        // (0,1), (2,3), item 4 alone, then one empty row. With 11 items it is 6 rows, with item 10
        // alone in the last row.
        for (int i = 0; i < ((rowCount + 1) / 2); i ++){
            ListViewExam view;
            if (eList.size() <= i * 2)
                view = new ListViewExam(getContext(), poolId, indexType, null, null, cb, isPrintFormat);
            else if (i * 2 < (eList.size() - 1))
                view = new ListViewExam(getContext(), poolId, indexType, eList.get(i * 2), eList.get(i * 2 + 1), cb, isPrintFormat);
            else
                view = new ListViewExam(getContext(), poolId, indexType, eList.get(i * 2), null, cb, isPrintFormat);
            viewExamData.addView(view);
        }
    }
}
