/*
 * Drives a dissolved-oxygen probe shown at view 7 through a measurement into pool "2号池": after
 * warm-up, the slot shows the oxygen value and the temperature to two decimals, and both values
 * are kept and uploaded. A second test wraps the link so that each probe reply arrives after an
 * extra byte and split in two, and the measurement must still succeed. A third checks that an
 * air-pressure calibration ends up as a write to the probe.
 */
package com.renlarex.chl.Exam;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.EditText;

import com.alibaba.fastjson.JSONArray;

import org.junit.Test;

import java.io.FilterInputStream;
import java.io.IOException;
import java.util.Arrays;

import stubs.device.TestDevice;

public class OxygenTest extends ExamTestBase {
    private TestDevice probe() throws Exception {
        return probe(new TestDevice("CHL-DO01", "00:11:22:33:44:10", true));
    }

    /**
     * The reading queued on slot 0 is what every measurement here reports; startWith waits until
     * view 7 is ready.
     */
    private TestDevice probe(TestDevice dev) throws Exception {
        dev.slot(0).readings.add("8.12,25.3");                  // dissolved oxygen mg/L, water temperature
        startWith(dev, 7);
        return dev;
    }

    @Test
    public void oxygenProbeMeasuresAfterWarmUpShowsKeepsAndUploads() throws Exception {
        probe();
        measure();
        runUntil(10, () -> uploadStates().equals("1"));
        JSONArray got = uploaded("2号池");
        // Oxygen and temperature come back as two values; checking their sum, 8.12 + 25.3 = 33.42,
        // leaves their order open.
        assertEquals(2, got.size());
        assertEquals(8.12 + 25.3, got.getJSONObject(0).getDoubleValue("iv") + got.getJSONObject(1).getDoubleValue("iv"), 1e-9);
    }

    /** Its 485 bridge puts a stray byte before each probe reply and hands the reply on in two parts. */
    @Test
    public void probeRepliesSplitAfterAStrayByteAreRead() throws Exception {
        probe(withLink("CHL-DO02", "00:11:22:33:44:12", in -> new FilterInputStream(in) {
            private byte[] rest;
            private boolean held;

            @Override
            public int available() throws IOException {
                // Until a reply has been split, availability passes straight through.
                if (rest == null) return super.available();
                if (held) return rest.length;
                held = true;                                // the first part is read on its own
                return 0;
            }

            @Override
            public int read(byte[] b, int off, int len) throws IOException {
                byte[] got = rest;
                rest = null;
                if (got == null) {
                    // The real bytes are read into the caller's buffer first, then copied out to
                    // be inspected.
                    got = Arrays.copyOfRange(b, off, off + super.read(b, off, len));
                    // Only replies longer than 8 bytes that start with 4, 3, as the probe's read
                    // replies do, are changed. For a 13-byte reply: a 0 byte is put in front (14
                    // bytes), the first 7 are returned now and the last 7 are held back.
                    if (got.length > 8 && got[0] == 4 && got[1] == 3) {
                        byte[] all = new byte[got.length + 1];
                        System.arraycopy(got, 0, all, 1, got.length);
                        rest = Arrays.copyOfRange(all, all.length / 2, all.length);
                        // held false makes the next available() report 0 once before the held
                        // bytes are offered.
                        held = false;
                        got = Arrays.copyOf(all, all.length / 2);
                    }
                }
                // Either the held rest or the bytes just read are put back into the caller's
                // buffer at its offset.
                System.arraycopy(got, 0, b, off, got.length);
                return got.length;
            }
        }));
        measure();
    }

    /**
     * Ten seconds after the start the probe is still warming up, so the state text must still read
     * as running.
     */
    private void measure() {
        choosePool("2号池");
        view(com.renlarex.chl.R.id.btnExam).performClick();
        run(10);
        assertEquals("测试执行中", text(com.renlarex.chl.R.id.txtExamState));   // warming up
        SingleOxygenDeviceView.m_exam_start_time -= 60_000;    // its 60 s pass: the app times them by the wall clock
        // The temperature is checked as "25.30", so it is shown with two decimals.
        runUntil(60, () -> slotText(7).contains("8.12"));
        assertTrue(slotText(7), slotText(7).contains("25.30"));
    }

    @Test
    public void airPressureCalibrationWritesThePressureToTheProbe() throws Exception {
        TestDevice dev = probe();
        // On an oxygen probe, maintenance item 0 opens a dialog that asks for the air pressure.
        maintain(0);
        ((EditText) shadowOf(dialog()).getView()).setText("1000");  // hPa
        confirm();
        runUntil(10, () -> !dev.writes.isEmpty());
        // The first write is 4, 0x11, 10000, the probe's address, the register and the value: the
        // 1000 typed in arrives ten times larger.
        assertArrayEquals(new int[]{4, 0x11, 10000}, dev.writes.get(0));
    }
}
