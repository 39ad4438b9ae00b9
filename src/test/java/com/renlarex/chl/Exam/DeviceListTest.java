/*
 * Uses the saved-device list opened from the exam tab. Connecting two devices in turn saves both,
 * and choosing a saved row reconnects that device. Deleting a row after confirmation removes it
 * from both the adapter and the stored list. rows opens a fresh list screen on every call, and
 * choose clicks a row, then hands the result back to main.
 */
package com.renlarex.chl.Exam;

import static org.junit.Assert.assertEquals;

import androidx.recyclerview.widget.RecyclerView;

import com.renlarex.chl.BlueTooth.BleDevices;
import com.renlarex.chl.BlueTooth.BleDevicesListActivity;
import com.renlarex.chl.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import stubs.device.TestDevice;

public class DeviceListTest extends ExamTestBase {
    private BleDevicesListActivity list;

    private RecyclerView rows() {
        view(R.id.txtConnectDevice).performClick();
        list = startedForResult(main, BleDevicesListActivity.class);
        return list.findViewById(R.id.lstBleDevice);
    }

    private void choose(int row) {
        rows().findViewHolderForAdapterPosition(row).itemView.performClick();
        returnResult(main, list);
    }

    @Test
    public void savedDevicesAreListedTheChosenConnectedAndOneDeleted() throws Exception {
        TestDevice a = new TestDevice("CHL-PH06", "00:11:22:33:44:06", true), b = new TestDevice("CHL-AM01", "00:11:22:33:44:07", true);
        a.slot(5);
        b.slot(9);
        openExamTab();
        connectNew(a);
        choose(1);                                              // the list's last row: a new device
        connectNew(b);
        // Row 0 is the first device saved; it is powered on so that choosing it can reconnect.
        a.powerOn();
        choose(0);
        waitConnected("CHL-PH06");
        RecyclerView rv = rows();
        assertEquals(3, rv.getAdapter().getItemCount());        // CHL-PH06, CHL-AM01, new device
        // Row 1 is CHL-AM01; its delete control needs the confirmation before the toast and the
        // smaller count appear.
        rv.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.txtDelete).performClick();
        confirm();
        assertEquals("设备删除成功！", ShadowToast.getTextOfLatestToast());
        assertEquals(2, rv.getAdapter().getItemCount());
        assertEquals(1, BleDevices.getBleDeviceList(main).size());
        assertEquals("CHL-PH06", BleDevices.getBleDeviceList(main).get(0).getBleName());
    }
}
