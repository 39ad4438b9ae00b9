/*
 * Keeps one static Bluetooth RFCOMM connection to one device and exchanges request/reply messages
 * over it. connectDevice stores the address and callback and starts bleConnectThread, which opens
 * the socket, starts bleThread as the reader and reports the outcome. sendText and send485CmdData
 * write a request, record the operation in m_oprtype and arm startRecv. bleThread collects
 * incoming bytes in recbyte and passes them to the JSON or binary parser chosen by m_oprtype.
 * Parsed replies, connection results and stop events are posted to BleMsgHandler, which forwards
 * them to the most recently supplied BlueToothCallback. All state is static and shared by the
 * calling thread and both worker threads.
 */
package com.renlarex.chl.BlueTooth;

import android.Manifest;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.renlarex.chl.Interface.BlueToothCallback;
import com.renlarex.chl.blemsg.AddTaskResMsg;
import com.renlarex.chl.blemsg.BleResMsg;
import com.renlarex.chl.blemsg.GetDevStateResMsg;
import com.renlarex.chl.blemsg.GetParamsResMsg;
import com.renlarex.chl.utils.DataUtil;
import com.renlarex.chl.utils.MaintainLog;
import com.renlarex.chl.utils.MiscUtils;
import com.renlarex.chl.utils.SAConstant;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.UUID;

public class BlueTooth {

    private static final String MY_UUID = "00001101-0000-1000-8000-00805F9B34FB";  // SSP id
    /**
     * Limits connection attempts. reconnect_times starts at 0: a first failure makes it 1, which
     * is below 2, so one retry runs. A second failure makes it 2 and is reported, giving two
     * attempts in all.
     */
    private final static int RECONNECT_TIMES = 2;
    /**
     * Counts failed attempts since the last connectDevice reset it; reConnectDevice does not reset
     * it.
     */
    private static int reconnect_times = 0;
    private static BluetoothAdapter _bluetooth = BluetoothAdapter.getDefaultAdapter(); // 获取本地蓝牙适配器，即蓝牙设备
    private static InputStream is = null; // 输入流，用来接收蓝牙传过来数据
    private static BluetoothSocket _socket = null; //蓝牙连接时的socket

    private static boolean bThread = false;
    /**
     * Holds the bytes of the reply now being received. recsize is its fill level, and recvData
     * keeps it at or below 1024.
     */
    private static byte[] recbyte = new byte[SAConstant.MAX_MSG_LEN];
    /**
     * Copy of the last 485 command; onRecvBlueToothByte uses its first two bytes to find where the
     * reply starts.
     */
    private static byte[] sendbyte = new byte[SAConstant.MAX_MSG_LEN];
    private static int recsize = 0;

    /**
     * 0 selects the binary 485 reply path; 1 to 5 select the JSON reply parser and the task type
     * reported to the callback.
     */
    private static int m_oprtype = 0;

    /**
     * Set by each send just before its write and cleared once a full reply is parsed. While it is
     * false, incoming bytes are dropped and recsize is reset.
     */
    private static boolean startRecv = false;
    private static String m_address = null;
    /**
     * Every send clears this, and it is set again only when a send fails. So read errors other
     * than a lost link, and reader exit, report a stop only before any send or after a failed one.
     */
    private static boolean need_report_err = true;
    /**
     * Not used by the connection logic itself; it is handed back unchanged with the connection
     * result.
     */
    private static boolean reconnect_flag = false;
    private static String mBleName = "";
    /**
     * Set only when a successful connection is reported and cleared by stopSocket; isConnected
     * also requires a live socket.
     */
    private static boolean mIsConnected = false;

    /**
     * Each connect and send call replaces this. The handler calls whichever callback is current
     * when the message is processed, not when it was posted.
     */
    private static BlueToothCallback m_callback = null;

    /**
     * Created during class initialisation, so it posts to the Looper of the thread that first
     * loads this class.
     */
    private static BleMsgHandler m_handler = new BleMsgHandler();

