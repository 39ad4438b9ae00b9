package com.renlarex.chl.DataManagement;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.components.AxisBase;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;
import com.renlarex.chl.Exam.QueryRecordActivity;
import com.renlarex.chl.R;
import com.renlarex.chl.utils.CommonData;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

@Config(qualifiers = "h1200dp")          // a phone tall enough to show the list under the type strip
public class PoolDetailLogActivityTest extends DataTabTestBase {

    private static LineChart chart(PoolDetailLogActivity d) {
        return d.findViewById(R.id.chartExam);
    }

    /** The chart's points, oldest first, as the chart keeps them. */
    private static List<Float> points(PoolDetailLogActivity d) {
        ILineDataSet set = chart(d).getData().getDataSetByIndex(0);
        List<Float> ys = new ArrayList<>();
        for (int i = 0; i < set.getEntryCount(); i++) ys.add(set.getEntryForIndex(i).getY());
        return ys;
    }

    /** The values the list shows, top down. */
    private static List<String> listed(PoolDetailLogActivity d) {
        List<String> values = new ArrayList<>();
        for (View r : rows(d.findViewById(R.id.data_list_view))) values.add(text(r, R.id.txtExamValue));
        return values;
    }

    private static void tap(View v) {
        long t = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, v.getWidth() / 2f, v.getHeight() / 2f, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, v.getWidth() / 2f, v.getHeight() / 2f, 0));
    }

    @Test
    public void historyAsChartAndListByTypeAndPool() {
        openDataTab();
        enterByHand("历史邻池", "pH", "7", 0);
        enterByHand("历史池", "氨氮", "0.2", 3);
        enterByHand("历史池", "氨氮", "0.3", 0);
        enterByHand("历史池", "pH", "7.5", 0);
        uploadAll();
        PoolDetailLogActivity d = detail("历史池", "氨氮");
        View screen = d.getWindow().getDecorView();
        assertEquals("氨氮变化趋势图", text(screen, R.id.txtChartDesc));
        assertEquals(List.of(0.3f), points(d));                            // today
        d.findViewById(R.id.one_week_button).performClick();
        assertEquals(List.of(0.2f, 0.3f), points(d));

        d.findViewById(R.id.txtStyle).performClick();
        assertEquals("图 表", text(screen, R.id.txtStyle));
        assertEquals("氨氮数据列表", text(screen, R.id.txtChartDesc));
        assertEquals(View.GONE, d.findViewById(R.id.layChart).getVisibility());
        assertEquals(List.of("0.30 mg/L", "0.20 mg/L"), listed(d));        // newest first
        d.findViewById(R.id.txtStyle).performClick();
        assertEquals(View.GONE, d.findViewById(R.id.data_list_view).getVisibility());

        ((View) find(d.findViewById(R.id.view_data), "pH").getParent()).performClick();
        assertEquals("pH变化趋势图", text(screen, R.id.txtChartDesc));
        assertEquals(List.of(7.5f), points(d));
        tap(chart(d));
        Entry e = chart(d).getData().getDataSetByIndex(0).getEntryForIndex(0);
        assertEquals("时间：" + new SimpleDateFormat("MM/dd HH:mm").format((long) e.getX()) + "\n取值：7.50",
                text(chart(d).getMarker(), R.id.tvContent));

        assertEquals("＜ 历史邻池", text(screen, R.id.txtLeft));
        assertEquals("(无) ＞", text(screen, R.id.txtRight));             // the newest pool is the last
        d.findViewById(R.id.txtLeft).performClick();
        waitFor(() -> CommonData.getPoolItemByPoolName(d, "历史邻池").isLoaded());
        assertEquals("历史邻池", text(screen, R.id.txtTitle));
        assertEquals(List.of(7f), points(d));
        assertEquals("历史池 ＞", text(screen, R.id.txtRight));
        d.findViewById(R.id.txtRight).performClick();
        assertEquals("历史池", text(screen, R.id.txtTitle));
        assertEquals("氨氮变化趋势图", text(screen, R.id.txtChartDesc));   // its first type again
    }

    @Test
    public void latestMaintenanceRecordAndMore() {
        openDataTab();
        enterByHand("记录池", "pH", "7", 0);
        uploadAll();
        addRecord("记录池", "换水三分之一", 2);
        addRecord("记录池", "投放益生菌", 0);
        PoolDetailLogActivity d = detail("记录池", "pH");
        waitFor(() -> d.findViewById(R.id.layout_records).getVisibility() == View.VISIBLE);
        View screen = d.getWindow().getDecorView();
        assertEquals("投放益生菌", text(screen, R.id.txtRecord));
        assertTrue(text(screen, R.id.txtRecordTime).startsWith("（" + new SimpleDateFormat("yyyy-MM-dd").format(new Date())));
        d.findViewById(R.id.txtMoreRecords).performClick();
        QueryRecordActivity more = started(QueryRecordActivity.class);
        assertEquals(CommonData.getPoolItemByPoolName(d, "记录池").getPoolId(), more.getIntent().getIntExtra("POOL_INDEX", -1));
    }

    @Test
    public void deleteValueAndReload() {
        openDataTab();
        enterByHand("删除池", "pH", "6.5", 1);
        enterByHand("删除池", "pH", "7.2", 0);
        enterByHand("删除池", "氨氮", "0.1", 0);
        uploadAll();
        PoolDetailLogActivity d = detail("删除池", "pH");
        d.findViewById(R.id.txtStyle).performClick();
        RecyclerView list = d.findViewById(R.id.data_list_view);
        delete(list, "7.20 ");
        assertEquals(List.of("6.50 "), listed(d));
        assertEquals("删除记录成功！", ShadowToast.getTextOfLatestToast());

        ((View) find(d.findViewById(R.id.view_data), "氨氮").getParent()).performClick();
        delete(list, "0.10 mg/L");                                           // the type's last value
        assertEquals(List.of(), listed(d));
        assertEquals(null, findOrNull(d.findViewById(R.id.view_data), "氨氮"));
    }

    /** Long press on the value, 删除, confirm, and the pool read again. */
    private static void delete(RecyclerView list, String value) {
        row(list, R.id.txtExamValue, value).findViewById(R.id.txtExamValue).performLongClick();
        row(list, R.id.txtExamValue, value).findViewById(R.id.txtDelete).performClick();
        assertEquals("请确认您是否要删除该记录？", shadowOf(dialog()).getMessage().toString());
        confirm();
        waitFor(() -> rows(list).stream().noneMatch(r -> value.equals(text(r, R.id.txtExamValue))));
    }

    @Test
    public void timeRangesOfTheHistory() {
        openDataTab();
        int[] daysBack = {100, 60, 20, 3, 0};
        String[] values = {"6", "4", "5", "8", "0.1"};
        for (int i = 0; i < daysBack.length; i++) enterByHand("区间池", "pH", values[i], daysBack[i]);
        uploadAll();
        PoolDetailLogActivity d = detail("区间池", "pH");
        int[] buttons = {R.id.today_button, R.id.one_week_button, R.id.one_month_button, R.id.three_month_button};
        int[] days = {1, 7, 30, 90};
        List<List<Float>> shown = List.of(List.of(0.1f), List.of(8f, 0.1f), List.of(5f, 8f, 0.1f), List.of(4f, 5f, 8f, 0.1f));
        double[] yMax = {0.4, 8.405, 8.405, 8.405};      // padded by |min+max|/20, at least 0.3; the bottom held at 0
        for (int i = 0; i < 4; i++) {
            d.findViewById(buttons[i]).performClick();
            assertEquals(shown.get(i), points(d));
            AxisBase x = chart(d).getXAxis(), y = chart(d).getAxisLeft();
            long pad = days[i] * 15 * 60 * 1000L;         // days x 15 minutes before and after
            assertEquals(days[i] * 86400000L + 2 * pad, x.getAxisMaximum() - x.getAxisMinimum(), 300000);
            assertEquals(System.currentTimeMillis() + pad, x.getAxisMaximum(), 600000);
            assertEquals(0, y.getAxisMinimum(), 1e-4);
            assertEquals(yMax[i], y.getAxisMaximum(), 1e-4);
        }
        d.findViewById(R.id.txtStyle).performClick();     // the list keeps all 90 days whatever the range
        assertEquals(List.of("0.10 ", "8.00 ", "5.00 ", "4.00 "), listed(d));
    }
}
