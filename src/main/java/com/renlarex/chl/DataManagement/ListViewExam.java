/*
 * Shows one row with up to two exam readings for a pool. Each slot has a type label, a formatted
 * latest value and a test time. The constructor inflates the row layout and caches both slots'
 * views in parallel two-element arrays. It then fills them through setExamData and attaches one
 * click listener per slot. setExamData records the pool id and each slot's index type, and the
 * listeners read these fields only when clicked, so a later setExamData call changes what clicks
 * report. Print format differs only in dropping the unit and the time text.
 */
package com.renlarex.chl.DataManagement;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.renlarex.chl.Interface.ExamDataClickCallback;
import com.renlarex.chl.R;
import com.renlarex.chl.beans.ExamTypeItem;
import com.renlarex.chl.utils.MiscUtils;
import com.renlarex.chl.utils.NetUtils;
import com.renlarex.chl.utils.SAConstant;

public class ListViewExam extends LinearLayout {
    /**
     * Per-slot view arrays; index 0 always belongs to item1 and index 1 to item2, in every array
     * of this class.
     */
    private TextView[] txtExamType = new TextView[2];
    private TextView[] txtExamValue = new TextView[2];
    private TextView[] txtExamTime = new TextView[2];
    private LinearLayout[] layoutData = new LinearLayout[2];
    /**
     * Chooses between the screen and print branches in setExamData, so it must be assigned before
     * that method first runs.
     */
    private boolean m_isPrintFormat = false;
    private ExamDataClickCallback m_onExamDataClick;
    /**
     * Index type currently shown in each slot, or -1 for an empty slot; the click listeners read
     * it at click time.
     */
    private int[] m_indexType = new int[2];
    /**
     * Pool id passed to the callback on every click; replaced on each setExamData call.
     */
    private int m_poolid = -1;

