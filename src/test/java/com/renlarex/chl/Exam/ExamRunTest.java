/*
 * Runs full exam cycles against a simulated device and a stub backend. A formula and parameters
 * set on the backend reach the device when it connects. A run shows its state and countdown,
 * computes the result on the backend's curve, keeps it in Exam_Data and uploads it. Other tests
 * cover parameter maps with a null value or none, earlier rows whose values cannot be parsed, and
 * an out-of-range reading that is logged to the backend instead of kept.
 */
package com.renlarex.chl.Exam;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.database.sqlite.SQLiteDatabase;
import android.view.View;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.renlarex.chl.Database.FisheryDBHelper;
import com.renlarex.chl.R;
import com.renlarex.chl.utils.CommonData;

import org.junit.Test;

import stubs.device.TestDevice;

public class ExamRunTest extends ExamTestBase {
    @Test
    public void phDeviceRunsTestWithBackendFormulaShowsKeepsAndUploadsResult() throws Exception {
        TestDevice dev = new TestDevice("CHL-PH02", "00:11:22:33:44:02", true);
        TestDevice.Slot ph = dev.slot(5);
        ph.seconds = 20;
        ph.readings.add("1:1000,1000,1000,500,700,1000");   // pre R,G,B then after R,G,B: G/B 0.7
        openExamTab();
        // The curve is stored on the backend before connecting; a G/B of 0.7 is its sixth point,
        // which the test expects to show as 7.8.
        backend("setDeviceFormulaAction", new JSONObject().fluentPut("deviceId", "CHL-PH02").fluentPut("deviceType", 5)
                .fluentPut("formula", "1.4,1.2,1.0,0.9,0.8,0.7,0.6,0.5,0.45,0.4,0.35,0.3,0.25"));
        // The param is a JSON map of numbered keys, and it reaches the slot as '1:35;': key,
        // colon, value, semicolon.
        backend("setDeviceParamsAction", new JSONObject().fluentPut("deviceId", "CHL-PH02").fluentPut("deviceType", 5)
                .fluentPut("param", "{\"1\":35}"));
        connectNew(dev);
        runUntil(30, () -> "未开始测试".equals(text(R.id.txtExamState)) && "1:35;".equals(ph.params));
        choosePool("1号池");

        view(R.id.btnExam).performClick();
        runUntil(5, () -> "测试执行中".equals(text(R.id.txtExamState)));
        // Right after the start, the reading is still queued and the 20-second countdown of view
        // 4's device is above 10.
        assertTrue(ph.readings.size() == 1 && CommonData.getDeviceByIndex(4).leftTime > 10);
        runUntil(30, () -> "测试结束".equals(text(R.id.txtExamState)));
        // The parent row's texts, joined by '|', show the label, the finished state and a
        // countdown at zero.
        assertEquals("测试状态：|测试结束|剩余时间：00:00|", textsOf((View) view(R.id.txtLeftTime).getParent()));
        assertTrue(slotText(4), slotText(4).contains("7.8"));      // the backend's curve, not the built-in one (7.4)

        runUntil(10, () -> uploadStates().equals("1"));                  // kept in Exam_Data, then marked uploaded
        JSONArray got = uploaded("1号池");
        assertEquals(1, got.size());
        assertEquals(7.8, got.getJSONObject(0).getDoubleValue("iv"), 1e-9);
    }

    @Test
    public void paramsWithANullValueOrNoneArePushedAsTheyStand() throws Exception {
        TestDevice dev = new TestDevice("CHL-PH06", "00:11:22:33:44:06", true);
        TestDevice.Slot ph = dev.slot(5);
        openExamTab();
        // An empty param for another device type and a null value under key 2: only key 1 reaches
        // this slot, in the same '1:35;' form.
        backend("setDeviceParamsAction", new JSONObject().fluentPut("deviceId", "CHL-PH06").fluentPut("deviceType", 9).fluentPut("param", ""));
        backend("setDeviceParamsAction", new JSONObject().fluentPut("deviceId", "CHL-PH06").fluentPut("deviceType", 5)
                .fluentPut("param", "{\"1\":35,\"2\":null}"));
        connectNew(dev);
        runUntil(30, () -> "1:35;".equals(ph.params));
    }

    @Test
    public void keptRecordsWithUnreadableValuesDoNotHoldUpLaterOnes() throws Exception {
        TestDevice dev = new TestDevice("CHL-PH07", "00:11:22:33:44:07", true);
        dev.slot(5).readings.add("1:1000,1000,1000,500,700,1000");
        startWith(dev, 4);
        try (SQLiteDatabase db = new FisheryDBHelper(main).getWritableDatabase()) {     // kept earlier, their values unreadable
            // A literal null and a truncated JSON array both fail to parse; each row is inserted
            // with uploadState 0.
            for (String values : new String[]{"null", "[{\"poolId\":"})
                db.execSQL("insert into Exam_Data (did, deviceType, valueStr, uploadTime, lastUploadTime, uploadState) values ('CHL-PH07', 4, ?, 1, 0, 0)",
                        new Object[]{values});
        }
        choosePool("1号池");
        view(R.id.btnExam).performClick();
        // The two unreadable rows stay '0' while the new run's row, kept third, becomes '1', and
        // only that one record reaches the backend.
        runUntil(60, () -> uploadStates().equals("001"));
        assertEquals(1, uploaded("1号池").size());
    }

    @Test
    public void resultOutOfRangeIsShownSoAndItsLogSentToBackend() throws Exception {
        TestDevice dev = new TestDevice("CHL-PH05", "00:11:22:33:44:05", true);
        dev.slot(5).readings.add("1:1000,1000,1000,500,0,1000");       // no green light after the reagent
        startWith(dev, 4);
        choosePool("1号池");
        // The log count is taken before starting, so only the log this run produces is checked.
        int before = server.runningLogs.size();
        view(R.id.btnExam).performClick();
        runUntil(60, () -> server.runningLogs.size() > before);
        assertEquals("ph超量程 : 1:1000,1000,1000,500,0,1000", server.runningLogs.get(before).getString("log"));
        assertEquals("CHL-PH05", server.runningLogs.get(before).getString("deviceId"));
        assertTrue(slotText(4).contains("<低于量程>"));
        // Nothing is kept for an out-of-range result, so there is no upload state at all.
        assertEquals("", uploadStates());
    }
}
