/*
 * Checks the 数 据 tab for the group user of the starting backend data: its shop spinner lists two
 * shops, and each shop chosen replaces the pool list with that shop's pools. Opening a pool loads
 * its values, and the records screen and the value history chart are then checked against the
 * backend's data. Each spinner change is followed by idle() and answered(), because the selection
 * is only reported when the looper runs and each shop's pool request shows a wait dialog until its
 * answer arrives.
 */
package com.renlarex.chl.DataManagement;

import static org.junit.Assert.assertEquals;

import android.app.Dialog;
import android.view.View;
import android.widget.Spinner;

import androidx.recyclerview.widget.RecyclerView;

import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;
import com.renlarex.chl.Exam.QueryRecordActivity;
import com.renlarex.chl.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;
import java.util.stream.IntStream;

public class GroupShopListFragmentTest extends DataTabTestBase {

    /** A spinner tells its choice once, when laid out, as on a phone (Robolectric's own also tells it at once). */
    @Before
    public void spinnerAsOnAPhone() {
        // Set before each test and cleared after it, so that only this class's tests report a
        // spinner selection the way a phone does.
        System.setProperty("robolectric.useRealSpinnerSelection", "true");
    }

    @After
    public void spinnerAsBefore() {
        System.clearProperty("robolectric.useRealSpinnerSelection");
    }

    /** Every shop's pool list asked for has come (each request shows a wait dialog until its answer). */
    private static void answered() {
        // ShadowDialog keeps every dialog that has been shown, so the check is that none is still
        // showing rather than that the list is empty.
        waitFor(() -> ShadowDialog.getShownDialogs().stream().noneMatch(Dialog::isShowing));
    }

    @Test
    public void shopsFromLoginEachWithItsPoolsValuesHistoryAndRecord() {
        openDataTab(GROUP_USER, GROUP_PWD);
        Spinner shops = tab.getView().findViewById(R.id.spnShops);
        assertEquals(2, shops.getCount());
        assertEquals("城东门店", shops.getItemAtPosition(0));
        assertEquals("城西门店", shops.getItemAtPosition(1));
        RecyclerView list = tab.getView().findViewById(R.id.pool_list_view);
        // The first shop's pools arrive after login on another thread, so the list is polled until
        // both 城东门店 pools appear.
        waitFor(() -> shown(list, R.id.txtPoolName).equals(List.of("东1号池", "东2号池")));
        answered();

        shops.setSelection(1);
        idle();
        answered();
        assertEquals(List.of("西1号池"), shown(list, R.id.txtPoolName));
        openPool("西1号池");                                   // read from the backend: it holds no value for it
        assertEquals(List.of(), shown(list, R.id.txtExamType));
        QueryRecordActivity records = records("西1号池");
        waitFor(() -> records.findViewById(R.id.txtNoRecord).getVisibility() == View.VISIBLE);

        shops.setSelection(0);                                 // back to 城东门店, whose 东1号池 holds values and a record
        idle();
        answered();
        openPool("东1号池");
        assertEquals(List.of("pH 7.60 ", "氨氮 0.25 mg/L"), shown(list, R.id.txtExamType));
        row(list, R.id.txtExamType, "氨氮").performClick();
        PoolDetailLogActivity d = started(PoolDetailLogActivity.class);
        d.findViewById(R.id.one_week_button).performClick();
        ILineDataSet set = ((LineChart) d.findViewById(R.id.chartExam)).getData().getDataSetByIndex(0);
        // One week of 氨氮 gives two points: 0.18 first, then 0.25, the value the pool's row shows.
        assertEquals(List.of(0.18f, 0.25f), IntStream.range(0, set.getEntryCount()).mapToObj(i -> set.getEntryForIndex(i).getY()).toList());
        waitFor(() -> d.findViewById(R.id.layout_records).getVisibility() == View.VISIBLE);
        assertEquals("换水三分之一", text(d.getWindow().getDecorView(), R.id.txtRecord));
    }
}