    /**
     * Returns an empty string while disconnected, so callers never see a stale name.
     */
    public static String getBleName() {
        if (isConnected())
            return mBleName;
        else
            return "";
    }

    public static String getAddress() {
        if (isConnected())
            return m_address;
        else
            return "";
    }

    /**
     * On failure, starts another attempt while under RECONNECT_TIMES and returns without telling
     * anyone. Only the last failure, or a success, is posted to the handler as message 2, carrying
     * the result and the caller's reconnect flag.
     */
    private static void sendConnectMsg(boolean result, String bleName) {
        if (!result) {
            reconnect_times++;
            if (reconnect_times < RECONNECT_TIMES) {
                doConnect();
                return;
            }
        }

        // The connection counts as up only here, after the socket and input stream are ready and
        // the reader has been started.
        if (result)
            mIsConnected = true;
        Message message = null;

        if (m_handler != null)
            message = m_handler.obtainMessage(SAConstant.MSG_RECV_BLUE_TOOTH_CONNECT_MESSAGE);
        Bundle bundle = new Bundle();
        bundle.putBoolean("BLE_TASK_RES", result);
        if (result) {
            // On success, one trailing '+' is removed for getBleName, so "ABC+" becomes "ABC". The
            // bundle still carries the name as received.
            if (bleName.charAt(bleName.length() - 1) == '+')
                mBleName = bleName.substring(0, bleName.length() - 1);
            else
                mBleName = bleName;
            bundle.putString("BLE_TASK_RES_DES", bleName);
        }
        bundle.putBoolean("BLE_RECONNECT_FLAG", reconnect_flag);
        if (message != null) {
            message.setData(bundle);
            message.sendToTarget();
        }
    }

    /**
     * Type 0, the 485 path, never reports a stop. Only task types 1 and 2 are posted, as message 1
     * with the reason. For types 3 to 5 the message is built but not sent.
     */
    private static void sendStopTestMsg(int taskType, int reason) {
        if (taskType == SAConstant.BLE_SEND_485_CMD_FLAG)
            return;
        Message message = new Message();
        message.what = SAConstant.MSG_STOP_TEST_MESSAGE;
        Bundle bundle = new Bundle();
        bundle.putInt("STOP_TEST_REASON", reason);
        bundle.putInt("BLE_TASK_TYPE", taskType);
        message.setData(bundle);
        if (taskType == SAConstant.BLE_SEND_EXAM_TASK_FLAG || taskType == SAConstant.BLE_SEND_GET_DEV_STATUS_FLAG) {
            if (m_handler != null)
                m_handler.sendMessage(message);
        }
    }

    /**
     * Closing errors are only logged. The field is still nulled and mIsConnected cleared, so
     * isConnected is false afterwards, and the reader loops, which test _socket, end.
     */
    public static void stopSocket() {
        if (_socket != null) {
            try {
                _socket.close();
            } catch (IOException e) {
                e.printStackTrace();
                Log.e("Fishery TAG", "关闭Socket失败！ 原因：" + Log.getStackTraceString(e));
            }
            _socket = null;
        }
        mIsConnected = false;
    }

