/*
 * Shows one pond's detection history for a single exam type, either as a line chart or as a list,
 * and lets the user step to neighbouring ponds, pick an exam type, choose a time window and delete
 * entries. Pond data come from CommonData, looked up by the index passed in the intent. When a
 * pond that is not yet loaded is selected, loadPoolData asks QueryDetectLogMsgAdapter for 90 days
 * of values, and getDetectLogRes groups them per type onto the PoolItem before calling showData.
 * showData fills mListLog for mExamTypeIndex, draws the chart from its sorted form, then reverses
 * it in place for the adapter, which shares the same list. currTabIndex chooses a window of 1, 7,
 * 30 or 90 days, which both drops older points and sets the x-axis range.
 */
package com.renlarex.chl.DataManagement;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.StyleSpan;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.renlarex.chl.Exam.QueryRecordActivity;
import com.renlarex.chl.Exam.RecordMsgAdapter;
import com.renlarex.chl.Interface.DetectLogLongClickCallback;
import com.renlarex.chl.Interface.ExamDataClickCallback;
import com.renlarex.chl.Interface.QueryDetectLogMsgAdapterCallback;
import com.renlarex.chl.Interface.QueryRecordCallback;
import com.renlarex.chl.R;
import com.renlarex.chl.beans.ExamTypeItem;
import com.renlarex.chl.beans.ExamValueFormat;
import com.renlarex.chl.beans.PoolItem;
import com.renlarex.chl.beans.PoolRecordItem;
import com.renlarex.chl.utils.CommonData;
import com.renlarex.chl.utils.LoadingDialog;
import com.renlarex.chl.utils.MiscUtils;
import com.renlarex.chl.utils.NetUtils;
import com.renlarex.chl.utils.SAConstant;
import com.renlarex.chl.webmsg.GetDetectLogResMsg;
import com.renlarex.chl.webmsg.MaintainSearchResMsg;
import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.components.AxisBase;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.XAxis.XAxisPosition;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.components.YAxis.AxisDependency;
import com.github.mikephil.charting.components.YAxis.YAxisLabelPosition;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.formatter.IAxisValueFormatter;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

/**
 * Receives every callback this screen uses: exam-type picks, maintenance record results, list
 * long-click and delete taps, and detect-log network results. Each handler updates the fields
 * below and re-renders through showData or showTitle.
 */
public class PoolDetailLogActivity extends Activity implements ExamDataClickCallback, QueryRecordCallback, DetectLogLongClickCallback, QueryDetectLogMsgAdapterCallback {
    /**
     * Position in CommonData.getPools(this). It stays -1 when the intent carries no POOL_INDEX
     * extra.
     */
    private int mPoolIndex = -1;
    /**
     * Holds an exam type's getIt() value, not a list position. A value of -1 means no type is
     * chosen, and showData then shows the no-data layout.
     */
    private int mExamTypeIndex = -1;
    private PoolDetailLogItemAdapter     m_logAdapter   = null;
    private PoolItem                     mPoolData      = null;
    private LineChart                    chartExam      = null;
    private RecyclerView mLogListView   = null;
    private TextView                     txtChartDesc   = null;
    private TextView                     txtLeft  = null;
    private TextView                     txtTitle         = null;
    private TextView                     txtRight        = null;
    private TextView                     txtRecord        = null;
    private TextView                     txtRecordTime    = null;
    private TextView                     txtMoreRecords   = null;
    private ExamDataView                 viewExamData     = null;
    private LinearLayout                 layRecords       = null;
    private LoadingDialog                mLoadingDlg     = null;
    /**
     * Shared by reference with m_logAdapter. It is only cleared and refilled in place and never
     * reassigned, so the adapter keeps seeing the current rows.
     */
    private List<ExamValueFormat> mListLog = new ArrayList<ExamValueFormat>();
    private LinearLayout     mlayDataView  = null;
    private LinearLayout     mlayNoDataView = null;
    private LinearLayout     mlayChartView = null;
    private static final int DATA_PER_PAGE = 8;
    private Button todayBtn = null;
    private Button oneWeekBtn = null;
    private Button oneMonthBtn = null;
    private Button threeMonthBtn = null;
    /**
     * True while the chart is visible and false while the list is visible. It picks the wording
     * setChartTitle appends.
     */
    private boolean m_chartStyle = true;
    /**
     * Selected time-window tab, 0 to 3. Starting at -1 ensures the first
     * processPendingTabChanged(0) in initControl is not skipped as a repeat.
     */
    private int currTabIndex = -1;

