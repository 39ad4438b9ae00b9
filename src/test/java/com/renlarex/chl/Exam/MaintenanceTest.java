/*
 * Runs two items of the maintenance menu on a device with a type-5 slot shown at view 4. Item 0,
 * once confirmed, shows the reagent-change state, sets the slot's ct to 502 and logs a maintenance
 * entry on the backend with device name, type 5 and maintain type 1. Item 1 shows the cleaning
 * state, sends a ca starting "-1;", and files its one result under "清水池" instead of the chosen
 * pool.
 */
package com.renlarex.chl.Exam;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.alibaba.fastjson.JSONObject;
import com.renlarex.chl.R;

import org.junit.Test;

import stubs.device.TestDevice;

public class MaintenanceTest extends ExamTestBase {
    /**
     * JUnit builds a new instance for each test, so each test gets its own device and slot.
     */
    private final TestDevice dev = new TestDevice("CHL-PH03", "00:11:22:33:44:03", true);
    private final TestDevice.Slot ph = dev.slot(5);

    @Test
    public void changeReagentRunsOnTheDeviceAndLogsMaintenanceToBackend() throws Exception {
        startWith(dev, 4);
        // The backend's log list outlives a single test, so only entries after this count belong
        // to this test.
        int before = server.maintainLogs.size();
        maintain(0);
        confirm();
        runUntil(5, () -> "更换试剂中".equals(text(R.id.txtExamState)));
        assertEquals(502, ph.ct);
        runUntil(40, () -> server.maintainLogs.size() > before);
        JSONObject log = server.maintainLogs.get(before);
        assertEquals("CHL-PH03", log.getString("deviceId"));
        assertEquals(5, log.getIntValue("deviceType"));
        assertEquals(1, log.getIntValue("maintainType"));
    }

    @Test
    public void cleaningRunsAsCleanTestFiledUnderTheCleanPool() throws Exception {
        // A reading is queued before the start so that the cleaning run has a result to keep and
        // upload.
        ph.readings.add("1:1000,1000,1000,500,700,1000");
        startWith(dev, 4);
        choosePool("1号池");
        maintain(1);
        runUntil(5, () -> "设备清洗中".equals(text(R.id.txtExamState)));
        assertTrue(ph.ca.startsWith("-1;"));
        // "1" means one kept record, already uploaded.
        runUntil(40, () -> uploadStates().equals("1"));
        assertEquals(1, uploaded("清水池").size());
        assertEquals(0, uploaded("1号池").size());
    }
}
