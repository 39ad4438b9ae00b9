package com.renlarex.chl.DataManagement;

import static org.junit.Assert.assertEquals;

import android.app.Dialog;
import android.view.View;
import android.widget.Spinner;

import androidx.recyclerview.widget.RecyclerView;

import com.renlarex.chl.Exam.QueryRecordActivity;
import com.renlarex.chl.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

public class GroupShopListFragmentTest extends DataTabTestBase {

    /** A spinner tells its choice once, when laid out, as on a phone (Robolectric's own also tells it at once). */
    @Before
    public void spinnerAsOnAPhone() {
        System.setProperty("robolectric.useRealSpinnerSelection", "true");
    }

    @After
    public void spinnerAsBefore() {
        System.clearProperty("robolectric.useRealSpinnerSelection");
    }

    /** Every shop's pool list asked for has come (each request shows a wait dialog until its answer). */
    private static void answered() {
        waitFor(() -> ShadowDialog.getShownDialogs().stream().noneMatch(Dialog::isShowing));
    }

    @Test
    public void shopsFromLoginEachWithItsPools() {
        openDataTab(GROUP_USER, GROUP_PWD);
        Spinner shops = tab.getView().findViewById(R.id.spnShops);
        assertEquals(2, shops.getCount());
        assertEquals("城东门店", shops.getItemAtPosition(0));
        assertEquals("城西门店", shops.getItemAtPosition(1));
        RecyclerView list = tab.getView().findViewById(R.id.pool_list_view);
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
    }
}