    @Override
    protected void onCreate(Bundle savedInstanceState)    {
        super.onCreate(savedInstanceState);


        // Window features must be requested before setContentView, so this call has to stay above
        // it.
        this.requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
        setContentView(R.layout.pool_detail_log_act);

        mPoolIndex = getIntent().getIntExtra("POOL_INDEX", -1);
        // Needs mPoolIndex from the line above. The result can be null when the index is -1 or out
        // of range.
        mPoolData = CommonData.getPoolItemByIndex(this, mPoolIndex);
        mExamTypeIndex = getIntent().getIntExtra("EXAM_TYPE_INDEX", -1);
        mLoadingDlg = new LoadingDialog(this);

        // Views must be bound before showTitle and showData touch them. initControl itself ends
        // with processPendingTabChanged(0), which already calls showData once, so showData runs
        // twice during creation.
        initControl();
        showTitle();
        showData();
        chartExam.setLongClickable(true);
    }

    /**
     * Fetches values from now minus 90 days (86400000 ms × 90) up to now. The answer arrives in
     * getDetectLogRes, or in showErrMsg on failure, and both dismiss the dialog shown here.
     * Nothing happens, and no dialog appears, when mPoolData is null.
     */
    private void loadPoolData() {
        if (mPoolData != null) {
            mLoadingDlg.show();
            QueryDetectLogMsgAdapter.queryPoolExamData(mPoolData.getPoolId(),
                    System.currentTimeMillis() - 86400000L * 90L,
                    System.currentTimeMillis(),
                    this, this);
        }
    }

    /**
     * Gives -1 at the first pond, which showTitle and the left-arrow handler treat as "no previous
     * pond".
     */
    private int getPrePoolIndex() {
        return mPoolIndex - 1;
    }

    /**
     * With 5 ponds, index 4 gives -1 and index 2 gives 3. A negative result means there is no next
     * pond.
     */
    private int getNextPoolIndex() {
        if (mPoolIndex >= CommonData.getPools(this).size() - 1) {
            return -1;
        }
        return mPoolIndex + 1;
    }

    /**
     * Maps tab 0 (and any unexpected value) to 1 day, tab 1 to 7 days, tab 2 to 30 days and tab 3
     * to 90 days.
     */
    private int getOffsetDaysFromTabIdx() {
        switch(currTabIndex) {
            case 1:
                return 7;
            case 2:
                return 30;
            case 3:
                return 90;
            default:
                return 1;
        }
    }