    /**
     * Closes the input stream before the socket. Nulling is makes bleThread leave its loops even
     * if closing threw.
     */
    public static void closeConnect() {
        try {
            if (is != null) {//输入流不为空
                is.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
            Log.e("Fishery TAG", "关闭连接失败！ 原因：" + Log.getStackTraceString(e));
        }
        is = null;
        stopSocket();
    }

    public static boolean isAvailable() {
        return _bluetooth != null;
    }

    /**
     * False when the device has no Bluetooth adapter; otherwise reports whether the adapter is
     * switched on.
     */
    public static boolean isEnable() {
        if (_bluetooth == null)
            return false;
        return _bluetooth.isEnabled();
    }

    public static boolean isConnected() {
        return (_socket != null && mIsConnected);
    }

    /**
     * On API 23 and later, a missing coarse-location grant triggers a request with request code 1
     * and returns false. The answer arrives in the fragment's permission-result callback. Earlier
     * versions always return true.
     */
    public static boolean checkBluetoothPermission(Fragment fragment) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (ContextCompat.checkSelfPermission(fragment.getContext(), Manifest.permission.ACCESS_COARSE_LOCATION) !=
                    PackageManager.PERMISSION_GRANTED) {
                fragment.requestPermissions(new String[]{Manifest.permission.ACCESS_COARSE_LOCATION},
                        SAConstant.MY_PERMISSIONS_REQUEST_ACCESS_COARSE_LOCATION);
                return false;
            }
        }
        return true;
    }

    /**
     * The result arrives later on the handler thread through callback.bleConnected; this call
     * returns as soon as the connect thread starts.
     */
    public static void connectDevice(String address, boolean reconnect_flag_in, BlueToothCallback callback) {
        m_callback = callback;
        m_address = address;
        reconnect_flag = reconnect_flag_in;
        reconnect_times = 0;
        doConnect();
    }

    /**
     * Reuses the address, callback and reconnect flag stored by the last connectDevice and keeps
     * the current retry count.
     */
    public static void reConnectDevice(String address) {
        doConnect();
    }

    /**
     * Each call starts a new connect thread, and the blocking connect runs there, off the caller's
     * thread.
     */
    private static void doConnect() {
        new bleConnectThread().start();
    }

    /**
     * Sends a raw 485 command. The command is copied into sendbyte for reply alignment, so len
     * must fit both cmd and the 1024-byte buffer, or arraycopy throws. Before the write, recsize
     * is reset and reception armed. On failure, sendStopTestMsg receives type 0 and reports
     * nothing.
     */
    public static boolean send485CmdData(byte[] cmd, int len, BlueToothCallback callback) {
        int i;

        m_callback = callback;
        System.arraycopy(cmd, 0, sendbyte, 0, len);
        m_oprtype = SAConstant.BLE_SEND_485_CMD_FLAG;
        need_report_err = false;

        // Up to three write attempts with no delay; when not connected, the loop just counts down.
        i = 3;
        while (i > 0) {
            if (isConnected()) {
                try {
                    // Reset and armed before the write, so a quick reply fills recbyte from its
                    // start instead of being dropped.
                    recsize = 0;
                    startRecv = true;
                    _socket.getOutputStream().write(cmd, 0, len);  //通过输出流发送到串口
                    return true;
                } catch (IOException e) {
                    e.printStackTrace();
                    Log.e("Fishery TAG", "发送文本指令失败！ 原因：" + Log.getStackTraceString(e));
                }
            }
            i--;
        }
        sendStopTestMsg(m_oprtype, SAConstant.REASON_BLUETOOTH_DISCONNECT_ERROR);
        need_report_err = true;
        return false;
    }

    /**
     * Sends a JSON request as bytes in the platform default charset. oprtype chooses how the reply
     * is parsed. After three failed writes, a stop with reason 3 is reported, but only for types 1
     * and 2.
     */
    public static boolean sendText(String text, int oprtype, BlueToothCallback callback) {
        int i;

        m_callback = callback;
        Log.v("Fishery TAG", "ble send : " + text + "," + oprtype);
        MaintainLog.add_log("ble send " + getBleName() + " : " + text);
        m_oprtype = oprtype;
        need_report_err = false;

        i = 3;
        while (i > 0) {
            if (isConnected()) {
                try {
                    OutputStream os = _socket.getOutputStream();   //通过outputstream发送命令
                    byte[] bos = text.getBytes();
                    recsize = 0;
                    startRecv = true;
                    os.write(bos, 0, bos.length);  //通过输出流发送到串口
                    return true;
                } catch (IOException e) {
                    e.printStackTrace();
                    Log.e("Fishery TAG", "发送文本指令失败！ 原因：" + Log.getStackTraceString(e));
                }
            }
            i--;
        }
        sendStopTestMsg(m_oprtype, SAConstant.REASON_BLUETOOTH_DISCONNECT_ERROR);
        need_report_err = true;
        return false;
    }

    /**
     * Appends to recbyte and silently drops what does not fit. With recsize 1000 and len 100, only
     * 24 bytes are copied, recsize becomes 1024, and later data is lost until the buffer is reset.
     */
    private static void recvData(byte[] data, int len) {
        if (recsize + len > SAConstant.MAX_MSG_LEN)
            len = SAConstant.MAX_MSG_LEN - recsize;
        System.arraycopy(data, 0, recbyte, recsize, len);
        recsize += len;
    }

    /**
     * Counts every '{' and '}', including any inside strings. It returns the text from the first
     * '{' to the last '}' if at least one '{' exists and the counts match. Example: xx{"a":{}}yy
     * gives lcnt 2, rcnt 2, bng 2 and end 9, so {"a":{}} is returned. Unbalanced input returns
     * null.
     */
    private static String checkMsgFinished(String msg) {
        int bng = -1;
        int end = msg.length();
        int lcnt = 0;
        int rcnt = 0;

        for (int i = 0; i < msg.length(); i++) {
            if (msg.charAt(i) == '{') {
                lcnt++;
                if (bng < 0)
                    bng = i;
            }
            if (msg.charAt(i) == '}') {
                rcnt++;
                end = i;
            }
        }
        if (lcnt > 0 && (lcnt == rcnt) && (bng < end)) {
            return msg.substring(bng, end + 1);
        } else {
            return null;
        }
    }

    /**
     * data is a copy of everything received since the send. An incomplete message returns without
     * touching recsize, so the next read appends to it and the check runs again on the longer
     * text.
     */
    private static void onRecvBlueToothText(byte[] data) {
        if (!startRecv) {
            recsize = 0;
            return;
        }

        // Decodes with the platform default charset.
        String msg = checkMsgFinished(new String(data));
        if (msg == null)
            return;

        // Clearing startRecv discards further bytes until the next send arms it again.
        recsize = 0;
        startRecv = false;
        Log.v("Fishery TAG", "ble oprtype " + m_oprtype + ", recv msg : " + msg);
        MaintainLog.add_log("ble recv " + getBleName() + " : " + msg);
        switch (m_oprtype) {
            case SAConstant.BLE_SEND_EXAM_TASK_FLAG:
                SetTaskRes(msg);
                break;
            case SAConstant.BLE_SEND_GET_DEV_STATUS_FLAG:
                GetDevStateRes(msg);
                break;
            case SAConstant.BLE_SEND_QUERY_PARAMS_FLAG:
                QueryParamsRes(msg);
                break;
            case SAConstant.BLE_SEND_SET_PARAMS_FLAG:
                SetParamsRes(msg);
                break;
            case SAConstant.BLE_SEND_SET_WIFI_FLAG:
                SetWifiRes(msg);
                break;
            default:
                break;
        }
    }

    /**
     * Drops bytes before the first pair matching the two sent bytes. If no pair matches, i ends at
     * recsize-1 and only the last byte is kept. The local copy and the shared recbyte are shifted
     * alike, so the next read appends right after the kept bytes. A function-code-3 frame must
     * have its count byte, read unsigned, equal to recsize-5 (address, function, count and two CRC
     * bytes): a count of 4 needs 9 bytes. Other codes need at least 8 bytes. The CRC is not
     * checked here.
     */
    private static void onRecvBlueToothByte(byte[] data) {
        int i;
        byte[] tmpbuf;

        if (!startRecv) {
            recsize = 0;
            return;
        }

        for (i = 0; i < (recsize - 1); i++) {
            if (data[i] == sendbyte[0] && data[i + 1] == sendbyte[1])
                break;
        }
        System.arraycopy(data, i, data, 0, recsize - i);
        System.arraycopy(data, 0, recbyte, 0, data.length - i);
        recsize -= i;
        //处理正常的指令 01|03|lsb len|...|crc
        //01|高标识ID|低标识ID|crc
        if (recsize < 5)
            return;
        if (data[1] == 3) {
            if ((data[2] & 0xff) != recsize - 5)
                return;
        } else {
            if (recsize < 8)
                return;
        }
        // Each byte becomes two hex characters. If hex2Str returns non-zero, the frame is left
        // pending and recsize is not reset.
        tmpbuf = new byte[recsize * 2];
        if (DataUtil.hex2Str(data, recsize, tmpbuf) != 0)
            return;
        String message = new String(tmpbuf);
        Log.v("Fishery TAG", "ble recv bytes : " + recsize + "," + message);
        MaintainLog.add_log("ble recv " + getBleName() + " : " + message);
        // The reply is complete, so the buffer is emptied and reception disarmed before the hex
        // string goes to Get485CmdRes.
        recsize = 0;
        startRecv = false;
        Get485CmdRes(message);
    }

    /**
     * A reply without key "r", or with t other than 1, is dropped silently, and parse errors are
     * only logged. In both cases reception stays disarmed and no callback fires. The raw string is
     * posted, and the handler parses it again on its own thread.
     */
    private static void SetTaskRes(String msg) {
        try {
            JSONObject resMsg = JSONObject.parseObject(msg);
            if (!resMsg.containsKey("r"))
                return;
            AddTaskResMsg addTaskMsg = JSON.parseObject(msg, AddTaskResMsg.class);
            if (addTaskMsg == null || addTaskMsg.getT() != 1)
                return;
            if (m_handler != null) {
                Message msg1 = m_handler.obtainMessage(SAConstant.MSG_RECV_BLUE_TOOTH_MESSAGE);
                Bundle bundle = new Bundle();
                bundle.putString("BLE_TASK_RES", msg);
                bundle.putInt("BLE_TASK_TYPE", SAConstant.BLE_SEND_EXAM_TASK_FLAG);
                msg1.setData(bundle);
                msg1.sendToTarget();
            }
        } catch (Exception e) {
            Log.e("Fishery TAG", "添加任务错误！ 原因：" + Log.getStackTraceString(e));
        }
    }

    /**
     * Same gate as SetTaskRes, accepting only t equal to 2.
     */
    private static void GetDevStateRes(String msg) {
        try {
            JSONObject resMsg = JSONObject.parseObject(msg);
            if (!resMsg.containsKey("r"))
                return;
            GetDevStateResMsg devStateResMsg = JSON.parseObject(msg, GetDevStateResMsg.class);
            if (devStateResMsg != null && devStateResMsg.getT() == 2) {
                if (m_handler != null) {
                    Message msg1 = m_handler.obtainMessage(SAConstant.MSG_RECV_BLUE_TOOTH_MESSAGE);
                    Bundle bundle = new Bundle();
                    bundle.putString("BLE_TASK_RES", msg);
                    bundle.putInt("BLE_TASK_TYPE", SAConstant.BLE_SEND_GET_DEV_STATUS_FLAG);
                    msg1.setData(bundle);
                    msg1.sendToTarget();
                }
            }
        } catch (Exception e) {
            Log.e("Fishery TAG", "设备状态读取错误！ 原因：" + Log.getStackTraceString(e));
        }
    }

    /**
     * Accepts only t equal to 3. The check parses the reply as BleResMsg, but the handler parses
     * it as GetParamsResMsg.
     */
    private static void QueryParamsRes(String msg) {
        try {
            JSONObject resMsg = JSONObject.parseObject(msg);
            if (!resMsg.containsKey("r"))
                return;
            BleResMsg bleResMsg = JSON.parseObject(msg, BleResMsg.class);
            if (bleResMsg != null && bleResMsg.getT() == 3) {
                if (m_handler != null) {
                    Message msg1 = m_handler.obtainMessage(SAConstant.MSG_RECV_BLUE_TOOTH_MESSAGE);
                    Bundle bundle = new Bundle();
                    bundle.putString("BLE_TASK_RES", msg);
                    bundle.putInt("BLE_TASK_TYPE", SAConstant.BLE_SEND_QUERY_PARAMS_FLAG);
                    msg1.setData(bundle);
                    msg1.sendToTarget();
                }
            }
        } catch (Exception e) {
            Log.e("Fishery TAG", "读取参数响应读取错误！ 原因：" + Log.getStackTraceString(e));
        }
    }

    /**
     * Same gate, accepting only t equal to 4.
     */
    private static void SetParamsRes(String msg) {
        try {
            JSONObject resMsg = JSONObject.parseObject(msg);
            if (!resMsg.containsKey("r"))
                return;
            BleResMsg bleResMsg = JSON.parseObject(msg, BleResMsg.class);
            if (bleResMsg != null && bleResMsg.getT() == 4) {
                if (m_handler != null) {
                    Message msg1 = m_handler.obtainMessage(SAConstant.MSG_RECV_BLUE_TOOTH_MESSAGE);
                    Bundle bundle = new Bundle();
                    bundle.putString("BLE_TASK_RES", msg);
                    bundle.putInt("BLE_TASK_TYPE", SAConstant.BLE_SEND_SET_PARAMS_FLAG);
                    msg1.setData(bundle);
                    msg1.sendToTarget();
                }
            }
        } catch (Exception e) {
            Log.e("Fishery TAG", "设置参数响应读取错误！ 原因：" + Log.getStackTraceString(e));
        }
    }

    /**
     * Same gate, accepting only t equal to 5.
     */
    private static void SetWifiRes(String msg) {
        Log.v("Fishery TAG", "set wifi res <" + msg + ">");
        try {
            JSONObject resMsg = JSONObject.parseObject(msg);
            if (!resMsg.containsKey("r"))
                return;
            BleResMsg bleResMsg = JSON.parseObject(msg, BleResMsg.class);
            if (bleResMsg != null && bleResMsg.getT() == 5) {
                if (m_handler != null) {
                    Message msg1 = m_handler.obtainMessage(SAConstant.MSG_RECV_BLUE_TOOTH_MESSAGE);
                    Bundle bundle = new Bundle();
                    bundle.putString("BLE_TASK_RES", msg);
                    bundle.putInt("BLE_TASK_TYPE", SAConstant.BLE_SEND_SET_WIFI_FLAG);
                    msg1.setData(bundle);
                    msg1.sendToTarget();
                }
            }
        } catch (Exception e) {
            Log.e("Fishery TAG", "设备状态读取错误！ 原因：" + Log.getStackTraceString(e));
        }
    }

    /**
     * Does no content check: the hex string is posted as task type 0.
     */
    private static void Get485CmdRes(String msg) {
        try {
            if (msg != null && m_handler != null) {
                Message msg1 = m_handler.obtainMessage(SAConstant.MSG_RECV_BLUE_TOOTH_MESSAGE);
                Bundle bundle = new Bundle();
                bundle.putString("BLE_TASK_RES", msg);
                bundle.putInt("BLE_TASK_TYPE", SAConstant.BLE_SEND_485_CMD_FLAG);
                msg1.setData(bundle);
                msg1.sendToTarget();
            }
        } catch (Exception e) {
            Log.e("Fishery TAG", "485指令读取错误！ 原因：" + Log.getStackTraceString(e));
        }
    }

    /**
     * Message 1 reports a stopped task, 2 a connection result and 3 a parsed reply. Each is
     * delivered to m_callback if one is set, on the Looper this handler is bound to.
     */
    public static class BleMsgHandler extends Handler {
        BleMsgHandler() {
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case SAConstant.MSG_STOP_TEST_MESSAGE:    //任务执行连接断开
                    // A missing task type defaults to 1 and a missing reason to -1.
                    if (m_callback != null)
                        m_callback.stopTest(msg.getData().getInt("BLE_TASK_TYPE", 1),
                                msg.getData().getInt("STOP_TEST_REASON", -1));
                    break;

                case SAConstant.MSG_RECV_BLUE_TOOTH_CONNECT_MESSAGE:  //设备连接结果
                    Bundle bundle = msg.getData();
                    boolean res = bundle.getBoolean("BLE_TASK_RES");
                    // This local shadows the static field. It reads the value captured when the
                    // message was built.
                    boolean reconnect_flag = bundle.getBoolean("BLE_RECONNECT_FLAG");

                    if (m_callback != null)
                        m_callback.bleConnected(res, reconnect_flag);
                    break;

                case SAConstant.MSG_RECV_BLUE_TOOTH_MESSAGE:  //收到设备发送过来的信息
                    String returnStr = msg.getData().getString("BLE_TASK_RES");
                    AddTaskResMsg addTaskResMsg;
                    GetDevStateResMsg getDevStateResMsg;
                    GetParamsResMsg getParamsResMsg;
                    BleResMsg bleResMsg;
                    // Defaults to 1 if the bundle lacks a type; all types come from this file's
                    // own posts.
                    int task_type = msg.getData().getInt("BLE_TASK_TYPE", 1);

                    switch (task_type) {
                        case SAConstant.BLE_SEND_485_CMD_FLAG:
                            if (m_callback != null)
                                m_callback.get485CmdRes(returnStr);
                            break;
                        case SAConstant.BLE_SEND_EXAM_TASK_FLAG:
                            // Each reply type is parsed again here into its typed message object
                            // before the callback is called.
                            addTaskResMsg = JSON.parseObject(returnStr, AddTaskResMsg.class);
                            if (m_callback != null)
                                m_callback.getExamRes(addTaskResMsg);
                            break;
                        case SAConstant.BLE_SEND_GET_DEV_STATUS_FLAG:
                            getDevStateResMsg = JSON.parseObject(returnStr, GetDevStateResMsg.class);
                            if (m_callback != null)
                                m_callback.showDevState(getDevStateResMsg);
                            break;
                        case SAConstant.BLE_SEND_QUERY_PARAMS_FLAG:
                            getParamsResMsg = JSON.parseObject(returnStr, GetParamsResMsg.class);
                            if (m_callback != null)
                                m_callback.queryParamRes(getParamsResMsg);
                            break;
                        case SAConstant.BLE_SEND_SET_PARAMS_FLAG:
                            bleResMsg = JSON.parseObject(returnStr, BleResMsg.class);
                            if (m_callback != null)
                                m_callback.setParamRes(bleResMsg);
                            break;
                        case SAConstant.BLE_SEND_SET_WIFI_FLAG:
                            bleResMsg = JSON.parseObject(returnStr, BleResMsg.class);
                            if (m_callback != null)
                                m_callback.setWifiRes(bleResMsg);
                            break;
                        default:
                            break;
                    }
                    break;
            }

        }
    }

    /**
     * Runs until closeConnect or stopSocket nulls the socket or stream, or the link is lost. An
     * IOException is logged and, if allowed, reported; unless the link is lost, the loop then tries
     * again. Each pass waits for bytes, then reads until nothing is available, appending only
     * while reception is armed. It then hands a copy of the collected bytes to a parser.
     */
    private static class bleThread extends Thread {  //读取蓝牙设备传过来的数据的线程
        public void run() {
            byte[] buffer = new byte[SAConstant.MAX_MSG_LEN];
            int bytes = 0;

            // Set so that later connections reuse this reader instead of starting a second one.
            bThread = true;
            while (_socket != null && is != null) {
                try {
                    while (_socket != null && is != null && is.available() == 0) {
                    }

                    while (_socket != null && is != null) {
                        bytes = is.read(buffer);
                        if (startRecv)
                            recvData(buffer, bytes);
                        if (is.available() == 0)
                            break;
                    }

                    // Copies exactly recsize bytes so the parser works on a snapshot of recbyte.
                    byte[] cmd = new byte[recsize];
                    System.arraycopy(recbyte, 0, cmd, 0, recsize);

                    if (m_oprtype == SAConstant.BLE_SEND_485_CMD_FLAG)
                        onRecvBlueToothByte(cmd);
                    else
                        onRecvBlueToothText(cmd);
                } catch (IOException e) {
                    e.printStackTrace();
                    Log.e("Fishery TAG", "蓝牙读取数据错误！ 原因：" + Log.getStackTraceString(e));
                    // A read error while the socket is still open (the app's own close closes it
                    // first) means the link is lost: the stop is reported once, with task type 2
                    // so that it is delivered whatever was sent last, the callback closes the
                    // link, and the loop ends.
                    BluetoothSocket socket = _socket;
                    if (socket != null && socket.isConnected()) {
                        sendStopTestMsg(2, SAConstant.REASON_BLUETOOTH_DISCONNECT_ERROR);
                        need_report_err = false;
                        break;
                    }
                    if (need_report_err)
                        sendStopTestMsg(m_oprtype, SAConstant.REASON_BLUETOOTH_DISCONNECT_ERROR);
                }
            }
            // Reached after the socket or stream was nulled, or the link was lost; a stop is
            // reported here only if need_report_err allows it.
            if (need_report_err)
                sendStopTestMsg(m_oprtype, SAConstant.REASON_BLUETOOTH_DISCONNECT_ERROR);
            Log.d("Fishery TAG", "线程退出!");
            bThread = false;
        }
    }

    /**
     * Resolves the device, opens an RFCOMM socket to the serial service and blocks in connect. A
     * failure at any step reports false, which may start the single retry.
     */
    private static class bleConnectThread extends Thread {  //连接蓝牙
        public void run() {
            if (m_address == null) {
                sendConnectMsg(false, "");
                return;
            }
            String bleName;
            try {
                BluetoothDevice device = _bluetooth.getRemoteDevice(m_address);   // 得到远程蓝牙设备句柄
                if (device == null) {
                    sendConnectMsg(false, "");
                    return;
                }
                // Assigned before connect so the catch block's stopSocket can close a half-open
                // socket.
                _socket = device.createRfcommSocketToServiceRecord(UUID.fromString(MY_UUID)); // 创建客户端的socket
                if (_socket == null) {
                    sendConnectMsg(false, "");
                    return;
                }
                _socket.connect();
                // The name is read only after the connection succeeded, and MiscUtils.fixBleName
                // adjusts it before it is reported.
                bleName = MiscUtils.fixBleName(device.getName());
            } catch (IOException e) {
                Log.e("Fishery TAG", Log.getStackTraceString(e));
                // Closes and drops the failed socket before reporting, so isConnected stays false
                // during a retry.
                stopSocket();
                sendConnectMsg(false, "");
                return;
            }
            try {
                is = _socket.getInputStream(); // 得到蓝牙数据输入流
                if (is == null) {
                    sendConnectMsg(false, "");
                    return;
                }
            } catch (IOException e) {
                Log.e("Fishery TAG", Log.getStackTraceString(e));
                sendConnectMsg(false, "");
                return;
            }

            if (!bThread) {    //接收线程已在运行时不再重复启动
                new bleThread().start();
            }

            // Reported last, after the stream is set and the reader is running, so bleConnected
            // callers can send right away.
            sendConnectMsg(true, bleName);
        }
    }

}
