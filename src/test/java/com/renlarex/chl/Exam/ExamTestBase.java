package com.renlarex.chl.Exam;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.renlarex.chl.AppTestBase;
import com.renlarex.chl.BlueTooth.BlueTooth;
import com.renlarex.chl.Database.FisheryDBHelper;
import com.renlarex.chl.BlueTooth.ConfirmActivity;
import com.renlarex.chl.BlueTooth.DeviceListActivity;
import com.renlarex.chl.Framework.SAActivity;
import com.renlarex.chl.PoolsManagement.PoolsListActivity;
import com.renlarex.chl.R;
import com.renlarex.chl.utils.CommonData;
import com.renlarex.chl.utils.NetUtils;

import org.junit.Before;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.util.ReflectionHelpers;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.function.UnaryOperator;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import stubs.device.TestDevice;

/** The 测 试 tab with the device stand-in: the app's start, the Bluetooth grants, connecting, the pool picker, running the clock,
 *  the rows kept in Exam_Data. */
public abstract class ExamTestBase extends AppTestBase {
    protected static SAActivity main;
    protected SingleExamFragment exam;
    private final long started = System.currentTimeMillis();

    /** Robolectric gives each test a new phone (Bluetooth, looper, files) but keeps the app's statics: start those anew too. */
    @Before
    public void newPhone() {
        SingleExamFragment.rootView = null;
        BlueTooth.closeConnect();
        ReflectionHelpers.setStaticField(BlueTooth.class, "_bluetooth", BluetoothAdapter.getDefaultAdapter());
        CommonData.isDeviceInited = false;
        if (!webLoopScheduled()) {              // the app made it in an earlier test: its loop went with that looper
            ReflectionHelpers.setStaticField(ExamWebMsgHandler.class, "m_instance", null);
            ExamWebMsgHandler.getInstance();
        }
    }

    private static boolean webLoopScheduled() {
        Message m = ReflectionHelpers.getField(Looper.getMainLooper().getQueue(), "mMessages");
        for (; m != null; m = ReflectionHelpers.getField(m, "next"))
            if (m.getCallback() != null && m.getCallback().getClass().getName().startsWith(ExamWebMsgHandler.class.getName())) return true;
        return false;
    }

