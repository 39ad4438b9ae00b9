/*
 * Drives a semi-automatic device on slot 10 through the exam screen. Each test queues raw hole
 * readings on the slot and connects the device as view 5. It then runs exams or the light
 * calibration and checks the results on screen, in the device's parameter string and in the
 * backend.
 */
package com.renlarex.chl.Exam;

import static org.junit.Assert.assertEquals;

import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.renlarex.chl.R;

import org.junit.Test;

import stubs.device.TestDevice;

public class SemiAutoTest extends ExamTestBase {
    private final TestDevice dev = new TestDevice("CHL-SA01", "00:11:22:33:44:20", true);
    private final TestDevice.Slot semi = dev.slot(10);

    /**
     * Takes the text before the first space of the single-ammonia result and parses it as a
     * double; a text without a number there throws.
     */
    private double ammonia() {
        String s = ((TextView) exam.mDeviceViews[5].findViewById(R.id.txtSingleAmRes)).getText().toString();
        return Double.parseDouble(s.split(" ")[0]);
    }

    /**
     * Waiting for the running state first stops the second run from passing at once on the 测试结束
     * that the first run left behind.
     */
    private void examOnce() {
        view(R.id.btnExam).performClick();
        runUntil(5, () -> "测试执行中".equals(text(R.id.txtExamState)));
        runUntil(40, () -> "测试结束".equals(text(R.id.txtExamState)));
    }

    @Test
    public void ammoniaDilutionChoiceIsKeptAndMultipliesTheResult() throws Exception {
        for (int i = 0; i < 2; i++) semi.readings.add("1:1000,1000,1000;2:900,900,900;3:950,950,950;4:500,700,1000");
        startWith(dev, 5);
        choosePool("1号池");
        examOnce();
        double plain = ammonia();
        view(R.id.rad_am_check_3).performClick();               // diluted 10 times
        assertEquals(2, com.renlarex.chl.utils.NetUtils.readAmDiluteType(main));
        examOnce();
        assertEquals(plain * 10, ammonia(), 0.1);
        runUntil(10, () -> uploadStates().equals("11"));
    }

    @Test
    public void lightCalibrationReadsParamsTestsAndSetsNewParamsOnDeviceAndBackend() throws Exception {
        openExamTab();
        // Device type 10 gets 800 for params 0 to 3 and 1, 2, 3 for params 4 to 6 before the
        // device connects.
        backend("setDeviceParamsAction", new JSONObject().fluentPut("deviceId", "CHL-SA01").fluentPut("deviceType", 10)
                .fluentPut("param", "{\"0\":800,\"1\":800,\"2\":800,\"3\":800,\"4\":1,\"5\":2,\"6\":3}"));
        semi.readings.add("1:1000,1000,1000;2:1000,1000,1000;3:1000,1000,1000;4:1000,1000,1000");   // half the target light
        semi.readings.add("1:2000,2000,2000;2:2000,2000,2000;3:2000,2000,2000;4:2000,2000,2000");
        connectTo(dev, 5);
        runUntil(10, () -> semi.params.contains("0:800"));     // the backend's parameters pushed to the device
        maintain(2);
        confirm();
        // Ends when both readings are used and param 0 reads 1600: the readings at 1000 are at
        // half the target, so 800 doubles to 1600, while params 4 to 6 keep 1, 2, 3.
        runUntil(90, () -> semi.readings.isEmpty() && semi.params.contains("0:1600"));
        assertEquals("0:1600;1:1600;2:1600;3:1600;4:1;5:2;6:3;", semi.params);
        JSONObject req = new JSONObject().fluentPut("deviceId", "CHL-SA01").fluentPut("deviceTypeList", new int[]{10});
        // The backend write is polled here; the checked exception is rethrown as AssertionError
        // because the lambda cannot throw it.
        runUntil(10, () -> {
            try { return backendParam(req).contains("1600"); } catch (Exception e) { throw new AssertionError(e); }
        });
        // Parsed objects are compared, so key order and spacing in the stored string do not
        // matter.
        assertEquals(JSONObject.parseObject("{\"0\":1600,\"1\":1600,\"2\":1600,\"3\":1600,\"4\":1,\"5\":2,\"6\":3}"),
                JSONObject.parseObject(backendParam(req)));
    }

    @Test
    public void lightCalibrationEndsOnAReplyWithAnUnreadableHole() throws Exception {
        semi.readings.add("1:1000,1000,1000;2:1000,,1000;3:1000,1000,1000;4:1000,1000,1000");   // hole 2 misses its green
        startWith(dev, 5);
        maintain(2);
        confirm();
        // Passes once the single reading is used and the exam button is enabled again, that is,
        // once calibration has stopped rather than waiting on.
        runUntil(60, () -> semi.readings.isEmpty() && view(R.id.btnExam).isEnabled());
    }

    private static String backendParam(JSONObject req) throws Exception {
        // Only type 10 is asked for, so the first entry of paramsList holds its param string.
        return backend("getDeviceParamsAction", req).getJSONArray("paramsList").getJSONObject(0).getString("param");
    }
}
