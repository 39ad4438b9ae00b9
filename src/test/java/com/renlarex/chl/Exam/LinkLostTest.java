/*
 * Checks how the app reacts when a connected device's Bluetooth link drops: a toast "蓝牙连接中断！"
 * appears, the connection label goes back to "未连接设备", and slot 4 ends with status -1, the
 * not-connected state text and a grey point. One test powers the device off; the other keeps it on
 * but wraps its input stream so that polling for available bytes throws, while writes still go
 * out.
 */
package com.renlarex.chl.Exam;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.widget.ImageView;

import com.renlarex.chl.BlueTooth.BlueTooth;
import com.renlarex.chl.R;
import com.renlarex.chl.utils.CommonData;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.io.FilterInputStream;
import java.io.IOException;
import java.util.concurrent.atomic.AtomicBoolean;

import stubs.device.TestDevice;

public class LinkLostTest extends ExamTestBase {
    @Test
    public void lostLinkIsReportedAndSlotsGoBackToNotConnected() throws Exception {
        TestDevice dev = new TestDevice("CHL-PH04", "00:11:22:33:44:04", true);
        dev.slot(5);
        // startWith returns only once view 4 shows and the test button is enabled, so the link is
        // fully up before it is cut.
        startWith(dev, 4);
        dev.powerOff();
        runUntil(5, () -> !BlueTooth.isConnected());
        assertEquals("蓝牙连接中断！", ShadowToast.getTextOfLatestToast());
        assertEquals("未连接设备", text(R.id.txtConnectDevice));
        // The slot's own status and icon are only checked after two more seconds of clock, once
        // the loss has reached the slot views as well.
        run(2);
        assertEquals(-1, CommonData.getDeviceByIndex(4).status);
        assertEquals("设备未连接", text(R.id.txtExamState));
        assertEquals(R.drawable.ic_point_grey, shadowOf(((ImageView) exam.mDeviceViews[4].findViewById(R.id.imgState)).getDrawable()).getCreatedFromResId());
    }

    @Test
    public void linkLostWhileWritesStillGoOutIsReportedFromTheReads() throws Exception {
        // An AtomicBoolean, so the flag flipped by the test is seen wherever the wrapped stream is
        // polled.
        AtomicBoolean lost = new AtomicBoolean();
        TestDevice dev = withLink("CHL-PH06", "00:11:22:33:44:06", in -> new FilterInputStream(in) {
            @Override
            public int available() throws IOException {
                // Only available() fails; read() is left alone, so the app has to notice the loss
                // through its polling.
                if (lost.get()) throw new IOException("link lost");
                return super.available();
            }
        });
        dev.slot(5);
        startWith(dev, 4);
        lost.set(true);                 // out of range: every read fails, while writes still go into the phone's buffer
        // Up to three seconds of clock for the failing reads to tear the connection down.
        runUntil(3, () -> !BlueTooth.isConnected());
        assertEquals("蓝牙连接中断！", ShadowToast.getTextOfLatestToast());
        assertEquals("未连接设备", text(R.id.txtConnectDevice));
    }
}