    /** Logs in, opens the 测 试 tab, grants the location permission and switches Bluetooth on as asked. */
    protected void openExamTab() {
        main = login(USER, PWD);
        waitFor(() -> (exam = find()) != null && exam.getView() != null);
        ShadowActivity sa = shadowOf(main);
        if (sa.getLastRequestedPermission() != null) {
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION);
            main.onRequestPermissionsResult(sa.getLastRequestedPermission().requestCode,
                    new String[]{Manifest.permission.ACCESS_COARSE_LOCATION}, new int[]{PackageManager.PERMISSION_GRANTED});
        }
        Intent enable = sa.getNextStartedActivityForResult().intent;
        assertEquals(BluetoothAdapter.ACTION_REQUEST_ENABLE, enable.getAction());
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        sa.receiveResult(enable, Activity.RESULT_OK, null);
        run(1);
    }

    private SingleExamFragment find() {
        Fragment f = shown(main);
        if (f == null || !f.isAdded()) return null;
        for (Fragment c : f.getChildFragmentManager().getFragments())
            if (c instanceof SingleExamFragment) return (SingleExamFragment) c;
        return null;
    }

    /** Connects a device never seen before: discovery, the pairing hint if unpaired, the link. */
    protected void connectNew(TestDevice dev) throws Exception {
        dev.powerOn();
        DeviceListActivity list = startedForResult(main, DeviceListActivity.class);
        dev.found(list);
        idle();
        ListView lv = list.findViewById(R.id.lst_devices);
        shadowOf(lv).performItemClick(0);
        if (dev.device.getBondState() != android.bluetooth.BluetoothDevice.BOND_BONDED) {
            ConfirmActivity hint = startedForResult(list, ConfirmActivity.class);
            hint.findViewById(R.id.btnOK).performClick();
            returnResult(list, hint);
        }
        returnResult(main, list);
        waitConnected(dev.device.getName());
    }

    /** A paired device whose link the app reads through the stream that link makes of it (set at each power-on). */
    protected static TestDevice withLink(String name, String address, UnaryOperator<InputStream> link) {
        return new TestDevice(name, address, true) {
            @Override
            public synchronized void powerOn() throws java.io.IOException {
                super.powerOn();
                Object socket = shadowOf((android.bluetooth.BluetoothSocket) ReflectionHelpers.getStaticField(ShadowBluetoothDevice.class, "bluetoothSocket"));
                ReflectionHelpers.setField(socket, "inputStream", link.apply(ReflectionHelpers.getField(socket, "inputStream")));
            }
        };
    }

    /** Logs in, connects the new device and waits until its scan shows the slot with that index idle. */
    protected void startWith(TestDevice dev, int slot) throws Exception {
        openExamTab();
        connectTo(dev, slot);
    }

    protected void connectTo(TestDevice dev, int slot) throws Exception {
        connectNew(dev);
        runUntil(40, () -> exam.mDeviceViews[slot].getVisibility() == View.VISIBLE && view(R.id.btnExam).isEnabled());
    }

    /** Picks an item of the maintenance menu. */
    protected void maintain(int item) {
        view(R.id.txtMiscOperation).performClick();
        shadowOf(dialog()).clickOnItem(item);
    }

    /** The values the backend holds for the user's pool of that name, from this test's tests (the backend lives on). */
    protected JSONArray uploaded(String poolName) throws Exception {
        int poolId = -1;
        for (com.renlarex.chl.beans.PoolItem p : CommonData.getPools(main)) if (p.getPoolName().equals(poolName)) poolId = p.getPoolId();
        return backend("getPoolDetectLogAction", new JSONObject().fluentPut("poolId", poolId).fluentPut("beginTime", started)
                .fluentPut("endTime", Long.MAX_VALUE)).getJSONArray("indexValues");
    }

    protected void waitConnected(String name) {
        waitFor(() -> BlueTooth.isConnected() && text(R.id.txtConnectDevice).contains(name));
    }

    /** Picks the pool for the tab's next test in the pool picker its pool label opens. */
    protected void choosePool(String name) {
        pickPool(main, name);
        assertEquals(name, text(R.id.txtPool));
    }

    /** Chooses the pool in the pool picker that the caller's pool label opens, adding it there first when new. */
    protected static void pickPool(Activity caller, String pool) {
        caller.findViewById(R.id.txtPool).performClick();
        PoolsListActivity picker = startedForResult(caller, PoolsListActivity.class);
        if (CommonData.getPoolItemByPoolName(picker, pool) == null) {
            find(picker.getWindow().getDecorView(), "添加鱼池").performClick();
            ((EditText) shadowOf(dialog()).getView()).setText(pool);
            confirm();
            confirm();
            waitFor(() -> CommonData.getPoolItemByPoolName(picker, pool) != null);
        }
        type(picker, R.id.edtKeyWord, pool);
        row(picker.findViewById(R.id.lstPools), R.id.txtPoolName, pool).performClick();
        returnResult(caller, picker);
    }

    /** The view under root that shows exactly this text. */
    protected static View find(View root, String text) {
        View found = findOrNull(root, text);
        if (found == null) throw new AssertionError("no view shows " + text);
        return found;
    }

    protected static View findOrNull(View root, String text) {
        if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) return root;
        if (root instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View f = findOrNull(((ViewGroup) root).getChildAt(i), text);
                if (f != null) return f;
            }
        return null;
    }

    protected static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    /** The shown row whose view id holds this text. */
    protected static View row(RecyclerView list, int id, String text) {
        for (View r : rows(list))
            if (r.findViewById(id) != null && text.equals(text(r, id))) return r;
        throw new AssertionError("no row " + text);
    }

    protected static String textsOf(View v) {
        if (v instanceof TextView) return ((TextView) v).getText().toString();
        StringBuilder sb = new StringBuilder();
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) sb.append(textsOf(((ViewGroup) v).getChildAt(i))).append('|');
        return sb.toString();
    }

    protected View view(int id) { return exam.getView().findViewById(id); }

    protected String text(int id) { return textsOf(view(id)); }

    protected String slotText(int slot) { return textsOf(exam.mDeviceViews[slot]); }

    /** Lets the given seconds pass on the phone's clock, second by second, with the device answering in between;
     *  an upload on its way is answered first. */
    protected static void run(int seconds) {
        for (int i = 0; i < seconds; i++) {
            waitFor(() -> !uploadStates().contains("2"));
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            pause();
        }
    }

    /** Runs the clock until the condition holds (at most the given seconds). */
    protected static void runUntil(int seconds, BooleanSupplier done) {
        for (int i = 0; i < seconds && !done.getAsBoolean(); i++) run(1);
        waitFor(done);
    }

    private static void pause() {
        try {
            Thread.sleep(60);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
        idle();
    }

    /** The upload states of the records kept in Exam_Data, in order (0 waiting, 2 sent, 1 uploaded). */
    protected static String uploadStates() {
        return String.join("", kept("uploadState"));
    }

    /** A column of the rows kept in the local Exam_Data table, in order, as stored. */
    protected static List<String> kept(String column) {
        List<String> rows = new ArrayList<>();
        try (SQLiteDatabase db = new FisheryDBHelper(RuntimeEnvironment.getApplication()).getReadableDatabase();
             Cursor c = db.rawQuery("select " + column + " from Exam_Data order by id", null)) {
            while (c.moveToNext()) rows.add(c.getString(0));
        }
        return rows;
    }

    /** A request to the backend stand-in as the logged-in user (what the backend's admin pages would do). */
    protected static JSONObject backend(String action, JSONObject req) throws Exception {
        req.put("session", NetUtils.readSessionStatus(RuntimeEnvironment.getApplication()).getSession());
        HttpURLConnection c = (HttpURLConnection) new URL(System.getProperty("chl.server") + "/pd/" + action + ".action").openConnection();
        c.setDoOutput(true);
        try (OutputStream o = c.getOutputStream()) { o.write(req.toJSONString().getBytes("UTF-8")); }
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        try (InputStream in = c.getInputStream()) { in.transferTo(b); }
        return JSON.parseObject(b.toString("UTF-8"));
    }
}
