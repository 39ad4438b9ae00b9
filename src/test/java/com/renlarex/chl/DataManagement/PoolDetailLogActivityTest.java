/*
 * Checks the pool history screen. It covers the chart and list for each detection type, switching
 * types and neighbouring pools, the time-range buttons with their axis bounds, the latest
 * maintenance record and deleting a value by long press. Values are entered by hand through the
 * base helpers and uploaded, then detail(pool, type) opens the screen. tap and longPress dispatch
 * real MotionEvents, and longPress advances the main looper past the long-press timeout.
 * minuteAFloatMisses chooses an entry time that float rounding would move into another minute, so
 * the marker check fails if the chart's float x is used to show the time.
 */
package com.renlarex.chl.DataManagement;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.DatePicker;
import android.widget.TimePicker;

import androidx.recyclerview.widget.RecyclerView;

import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.components.AxisBase;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;
import com.renlarex.chl.Exam.AddDataActivity;
import com.renlarex.chl.Exam.QueryRecordActivity;
import com.renlarex.chl.R;
import com.renlarex.chl.utils.CommonData;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

@Config(qualifiers = "h1200dp")          // a phone tall enough to show the list under the type strip
public class PoolDetailLogActivityTest extends DataTabTestBase {

    private static LineChart chart(PoolDetailLogActivity d) {
        return d.findViewById(R.id.chartExam);
    }

