/*
 * Covers the first Bluetooth connection from the exam tab and its reuse. A device found by
 * scanning is connected, and its slot view shows a green state dot. Its address is kept as the
 * default, so a later start connects it without opening the device list. A second test treats a
 * cancelled location-permission request as refused and expects the manual-permission toast.
 */
package com.renlarex.chl.Exam;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;

import com.renlarex.chl.BlueTooth.BleDevices;
import com.renlarex.chl.BlueTooth.BlueTooth;
import com.renlarex.chl.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import stubs.device.TestDevice;

public class ConnectTest extends ExamTestBase {
    @Test
    public void connectsFoundDeviceKeepsItAsDefaultAndReconnectsNextStart() throws Exception {
        TestDevice dev = new TestDevice("CHL-PH01", "00:11:22:33:44:01", false);
        dev.slot(5);
        openExamTab();
        // Opening the tab first requests coarse location, which scanning needs.
        assertEquals(Manifest.permission.ACCESS_COARSE_LOCATION, shadowOf(main).getLastRequestedPermission().requestedPermissions[0]);
        connectNew(dev);
        runUntil(12, () -> "未开始测试".equals(text(R.id.txtExamState)));
        // Device slot 5 is shown in view index 4, while views of absent slots, such as index 3,
        // stay gone.
        View ph = exam.mDeviceViews[4];
        assertEquals(View.VISIBLE, ph.getVisibility());
        assertEquals(View.GONE, exam.mDeviceViews[3].getVisibility());
        assertEquals(R.drawable.ic_point_green, shadowOf(((ImageView) ph.findViewById(R.id.imgState)).getDrawable()).getCreatedFromResId());
        assertEquals("00:11:22:33:44:01", BleDevices.getDefaultDeviceAddress(main));

        BlueTooth.closeConnect();            // the app closes; next start connects the default device by itself
        // Clearing the static root view makes the next openExamTab build the fragment again, as on
        // a fresh start.
        SingleExamFragment.rootView = null;
        dev.powerOn();
        openExamTab();
        waitConnected("CHL-PH01");
        // Every activity started for result is drained, and each must lack an explicit component,
        // so no device list screen was started.
        for (ShadowActivity.IntentForResult r; (r = shadowOf(main).getNextStartedActivityForResult()) != null; )
            assertNull(r.intent.getComponent());    // no device list was opened
    }

    @Test
    public void interruptedLocationRequestCountsAsRefused() {
        main = login(USER, PWD);
        waitFor(() -> SingleExamFragment.rootView != null);
        Intent request = shadowOf(main).getNextStartedActivityForResult().intent;   // the location, for Bluetooth
        // A cancelled result with no data stands for an interrupted request, which must produce
        // the same toast as a refusal.
        shadowOf(main).receiveResult(request, Activity.RESULT_CANCELED, null);       // interrupted: empty answers
        assertEquals("扫描检测蓝牙设备的权限，请手动开启！", ShadowToast.getTextOfLatestToast());
    }
}
