/*
 * Runs one test on a simulated device whose slots each hold one queued reading. It checks that
 * every result view fills in, and that each reporting slot's record is kept and then uploaded.
 * Device slot numbers passed to slot differ from the view indices passed to slotText: slot 7 feeds
 * view 0, slot 9 view 3 and slot 12 view 8. uploadStates holds one character per kept record.
 */
package com.renlarex.chl.Exam;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.renlarex.chl.R;

import org.junit.Test;

import stubs.device.TestDevice;

/** Every colour slot and the ORP probe compute their results from the readings, through the fragment's own path. */
public class AllSlotsTest extends ExamTestBase {
    /**
     * PRE is the three before-reagent channel values. ALK puts 10,0,0,0 in front, and an
     * alkalinity reading of 10 shows as 100.0 mg/L on view 0.
     */
    private static final String PRE = "1000,1000,1000,", ALK = "10,0,0,0," + PRE;

    @Test
    public void everyColourSlotComputesShowsAndKeepsItsResult() throws Exception {
        TestDevice dev = new TestDevice("CHL-ALL1", "00:11:22:33:44:30", true);
        String[][] run = {
                {"7", "1:" + ALK + "800,800,800;2:" + PRE + "900,900,900;3:7.25"},  // alkalinity, nitrite, pH electrode
                {"3", "1:20,0,0,0," + PRE + "800,800,800;2:30,0,0,0," + PRE + "700,700,700"},         // calcium, magnesium
                {"1", "1:" + PRE + "900,900,900;2:" + PRE + "950,950,950;3:7.25"},  // ammonia, nitrite, pH electrode
                {"9", "1:" + PRE + "900,900,900"},                                                     // ammonia
                {"5", "1:" + PRE + "500,700,1000"},                                                    // pH
                {"6", "1:" + ALK + "800,800,800;2:" + PRE + "500,700,1000"}};                          // alkalinity, pH
        // Each row is a slot number and its reading, with channels split by ';' and each prefixed
        // by its number and a colon.
        for (String[] s : run) dev.slot(Integer.parseInt(s[0])).readings.add(s[1]);
        startWith(dev, 0);
        choosePool("1号池");
        view(R.id.btnExam).performClick();
        // Waits for six kept records, one per reporting slot, before the texts are read; their
        // uploads are awaited afterwards.
        runUntil(90, () -> uploadStates().length() == 6);
        assertTrue(slotText(3), slotText(3).contains("氨氮|0.05 mg/L"));   // its turbidity view stays unused
        for (int slot : new int[]{0, 1, 2, 4, 6})
            assertFalse(slotText(slot), slotText(slot).contains("\u2014\u2014\u2014\u2014"));
        assertTrue(slotText(0), slotText(0).contains("100.0 mg/L") && slotText(0).contains("7.25"));
        // All six records must flip to '1', uploaded.
        runUntil(10, () -> uploadStates().equals("111111"));
        assertEquals(15, uploaded("1号池").size());            // 4 (with turbidity) + 3 (with total hardness) + 4 + 1 + 1 + 2
    }

    @Test
    public void orpProbeAveragesItsReadings() throws Exception {
        TestDevice dev = new TestDevice("CHL-ORP1", "00:11:22:33:44:31", true);
        dev.slot(12).readings.add("235");
        startWith(dev, 8);
        choosePool("1号池");
        view(R.id.btnExam).performClick();
        run(5);
        SingleOrpDeviceView.m_exam_start_time -= 60_000;       // its warm-up, timed by the wall clock
        // With the start pushed a minute back, the warm-up ends without a minute of simulated
        // waiting; the single reading 235 averages to itself.
        runUntil(60, () -> uploadStates().equals("1"));
        assertTrue(slotText(8), slotText(8).contains("235.00 mV"));
        // The uploaded field iv carries the averaged millivolts.
        assertEquals(235.0, uploaded("1号池").getJSONObject(0).getDoubleValue("iv"), 1e-9);
    }
}
