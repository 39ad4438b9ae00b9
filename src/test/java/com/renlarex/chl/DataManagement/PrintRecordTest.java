/*
 * Checks printing a pool's water report on a Bluetooth receipt printer. PosprinterService is bound
 * through Robolectric, and its output file is read back as GBK text to compare receipt lines. The
 * first test links a test device, saves calcium, magnesium and ammonia, and prints from the
 * history screen. With no stored printer it picks a bonded device from the list, prints today's
 * values and then all values, and checks that the device link returns and the shop fields are
 * remembered. The second test checks that each empty shop field stops printing with its own
 * message and focus.
 */
package com.renlarex.chl.DataManagement;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.ComponentName;
import android.content.Intent;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import com.renlarex.chl.BlueTooth.BlueTooth;
import com.renlarex.chl.BlueTooth.DeviceListActivity;
import com.renlarex.chl.R;

import net.posprinter.service.PosprinterService;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import stubs.device.TestDevice;

public class PrintRecordTest extends DataTabTestBase {

    @Before
    public void bindPrinterService() {
        // Robolectric's bindService connects only services a test names.
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
                new ComponentName(RuntimeEnvironment.getApplication(), PosprinterService.class),
                Robolectric.setupService(PosprinterService.class).onBind(null));
    }

    @Test
    public void printsTodaysValuesOrAllFromPoolHistory() throws Exception {
        TestDevice dev = new TestDevice("CHL-PH04", "00:11:22:33:44:04", true);
        dev.slot(5);
        startWith(dev, 4);                                      // a test device linked on the 测 试 tab
        tab = tab(main, "数 据", Fragment.class);
        Activity calMag = addData("半自动钙镁测试", AddSemiCalMagDataActivity.class);
        pickPool(calMag, "2号池");
        calculate(calMag, "5", "10");                           // 钙 100, 镁 165 today
        save(calMag);
        enterByHand("2号池", "氨氮", "0.25", 2);
        uploadAll();

        Activity history = detail("2号池", "钙");
        history.findViewById(R.id.txtPrint).performClick();
        // The print screen is built from the intent the history screen started, and it is held
        // through an ActivityController so the test can drive its lifecycle.
        ActivityController<PrintRecordActivity> screen = Robolectric.buildActivity(PrintRecordActivity.class, shadowOf(history).getNextStartedActivity()).setup();
        PrintRecordActivity print = screen.get();
        assertFalse(BlueTooth.isConnected());                   // the device's link is closed while printing
        type(print, R.id.txtShopName, "渔乐水产");
        type(print, R.id.txtAddress, "城东路1号");
        type(print, R.id.txtContact, "0571-88886666");
        print.findViewById(R.id.txtPrint).performClick();

        Activity devices = startedForResult(print, DeviceListActivity.class);  // no printer stored yet
        screen.pause().stop();                                  // the list covers the screen
        BluetoothDevice printer = BluetoothAdapter.getDefaultAdapter().getRemoteDevice("00:11:22:33:44:55");
        shadowOf(printer).setName("POS58");
        shadowOf(printer).setBondState(BluetoothDevice.BOND_BONDED);
        // The printer is named and bonded, then announced through an ACTION_FOUND broadcast as
        // discovery would do, so it appears in the device list.
        devices.sendBroadcast(new Intent(BluetoothDevice.ACTION_FOUND).putExtra(BluetoothDevice.EXTRA_DEVICE, printer));
        idle();
        ListView found = devices.findViewById(R.id.lst_devices);
        // The first row is the announced printer.
        found.performItemClick(found.getChildAt(0), 0, 0);
        // The print screen resumes before the chosen device is returned to it, as it would when
        // the list closes.
        screen.restart().resume();
        returnResult(print, devices);
        // Printing completes later, so the test waits for the completion toast.
        waitFor(() -> "打印完成！".equals(ShadowToast.getTextOfLatestToast()));

        String line = "- - - - - - - - - - - - - - - -";
        // By default only today's values are printed. 钙 and 镁 share one row of the two-column
        // table, and the 氨氮 from two days back is missing. The two empty strings at the end come
        // from the receipt's trailing line feeds.
        assertEquals(Arrays.asList("            渔乐水产", "         水质报告检测单", line,
                "  水样编号： 2号池", "  取样时间： " + new SimpleDateFormat("yyyy-MM-dd").format(new Date()),
                "━━━━━━━┯━━━━━━━", "  指标   结果 │  指标   结果", "───────┼───────",
                "   钙    100.00│   镁    165.0", "", "───────┴───────",
                "  店铺地址： 城东路1号", "  联系方式： 0571-88886666", line, "    谢谢惠顾，欢迎下次光临！", "", ""),
                printed(print, 0));

        // The second receipt is appended to the same output file, so it is read from the first
        // receipt's line count onward.
        int first = printed(print, 0).size();
        screen.pause().stop().restart().resume();               // the phone's screen off and on again
        print.findViewById(R.id.rad_all).performClick();        // 全部数据, printer still connected
        print.findViewById(R.id.txtPrint).performClick();
        List<String> all = printed(print, first);
        assertEquals(Arrays.asList("   钙    100.00│   镁    165.0", "  氨氮   0.25 │"), all.subList(8, 10));
        screen.pause().stop().destroy();
        tab(main, "测 试", Fragment.class);
        waitConnected("CHL-PH04");                              // and restored after: the device takes a test again
        choosePool("1号池");
        view(R.id.btnExam).performClick();
        runUntil(5, () -> "测试执行中".equals(text(R.id.txtExamState)));

        // A new screen opened with the same intent shows the earlier contact, so the shop fields
        // are stored beyond the activity.
        PrintRecordActivity again = Robolectric.buildActivity(PrintRecordActivity.class, print.getIntent()).setup().get();
        assertEquals("0571-88886666", text(again.getWindow().getDecorView(), R.id.txtContact));   // shop fields kept
    }

    @Test
    public void emptyShopFieldStopsPrinting() throws Exception {
        openDataTab(USER, PWD);
        Intent open = new Intent(main, PrintRecordActivity.class).putExtra("POOL_INDEX", 0);
        PrintRecordActivity print = Robolectric.buildActivity(PrintRecordActivity.class, open).setup().get();
        // Each pair is an input and the toast it should raise. The shop name of two spaces shows
        // that text made only of spaces counts as empty.
        String[][] fields = {{"  ", "请输入店铺名称！"}, {"", "请输入店铺地址！"}, {"", "请输入联系电话！"}};
        int[] ids = {R.id.txtShopName, R.id.txtAddress, R.id.txtContact};
        for (int i = 0; i < ids.length; i++) {
            // In round i, the fields before i get "x" and the rest get that round's empty input,
            // so field i is the first empty one. For example, in round 1 the name is "x" and the
            // address and contact are empty.
            for (int k = 0; k < ids.length; k++)
                type(print, ids[k], k < i ? "x" : fields[i][0]);
            print.findViewById(R.id.txtPrint).performClick();
            assertEquals(fields[i][1], ShadowToast.getTextOfLatestToast());
            assertTrue(print.findViewById(ids[i]).isFocused());
        }
        // No device list was opened and nothing reached the printer.
        assertNull(shadowOf(print).getNextStartedActivityForResult());
        assertEquals(0, printed(print, 0).size());
    }

    /** The receipt lines that reached the printer stand-in, from the given line on. */
    private static List<String> printed(Activity app, int from) throws Exception {
        File out = new File(app.getFilesDir(), PosprinterService.OUTPUT_FILE);
        // A missing file means nothing has been printed yet.
        if (!out.exists()) return new ArrayList<>();
        // The output is decoded as GBK, and the ESC @ sequences sent to the printer are removed.
        String text = new String(Files.readAllBytes(out.toPath()), Charset.forName("GBK")).replace("\u001B@", "");
        List<String> lines = new ArrayList<>(Arrays.asList(text.split("\n", -1)));
        // split with -1 keeps trailing empty strings. The piece after the final line feed is
        // dropped, so a receipt that ends with a line feed adds no extra line.
        lines.remove(lines.size() - 1);
        return lines.subList(from, lines.size());
    }
}