    ListViewExam(Context context, int poolid, int indexType, ExamTypeItem item1, ExamTypeItem item2, ExamDataClickCallback onExamDataClick, boolean isPrintFormat) {
        super(context);
        LayoutInflater mInflater = LayoutInflater.from(context);
        mInflater.inflate(R.layout.list_item_exam_data, this, true);
        // Set before the setExamData call below, which branches on this flag for every slot.
        m_isPrintFormat = isPrintFormat;
        txtExamType[0] = (TextView) findViewById(R.id.txtExamType1);
        txtExamValue[0] = (TextView) findViewById(R.id.txtExamValue1);
        txtExamTime[0] = (TextView) findViewById(R.id.txtExamTime1);

        txtExamType[1] = (TextView) findViewById(R.id.txtExamType2);
        txtExamValue[1] = (TextView) findViewById(R.id.txtExamValue2);
        txtExamTime[1] = (TextView) findViewById(R.id.txtExamTime2);

        layoutData[0] = (LinearLayout) findViewById(R.id.layout_data_1);
        layoutData[1] = (LinearLayout) findViewById(R.id.layout_data_2);

        m_onExamDataClick = onExamDataClick;
        // Runs only after all views are looked up, because setExamData writes to them directly.
        setExamData(poolid, indexType, item1, item2);

        for (int i = 0; i < 2; i++) {
            // Final copy of the loop counter so each anonymous listener captures its own slot
            // index.
            final int index = i;
            layoutData[i].setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Clicks do nothing without a callback; an empty slot would report index type
                    // -1, though it is hidden.
                    if (m_onExamDataClick != null)
                        m_onExamDataClick.onItemClick(v, m_poolid, m_indexType[index]);
                }
            });
        }
    }

    /**
     * Fills both slots from item1 and item2 and highlights the one whose index type equals
     * indexType with light yellow and bold text. For example, indexType 3 with items of types 3
     * and 5 highlights slot 0 and gives slot 1 a white background and normal text.
     */
    void setExamData(int poolid, int indexType, ExamTypeItem item1, ExamTypeItem item2) {
        m_poolid = poolid;
        ExamTypeItem[] item = new ExamTypeItem[]{item1, item2};
        for (int i = 0; i < 2; i++) {
            if (!m_isPrintFormat) {
                if (item[i] == null) {
                    m_indexType[i] = -1;
                    // INVISIBLE keeps the empty slot's space, so the other slot stays in its
                    // position.
                    layoutData[i].setVisibility(INVISIBLE);
                } else {
                    layoutData[i].setVisibility(VISIBLE);
                    m_indexType[i] = item[i].getIt();
                    if (m_indexType[i] == indexType) {
                        layoutData[i].setBackgroundColor(getResources().getColor(R.color.lightyellow));
                        txtExamType[i].setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
                        txtExamValue[i].setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
                    } else {
                        layoutData[i].setBackgroundColor(getResources().getColor(android.R.color.white));
                        txtExamType[i].setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
                        txtExamValue[i].setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
                    }
                    // A negative index type still gets the styling above, but its texts are left
                    // as they were.
                    if (m_indexType[i] >= 0) {
                        txtExamType[i].setText(MiscUtils.getExamTypeByIndexType(getContext(), m_indexType[i]));
                        double fvalue = item[i].getNewestValue();
                        // exam types 6 and 7 are converted by the configured ammonia/nitrite standard
                        switch (MiscUtils.getEtByIndexType(m_indexType[i])) {
                            case SAConstant.OPR_AM:
                                // Type 6 passes 1 and type 7 passes 2 as the second argument,
                                // together with the stored standard; every other type keeps the
                                // raw newest value.
                                fvalue = MiscUtils.getAmNitResByStandard(item[i].getNewestValue(), 1, NetUtils.readAmNitStandard(getContext()));
                                break;
                            case SAConstant.OPR_NIT:
                                fvalue = MiscUtils.getAmNitResByStandard(item[i].getNewestValue(), 2, NetUtils.readAmNitStandard(getContext()));
                                break;
                            default:
                                break;
                        }
                        // The decimal count is taken from the exam type and the same stored
                        // standard, so conversion and formatting follow one setting.
                        int dataLength = MiscUtils.getDataLengthByStandard(MiscUtils.getEtByIndexType(m_indexType[i]), NetUtils.readAmNitStandard(getContext()));
                        // Screen text is the formatted number, a space, then the unit for the
                        // item's index type.
                        txtExamValue[i].setText(
                                MiscUtils.getDecimalStrByLen(
                                        fvalue,
                                        dataLength
                                ) + " " + MiscUtils.getExamUnitByIndexType(item[i].getIt()));

                        // The test time is wrapped in full-width parentheses.
                        txtExamTime[i].setText("（" + MiscUtils.getHumanTestTimeStr(item[i].getNewestTime()) + "）");
                    }
                }
            } else {
                // Same checks and highlighting as the screen branch; only the value and time texts
                // below differ.
                if (item[i] == null) {
                    m_indexType[i] = -1;
                    layoutData[i].setVisibility(INVISIBLE);
                } else {
                    layoutData[i].setVisibility(VISIBLE);
                    m_indexType[i] = item[i].getIt();
                    if (m_indexType[i] == indexType) {
                        layoutData[i].setBackgroundColor(getResources().getColor(R.color.lightyellow));
                        txtExamType[i].setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
                        txtExamValue[i].setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
                    } else {
                        layoutData[i].setBackgroundColor(getResources().getColor(android.R.color.white));
                        txtExamType[i].setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
                        txtExamValue[i].setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
                    }
                    if (m_indexType[i] >= 0) {
                        txtExamType[i].setText(MiscUtils.getExamTypeByIndexType(getContext(), m_indexType[i]));
                        double fvalue = item[i].getNewestValue();
                        switch (MiscUtils.getEtByIndexType(m_indexType[i])) {
                            case SAConstant.OPR_AM:
                                fvalue = MiscUtils.getAmNitResByStandard(item[i].getNewestValue(), 1, NetUtils.readAmNitStandard(getContext()));
                                break;
                            case SAConstant.OPR_NIT:
                                fvalue = MiscUtils.getAmNitResByStandard(item[i].getNewestValue(), 2, NetUtils.readAmNitStandard(getContext()));
                                break;
                            default:
                                break;
                        }
                        int dataLength = MiscUtils.getDataLengthByStandard(MiscUtils.getEtByIndexType(m_indexType[i]), NetUtils.readAmNitStandard(getContext()));
                        // Print format shows the number alone, without a unit.
                        txtExamValue[i].setText(
                                MiscUtils.getDecimalStrByLen(
                                        fvalue,
                                        dataLength
                                ));

                        // Time is cleared so no text from an earlier fill remains in print format.
                        txtExamTime[i].setText("");
                    }
                }
            }
        }
    }
}
