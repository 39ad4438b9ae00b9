/*
 * Drives the hand-entry screen from the data tab to the pool list. Each save with a missing pool,
 * a missing value or a non-numeric value must raise its own toast, so the toasts follow the order
 * of validation: pool, then presence, then number format. A valid entry dated one day back is then
 * kept locally and reported to the opener with RESULT_OK. It is uploaded and finally listed under
 * its pool.
 */
package com.renlarex.chl.Exam;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSON;
import com.renlarex.chl.DataManagement.DataTabTestBase;
import com.renlarex.chl.R;
import com.renlarex.chl.beans.DetectValueFormat;
import com.renlarex.chl.utils.CommonData;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class AddDataActivityTest extends DataTabTestBase {

    /**
     * Clicks save and asserts the latest toast, so each call checks the message raised by this
     * click's validation.
     */
    private static void save(Activity add, String message) {
        add.findViewById(R.id.txtAddData).performClick();
        assertEquals(message, ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void resultEnteredByHandIsKeptUploadedAndListed() {
        openDataTab();
        AddDataActivity add = addData("手动录入", AddDataActivity.class);
        save(add, "请选择要记录的鱼池！");
        pickPool(add, "手录池");
        save(add, "请输入测试结果！");
        type(add, R.id.edtExamData, "abc");
        save(add, "请输入正确的测试结果！");

        // Choosing the exam type also sets the unit label, so the unit can be checked before any
        // value is typed.
        add.findViewById(R.id.txtExamType).performClick();
        choose("总碱度");
        assertEquals("mg/L", text(add.getWindow().getDecorView(), R.id.txtUnit));
        pickDaysBack(add, 1);
        // Now minus 86,400,000 ms is one day back; only the month-day prefix of the shown field is
        // compared.
        Date yesterday = new Date(System.currentTimeMillis() - 86400000L);
        assertTrue(text(add.getWindow().getDecorView(), R.id.edtDateTime).startsWith(new SimpleDateFormat("MM月dd日").format(yesterday)));
        type(add, R.id.edtExamData, "120.5");
        // Clicked directly rather than through save, because the success toast is only read after
        // run(3) lets the saving finish.
        add.findViewById(R.id.txtAddData).performClick();
        // The row is already kept at this point: valueStr holds a JSON array of DetectValueFormat
        // whose first entry must carry index type 11, the typed 120.5 and the chosen pool's id.
        List<DetectValueFormat> kept = JSON.parseArray(kept("valueStr").get(0), DetectValueFormat.class);
        assertEquals(11, kept.get(0).getIndexType());
        assertEquals(120.5, kept.get(0).getValue(), 0);
        assertEquals(CommonData.getPoolItemByPoolName(add, "手录池").getPoolId(), kept.get(0).getPoolId());

        run(3);
        assertEquals("记录成功！", ShadowToast.getTextOfLatestToast());
        assertEquals(Activity.RESULT_OK, shadowOf(add).getResultCode());
        // The result goes back to main, and the upload runs before the pool's list is opened,
        // where the row reads as type, value and unit.
        returnResult(main, add);
        uploadAll();
        RecyclerView list = openPool("手录池");
        assertEquals(List.of("总碱度 120.5 mg/L"), shown(list, R.id.txtExamType));
        // The list shows the date as year-month-day, and it must be the day picked one day back.
        assertTrue(text(row(list, R.id.txtExamType, "总碱度"), R.id.txtExamTime).startsWith(new SimpleDateFormat("yyyy-MM-dd").format(yesterday)));
    }
}
