/*
 * Stands in for the water-test device: one Bluetooth serial (SPP) device holding test slots, each slot a
 * colour test device (dt 7, 3, 1, 9, 5, 10, 6) or a probe (dt 0 oxygen, Modbus slave 4; dt 12 ORP, slave 5).
 * It lives on Robolectric's Bluetooth: the device found by discovery, and the shared RFCOMM socket the
 * app opens (what the app writes is read from the socket's output sink, the replies are fed to its input).
 * When the app closes the link, the device gets ready for a new one (a fresh socket), as a real one does.
 * It answers the JSON requests of BlueTooth/SingleExamFragment (t 1 add task, 2 state, 3 read params,
 * 4 set params; replies with t, dt, r, ct, lt and, for a finished test, the task's ca echoed with res and
 * rt) and the Modbus RTU frames of DevCmd (read registers, write registers) with their CRC. A task runs
 * for its slot's seconds on the device clock (SystemClock). The readings a slot reports are those the
 * run gives it: a finished test takes the next one; a probe reports its current one (the last stays).
 */
package stubs.device;

import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.util.ReflectionHelpers;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class TestDevice {
    /** One slot: its test time, correction factor (rt), parameters, the readings the run gives it, its task. */
    public static class Slot {
        public final int dt;
        public int seconds = 30;
        public String rt = "100", params = "";
        public final Deque<String> readings = new ArrayDeque<>();
        /** The task running or last run: its operation code and the app's ca. */
        public volatile int ct;
        public volatile String ca = "";
        String res = "";
        long end;

        Slot(int dt) { this.dt = dt; }
    }

    public final BluetoothDevice device;
    public final Map<Integer, Slot> slots = new LinkedHashMap<>();
    /** Register writes received (slave, start register, values), in order. */
    public final List<int[]> writes = new ArrayList<>();
    /** The one RFCOMM socket Robolectric shares: a device serves it until another link replaces it or the app closes it. */
    private static volatile BluetoothSocket live;
    private volatile boolean on;

    public TestDevice(String name, String address, boolean paired) {
        device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(address);
        shadowOf(device).setName(name);
        shadowOf(device).setBondState(paired ? BluetoothDevice.BOND_BONDED : BluetoothDevice.BOND_NONE);
    }

    public Slot slot(int dt) {
        return slots.computeIfAbsent(dt, Slot::new);
    }

    /** Answers a running discovery: the app's receiver gets the device found and discovery finished. */
    public void found(Context context) {
        context.sendBroadcast(new Intent(BluetoothDevice.ACTION_FOUND).putExtra(BluetoothDevice.EXTRA_DEVICE, device));
        context.sendBroadcast(new Intent(BluetoothAdapter.ACTION_DISCOVERY_FINISHED));
    }

    /** Switched on: ready for a new link (a fresh RFCOMM socket) and serving it. */
    public synchronized void powerOn() throws IOException {
        ReflectionHelpers.setStaticField(ShadowBluetoothDevice.class, "bluetoothSocket", null);
        BluetoothSocket socket = device.createRfcommSocketToServiceRecord(UUID.fromString("00001101-0000-1000-8000-00805F9B34FB"));
        live = socket;
        on = true;
        Thread t = new Thread(() -> serve(socket), "test-device");
        t.setDaemon(true);
        t.start();
    }

    /** The link drops: the device stops reading, so the app's next write fails. */
    public void powerOff() throws IOException {
        on = false;
        shadowOf(live).getOutputStreamSink().close();
    }

    private void serve(BluetoothSocket socket) {
        InputStream in = shadowOf(socket).getOutputStreamSink();
        ByteArrayOutputStream got = new ByteArrayOutputStream();
        try {
            while (on && live == socket) {
                if (ReflectionHelpers.getField(shadowOf(socket), "state").toString().equals("CLOSED")) {
                    powerOn();                          // the app closed the link: ready for a new one
                    return;
                }
                if (in.available() == 0) { Thread.sleep(5); continue; }
                byte[] b = new byte[in.available()];
                got.write(b, 0, in.read(b));
                byte[] reply = answer(got);
                if (reply == null) continue;
                Thread.sleep(30);                       // the link's latency
                OutputStream out = shadowOf(socket).getInputStreamFeeder();
                try {
                    out.write(reply);
                    out.flush();
                } catch (IOException e) {
                    // the app closed its end meanwhile: the reply is lost
                }
            }
        } catch (IOException | InterruptedException e) {
            on = false;
        }
    }

    /** The reply to a complete request in buf (which is then emptied), or null while it is incomplete. */
    private byte[] answer(ByteArrayOutputStream buf) {
        byte[] b = buf.toByteArray();
        if (b[0] == '{') {
            String s = new String(b);
            if (s.chars().filter(c -> c == '{').count() != s.chars().filter(c -> c == '}').count()) return null;
            buf.reset();
            JSONObject req = JSON.parseObject(s), rep = json(req);
            return rep == null ? new byte[0] : rep.toJSONString().getBytes();
        }
        int len = b.length < 2 ? 8 : b[1] == 0x10 && b.length > 6 ? 9 + b[6] : 8;
        if (b.length < len) return null;
        buf.reset();
        byte[] crc = java.util.Arrays.copyOf(b, len);
        crc(crc, len - 2);
        if (crc[len - 2] != b[len - 2] || crc[len - 1] != b[len - 1]) return new byte[0];
        return modbus(b);
    }

    private synchronized JSONObject json(JSONObject req) {
        int t = req.getIntValue("t");
        Slot s = slots.get(req.getIntValue("dt"));
        if (s == null) return null;                     // no such slot: nobody answers
        long now = SystemClock.uptimeMillis();
        JSONObject rep = new JSONObject().fluentPut("t", t).fluentPut("dt", s.dt).fluentPut("r", 0);
        switch (t) {
            case 1:
                s.ct = req.getIntValue("ct");
                s.ca = req.getString("ca");
                s.res = "";
                s.end = now + s.seconds * 1000L;
                return rep.fluentPut("ct", s.ct).fluentPut("lt", s.seconds);
            case 2:
                if (s.ct == 0) return rep.fluentPut("ct", 0).fluentPut("lt", 0);
                rep.fluentPut("ct", s.ct).fluentPut("ca", s.ca);
                if (now < s.end) return rep.fluentPut("r", 1).fluentPut("lt", (s.end - now + 999) / 1000);
                if (s.end > 0) {                        // finished now: an exam takes the run's next reading
                    s.end = 0;
                    s.res = s.ct == 1 && !s.readings.isEmpty() ? s.readings.poll() : "";
                }
                return rep.fluentPut("lt", 0).fluentPut("res", s.res).fluentPut("rt", s.rt);
            case 3:
                return rep.fluentPut("p", s.params);
            case 4:
                s.params = req.getString("p");
                return rep;
            default:
                return rep.fluentPut("r", -1);
        }
    }

    private synchronized byte[] modbus(byte[] f) {
        Slot s = slots.get(f[0] == 4 ? 0 : f[0] == 5 ? 12 : -1);
        if (s == null || s.readings.isEmpty()) return new byte[0];
        int reg = (f[2] & 0xff) << 8 | f[3] & 0xff, n = (f[4] & 0xff) << 8 | f[5] & 0xff;
        byte[] r;
        if (f[1] == 0x10) {                             // write registers: the values as sent, echo the header
            int[] w = new int[2 + n];
            w[0] = f[0];
            w[1] = reg;
            for (int i = 0; i < n; i++) w[2 + i] = (f[7 + 2 * i] & 0xff) | (f[8 + 2 * i] & 0xff) << 8;
            writes.add(w);
            r = java.util.Arrays.copyOf(f, 8);
        } else {                                        // read registers: the probe's current reading
            String[] v = (s.readings.size() > 1 ? s.readings.poll() : s.readings.peek()).split(",");
            ByteBuffer data = ByteBuffer.allocate(2 * n);
            for (String x : v) {
                if (s.dt == 0) data.putFloat(Float.parseFloat(x));
                else data.putShort(Short.parseShort(x));
            }
            r = new byte[5 + 2 * n];
            r[0] = f[0];
            r[1] = 3;
            r[2] = (byte) (2 * n);
            System.arraycopy(data.array(), 0, r, 3, 2 * n);
        }
        crc(r, r.length - 2);
        return r;
    }

    /** Modbus CRC-16 (poly 0xA001, start 0xFFFF) over len bytes, written low byte first after them. */
    static void crc(byte[] b, int len) {
        int c = 0xFFFF;
        for (int i = 0; i < len; i++) {
            c ^= b[i] & 0xff;
            for (int j = 0; j < 8; j++) c = (c & 1) != 0 ? c >> 1 ^ 0xA001 : c >> 1;
        }
        b[len] = (byte) c;
        b[len + 1] = (byte) (c >> 8);
    }
}