    /**
     * Fills the header with the previous pond name, the current pond name and the next pond name.
     * A neighbour that does not exist shows "(无)" instead.
     */
    private void showTitle() {
        if (mPoolData == null) {
            return;
        }
        new RecordMsgAdapter().doSearch(this, mPoolData.getPoolId(), this);

        // Each arrow is set first as its own bold span, and the plain name is appended afterwards,
        // so the bold style covers only the arrow.
        Spannable sb = new SpannableString("＜ ");
        sb.setSpan(new StyleSpan(Typeface.BOLD), 0, sb.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        txtLeft.setText(sb);
        int lastIndex = getPrePoolIndex();
        if (lastIndex < 0) {
            txtLeft.append("(无)");
        } else {
            txtLeft.append(CommonData.getPools(this).get(lastIndex).getPoolName());
        }

        txtTitle.setText(mPoolData.getPoolName());

        int nextIndex = getNextPoolIndex();
        if (nextIndex < 0) {
            txtRight.setText("(无)");
        } else {
            txtRight.setText(CommonData.getPools(this).get(nextIndex).getPoolName());
        }
        sb = new SpannableString(" ＞");
        sb.setSpan(new StyleSpan(Typeface.BOLD), 0, sb.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        txtRight.append(sb);

        setChartTitle();
    }

    /**
     * Leaves the previous caption untouched when no type is chosen. Otherwise it appends the
     * trend-chart wording or the list wording, depending on m_chartStyle.
     */
    private void setChartTitle() {
        if (mExamTypeIndex < 0) {
            return;
        }

        if (m_chartStyle) {
            txtChartDesc.setText(MiscUtils.getExamTypeByIndexType(this, mExamTypeIndex) + "变化趋势图");
        } else {
            txtChartDesc.setText(MiscUtils.getExamTypeByIndexType(this, mExamTypeIndex) + "数据列表");
        }
    }

    /**
     * Clears first, so the list is empty when there is no type, no pond or no value of the type left
     * (after deleting its last one). It then copies only the values whose getIt() matches the type.
     */
    private void getLogByIndexType(int indexType) {
        mListLog.clear();
        if (indexType < 0 || mPoolData == null) {
            return;
        }

        ExamTypeItem item = mPoolData.findExamTypeItemByIt(indexType);
        if (item == null) {
            return;
        }

        for (ExamValueFormat iter : item.getValues()){
            if (iter.getIt() == indexType) {
                mListLog.add(iter);
            }
        }
    }

    /**
     * Toggles between the data layout and the no-data layout, then rebuilds both the chart and the
     * list for the current pond, type and tab.
     */
    private void showData() {
        if (mExamTypeIndex < 0) {
            mlayDataView.setVisibility(View.GONE);
            mlayNoDataView.setVisibility(View.VISIBLE);
        } else {
            mlayNoDataView.setVisibility(View.GONE);
            mlayDataView.setVisibility(View.VISIBLE);
            getLogByIndexType(mExamTypeIndex);

            // Order matters. The chart is built from the list in natural order, and the list is
            // then reversed in place, so the adapter shows the opposite order from the chart.
            // Because the list is changed in place, notifyDataSetChanged is needed for the rows to
            // refresh.
            Collections.sort(mListLog);
            setChartTitle();
            updateData(chartExam, mListLog);
            Collections.reverse(mListLog);
            m_logAdapter.notifyDataSetChanged();
        }

        // Refreshes the exam-type strip with this pond's types and the current selection. Taps on
        // it come back through onItemClick.
        viewExamData.setExamData(
                mPoolIndex,
                mExamTypeIndex,
                mPoolData.getExamTypeList(),
                this, false);
    }

    /**
     * Binds every view, wires the click handlers, sets up the chart and list, and finally selects
     * tab 0. That last step triggers the first showData, so mPoolData must already be set.
     */
    private void initControl() {
        TextView txtReturn = (TextView) findViewById(R.id.txtReturn);
        TextView txtPrint = (TextView) findViewById(R.id.txtPrint);
        txtChartDesc = (TextView) findViewById(R.id.txtChartDesc);
        txtLeft = (TextView) findViewById(R.id.txtLeft);
        txtTitle = (TextView) findViewById(R.id.txtTitle);
        txtRight = (TextView) findViewById(R.id.txtRight);
        txtRecord = (TextView) findViewById(R.id.txtRecord);
        txtRecordTime = (TextView) findViewById(R.id.txtRecordTime);
        txtMoreRecords = (TextView) findViewById(R.id.txtMoreRecords);
        chartExam = (LineChart) findViewById(R.id.chartExam);
        layRecords = (LinearLayout) findViewById(R.id.layout_records);
        mlayDataView = (LinearLayout) findViewById(R.id.layDataView);
        mlayNoDataView = (LinearLayout) findViewById(R.id.layNoDataView);
        mlayChartView = (LinearLayout) findViewById(R.id.layChart);

        // Swaps the chart and list views. The label then names the mode a further tap would switch
        // to.
        final TextView txtStyle = (TextView) findViewById(R.id.txtStyle);
        txtStyle.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (m_chartStyle) {
                    txtStyle.setText("图 表");
                    mLogListView.setVisibility(View.VISIBLE);
                    mlayChartView.setVisibility(View.GONE);
                } else {
                    txtStyle.setText("列 表");
                    mLogListView.setVisibility(View.GONE);
                    mlayChartView.setVisibility(View.VISIBLE);
                }
                // Flipped only after the views are swapped, so that setChartTitle reads the new
                // mode.
                m_chartStyle = !m_chartStyle;
                setChartTitle();
            }
        });