    /** The chart's points, oldest first, as the chart keeps them. */
    private static List<Float> points(PoolDetailLogActivity d) {
        // Only the first data set is read, which is the set these screens draw.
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
        // The down and up events land in the centre 50 ms apart and go through dispatchTouchEvent,
        // so the chart's own gesture handling sees a tap and shows its marker.
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, v.getWidth() / 2f, v.getHeight() / 2f, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, v.getWidth() / 2f, v.getHeight() / 2f, 0));
    }

    /** A finger held on the view until the long press, then lifted. */
    private static void longPress(View v) {
        long t = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, v.getWidth() / 2f, v.getHeight() / 2f, 0));
        // The looper clock moves 100 ms past the long-press timeout while the finger is still
        // down, so the pending long-press callback fires before the up event.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ViewConfiguration.getLongPressTimeout() + 100));
        v.dispatchTouchEvent(MotionEvent.obtain(t, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, v.getWidth() / 2f, v.getHeight() / 2f, 0));
        idle();
    }

    /** A minute of yesterday whose time, at the seconds of any moment of the next 5 s, a float (as a chart keeps x) puts in another minute. */
    private static Calendar minuteAFloatMisses() {
        // now is read once, and every candidate minute is judged against the seconds of now to now
        // + 5 s.
        long now = System.currentTimeMillis();
        Calendar at = Calendar.getInstance();
        at.add(Calendar.DAY_OF_MONTH, -1);
        // Minutes run from 00:00 of yesterday upward, and the first one that misses for every
        // sample is returned.
        for (int m = 0; ; m++) {
            at.set(Calendar.HOUR_OF_DAY, m / 60);
            at.set(Calendar.MINUTE, m % 60);
            boolean misses = true;
            // There are 51 samples, 100 ms apart, covering 5 s.
            for (long d = 0; d <= 5000; d += 100) {
                // This keeps the candidate minute and replaces its millisecond-within-minute part
                // with that of now + d, because the screen adds its own seconds when saving.
                long t = at.getTimeInMillis() / 60000 * 60000 + (now + d) % 60000;
                // A float has a 24-bit significand, so epoch milliseconds between 2^40 and 2^41
                // round to steps of 131072 ms. The cast can therefore move t across a minute
                // boundary. misses stays true only if every sample crosses.
                misses &= (long) (float) t / 60000 != t / 60000;
            }
            if (misses) return at;
        }
    }

    /** pH 7.5 for 历史池, entered by hand at that minute (the seconds are the screen's own). */
    private static void enterPhAt(Calendar at) {
        AddDataActivity add = addData("手动录入", AddDataActivity.class);
        add.findViewById(R.id.txtExamType).performClick();
        choose("pH");
        pickPool(add, "历史池");
        add.findViewById(R.id.edtDateTime).performClick();
        ((DatePicker) dialog().findViewById(R.id.datepicker)).updateDate(at.get(Calendar.YEAR), at.get(Calendar.MONTH), at.get(Calendar.DAY_OF_MONTH));
        TimePicker clock = dialog().findViewById(R.id.timepicker);
        clock.setHour(at.get(Calendar.HOUR_OF_DAY));
        clock.setMinute(at.get(Calendar.MINUTE));
        confirm();
        type(add, R.id.edtExamData, "7.5");
        save(add);
    }

    @Test
    public void historyAsChartAndListByTypeAndPool() {
        openDataTab();
        // The last argument is how many days back the value is entered, as daysBack names it in
        // timeRangesOfTheHistory.
        enterByHand("历史邻池", "pH", "7", 0);
        enterByHand("历史池", "氨氮", "0.2", 3);
        enterByHand("历史池", "氨氮", "0.3", 0);
        Calendar at = minuteAFloatMisses();
        enterPhAt(at);
        uploadAll();
        PoolDetailLogActivity d = detail("历史池", "氨氮");
        View screen = d.getWindow().getDecorView();
        assertEquals("氨氮变化趋势图", text(screen, R.id.txtChartDesc));
        // The default range is today, so the value entered 3 days back only appears in the
        // one-week range.
        assertEquals(List.of(0.3f), points(d));                            // today
        d.findViewById(R.id.one_week_button).performClick();
        assertEquals(List.of(0.2f, 0.3f), points(d));

        d.findViewById(R.id.txtStyle).performClick();
        assertEquals("图 表", text(screen, R.id.txtStyle));
        assertEquals("氨氮数据列表", text(screen, R.id.txtChartDesc));
        assertEquals(View.GONE, d.findViewById(R.id.layChart).getVisibility());
        // The chart keeps points oldest first, but the list shows the newest value first.
        assertEquals(List.of("0.30 mg/L", "0.20 mg/L"), listed(d));        // newest first
        d.findViewById(R.id.txtStyle).performClick();
        assertEquals(View.GONE, d.findViewById(R.id.data_list_view).getVisibility());

        ((View) find(d.findViewById(R.id.view_data), "pH").getParent()).performClick();
        assertEquals("pH变化趋势图", text(screen, R.id.txtChartDesc));
        assertEquals(List.of(7.5f), points(d));
        tap(chart(d));
        // The marker prints the time as MM/dd HH:mm and the value with two decimals. The minute
        // has to equal that of at, which the float rounding chosen above would change.
        assertEquals("时间：" + new SimpleDateFormat("MM/dd HH:mm").format(at.getTime()) + "\n取值：7.50",
                text(chart(d).getMarker(), R.id.tvContent));

        assertEquals("＜ 历史邻池", text(screen, R.id.txtLeft));
        // 历史池 is the newest pool, so nothing lies to its right and the label shows (无).
        assertEquals("(无) ＞", text(screen, R.id.txtRight));             // the newest pool is the last
        // While captive holds this action name, the server answers it with a login page. The pool
        // switch then fails with the toast checked on the next line.
        server.captive.add("getPoolDetectLogAction");                    // a Wi-Fi login page instead of the values
        assertEquals("获取鱼塘信息失败，请稍后重试！", answer(() -> d.findViewById(R.id.txtLeft).performClick()));
        server.captive.clear();
        // Clicking to the right has nothing to open. Clicking to the left then loads 历史邻池, and the
        // wait lasts until its values are loaded.
        d.findViewById(R.id.txtRight).performClick();
        d.findViewById(R.id.txtLeft).performClick();
        waitFor(() -> CommonData.getPoolItemByPoolName(d, "历史邻池").isLoaded());
        assertEquals("历史邻池", text(screen, R.id.txtTitle));
        assertEquals(List.of(7f), points(d));
        assertEquals("历史池 ＞", text(screen, R.id.txtRight));
        d.findViewById(R.id.txtRight).performClick();
        assertEquals("历史池", text(screen, R.id.txtTitle));
        // After a switch the pool opens on its first type again, not on the pH shown before.
        assertEquals("氨氮变化趋势图", text(screen, R.id.txtChartDesc));   // its first type again
    }

    @Test
    public void latestMaintenanceRecordAndMore() {
        openDataTab();
        enterByHand("记录池", "pH", "7", 0);
        uploadAll();
        // The record entered 0 days back is newer, so it is the one shown as latest.
        addRecord("记录池", "换水三分之一", 2);
        addRecord("记录池", "投放益生菌", 0);
        PoolDetailLogActivity d = detail("记录池", "pH");
        // The record block becomes visible only once the records have arrived.
        waitFor(() -> d.findViewById(R.id.layout_records).getVisibility() == View.VISIBLE);
        View screen = d.getWindow().getDecorView();
        assertEquals("投放益生菌", text(screen, R.id.txtRecord));
        assertTrue(text(screen, R.id.txtRecordTime).startsWith("（" + new SimpleDateFormat("yyyy-MM-dd").format(new Date())));
        d.findViewById(R.id.txtMoreRecords).performClick();
        QueryRecordActivity more = started(QueryRecordActivity.class);
        // POOL_INDEX carries the pool's id, and -1 would mean it is missing.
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
        // pH values have no unit, so the listed text ends with a space.
        delete(list, "7.20 ");
        assertEquals(List.of("6.50 "), listed(d));
        assertEquals("删除记录成功！", ShadowToast.getTextOfLatestToast());

        ((View) find(d.findViewById(R.id.view_data), "氨氮").getParent()).performClick();
        // Deleting the only 氨氮 value also removes 氨氮 from the type strip, which the last assertion
        // checks.
        delete(list, "0.10 mg/L");                                           // the type's last value
        assertEquals(List.of(), listed(d));
        assertEquals(null, findOrNull(d.findViewById(R.id.view_data), "氨氮"));
    }

    /** Long press on the value, 删除, confirm, and the pool read again. */
    private static void delete(RecyclerView list, String value) {
        // The row is looked up again after the long press, since the list may have rebound its
        // rows.
        longPress(row(list, R.id.txtExamValue, value).findViewById(R.id.txtExamValue));
        View delete = row(list, R.id.txtExamValue, value).findViewById(R.id.txtDelete);
        assertEquals(View.VISIBLE, delete.getVisibility());               // and not hidden again by a click
        delete.performClick();
        assertEquals("请确认您是否要删除该记录？", shadowOf(dialog()).getMessage().toString());
        confirm();
        // The delete counts as done once no row shows the value, after the pool has been read
        // again.
        waitFor(() -> rows(list).stream().noneMatch(r -> value.equals(text(r, R.id.txtExamValue))));
    }

    @Test
    public void timeRangesOfTheHistory() {
        openDataTab();
        // Five pH values are entered 100, 60, 20, 3 and 0 days back. Each button shows only the
        // values inside its span.
        int[] daysBack = {100, 60, 20, 3, 0};
        String[] values = {"6", "4", "5", "8", "0.1"};
        for (int i = 0; i < daysBack.length; i++) enterByHand("区间池", "pH", values[i], daysBack[i]);
        uploadAll();
        PoolDetailLogActivity d = detail("区间池", "pH");
        int[] buttons = {R.id.today_button, R.id.one_week_button, R.id.one_month_button, R.id.three_month_button};
        int[] days = {1, 7, 30, 90};
        List<List<Float>> shown = List.of(List.of(0.1f), List.of(8f, 0.1f), List.of(5f, 8f, 0.1f), List.of(4f, 5f, 8f, 0.1f));
        // For example, one week has min 0.1 and max 8, so the padding is 8.1/20 = 0.405 and the
        // top is 8.405. Today has 0.1 alone, so 0.005 is raised to 0.3 and the top is 0.4.
        double[] yMax = {0.4, 8.405, 8.405, 8.405};      // padded by |min+max|/20, at least 0.3; the bottom held at 0
        for (int i = 0; i < 4; i++) {
            d.findViewById(buttons[i]).performClick();
            assertEquals(shown.get(i), points(d));
            AxisBase x = chart(d).getXAxis(), y = chart(d).getAxisLeft();
            // For example, one week gives 7 × 15 min = 105 min of padding on each side.
            long pad = days[i] * 15 * 60 * 1000L;         // days x 15 minutes before and after
            // The span is checked to within 5 minutes and its end to within 10 minutes of now plus
            // the padding, since the clock runs on during the test.
            assertEquals(days[i] * 86400000L + 2 * pad, x.getAxisMaximum() - x.getAxisMinimum(), 300000);
            assertEquals(System.currentTimeMillis() + pad, x.getAxisMaximum(), 600000);
            assertEquals(0, y.getAxisMinimum(), 1e-4);
            assertEquals(yMax[i], y.getAxisMaximum(), 1e-4);
        }
        d.findViewById(R.id.txtStyle).performClick();     // the list keeps all 90 days whatever the range
        // The value from 100 days back is in neither the chart nor the list.
        assertEquals(List.of("0.10 ", "8.00 ", "5.00 ", "4.00 "), listed(d));
    }
}