        txtReturn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                finish();
            }
        });
        txtPrint.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent intent = new Intent(PoolDetailLogActivity.this, PrintRecordActivity.class);
                intent.putExtra("POOL_INDEX", mPoolIndex);
                startActivity(intent);
            }
        });

        // Moves to the previous pond. The type is reset to -1 before showTitle, so the chart
        // caption keeps its old text until showData names the type picked.
        txtLeft.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                int lastIndex = getPrePoolIndex();
                if (lastIndex < 0 || CommonData.getPools(PoolDetailLogActivity.this).size() <= lastIndex) {
                    return;
                }

                mPoolIndex = lastIndex;
                mPoolData = CommonData.getPools(PoolDetailLogActivity.this).get(mPoolIndex);
                if (mPoolData == null) {
                    return;
                }
                mExamTypeIndex = -1;
                showTitle();
                // A pond not yet loaded is fetched, and getDetectLogRes then picks its first type.
                // A loaded pond picks its first type here and renders at once.
                if (!mPoolData.isLoaded()) {
                    loadPoolData();
                } else {
                    if (mPoolData.getExamTypeList().size() > 0) {
                        mExamTypeIndex = mPoolData.getExamTypeList().get(0).getIt();
                    }
                    showData();
                }
            }
        });
        // Mirror of the left handler, moving to the next pond with the same reset and
        // load-or-render rule.
        txtRight.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                int nextIndex = getNextPoolIndex();
                if (nextIndex < 0 || CommonData.getPools(PoolDetailLogActivity.this).size() <= nextIndex) {
                    return;
                }

                mPoolIndex = nextIndex;
                mPoolData = CommonData.getPools(PoolDetailLogActivity.this).get(mPoolIndex);
                if (mPoolData == null) {
                    return;
                }
                mExamTypeIndex = -1;
                showTitle();
                if (!mPoolData.isLoaded()) {
                    loadPoolData();
                } else {
                    if (mPoolData.getExamTypeList().size() > 0) {
                        mExamTypeIndex = mPoolData.getExamTypeList().get(0).getIt();
                    }
                    showData();
                }
            }
        });

        viewExamData = (ExamDataView) findViewById(R.id.view_data);

        initChart();

        // Passes this activity as the adapter callback, so row long-clicks and delete taps reach
        // onItemLongClick, onDeleteItemClick and onOtherItemClick.
        m_logAdapter = new PoolDetailLogItemAdapter(this, mListLog, this);
        mLogListView = (RecyclerView) findViewById(R.id.data_list_view);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        mLogListView.setLayoutManager(linearLayoutManager);
        linearLayoutManager.setOrientation(RecyclerView.VERTICAL);
        mLogListView.setAdapter(m_logAdapter);
        mLogListView.setItemAnimator(new DefaultItemAnimator());

        todayBtn = (Button) findViewById(R.id.today_button);
        todayBtn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {processPendingTabChanged(0);}
        });
        oneWeekBtn = (Button) findViewById(R.id.one_week_button);
        oneWeekBtn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {processPendingTabChanged(1);}
        });
        oneMonthBtn = (Button) findViewById(R.id.one_month_button);
        oneMonthBtn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {processPendingTabChanged(2);}
        });
        threeMonthBtn = (Button) findViewById(R.id.three_month_button);
        threeMonthBtn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {processPendingTabChanged(3);}
        });

        // Greys all four tab buttons. The processPendingTabChanged(0) call below then highlights
        // the first one.
        Button[] btnAry = { todayBtn, oneWeekBtn, oneMonthBtn, threeMonthBtn };
        for (int i=0; i<4; ++i) {
            btnAry[i].setBackgroundResource(R.drawable.gray_button);
        }

        processPendingTabChanged(0);
    }

    /**
     * Tapping the tab that is already active does nothing. Otherwise the highlight moves and both
     * the chart window and the point filter are recomputed.
     */
    private void processPendingTabChanged(int nPendingIndex) {
        if (currTabIndex != nPendingIndex) {
            // Must run before currTabIndex is overwritten, because updateTabBkg greys the button
            // at the old index.
            updateTabBkg(nPendingIndex);
            currTabIndex = nPendingIndex;
            showData();
        }
    }
    /**
     * Highlights the new button and greys the previous one. The previous button is skipped while
     * currTabIndex is still -1.
     */
    private void updateTabBkg(int nPendingIndex) {
        if (currTabIndex == nPendingIndex) {
            return;
        }
        Button[] btnAry = { todayBtn, oneWeekBtn, oneMonthBtn, threeMonthBtn };
        btnAry[nPendingIndex].setBackgroundResource(R.drawable.highlight_button);
        if (currTabIndex >= 0) {
            btnAry[currTabIndex].setBackgroundResource(R.drawable.gray_button);
        }
    }

    /**
     * Attaches a marker view that is shown when a chart point is highlighted.
     */
    private void initChart() {
        TimeMarkerView markerView = new TimeMarkerView(this, R.layout.custom_marker_view);
        chartExam.setMarker(markerView);
        chartExam.setMarker(markerView);
    }

    /**
     * Styles the single data set with a black line and red highlight, and applies the color
     * parameter only to the chart background. It places the x-axis from the current tab and uses
     * yaxisMin and yaxisMax as the fixed y range.
     */
    public void showChart(LineChart chart, LineDataSet lds, int color, float yaxisMin, float yaxisMax){
        lds.setAxisDependency(AxisDependency.LEFT);
        lds.setColor(Color.BLACK);
        lds.setCircleSize(1.25f);
        lds.setValueTextColor(Color.BLACK);
        lds.setLineWidth(1.25f);
        lds.setDrawCircles(true);
        lds.setCircleHoleRadius(1f);
        lds.setDrawValues(false);
        lds.setCircleColor(Color.BLACK);
        lds.setHighLightColor(Color.RED);
        lds.setHighlightEnabled(true);

        chart.getDescription().setEnabled(false);

        List<ILineDataSet> dataSets = new ArrayList<ILineDataSet>();
        dataSets.add(lds);

        LineData data = new LineData(dataSets);
        data.setValueTextColor(Color.BLACK);
        data.setValueTextSize(9f);

        XAxis xAxis = chart.getXAxis();
        YAxis yLeftAxis = chart.getAxisLeft();

        chart.setDrawGridBackground(false);
        chart.setGridBackgroundColor(0x70FFFFFF);
        chart.setBackgroundColor(color);
        chart.setData(data);
        chart.invalidate();
        chart.animateX(2000);
        chart.getLegend().setEnabled(false);

        xAxis.setPosition(XAxisPosition.BOTTOM_INSIDE);
        xAxis.setTextSize(10f);
        xAxis.setTextColor(Color.BLACK);
        xAxis.setDrawAxisLine(false);
        xAxis.setDrawGridLines(true);
        xAxis.setGridColor(Color.rgb(255, 192, 56));
        xAxis.setCenterAxisLabels(true);
        xAxis.setGranularityEnabled(true);
        // X values are epoch milliseconds, taken from chartData.testtime, so labels are shown as
        // month/day hour:minute.
        xAxis.setValueFormatter(new IAxisValueFormatter() {
            public String getFormattedValue(float value, AxisBase axis) {
                SimpleDateFormat format = new SimpleDateFormat("MM/dd HH:mm");
                return format.format(new Date((long)value));
            }
        });

        yLeftAxis.setPosition(YAxisLabelPosition.INSIDE_CHART);
        yLeftAxis.setTextColor(Color.BLACK);
        yLeftAxis.setDrawGridLines(true);
        yLeftAxis.setGridColor(Color.rgb(255, 192, 56));
        yLeftAxis.setGranularityEnabled(false);
        yLeftAxis.setYOffset(-9.f);

        YAxis yRightAxis = chart.getAxisRight();
        yRightAxis.setEnabled(false);

        // The window reaches back the tab's number of days and is padded by days × 15 minutes on
        // both ends. For the 7-day tab, that padding is 6,300,000 ms, or 105 minutes.
        xAxis.setAxisMinimum(
                System.currentTimeMillis() - getOffsetDaysFromTabIdx() * 86400000L - getOffsetDaysFromTabIdx() * 15 * 60 * 1000f);
        xAxis.setAxisMaximum(
                System.currentTimeMillis() + getOffsetDaysFromTabIdx() * 15 * 60 * 1000f);
        yLeftAxis.setAxisMinimum(yaxisMin);
        yLeftAxis.setAxisMaximum(yaxisMax);
        // Label spacing is days × 5 hours, so 5 h for the 1-day tab and 35 h for the 7-day tab.
        xAxis.setGranularity(getOffsetDaysFromTabIdx() * 60f * 60 * 1000 * 5f);

        xAxis.setCenterAxisLabels(true);
        xAxis.setPosition(XAxisPosition.BOTTOM);
    }

    /**
     * Converts each point into an Entry whose x is its time and whose y is its value; the exact
     * time goes with it as its data, for the marker, because a float x keeps an epoch-ms time only
     * to about two minutes. A null list yields an empty data set.
     */
    private LineDataSet getLineDataSet(List<chartData> points){
        ArrayList<Entry> values = new ArrayList<Entry>();

        if(points!=null){
            for (chartData pd : points) {
                values.add(new Entry(pd.testtime, (float)pd.testvalue, pd.testtime));
            }
        }

        return new LineDataSet(values, "检测值");
    }

    /**
     * Keeps only points inside the current tab's window, converts and rounds each value, tracks
     * the min and max, then pads the y range before drawing. An empty or null list draws an empty
     * chart with a y range of 0 to 1.
     */
    public void updateData(LineChart chart, List<ExamValueFormat> list){
        double max = -Double.MAX_VALUE;
        double min = Double.MAX_VALUE;
        List<chartData> listChartData = new ArrayList<chartData>();
        long starttime = System.currentTimeMillis() - getOffsetDaysFromTabIdx() * 86400000L;
        Log.v("Fishery TAG", "starttime : " + starttime);
        if(list!=null && list.size()>0){
            for(ExamValueFormat item : list) {
                // Points older than now minus the tab's day count are dropped, for example
                // anything older than 24 hours on tab 0.
                if (item.getTt() < starttime) {
                    continue;
                }

                double checkValue = item.getIv();
                // Decimal places come from the exam type and the stored AmNit standard. For types
                // 6 and 7, the raw value is first converted by that same standard, with mode 1 for
                // type 6 and mode 2 for type 7.
                int len = MiscUtils.getDataLengthByStandard(MiscUtils.getEtByIndexType(mExamTypeIndex), NetUtils.readAmNitStandard(this));
                switch (MiscUtils.getEtByIndexType(mExamTypeIndex)) {
                    case SAConstant.OPR_AM:
                        checkValue = MiscUtils.getAmNitResByStandard(item.getIv(), 1, NetUtils.readAmNitStandard(this));
                        break;
                    case SAConstant.OPR_NIT:
                        checkValue = MiscUtils.getAmNitResByStandard(item.getIv(), 2, NetUtils.readAmNitStandard(this));
                        break;
                }
                double value = MiscUtils.getDecimalByLen(checkValue, len);
                listChartData.add(new chartData(item.getTt(), value));
                min = (value < min) ? value : min;
                max = (value > max) ? value : max;
            }

            // Padding is |min+max|/20, with 0.3 as the lowest allowed value. Values 2.0 to 8.0 pad
            // by 0.5, giving a range of 1.5 to 8.5. Values 0.1 to 0.5 would pad by 0.03, which is
            // raised to 0.3, giving -0.2 to 0.8.
            double blankvalue = Math.abs(min + max)/20;
            if(blankvalue < 0.3){
                blankvalue = 0.3;
            }
            min -= blankvalue;
            // Type 5 may go below zero. For every other type the lower bound is clamped to 0, so
            // the 0.1 to 0.5 example becomes a range of 0 to 0.8.
            if(MiscUtils.getEtByIndexType(mExamTypeIndex) != SAConstant.OPR_ORP && min < 0) {
                min = 0f;
            }
            max += blankvalue;

            showChart(chart, getLineDataSet(listChartData), ContextCompat.getColor(this, R.color.light_grey), (float)min, (float)max);
        }else{
            showChart(chart, getLineDataSet(listChartData), ContextCompat.getColor(this, R.color.light_grey), 0f, 1f);
        }
    }

    /**
     * Failure path shared by the load and delete requests. It closes whichever loading dialog is
     * open and shows the message.
     */
    @Override
    public void showErrMsg(String strErr) {
        mLoadingDlg.dismiss();
        Toast.makeText(this, strErr, Toast.LENGTH_LONG).show();
    }

    /**
     * Result code 1 means success. The pond is marked loaded and its type list is rebuilt from
     * this response alone, because the list is cleared before any value is added.
     */
    @Override
    public void getDetectLogRes(GetDetectLogResMsg msg) {
        mLoadingDlg.dismiss();
        if (msg != null && msg.getResCode() == 1) {
            if (mPoolData != null) {
                mPoolData.setLoaded(true);
                mPoolData.getExamTypeList().clear();

                if (msg.getIndexValues() != null) {
                    Iterator<ExamValueFormat> iter = msg.getIndexValues().iterator();
                    while (iter.hasNext()) {
                        ExamValueFormat item = iter.next();
                        // Values with type 10 are never grouped, so that type never appears in the
                        // strip or the chart.
                        if (item.getIt() == 10) {
                            continue;
                        }
                        // The first value of a type creates its group and seeds the newest time
                        // and value. Later values join that group, and replace the newest only
                        // when strictly later, so ties keep the first one seen.
                        ExamTypeItem typeItem = mPoolData.findExamTypeItemByIt(item.getIt());
                        if (typeItem == null) {
                            typeItem = new ExamTypeItem();
                            typeItem.setIt(item.getIt());
                            typeItem.setValues(new ArrayList<ExamValueFormat>());
                            typeItem.setNewestTime(item.getTt());
                            typeItem.setNewestValue(item.getIv());
                            typeItem.getValues().add(item);
                            mPoolData.getExamTypeList().add(typeItem);
                        } else {
                            typeItem.getValues().add(item);
                            if (item.getTt() > typeItem.getNewestTime()) {
                                typeItem.setNewestTime(item.getTt());
                                typeItem.setNewestValue(item.getIv());
                            }
                        }
                    }
                }
                // A type picked before the reload is kept, so a reload after a delete stays on the
                // same type. Only a pond with no chosen type falls back to the first group.
                if (mExamTypeIndex < 0 && mPoolData.getExamTypeList().size() > 0) {
                    mExamTypeIndex = mPoolData.getExamTypeList().get(0).getIt();
                }
            }
            showData();
        } else {
            // On failure the pond stays unloaded and the current view is left as it was.
            Toast.makeText(this, "获取鱼塘信息失败，请稍后重试！", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Switches the chart and list to the tapped type, then names it in the caption with the
     * wording of the mode shown.
     */
    @Override
    public void onItemClick(View view, int pos, int indexType) {
        mExamTypeIndex = indexType;
        showData();
        setChartTitle();
    }

    /**
     * This callback treats result code 0 as success, unlike the detect-log callbacks, which use 1.
     * It shows the first maintenance record and its time, and hides the section when there are no
     * records or the call fails.
     */
    @Override
    public void queryRecordRes(int resCode, MaintainSearchResMsg msg) {
        if (resCode == 0) {
            if (msg.getRecordList().size() > 0) {
                PoolRecordItem pri = msg.getRecordList().get(0);
                layRecords.setVisibility(View.VISIBLE);
                txtRecordTime.setText("（"+ MiscUtils.getHumanTestTimeStr(pri.getMaintainTime()) + "）");
                txtRecord.setText(pri.getPoolDesc());

                // The "more" link appears only when there is more than one record. It passes the
                // pond id, not the list position, under the POOL_INDEX key.
                if (msg.getRecordList().size() > 1) {
                    txtMoreRecords.setVisibility(View.VISIBLE);
                    txtMoreRecords.setOnClickListener(new View.OnClickListener() {
                        public void onClick(View v) {
                            Intent intent = new Intent(PoolDetailLogActivity.this, QueryRecordActivity.class);
                            intent.putExtra("POOL_INDEX", mPoolData.getPoolId());
                            intent.putExtra("POOL_NAME", mPoolData.getPoolName());
                            startActivity(intent);
                        }
                    });
                } else {
                    txtMoreRecords.setVisibility(View.GONE);
                }
            } else {
                layRecords.setVisibility(View.GONE);
            }
        } else {
            layRecords.setVisibility(View.GONE);
        }
    }

    /**
     * Keeps at most one row showing its delete control. An out-of-range position just hides them
     * all.
     */
    @Override
    public void onItemLongClick(int position) {
        Iterator<ExamValueFormat> iter = mListLog.iterator();
        while (iter.hasNext()) {
            ExamValueFormat pri = iter.next();
            pri.setShowDelete(false);
        }
        if (position >= 0 && position < mListLog.size()) {
            mListLog.get(position).setShowDelete(true);
        }
        m_logAdapter.notifyDataSetChanged();

    }

    /**
     * Asks for confirmation first. On confirm it sends the server the row's record id read at that
     * moment, not the list position, and shows a loading dialog until getDeleteDetectLogRes or
     * showErrMsg arrives.
     */
    @Override
    public void onDeleteItemClick(final int position) {
        new AlertDialog.Builder(this).setTitle("系统提示")
                .setMessage(new StringBuilder().append("请确认您是否要删除该记录？"))
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        int recId = mListLog.get(position).getId();
                        QueryDetectLogMsgAdapter.deleteDetectLog(recId, PoolDetailLogActivity.this, PoolDetailLogActivity.this);
                        mLoadingDlg.show("删除记录中，请稍候...");
                    }
                })
                .setNegativeButton("返回", new DialogInterface.OnClickListener()
                {
                    public void onClick(DialogInterface dialog, int which) {
                    }
                })
                .show();
    }

    /**
     * Any other tap hides every row's delete control.
     */
    @Override
    public void onOtherItemClick(int position) {
        Iterator<ExamValueFormat> iter = mListLog.iterator();
        while (iter.hasNext()) {
            ExamValueFormat pri = iter.next();
            pri.setShowDelete(false);
        }
        m_logAdapter.notifyDataSetChanged();
    }

    /**
     * Result code 1 means the record was deleted. The whole pond is then fetched again, and
     * getDetectLogRes rebuilds the groups while keeping the current type.
     */
    @Override
    public void getDeleteDetectLogRes(int resCode) {
        mLoadingDlg.dismiss();
        if (resCode ==1) {
            Toast.makeText(this, "删除记录成功！", Toast.LENGTH_SHORT).show();
            // 重新加载数据
            loadPoolData();
        } else {
            Toast.makeText(this, "删除记录失败，请稍后重试！", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * One chart point: epoch-millisecond time and a value that has already been converted and
     * rounded in updateData.
     */
    private class chartData{
        long testtime;
        double testvalue;

        chartData(long time, double value){
            testtime = time;
            testvalue = value;
        }
    }

}
