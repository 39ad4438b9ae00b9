/*
 * Drives the single-channel exam screen. It connects over Bluetooth, polls up to nine device
 * slots, starts exams and maintenance tasks, and turns finished results into upload records. Two
 * handler loops share the fragment's state. The query loop runs every one or two seconds and sends
 * either a pending task request, a light-calibration step, or a status query for one slot. The
 * left-time loop counts down each working slot's leftTime once a second and refreshes the status
 * text and the exam button. Replies come back through the BlueToothCallback methods, which set
 * m_recvQueryMsg and update the per-slot DeviceItem in CommonData; slots 0 to 6 use JSON messages
 * and slots 7 and 8 use 485 command frames.
 */
package com.renlarex.chl.Exam;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.text.InputType;
import android.text.SpannableString;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.alibaba.fastjson.JSON;
import com.renlarex.chl.BlueTooth.BleDevices;
import com.renlarex.chl.BlueTooth.BleDevicesListActivity;
import com.renlarex.chl.BlueTooth.BlueTooth;
import com.renlarex.chl.BlueTooth.DeviceListActivity;
import com.renlarex.chl.Interface.BlueToothCallback;
import com.renlarex.chl.Interface.updateTabCallback;
import com.renlarex.chl.PoolsManagement.PoolsListActivity;
import com.renlarex.chl.R;
import com.renlarex.chl.beans.BleDeviceFormat;
import com.renlarex.chl.beans.DetectValueFormat;
import com.renlarex.chl.beans.DeviceItem;
import com.renlarex.chl.beans.PoolItem;
import com.renlarex.chl.beans.UploadLogFormat;
import com.renlarex.chl.blemsg.AddTaskReqMsg;
import com.renlarex.chl.blemsg.AddTaskResMsg;
import com.renlarex.chl.blemsg.BleReqMsg;
import com.renlarex.chl.blemsg.BleResMsg;
import com.renlarex.chl.blemsg.GetDevStateResMsg;
import com.renlarex.chl.blemsg.GetParamsResMsg;
import com.renlarex.chl.blemsg.SetParamsReqMsg;
import com.renlarex.chl.utils.CommonData;
import com.renlarex.chl.utils.DataUtil;
import com.renlarex.chl.utils.DevCmd;
import com.renlarex.chl.utils.DeviceUtil;
import com.renlarex.chl.utils.LoadingDialog;
import com.renlarex.chl.utils.MaintainLog;
import com.renlarex.chl.utils.MiscUtils;
import com.renlarex.chl.utils.NetUtils;
import com.renlarex.chl.utils.SAConstant;

import java.util.ArrayList;

/**
 * The view and the two runnable tags are static, so one rootView serves every instance of the
 * fragment. A runnable whose own toString no longer matches the stored tag stops itself on its
 * next tick.
 */
public class SingleExamFragment extends Fragment implements BlueToothCallback {
    /**
     * Request codes for startActivityForResult. onActivityResult dispatches on these values, so
     * each code must stay unique among them.
     */
    private static final int REQUEST_CONNECT_DEVICE = 1;
    private static final int REQUEST_EXAM_POOL = 2;
    private static final int BLUETOOTH_RESPONSE = 3;
    private static final int REQUEST_SELECT_DEVICE = 4;
    private static final int REQUEST_OXYGEN_CALIB = 5;
    private static final int REQUEST_SCAN_QRCODE = 6;
    /**
     * Main-thread handler created in onCreateView. Both periodic runnables and the delayed connect
     * task are posted on it.
     */
    private Handler m_handler = null;
    /**
     * Static, so it outlives a single fragment instance. onCreateView detaches and returns it
     * instead of inflating again, and both runnables stop when it is null.
     */
    static public View rootView;
    /**
     * Pool chosen for testing, or -1 when none is set. onExamButtonClicked refuses to start with
     * -1, and updatePool stores -1 when the pool lookup fails.
     */
    int m_poolid = -1;
    private static final int MY_PERMISSIONS_REQUEST_ACCESS_COARSE_LOCATION = 1;
    /**
     * Set on every successful connection. The first parsed result whose ca field has two parts may
     * then restore the pool, and parseRes clears the flag after that attempt.
     */
    boolean is_reconnect = false;
    /**
     * Slot queried in the current polling round. getNextIndex advances it, and getFinishTaskIndex
     * can jump it to a slot whose leftTime has reached zero.
     */
    private int m_queryIndex = 0;
    /**
     * Cleared before each query or calibration send and set by any callback reply. If it is still
     * false on the next tick, the last queried slot's queryErrTimes grows.
     */
    private boolean m_recvQueryMsg = false;
    /**
     * True while the connect-time device scan runs. The query loop then ticks every second instead
     * of every two, and the flag toggles as passes wrap while the loading dialog is showing.
     */
    private boolean m_onCheckDeviceState = true;

    /**
     * Static tab callback. It receives the address when the chosen Bluetooth device is a double
     * device, instead of this fragment connecting to it.
     */
    static private updateTabCallback m_callback;
    /**
     * Selects the slot range that getNextIndex cycles through. bleConnected sets 0 so all nine
     * slots are scanned. setDeviceState sets 1 when a slot below 7 first answers and 2 when slot 7
     * or 8 first answers.
     */
    public static int connect_type;

    public void setUpdateTabCallBack(updateTabCallback call) {
        m_callback = call;
    }

    private TextView txtConnectDevice = null;

    TextView txtExamState = null;
    TextView txtLeftTime = null;

    TextView txtPool = null;
    /**
     * Holds the toString of the left-time runnable that is currently allowed to run. Any runnable
     * whose own toString differs exits, so only the most recently posted one keeps rescheduling.
     */
    static private String strLeftTimeTask = "";

    Button btnExam = null;
    /**
     * One view per slot, with the index fixed in initControls: 5 is the semi-auto view, 7 the
     * oxygen view and 8 the ORP view. Each view stays hidden until setDeviceState sees its slot
     * leave status -1.
     */
    final BaseSingleDeviceView[] mDeviceViews = new BaseSingleDeviceView[SAConstant.CHL_SINGLE_DEVICE_COUNT];

    private LoadingDialog mLoadingDlg = null;
    /**
     * While true, the query loop sends nothing. Only a result returning under REQUEST_OXYGEN_CALIB
     * clears it.
     */
    private boolean isOnCalib = false;

    /**
     * 设备清洗状态
     */
    private boolean isDeviceClean = false;

    //灯光校准
    private boolean is_light_calib = false;
    /**
     * Light-calibration step read by send_light_calib_cmd. 1 requests the semi-auto slot's
     * parameters, 2 sends nothing while the measurement exam runs, and 3 writes the recalculated
     * PWM values. Any other value ends calibration.
     */
    private int ligt_calib_stage = SAConstant.LIGHT_CALIB_STAGE_NONE;

    /**
     * Cap on measurement rounds. do_light_calib_get_light counts rounds in light_calib_times, and
     * once the count reaches five, check_light_calib_values stops adjusting and uploads the
     * parameters.
     */
    private static final int MAX_LIGHT_CALIB_TIMES = 5;
    private int light_calib_times = 0;

    /**
     * Posted 200 ms after Bluetooth is enabled. A null or empty MiscUtils.bleAddress passes null
     * to connectBlueTooth, which then falls back to the stored default address.
     */
    private final Runnable runnableConnectBleTask = () -> {
        // 连接固有的设备
        // 判断上一次连接的设备是否存在
        // 不存在，直接连接
        // 存在，连接它
        if (MiscUtils.bleAddress == null || MiscUtils.bleAddress.length() == 0) {
            connectBlueTooth(null, false);
        } else {
            connectBlueTooth(MiscUtils.bleAddress, false);
        }
    };

    /**
     * Once-a-second ticker started from initHandler. It updates left times, the combined status
     * text and the enabled state of the exam controls.
     */
    private final Runnable runnableUpdateLeftTimeTask = new Runnable() {
        @Override
        public void run() {
            // Exits without rescheduling if a newer runnable has taken over the static tag, or if
            // the view or context is gone. The logged lines record which of these conditions
            // fired.
            if (!this.toString().equals(strLeftTimeTask) || rootView == null || getContext() == null) {
                MaintainLog.add_log("left time task exit!");
                MaintainLog.add_log(strLeftTimeTask + "," + this.toString());
                MaintainLog.add_log("rootview " + (rootView == null));
                MaintainLog.add_log("getContext " + (getContext() == null));
                return;
            }

            int left_time = 0;
            int state = -1;

            // Counts each working slot down by one tick and keeps the largest remaining time, so
            // the label shows the longest task. For example, slots at 30 and 75 show 74 after this
            // tick; a slot already at 0 is not decremented.
            for (int i = 0; i < SAConstant.CHL_SINGLE_DEVICE_COUNT; ++i) {
                if (DeviceUtil.isDeviceOnWork(i)) {
                    if (CommonData.getDeviceByIndex(i).leftTime > 0) {
                        CommonData.getDeviceByIndex(i).leftTime--;
                        if (CommonData.getDeviceByIndex(i).leftTime > left_time) {
                            left_time = CommonData.getDeviceByIndex(i).leftTime;
                        }
                    }
                }
                // Keeps the status with the highest MiscUtils.getStatePriority across all slots,
                // starting from -1, and only that status is shown in the header.
                if (MiscUtils.getStatePriority(CommonData.getDeviceByIndex(i).status) > MiscUtils.getStatePriority(state)) {
                    state = CommonData.getDeviceByIndex(i).status;
                }
                // The exam button and dilution radios are enabled only when no slot is working, at
                // least one slot is connected, the Bluetooth link is up and no light calibration
                // is running.
                if (!DeviceUtil.isAnyDeviceOnWork() && DeviceUtil.isAnyDeviceConnect() && !is_light_calib) {
                    btnExam.setEnabled(BlueTooth.isConnected());
                    set_all_dilute_controls_enable(btnExam.isEnabled());
                } else {
                    btnExam.setEnabled(false);
                    set_all_dilute_controls_enable(btnExam.isEnabled());
                }
            }
            txtLeftTime.setText(MiscUtils.getLeftTimeStr(left_time));

            setStateText(state);

            // Reschedules itself. The tag and null checks at the top are the only way this loop
            // ends.
            m_handler.postDelayed(this, 1000);
        }
    };

    /**
     * Copies the exam button's enabled state onto all ten dilution radio buttons. Callers pass
     * btnExam.isEnabled(), so dilution cannot change while a task is pending or running.
     */
    private void set_all_dilute_controls_enable(boolean en) {
        rad_am_check_1.setEnabled(en);
        rad_am_check_2.setEnabled(en);
        rad_am_check_3.setEnabled(en);
        rad_am_check_4.setEnabled(en);
        rad_am_check_5.setEnabled(en);
        rad_nit_check_1.setEnabled(en);
        rad_nit_check_2.setEnabled(en);
        rad_nit_check_3.setEnabled(en);
        rad_nit_check_4.setEnabled(en);
        rad_nit_check_5.setEnabled(en);
    }

    /**
     * Records a slot's status in CommonData and in its view; an unknown slot is ignored. On the
     * first change from -1 to a connected status, it shows the view, sets connect_type from the
     * slot range, and reveals the nit dilution group for slots 0, 2 and 5 and the am group for
     * slots 2, 3 and 5. Returning to -1 hides nothing here, because connectBlueTooth hides the
     * views itself.
     */
    private void setDeviceState(int index, int state) {
        DeviceItem item = CommonData.getDeviceByIndex(index);
        if (item == null) {
            return;
        }

        if ((item.status == SAConstant.STATE_UNINSTALL) && (state != SAConstant.STATE_UNINSTALL)) {
            mDeviceViews[index].setVisibility(View.VISIBLE);

            if (index < 7) {
                connect_type = SAConstant.MEDICAL_DEVICE_CONNECTED;
            }

            if (index >= 7) {
                connect_type = SAConstant.ELECTRONIC_DEVICE_CONNECTED;
            }

            if (index == SAConstant.CHL_SINGLE_DEVICE_ALKALI_NIT || index == SAConstant.CHL_SINGLE_DEVICE_AM_NIT || index == SAConstant.CHL_SEMI_AUTO_DEVICE) {
                rad_nit_group.setVisibility(View.VISIBLE);
            }
            if (index == SAConstant.CHL_SINGLE_DEVICE_AM || index == SAConstant.CHL_SINGLE_DEVICE_AM_NIT || index == SAConstant.CHL_SEMI_AUTO_DEVICE) {
                rad_am_group.setVisibility(View.VISIBLE);
            }
        }

        item.status = state;

        mDeviceViews[index].setDeviceState(state);
    }

    /**
     * Returns the first slot with onSetTaskProc still set, or -1. The query loop serves such
     * pending requests before any status query, and the connect button refuses to switch devices
     * while one exists.
     */
    private int getSetTaskIndex() {
        for (int i = 0; i < CommonData.getDevices().length; ++i) {
            if (CommonData.getDeviceByIndex(i).onSetTaskProc) {
                return i;
            }
        }
        return -1;
    }


    /**
     * Maps a status code to the header text. Light calibration overrides every status, status 1
     * reads as cleaning when isDeviceClean is set, and unknown codes leave the text unchanged.
     */
    void setStateText(int status) {
        // 设置txtExamState的内容
        if (is_light_calib) {
            txtExamState.setText("灯光校准");
            return;
        }
        switch (status) {
            case SAConstant.STATE_UNINSTALL:
                txtExamState.setText("设备未连接");
                break;
            case SAConstant.STATE_IDLE:
                txtExamState.setText("未开始测试");
                break;
            case SAConstant.STATE_IN_WORK:
                if (isDeviceClean) {
                    txtExamState.setText("设备清洗中");
                } else {
                    txtExamState.setText("测试执行中");
                }
                break;
            case SAConstant.STATE_WORK_FINISHED:
                txtExamState.setText("测试结束");
                break;
            case SAConstant.STATE_ERROR:
                txtExamState.setText("测试失败");
                break;
            case SAConstant.STATE_CLEAN:
                txtExamState.setText("设备清洗中");
                break;
            case SAConstant.STATE_CHANGE_REAGENT:
                txtExamState.setText("更换试剂中");
                break;
            case SAConstant.STATE_CALIBRATION:
                txtExamState.setText("设备校准中");
                break;
            case SAConstant.STATE_PH_CALIBRATION:
                txtExamState.setText("pH校准中");
                break;
            default:
                break;
        }
    }

    /**
     * Main polling loop, posted once from onCreateView. Each tick makes at most one Bluetooth
     * send: a pending task request, a light-calibration message, or a query for one slot.
     */
    final Runnable runnableQueryDeviceTask = new Runnable() {
        @Override
        public void run() {
            // Same stale-instance guard as the left-time loop, keyed on strQueryTask.
            if (!this.toString().equals(strQueryTask) || rootView == null || getContext() == null) {
                return;
            }

            // Logs in again when the stored session is older than 120 * 60 * 1000 ms, which is two
            // hours. A failure is only logged, and the tick continues.
            if (System.currentTimeMillis() - NetUtils.readSessionStatus(getContext()).getSessionGotTime() > 120 * 60 * 1000) {
                try {
                    ExamWebMsgHandler.getInstance().doLogin(getContext());
                } catch (Exception e) {
                    Log.e("Fishery TAG", Log.getStackTraceString(e));
                }
            }

            if (BlueTooth.isConnected() && !isOnCalib) {
                int task_index = getSetTaskIndex();
                // A pending task request takes priority over everything else. doSetTask counts the
                // attempts and gives up after five.
                if (task_index >= 0) {
                    doSetTask(task_index);
                } else {
                    // A missing reply since the last send counts against the slot queried last.
                    // After ten misses without a status reply to reset the counter, the slot is
                    // marked disconnected (-1) and the count restarts.
                    if (!m_recvQueryMsg) {
                        CommonData.getDeviceByIndex(m_queryIndex).queryErrTimes++;
                        if (CommonData.getDeviceByIndex(m_queryIndex).queryErrTimes >= 10) {
                            setDeviceState(m_queryIndex, SAConstant.STATE_UNINSTALL);
                            CommonData.getDeviceByIndex(m_queryIndex).queryErrTimes = 0;
                        }
                    }
                    // During light calibration, every stage except 2 sends its calibration message
                    // instead of a query. In stage 2, normal querying continues so the measurement
                    // exam on slot 5 gets followed up.
                    if (is_light_calib && ligt_calib_stage != SAConstant.LIGHT_CALIB_STAGE_GET_LIGHTS) {
                        send_light_calib_cmd();
                    } else {
                        // A working slot whose leftTime has reached zero is queried next, so its
                        // result is collected promptly.
                        int finish_index = getFinishTaskIndex();
                        if (finish_index >= 0) {
                            m_queryIndex = finish_index;
                        } else {
                            int next_index = getNextIndex();
                            // When the round wraps (the next index is not above the current one)
                            // while the loading dialog is showing, the dialog is dismissed if
                            // m_onCheckDeviceState is set; otherwise the flag is set so the next
                            // wrap dismisses it. After bleConnected sets the flag, a single full
                            // pass closes the dialog and switches to two-second ticks.
                            if (next_index <= m_queryIndex && mLoadingDlg != null && mLoadingDlg.isShowing()) {
                                if (m_onCheckDeviceState) {
                                    mLoadingDlg.dismiss();
                                    m_onCheckDeviceState = false;
                                } else {
                                    m_onCheckDeviceState = true;
                                }
                            }
                            m_queryIndex = next_index;
                        }
                        // Runs for either the finished slot or the next slot. queryTaskRes clears
                        // m_recvQueryMsg before sending.
                        queryTaskRes(m_queryIndex);
                    }
                }
            }

            // Polls every second while devices are being checked and every two seconds afterwards.
            if (m_onCheckDeviceState) {
                m_handler.postDelayed(this, 1000);
            } else {
                m_handler.postDelayed(this, 2000);
            }
            // Upload processing runs on every tick, whether or not a device is connected.
            UploadRecord.do_upload_proc();
        }
    };
    /**
     * Returns the lowest working slot whose leftTime is 0, or -1. The left-time loop only
     * decrements values above zero, so a slot stays selected here until a reply changes its
     * status.
     */
    private int getFinishTaskIndex() {
        for (int i = 0; i < SAConstant.CHL_SINGLE_DEVICE_COUNT; ++i) {
            if (DeviceUtil.isDeviceOnWork(i) && CommonData.getDeviceByIndex(i).leftTime == 0) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Round-robin over the slots allowed by connect_type: 0 walks 0 to 8, 1 walks 0 to 6, and 2
     * alternates between 7 and 8. With type 1 and slot 5 connected, it always returns 5, so only
     * that slot is polled. For example, type 2 from 8 gives 7, and type 1 from 6 gives 0.
     */
    private int getNextIndex() {
        switch (connect_type) {
            case SAConstant.NO_DEVICE_CONNECTED:
                if (m_queryIndex + 1 >= SAConstant.CHL_SINGLE_DEVICE_COUNT) {
                    return 0;
                } else {
                    return m_queryIndex + 1;
                }
            case SAConstant.MEDICAL_DEVICE_CONNECTED:
                if (CommonData.getDeviceByIndex(SAConstant.CHL_SEMI_AUTO_DEVICE).status != SAConstant.STATE_UNINSTALL) {
                    return SAConstant.CHL_SEMI_AUTO_DEVICE;
                }
                if (m_queryIndex + 1 >= 7) {
                    return 0;
                } else {
                    return m_queryIndex + 1;
                }
            case SAConstant.ELECTRONIC_DEVICE_CONNECTED:
                if (m_queryIndex + 1 >= SAConstant.CHL_SINGLE_DEVICE_COUNT) {
                    return SAConstant.CHL_SINGLE_DEVICE_OXYGEN;
                } else {
                    return m_queryIndex + 1;
                }
        }
        // Reached only when connect_type is outside 0 to 2.
        return 0;
    }

    /**
     * 下发任务同步帧处理
     *
     * @param device_index 下发的设备序号
     */
    private void doSetTask(int device_index) {
        // After five attempts the pending flag is dropped and the counter reset, so an unanswered
        // request stops being sent. getExamRes clears the flag when a reply arrives.
        if (CommonData.getDeviceByIndex(device_index).setTaskTimes >= 5) {
            CommonData.getDeviceByIndex(device_index).setTaskTimes = 0;
            CommonData.getDeviceByIndex(device_index).onSetTaskProc = false;
        } else {
            CommonData.getDeviceByIndex(device_index).setTaskTimes++;
            setTaskRequest(device_index);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Reuses the static view by detaching it from any old parent and returning it as it is.
        // Nothing below runs again, so the loops and controls set up earlier stay in place.
        if (rootView != null) {
            ViewGroup parent = (ViewGroup) rootView.getParent();
            if (parent != null) {
                parent.removeView(rootView);
            }
            return rootView;
        }
        // Removes a query runnable still queued on an older handler before a new handler replaces
        // it.
        if (m_handler != null) {
            try {
                m_handler.removeCallbacks(runnableQueryDeviceTask);
            } catch (Exception e) {
                Log.e("Fishery TAG", Log.getStackTraceString(e));
            }
        }
        m_handler = new Handler();
        rootView = inflater.inflate(R.layout.fragment_single_exam, container, false);
        initDatas();
        initControls();

        // Storing this instance's toString makes any older query runnable exit on its next tick.
        strQueryTask = runnableQueryDeviceTask.toString();
        m_handler.post(runnableQueryDeviceTask);
        // If the Bluetooth permission check passes, the user is asked to enable Bluetooth, and a
        // phone without Bluetooth closes the activity. onRequestPermissionsResult also calls
        // initBlueTooth when request code 1 is granted for coarse location.
        if (BlueTooth.checkBluetoothPermission(this)) {
            if (!initBlueTooth()) {
                getActivity().finish();
            }
        }
        return rootView;
    }

    /**
     * Prepares the upload queue and the exam operation tables before any control or loop uses
     * them.
     */
    private void initDatas() {
        UploadRecord.UploadInit(getContext());
        ExamOperation.ExamOperationsInit();
    }

    /**
     * Binds every control to rootView, so it must run after inflation. The runnables later use
     * btnExam, txtLeftTime, txtExamState and the dilution radios set up here, and each dilution
     * group is restored from its stored setting.
     */
    private void initControls() {
        mLoadingDlg = new LoadingDialog(getContext());

        txtConnectDevice = rootView.findViewById(R.id.txtConnectDevice);
        txtConnectDevice.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onConnectButtonClicked();
            }
        });
        setConnectState(SAConstant.BLE_DISCONNECT);

        LinearLayout layDeviceView = rootView.findViewById(R.id.layDeviceView);
        LinearLayout layDeviceTitleView = rootView.findViewById(R.id.lay_params_title);

        // Each view sits at its SAConstant slot index, the index used everywhere: CommonData slot i,
        // the DeviceUtil type lookups, and the checks on the semi-auto, oxygen and ORP slots.
        mDeviceViews[SAConstant.CHL_SINGLE_DEVICE_ALKALI_NIT] = new SingleAlkaliNitDeviceView(getContext(), SAConstant.CHL_SINGLE_DEVICE_ALKALI_NIT);
        mDeviceViews[SAConstant.CHL_SINGLE_DEVICE_CAL_MAG] = new SingleCalMagDeviceView(getContext(), SAConstant.CHL_SINGLE_DEVICE_CAL_MAG);
        mDeviceViews[SAConstant.CHL_SINGLE_DEVICE_AM_NIT] = new SingleAmNitDeviceView(getContext(), SAConstant.CHL_SINGLE_DEVICE_AM_NIT);
        mDeviceViews[SAConstant.CHL_SINGLE_DEVICE_AM] = new SingleAmDeviceView(getContext(), SAConstant.CHL_SINGLE_DEVICE_AM);
        mDeviceViews[SAConstant.CHL_SINGLE_DEVICE_PH] = new SinglePhDeviceView(getContext(), SAConstant.CHL_SINGLE_DEVICE_PH);
        mDeviceViews[SAConstant.CHL_SEMI_AUTO_DEVICE] = new SemiAutoDeviceView(getContext(), SAConstant.CHL_SEMI_AUTO_DEVICE);
        mDeviceViews[SAConstant.CHL_SINGLE_DEVICE_ALKALI_PH] = new SingleAlkaliPhDeviceView(getContext(), SAConstant.CHL_SINGLE_DEVICE_ALKALI_PH);
        mDeviceViews[SAConstant.CHL_SINGLE_DEVICE_OXYGEN] = new SingleOxygenDeviceView(getContext(), SAConstant.CHL_SINGLE_DEVICE_OXYGEN);
        mDeviceViews[SAConstant.CHL_SINGLE_DEVICE_ORP] = new SingleOrpDeviceView(getContext(), SAConstant.CHL_SINGLE_DEVICE_ORP);

        // All views start hidden, and setDeviceState shows a slot when it first reports a status
        // other than -1.
        for (int i = 0; i < SAConstant.CHL_SINGLE_DEVICE_COUNT; ++i) {
            mDeviceViews[i].setVisibility(View.GONE);
            layDeviceView.addView(mDeviceViews[i]);
        }

        TextView txtMiscOperation;
        txtMiscOperation = rootView.findViewById(R.id.txtMiscOperation);
        txtMiscOperation.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!BlueTooth.isConnected()) {
                    Toast.makeText(getContext(), "未连接设备！", Toast.LENGTH_SHORT).show();
                    return;
                }

                // For BLE slots, the item list comes from one of two arrays, chosen by whether
                // slot 5 is connected. Positions 0, 1 and 2 map to a reagent change, a cleaning
                // exam and light calibration; other positions do nothing.
                if (connect_type == SAConstant.MEDICAL_DEVICE_CONNECTED) {
                    final String[] operations;
                    if (CommonData.getDeviceByIndex(SAConstant.CHL_SEMI_AUTO_DEVICE).status == SAConstant.STATE_UNINSTALL) {
                        operations = getContext().getResources().getStringArray(R.array.chlSingleMaintainOperation);
                    } else {
                        operations = getContext().getResources().getStringArray(R.array.chlSingleSemiAutoMaintainOperation);
                    }

                    new AlertDialog.Builder(getContext())
                            .setTitle("请选择要执行的维护操作")
                            .setIcon(R.drawable.ic_point_blue)
                            .setItems(operations, (dialog, which) -> {
                                switch (which) {
                                    case 0:
                                        addChangeReagentTask();
                                        break;
                                    case 1:
                                        // Cleaning reuses the exam path with isDeviceClean set.
                                        // Task requests then carry getCa(-1), and results go to
                                        // the clean pool.
                                        isDeviceClean = true;
                                        onExamButtonClicked();
                                        break;
                                    case 2:
                                        addLightCalibrationTask();
                                        break;
                                }
                            }).create().show();
                } else {
                    // Otherwise the menu belongs to slot 7 and opens only when that slot is
                    // connected. Every item opens the oxygen calibration dialog.
                    if (CommonData.getDeviceByIndex(SAConstant.CHL_SINGLE_DEVICE_OXYGEN).status == SAConstant.STATE_UNINSTALL) {
                        return;
                    }

                    final String[] operations = getContext().getResources().getStringArray(R.array.chlOxygenMaintainOperation);

                    new AlertDialog.Builder(getContext())
                            .setTitle("请选择要执行的维护操作")
                            .setIcon(R.drawable.ic_point_blue)
                            .setItems(operations, (dialog, which) -> addOxygenCalibTask())
                            .create().show();
                }
            }
        });

        txtExamState = rootView.findViewById(R.id.txtExamState);
        txtLeftTime = rootView.findViewById(R.id.txtLeftTime);
        // Starts as disconnected with zero left time until the left-time loop takes over.
        setStateText(SAConstant.STATE_UNINSTALL);
        txtLeftTime.setText(MiscUtils.getLeftTimeStr(0));

        txtPool = rootView.findViewById(R.id.txtPool);
        txtPool.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onConfigButtonClick(-1);
            }
        });
        // Restores the recent pool saved by writeRecentPool with the same two leading arguments.
        // updatePool falls back to no pool if that id is no longer known.
        updatePool(NetUtils.readRecentPool(getContext(), 0, 0));

        rad_am_check_1 = rootView.findViewById(R.id.rad_am_check_1);
        rad_am_check_2 = rootView.findViewById(R.id.rad_am_check_2);
        rad_am_check_3 = rootView.findViewById(R.id.rad_am_check_3);
        rad_am_check_4 = rootView.findViewById(R.id.rad_am_check_4);
        rad_am_check_5 = rootView.findViewById(R.id.rad_am_check_5);
        rad_nit_check_1 = rootView.findViewById(R.id.rad_nit_check_1);
        rad_nit_check_2 = rootView.findViewById(R.id.rad_nit_check_2);
        rad_nit_check_3 = rootView.findViewById(R.id.rad_nit_check_3);
        rad_nit_check_4 = rootView.findViewById(R.id.rad_nit_check_4);
        rad_nit_check_5 = rootView.findViewById(R.id.rad_nit_check_5);

        rad_am_group = rootView.findViewById(R.id.rad_grp_am_dilute);
        // Stores the am dilution choice as 0 to 4 based on the checked radio. Button 2 stores 1
        // and button 5 stores 4; any other id, including button 1, stores 0.
        rad_am_group.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                switch (checkedId) {
                    case R.id.rad_am_check_2:
                        NetUtils.writeAmDiluteType(rootView.getContext(), SAConstant.DILUTE_TYPE_5_MULTIPLE);
                        break;
                    case R.id.rad_am_check_3:
                        NetUtils.writeAmDiluteType(rootView.getContext(), SAConstant.DILUTE_TYPE_10_MULTIPLE);
                        break;
                    case R.id.rad_am_check_4:
                        NetUtils.writeAmDiluteType(rootView.getContext(), SAConstant.DILUTE_TYPE_20_MULTIPLE);
                        break;
                    case R.id.rad_am_check_5:
                        NetUtils.writeAmDiluteType(rootView.getContext(), SAConstant.DILUTE_TYPE_30_MULTIPLE);
                        break;
                    default:
                        NetUtils.writeAmDiluteType(rootView.getContext(), SAConstant.DILUTE_TYPE_NO_DILUTE);
                        break;
                }
            }
        });
        // Restores the saved choice. check() fires the listener above, which writes the same value
        // back.
        switch (NetUtils.readAmDiluteType(rootView.getContext())) {
            case SAConstant.DILUTE_TYPE_5_MULTIPLE:
                rad_am_group.check(R.id.rad_am_check_2);
                break;
            case SAConstant.DILUTE_TYPE_10_MULTIPLE:
                rad_am_group.check(R.id.rad_am_check_3);
                break;
            case SAConstant.DILUTE_TYPE_20_MULTIPLE:
                rad_am_group.check(R.id.rad_am_check_4);
                break;
            case SAConstant.DILUTE_TYPE_30_MULTIPLE:
                rad_am_group.check(R.id.rad_am_check_5);
                break;
            default:
                rad_am_group.check(R.id.rad_am_check_1);
                break;
        }

        rad_nit_group = rootView.findViewById(R.id.rad_grp_nit_dilute);
        // Same 0 to 4 mapping for the nit dilution setting, stored with writeNitDiluteType.
        rad_nit_group.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                switch (checkedId) {
                    case R.id.rad_nit_check_2:
                        NetUtils.writeNitDiluteType(rootView.getContext(), SAConstant.DILUTE_TYPE_5_MULTIPLE);
                        break;
                    case R.id.rad_nit_check_3:
                        NetUtils.writeNitDiluteType(rootView.getContext(), SAConstant.DILUTE_TYPE_10_MULTIPLE);
                        break;
                    case R.id.rad_nit_check_4:
                        NetUtils.writeNitDiluteType(rootView.getContext(), SAConstant.DILUTE_TYPE_20_MULTIPLE);
                        break;
                    case R.id.rad_nit_check_5:
                        NetUtils.writeNitDiluteType(rootView.getContext(), SAConstant.DILUTE_TYPE_30_MULTIPLE);
                        break;
                    default:
                        NetUtils.writeNitDiluteType(rootView.getContext(), SAConstant.DILUTE_TYPE_NO_DILUTE);
                        break;
                }
            }
        });
        switch (NetUtils.readNitDiluteType(rootView.getContext())) {
            case SAConstant.DILUTE_TYPE_5_MULTIPLE:
                rad_nit_group.check(R.id.rad_nit_check_2);
                break;
            case SAConstant.DILUTE_TYPE_10_MULTIPLE:
                rad_nit_group.check(R.id.rad_nit_check_3);
                break;
            case SAConstant.DILUTE_TYPE_20_MULTIPLE:
                rad_nit_group.check(R.id.rad_nit_check_4);
                break;
            case SAConstant.DILUTE_TYPE_30_MULTIPLE:
                rad_nit_group.check(R.id.rad_nit_check_5);
                break;
            default:
                rad_nit_group.check(R.id.rad_nit_check_1);
                break;
        }

        btnExam = rootView.findViewById(R.id.btnExam);
        // Disabled until the left-time loop sees an idle, connected device with no calibration
        // running.
        btnExam.setEnabled(false);
        set_all_dilute_controls_enable(btnExam.isEnabled());
        btnExam.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A normal exam clears the cleaning flag that the maintenance menu may have set.
                isDeviceClean = false;
                onExamButtonClicked();
            }
        });

        ImageView imgScan = rootView.findViewById(R.id.imgscan);

        // 设置点击事件监听器
        imgScan.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 检查权限并启动扫描活动
                if (checkCameraPermission()) {
                    startScanActivity();
                } else {
                    requestCameraPermission();
                }
            }
        });
    }

    private RadioButton rad_am_check_1;
    private RadioButton rad_am_check_2;
    private RadioButton rad_am_check_3;
    private RadioButton rad_am_check_4;
    private RadioButton rad_am_check_5;
    private RadioGroup rad_am_group;

    private RadioButton rad_nit_check_1;
    private RadioButton rad_nit_check_2;
    private RadioButton rad_nit_check_3;
    private RadioButton rad_nit_check_4;
    private RadioButton rad_nit_check_5;
    private RadioGroup rad_nit_group;

    private static final int PERMISSION_REQUEST_CODE = 100; // 相机权限请求码

    /**
     * The scan screen reports back through onActivityResult under REQUEST_SCAN_QRCODE, with a
     * POOL_ID extra.
     */
    private void startScanActivity() {
        // 启动扫描活动
        Intent intent = new Intent(getContext(), ScanActivity.class);
        startActivityForResult(intent, REQUEST_SCAN_QRCODE);
    }

    private boolean checkCameraPermission() {
        return ContextCompat.checkSelfPermission(getContext(), Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED;
    }

    private void requestCameraPermission() {
        // 请求相机权限
        requestPermissions(new String[]{Manifest.permission.CAMERA}, PERMISSION_REQUEST_CODE);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // 处理权限请求结果
        if (requestCode == PERMISSION_REQUEST_CODE) {
            // An empty grantResults array counts as denied and only shows the toast.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                // 权限被授予，启动扫描活动
                startScanActivity();
            } else {
                // 权限被拒绝，显示提示信息
                Toast.makeText(getContext(), "需要相机权限才能使用扫码功能", Toast.LENGTH_LONG).show();
            }
        }

        // Code 1 handles the coarse location permission used for Bluetooth scanning. If granted,
        // the enable-Bluetooth request proceeds. If it is denied and the system will no longer
        // show a rationale, the user is told to turn it on manually.
        if (requestCode == MY_PERMISSIONS_REQUEST_ACCESS_COARSE_LOCATION) {
            // 蓝牙扫描所需的位置权限结果
            // An interrupted request (empty arrays) counts as denied, as for the camera above.
            if (grantResults.length > 0 && permissions[0].equals(Manifest.permission.ACCESS_COARSE_LOCATION) && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                if (!initBlueTooth()) {
                    getActivity().finish();
                }
            } else {
                if (!ActivityCompat.shouldShowRequestPermissionRationale(getActivity(), Manifest.permission.ACCESS_COARSE_LOCATION)) {
                    Toast.makeText(getContext(), "扫描检测蓝牙设备的权限，请手动开启！", Toast.LENGTH_LONG).show();
                }
            }
        }
    }

    /**
     * Requires slot 7 to be connected. The dialog asks for air pressure in hectopascals, prefilled
     * with 1013.2.
     */
    private void addOxygenCalibTask() {
        if (CommonData.getDeviceByIndex(SAConstant.CHL_SINGLE_DEVICE_OXYGEN).status == SAConstant.STATE_UNINSTALL) {
            Toast.makeText(getContext(),
                    "当前设备未连接，请连接后再试！",
                    Toast.LENGTH_SHORT).
                    show();
            return;
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        builder.setTitle("请输入当前大气压（百帕）");

        EditText input = new EditText(getContext());
        input.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
        input.setText("1013.2");

        builder.setView(input);

        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                try {
                    float p = Float.parseFloat(input.getText().toString());
                    // The view receives the entered value divided by 10, so 1013.2 becomes 101.32,
                    // and is then moved to stage 4. Non-numeric input only shows a toast and
                    // changes nothing.
                    SingleOxygenDeviceView.setAirPressure(p / 10);
                    SingleOxygenDeviceView.setStage(SAConstant.STAGE_START_CALIB);
                    Toast.makeText(getContext(), "已校准，校准大气压为: " + p + "百帕", Toast.LENGTH_LONG).show();
                } catch (NumberFormatException e) {
                    Toast.makeText(getContext(), "请输入有效的数字", Toast.LENGTH_LONG).show();
                }
            }
        });
        builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });

        builder.create().show();
    }

    /**
     * Collects every connected, non-working slot among 0 to 6. After one confirmation, all of them
     * are queued for a reagent change. If none qualify, only a toast is shown; slots 7 and 8 are
     * never included.
     */
    private void addChangeReagentTask() {
        ArrayList<String> info = new ArrayList<String>();
        ArrayList<Integer> device_indexes = new ArrayList<Integer>();
        if (CommonData.getDeviceByIndex(SAConstant.CHL_SINGLE_DEVICE_ALKALI_NIT).status != SAConstant.STATE_UNINSTALL && !DeviceUtil.isDeviceOnWork(SAConstant.CHL_SINGLE_DEVICE_ALKALI_NIT)) {
            info.add("总碱/亚盐设备");
            device_indexes.add(SAConstant.CHL_SINGLE_DEVICE_ALKALI_NIT);
        }
        if (CommonData.getDeviceByIndex(SAConstant.CHL_SINGLE_DEVICE_CAL_MAG).status != SAConstant.STATE_UNINSTALL && !DeviceUtil.isDeviceOnWork(SAConstant.CHL_SINGLE_DEVICE_CAL_MAG)) {
            info.add("钙镁设备");
            device_indexes.add(SAConstant.CHL_SINGLE_DEVICE_CAL_MAG);
        }
        if (CommonData.getDeviceByIndex(SAConstant.CHL_SINGLE_DEVICE_AM_NIT).status != SAConstant.STATE_UNINSTALL && !DeviceUtil.isDeviceOnWork(SAConstant.CHL_SINGLE_DEVICE_AM_NIT)) {
            info.add("氨氮/亚盐设备");
            device_indexes.add(SAConstant.CHL_SINGLE_DEVICE_AM_NIT);
        }
        if (CommonData.getDeviceByIndex(SAConstant.CHL_SINGLE_DEVICE_AM).status != SAConstant.STATE_UNINSTALL && !DeviceUtil.isDeviceOnWork(SAConstant.CHL_SINGLE_DEVICE_AM)) {
            info.add("氨氮设备");
            device_indexes.add(SAConstant.CHL_SINGLE_DEVICE_AM);
        }
        if (CommonData.getDeviceByIndex(SAConstant.CHL_SINGLE_DEVICE_PH).status != SAConstant.STATE_UNINSTALL && !DeviceUtil.isDeviceOnWork(SAConstant.CHL_SINGLE_DEVICE_PH)) {
            info.add("pH设备");
            device_indexes.add(SAConstant.CHL_SINGLE_DEVICE_PH);
        }
        if (CommonData.getDeviceByIndex(SAConstant.CHL_SINGLE_DEVICE_ALKALI_PH).status != SAConstant.STATE_UNINSTALL && !DeviceUtil.isDeviceOnWork(SAConstant.CHL_SINGLE_DEVICE_ALKALI_PH)) {
            info.add("总碱/pH设备");
            device_indexes.add(SAConstant.CHL_SINGLE_DEVICE_ALKALI_PH);
        }
        if (CommonData.getDeviceByIndex(SAConstant.CHL_SEMI_AUTO_DEVICE).status != SAConstant.STATE_UNINSTALL && !DeviceUtil.isDeviceOnWork(SAConstant.CHL_SEMI_AUTO_DEVICE)) {
            info.add("半自动检测设备");
            device_indexes.add(SAConstant.CHL_SEMI_AUTO_DEVICE);
        }

        if (info.size() > 0) {
            new AlertDialog.Builder(getActivity())
                    .setTitle("系统提示")
                    .setMessage("请确认要更新所有设备的试剂？")
                    .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            addChangeReagentAll(device_indexes);
                        }
                    })
                    .setNegativeButton("返回", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {

                        }
                    })
                    .show();
        } else {
            Toast.makeText(getContext(),
                    "未连接需要更换试剂的设备或设备操作未结束，请稍后再试！",
                    Toast.LENGTH_SHORT)
                    .show();
        }
    }

    private void addChangeReagentAll(ArrayList<Integer> device_indexes) {
        for (Integer integer : device_indexes) {
            addChangeReagent(integer);
        }
    }

    /**
     * Queues a reagent change as command type 4. The query loop then sends it through doSetTask
     * and setTaskRequest, which converts the type with ExamOperation.getOprCode.
     */
    private void addChangeReagent(int device_index) {
        CommonData.getDeviceByIndex(device_index).onSetTaskProc = true;
        CommonData.getDeviceByIndex(device_index).setTaskCmdType = ExamOperation.TASK_CHANGE_REAGENTS;
        btnExam.setEnabled(false);
        set_all_dilute_controls_enable(btnExam.isEnabled());
    }

    /**
     * Light calibration requires slot 5 to be connected and idle. Confirming resets the round
     * counter and enters stage 1, which the query loop turns into a parameter request on its next
     * tick.
     */
    private void addLightCalibrationTask() {
        if (CommonData.getDeviceByIndex(SAConstant.CHL_SEMI_AUTO_DEVICE).status == SAConstant.STATE_UNINSTALL) {
            Toast.makeText(getContext(), "目前灯光校准仅支持半自动设备！", Toast.LENGTH_LONG).show();
            return;
        }
        if (DeviceUtil.isDeviceOnWork(SAConstant.CHL_SEMI_AUTO_DEVICE)) {
            Toast.makeText(getContext(), "当前操作未结束，请稍后！", Toast.LENGTH_SHORT).show();
            return;
        }
        new AlertDialog.Builder(getActivity())
                .setTitle("系统提示")
                .setMessage("请确认设备4个孔是否已经插上装有纯净水的干净试管？")
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        light_calib_times = 0;
                        is_light_calib = true;
                        ligt_calib_stage = SAConstant.LIGHT_CALIB_STAGE_GET_PARAM;
                    }
                })
                .setNegativeButton("返回", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {

                    }
                })
                .show();
    }

    /**
     * Runs once Bluetooth has been enabled. It starts the left-time loop under a fresh tag and
     * schedules the automatic connect for 200 ms later.
     */
    private void initHandler() {
        strLeftTimeTask = runnableUpdateLeftTimeTask.toString();
        m_handler.post(runnableUpdateLeftTimeTask);
        m_handler.postDelayed(runnableConnectBleTask, 200);
    }

    /**
     * Tag of the live query runnable, set in onCreateView. It is static so that a runnable from an
     * older fragment sees the change.
     */
    static private String strQueryTask = "";

    /**
     * Always resets all nine slots first: hidden, status -1, no time, no misses and no data. If
     * already connected, it only refreshes the label. With is_rescan, the scan screen opens.
     * Otherwise a missing address falls back to the stored default, and with neither available the
     * device picker opens. bleConnected receives the outcome.
     */
    private void connectBlueTooth(String address, boolean is_rescan) {
        int i;
        for (i = 0; i < SAConstant.CHL_SINGLE_DEVICE_COUNT; i++) {
            mDeviceViews[i].setVisibility(View.GONE);
            setDeviceState(i, SAConstant.STATE_UNINSTALL);
            CommonData.getDeviceByIndex(i).leftTime = 0;
            CommonData.getDeviceByIndex(i).queryErrTimes = 0;
            mDeviceViews[i].clearExamData();
        }
        if (BlueTooth.isConnected()) {
            setConnectState(SAConstant.BLE_CONNECTED);
            return;
        }
        if (is_rescan) {
            Intent serverIntent = new Intent(getActivity(), DeviceListActivity.class);
            startActivityForResult(serverIntent, REQUEST_CONNECT_DEVICE);
            return;
        }


        // is_default tells bleConnected to open the picker if the connection to the stored default
        // address fails.
        boolean is_default = false;
        if (address == null || address.length() == 0) {
            is_default = true;
            address = BleDevices.getDefaultDeviceAddress(getContext());
        }
        if (address == null || address.length() == 0) {
            selectBluetooth();
            return;
        }

        setConnectState(SAConstant.BLE_CONNECTING);
        mLoadingDlg.show("蓝牙连接中，请稍后！");
        BlueTooth.connectDevice(address, is_default, this);
    }

    /**
     * Unknown ids, including -1 from a scan without a pool, fall back to no pool and are not
     * stored. A valid id is saved as the recent pool. Every call clears the exam data shown in all
     * nine slot views.
     */
    void updatePool(int poolid) {
        PoolItem poolItem = CommonData.getPoolItemByPoolId(getContext(), poolid);
        String poolName = "（ 不测试 ）";
        if (poolItem == null) {
            poolid = -1;
        } else {
            poolName = poolItem.getPoolName();
            NetUtils.writeRecentPool(getContext(), 0, 0, poolid);
        }
        m_poolid = poolid;
        txtPool.setText(MiscUtils.set_underline_label(poolName));


        for (int i = 0; i < SAConstant.CHL_SINGLE_DEVICE_COUNT; ++i) {
            mDeviceViews[i].clearExamData();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case REQUEST_CONNECT_DEVICE:
                if (resultCode == Activity.RESULT_OK) {
                    String address = "";
                    if (data.getExtras() != null) {
                        address = data.getExtras().getString("BLE_ADDRESS", "");
                        // A double device is handed to the tab callback with its address instead
                        // of being connected here.
                        if (!data.getExtras().getBoolean("IS_DOUBLE_DEVICE_STR", false)) {
                            connectBlueTooth(address, false);
                        } else {
                            if (m_callback != null) {
                                m_callback.updateTab(address);
                            }
                        }
                    }
                }
                break;
            case REQUEST_EXAM_POOL:
                if (resultCode == Activity.RESULT_OK) {
                    int index = data.getIntExtra("POOL_INDEX", -1);
                    int poolid = data.getIntExtra("POOL_ID", -1);
                    // Only a negative POOL_INDEX updates the exam pool; any other result is
                    // ignored.
                    if (index < 0) {
                        updatePool(poolid);
                    }
                }
                break;
            case BLUETOOTH_RESPONSE:
                if (resultCode == Activity.RESULT_OK) {
                    // Bluetooth is now enabled, so the timers and the automatic connect start.
                    initHandler();
                } else if (resultCode == Activity.RESULT_CANCELED) {
                    Toast.makeText(getContext(), "蓝牙权限获取失败，请打开蓝牙！", Toast.LENGTH_LONG).show();
                }
                break;
            case REQUEST_SELECT_DEVICE:
                if (resultCode == Activity.RESULT_OK) {
                    int device_index = data.getIntExtra("BLE_DEVICE_INDEX", -1);
                    ArrayList<BleDeviceFormat> plist = BleDevices.getBleDeviceList(getContext());
                    String address = "";
                    // A valid pick with a stored address connects, or reconnects only if it
                    // differs from the current link. A pick without an address, or an index
                    // outside the list, drops any link and opens the scan screen.
                    if (device_index >= 0 && plist.size() > device_index) {
                        address = BleDevices.getAddressByDeviceId(getContext(), plist.get(device_index).getBleName());
                        if (plist.get(device_index).isDoubleDevice()) {
                            if (m_callback != null) {
                                m_callback.updateTab(address);
                            }
                        } else {
                            if (address != null && address.length() > 0) {
                                if (!BlueTooth.isConnected()) {
                                    connectBlueTooth(address, false);
                                } else {
                                    if (address.compareTo(BlueTooth.getAddress()) != 0) {
                                        BlueTooth.closeConnect();
                                        setConnectState(SAConstant.BLE_DISCONNECT);
                                        connectBlueTooth(address, false);
                                    }
                                }
                            } else {
                                if (BlueTooth.isConnected()) {
                                    BlueTooth.closeConnect();
                                    setConnectState(SAConstant.BLE_DISCONNECT);
                                }
                                Intent serverIntent = new Intent(getActivity(), DeviceListActivity.class);
                                startActivityForResult(serverIntent, REQUEST_CONNECT_DEVICE);
                            }
                        }
                    } else {
                        if (BlueTooth.isConnected()) {
                            BlueTooth.closeConnect();
                            setConnectState(SAConstant.BLE_DISCONNECT);
                        }
                        Intent serverIntent = new Intent(getActivity(), DeviceListActivity.class);
                        startActivityForResult(serverIntent, REQUEST_CONNECT_DEVICE);
                    }
                }
                break;
            case REQUEST_OXYGEN_CALIB:
                // Returning from oxygen calibration always resumes polling, whatever the result
                // code.
                isOnCalib = false;
                break;
            case REQUEST_SCAN_QRCODE: // 扫码后的结果代码
                // 检查是否是扫码的结果
                if (resultCode == Activity.RESULT_OK) {
                    // A result without POOL_ID passes -1, which updatePool treats as no pool.
                    int p = data.getIntExtra("POOL_ID", -1);
                    updatePool(p);
                }
                break;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        BlueTooth.stopSocket();
    }

    /**
     * Also the failure path of every send, so a failed write closes the link, and the label and
     * every slot show disconnected.
     */
    public void closeConnect() {
        BlueTooth.closeConnect();
        setConnectState(SAConstant.BLE_DISCONNECT);
        for (int i = 0; i < SAConstant.CHL_SINGLE_DEVICE_COUNT; i++)
            setDeviceState(i, SAConstant.STATE_UNINSTALL);
    }

    /**
     * Opens the saved-device picker if any devices are stored, otherwise the scan screen. The
     * results return as REQUEST_SELECT_DEVICE or REQUEST_CONNECT_DEVICE.
     */
    private void selectBluetooth() {
        ArrayList<BleDeviceFormat> plist = BleDevices.getBleDeviceList(getContext());
        // 弹出选择框，需要另一个Activity,选择完成后返回设备序号
        if (plist.size() > 0) {
            Intent intent = new Intent(getActivity(), BleDevicesListActivity.class);
            startActivityForResult(intent, REQUEST_SELECT_DEVICE);
        } else {
            // 无已配置的设备，只能跳转到蓝牙设备扫描界面
            Intent serverIntent = new Intent(getActivity(), DeviceListActivity.class);
            startActivityForResult(serverIntent, REQUEST_CONNECT_DEVICE);
        }
    }

    /**
     * Refuses to switch devices while a task request is pending. When Bluetooth is off, only a
     * toast appears; nothing here turns Bluetooth on.
     */
    public void onConnectButtonClicked() {
        if (getSetTaskIndex() >= 0) {
            Toast.makeText(getContext(), "下发任务过程中，不能切换蓝牙设备！", Toast.LENGTH_LONG).show();
            return;
        }
        if (!BlueTooth.isEnable()) {
            Toast.makeText(getActivity(), " 打开蓝牙中...", Toast.LENGTH_LONG).show();
        } else {
            selectBluetooth();
        }
    }

    /**
     * Refuses while any slot is working. Task requests for normal exams carry the current
     * m_poolid, and changing it mid-run would split one run across pools.
     */
    public void onConfigButtonClick(int index) {
        if (DeviceUtil.isAnyDeviceOnWork()) {
            Toast.makeText(getContext(), "当前测试任务尚未结束，不能修改测试鱼池！",
                    Toast.LENGTH_LONG).show();
            return;
        }

        Intent serverIntent = new Intent(getActivity(), PoolsListActivity.class);
        serverIntent.putExtra("EXAM_TYPE_INDEX", 0);
        serverIntent.putExtra("POOL_INDEX", index);
        startActivityForResult(serverIntent, REQUEST_EXAM_POOL);
    }

    /**
     * An exam requires a pool. addTask then queues every idle, checked slot.
     */
    public void onExamButtonClicked() {
        if (m_poolid < 0) {
            Toast.makeText(getActivity(), "未配置测试鱼池，请先配置测试鱼池！", Toast.LENGTH_LONG)
                    .show();
        } else {
            addTask();
        }
    }


    @Override
    public void bleConnected(boolean is_connect, boolean is_default) {
        // Ignores callbacks that arrive after the fragment has been detached.
        if (getActivity() == null) {
            return;
        }

        mLoadingDlg.dismiss();

        if (is_connect) {
            // Loads the locally stored formulas for this device into the calculators before
            // requesting fresh ones from the server. The type numbers read here match the first
            // four entries of the list below.
            CalSingleAmResUtils.parseFormula(NetUtils.readFormula(getContext(), BlueTooth.getBleName(), SAConstant.MEDICAL_CONTROL_AM));
            CalSingleResUtils.parseAmNitFormula(NetUtils.readFormula(getContext(), BlueTooth.getBleName(), SAConstant.MEDICAL_CONTROL_AM_NIT));
            CalSingleResUtils.parseNitFormula(NetUtils.readFormula(getContext(), BlueTooth.getBleName(), SAConstant.MEDICAL_CONTROL_ALKALI_NIT));
            CalSinglePhResUtils.parseFormula(NetUtils.readFormula(getContext(), BlueTooth.getBleName(), SAConstant.MEDICAL_CONTROL_PH));

            ArrayList<Integer> device_types = new ArrayList<Integer>();
            device_types.add(SAConstant.MEDICAL_CONTROL_AM);
            device_types.add(SAConstant.MEDICAL_CONTROL_PH);
            device_types.add(SAConstant.MEDICAL_CONTROL_AM_NIT);
            device_types.add(SAConstant.MEDICAL_CONTROL_ALKALI_NIT);
            ExamWebMsgHandler.getDeviceFormulas(getContext(), BlueTooth.getBleName(), device_types);

            // The same list is extended, so parameters are requested for types 9, 5, 1, 7, 3, 6
            // and 10.
            device_types.add(SAConstant.MEDICAL_CONTROL_CAL_MAG);
            device_types.add(SAConstant.MEDICAL_CONTROL_ALKALI_PH);
            device_types.add(SAConstant.MEDICAL_CONTROL_SEMI_AUTO);
            ExamWebMsgHandler.getDeviceParams(getContext(), BlueTooth.getBleName(), device_types);

            mLoadingDlg.show("检索连接设备中，请稍后！");

            // Resets polling to scan all nine slots from 0 at one-second ticks. The loading dialog
            // closes after a full pass, as handled in the query loop.
            connect_type = SAConstant.NO_DEVICE_CONNECTED;
            m_queryIndex = 0;
            m_onCheckDeviceState = true;

            // The next parsed result may then restore the pool this device last tested.
            is_reconnect = true;
            setConnectState(SAConstant.BLE_CONNECTED);
            // Remembers the device and makes it the default for the next automatic connect.
            BleDevices.addNewBleDevice(getContext(), BlueTooth.getBleName(), BlueTooth.getAddress());
            BleDevices.setDefaultDeviceAddress(getContext(), BlueTooth.getAddress());
            Toast.makeText(getActivity(), "连接蓝牙<" + BlueTooth.getBleName() + ">成功！",
                    Toast.LENGTH_SHORT).show();
        } else {
            setConnectState(SAConstant.BLE_DISCONNECT);
            Toast.makeText(getActivity(), "连接蓝牙失败！", Toast.LENGTH_SHORT)
                    .show();

            // Only a failed connection to the stored default opens the picker. A failure on an
            // explicit address just shows the toast.
            if (is_default) {
                selectBluetooth();
            }
        }
    }

    /**
     * Returns false only when Bluetooth is unavailable. Otherwise it asks the user to enable
     * Bluetooth and continues in onActivityResult under BLUETOOTH_RESPONSE.
     */
    private boolean initBlueTooth() {
        if (!BlueTooth.isAvailable()) {
            Toast.makeText(getActivity(), "无法打开手机蓝牙，请确认手机是否有蓝牙功能！",
                    Toast.LENGTH_LONG).show();
            return false;
        }

        Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
        startActivityForResult(enableBtIntent, BLUETOOTH_RESPONSE);

        return true;
    }

    /**
     * 蓝牙状态更新（currStatus：断开/连接中/已连接）
     */
    private void setConnectState(int currStatus) {

        // Does nothing before the controls exist or after detach. 1 shows connecting, 2 shows
        // connected with the device name, and any other value shows disconnected.
        if (txtConnectDevice == null || getContext() == null) {
            return;
        }

        if (currStatus != SAConstant.BLE_CONNECTING && currStatus != SAConstant.BLE_CONNECTED) {
            txtConnectDevice
                    .setCompoundDrawablesWithIntrinsicBounds(
                            R.drawable.ic_ble_disconnect, 0, 0, 0);
            txtConnectDevice.setText(MiscUtils.set_underline_label("未连接设备"));
        } else if (currStatus == SAConstant.BLE_CONNECTING) {
            txtConnectDevice.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_ble_disconnect, 0, 0, 0);
            SpannableString spa = new SpannableString("连接中，请稍候...");
            txtConnectDevice.setText(spa);
        } else {
            txtConnectDevice.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_ble_connect, 0, 0, 0);
            txtConnectDevice.setText(MiscUtils.set_underline_label("已连接单路设备<" + BlueTooth.getBleName() + ">"));
        }
    }


    @Override
    public void stopTest(int task_type, int reason) {
        // Any task_type other than 1 counts as a reply for the polling loop. Reason 3 shows the
        // connection-lost toast and closes the link.
        if (task_type != SAConstant.BLE_SEND_EXAM_TASK_FLAG) {
            m_recvQueryMsg = true;
        }
        if (reason == SAConstant.REASON_BLUETOOTH_DISCONNECT_ERROR) {
            try {
                Toast.makeText(getContext(), "蓝牙连接中断！", Toast.LENGTH_SHORT).show();
            } catch (Exception e) {
                e.printStackTrace();
            }
            closeConnect();
        }
    }

    @Override
    public void get485CmdRes(String msg) {
        byte[] tmp = new byte[1024];
        int cmd_type = -1;
        m_recvQueryMsg = true;
        // The hex text is turned back into bytes, and the first byte chooses the view: 4 goes to
        // slot 7 and 5 to slot 8. Other values only count as a reply.
        DataUtil.str2Hex(msg.getBytes(), tmp);
        cmd_type = tmp[0];
        switch (cmd_type) {
            case 4:   // 溶氧
                // The view parses the reply using the current pool id and returns the new status
                // for its slot.
                int state = ((SingleOxygenDeviceView) mDeviceViews[SAConstant.CHL_SINGLE_DEVICE_OXYGEN]).get485CmdRes(msg, m_poolid);
                setDeviceState(SAConstant.CHL_SINGLE_DEVICE_OXYGEN, state);
                break;
            case 5:  // 氧化还原
                state = ((SingleOrpDeviceView) mDeviceViews[SAConstant.CHL_SINGLE_DEVICE_ORP]).get485CmdRes(msg, m_poolid);
                setDeviceState(SAConstant.CHL_SINGLE_DEVICE_ORP, state);
                break;
        }

    }

    @Override
    public void getExamRes(AddTaskResMsg addTaskResMsg) {
        // Reply to a task request. A null message or an unknown slot is ignored.
        if (addTaskResMsg == null) {
            return;
        }
        int device_index;
        device_index = DeviceUtil.getIndexByDeviceType(addTaskResMsg.getDt());
        if (device_index < 0) {
            return;
        }

        // Clears the pending flag so doSetTask stops resending, and takes the left time from the
        // reply.
        CommonData.getDeviceByIndex(device_index).onSetTaskProc = false;
        CommonData.getDeviceByIndex(device_index).leftTime = addTaskResMsg.getLt();

        // A zero getR maps the operation type to a status: 1 to 4, 2 to 6, 3 to 7, 4 to 5, and
        // anything else to 1. A non-zero value only shows a failure toast and leaves the status
        // unchanged.
        if (addTaskResMsg.getR() == SAConstant.RES_TASK_EXCUTING) {
            switch (ExamOperation.getOprTypeByCode(addTaskResMsg.getCt())) {
                case ExamOperation.TASK_CLEAN_DEVICE:   // 清洗
                    setDeviceState(device_index, SAConstant.STATE_CLEAN);
                    Toast.makeText(getContext(), "启动清洗设备！", Toast.LENGTH_SHORT).show();
                    break;
                case ExamOperation.TASK_CALIBRATION:  // 设备校准
                    setDeviceState(device_index, SAConstant.STATE_CALIBRATION);
                    Toast.makeText(getContext(), "启动设备校准！", Toast.LENGTH_SHORT).show();
                    break;
                case ExamOperation.TASK_PH_CALIBRATION:
                    setDeviceState(device_index, SAConstant.STATE_PH_CALIBRATION);
                    Toast.makeText(getContext(), "启动pH校准！", Toast.LENGTH_SHORT).show();
                    break;
                case ExamOperation.TASK_CHANGE_REAGENTS:
                    setDeviceState(device_index, SAConstant.STATE_CHANGE_REAGENT);
                    Toast.makeText(getContext(), "启动更换试剂！", Toast.LENGTH_SHORT).show();
                    break;
                default:
                    setDeviceState(device_index, SAConstant.STATE_IN_WORK);
                    if (!is_light_calib) {
                        Toast.makeText(getContext(), "启动测试！", Toast.LENGTH_SHORT).show();
                    }
                    break;
            }
        } else {
            Toast.makeText(getContext(), "启动测试失败，请稍后再试！", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Handles one light-calibration measurement. The record is filed under the clean pool, or only
     * advances the upload time when there is none. Once MAX_LIGHT_CALIB_TIMES rounds have run, or
     * when calculateNewPWMParameters returns false, calibration ends and the parameters are
     * uploaded. Otherwise stage 3 sends the new values on the next tick.
     */
    private void check_light_calib_values(UploadLogFormat uploadLogFormat) {
        // An unreadable reply (no record) ends calibration, as the query loop's stage 0 does.
        if (uploadLogFormat == null) {
            is_light_calib = false;
            ligt_calib_stage = SAConstant.LIGHT_CALIB_STAGE_NONE;
            return;
        }
        // Slot 0 holds the pre-reading blue and slot 1 the after-reading blue for one index type.
        // Slots 2 and 3 hold the after-reading blue of two other types, and all four appear in the
        // final toast.
        int[] values = new int[4]; // 校准后灯光
        for (DetectValueFormat value : uploadLogFormat.getValueList()) {
            if (value.getIndexType() == MiscUtils.getIndexTypeByEt(SAConstant.OPR_AM)) {
                values[0] = value.getPreBlue();
                values[1] = value.getAfterBlue();
            }
            if (value.getIndexType() == MiscUtils.getIndexTypeByEt(SAConstant.OPR_NIT)) {
                values[2] = value.getAfterBlue();
            }
            if (value.getIndexType() == MiscUtils.getIndexTypeByEt(SAConstant.OPR_PH)) {
                values[3] = value.getAfterBlue();
            }
        }

        // Without a clean pool the record is not queued at all; only the latest upload time for
        // this device is advanced.
        int pool_id = CommonData.getCleanPoolId(getContext());

        if (pool_id >= 0) {
            for (DetectValueFormat detectValueFormat : uploadLogFormat.getValueList()) {
                detectValueFormat.setPoolId(pool_id);
            }
            UploadRecord.addRecord(getContext(), uploadLogFormat);
        } else {
            NetUtils.writeLatestUploadTime(getContext(), uploadLogFormat.getDeviceId(),
                    uploadLogFormat.getDeviceIndex(), uploadLogFormat.getTi());
        }

        // Reaching the cap ends calibration even if the values would still change. For example,
        // the fifth round finishes here because do_light_calib_get_light has counted
        // light_calib_times up to 5.
        if (light_calib_times >= MAX_LIGHT_CALIB_TIMES) {
            is_light_calib = false;
            ligt_calib_stage = SAConstant.LIGHT_CALIB_STAGE_NONE;
            ExamWebMsgHandler.setDeviceParams(getContext(), BlueTooth.getBleName(),
                    SAConstant.MEDICAL_CONTROL_SEMI_AUTO, SemiAutoDeviceLightCalib.generateUploadParamString(uploadLogFormat.getDeviceId()));

            Toast.makeText(getContext(), "灯光校准完成，校准后灯光 : " + values[0] + "," + values[1] + "," + values[2] + "," + values[3], Toast.LENGTH_LONG).show();
        } else {
            // A true result means new PWM values exist, and stage 3 makes the query loop send
            // them. setParamRes then starts the next round.
            if (SemiAutoDeviceLightCalib.calculateNewPWMParameters(uploadLogFormat.getDeviceId(), values, SemiAutoDeviceLightCalib.TARGET_LIGHT)) {
                Log.v("Fishery TAG", "new params : " + SemiAutoDeviceLightCalib.generateUpdateParamString(uploadLogFormat.getDeviceId()));
                ligt_calib_stage = SAConstant.LIGHT_CALIB_STAGE_UPDATE_PARAM;
            } else {
                is_light_calib = false;
                ligt_calib_stage = SAConstant.LIGHT_CALIB_STAGE_NONE;
                ExamWebMsgHandler.setDeviceParams(getContext(), BlueTooth.getBleName(),
                        SAConstant.MEDICAL_CONTROL_SEMI_AUTO, SemiAutoDeviceLightCalib.generateUploadParamString(uploadLogFormat.getDeviceId()));

                Toast.makeText(getContext(), "灯光校准完成，校准后灯光 : " + values[0] + "," + values[1] + "," + values[2] + "," + values[3], Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * Builds an upload record from a light-calibration reply, or returns null. The ca field needs
     * two ';' fields: a decimal pool id and a hex time, so '12;1a' gives pool 12 and time 26. The
     * res field is expected to hold four ';' entries, where the first character is a hole number
     * from 1 to 4 and the text from index 2 onward is that hole's color values.
     */
    UploadLogFormat getLightCalibResult(GetDevStateResMsg msg, int device_index) {
        int poolid = 0;
        long ti = 0;
        String[] light_calib_values = new String[4];
        String ca = msg.getCa();
        String[] vs = ca.split(";");
        if (vs.length < 2) {
            Toast.makeText(getContext(), "测试结果解析失败！", Toast.LENGTH_SHORT).show();
            return null;
        }
        try {
            poolid = Integer.parseInt(vs[0]);
            ti = Long.parseLong(vs[1], 16);
        } catch (Exception e) {
            Log.e("Fishery TAG", Log.getStackTraceString(e));
            return null;
        }

        for (int i = 0; i <= 3; i++) {
            light_calib_values[i] = "";
        }

        ca = msg.getRes();
        String[] hole_items = ca.split(";");

        UploadLogFormat uploadLogFormat = new UploadLogFormat();
        uploadLogFormat.setDeviceId(BlueTooth.getBleName());
        uploadLogFormat.setTi(ti);

        ArrayList<DetectValueFormat> result = new ArrayList<>();
        try {
            // Entries shorter than three characters, or with a hole number outside 1 to 4, are
            // skipped and leave that hole empty.
            if (hole_items.length == 4) {
                for (String s0 : hole_items) {
                    if (s0.length() < 3) continue;
                    int hole = Integer.parseInt(s0.substring(0, 1));
                    if (hole < 1 || hole > 4)
                        continue;
                    light_calib_values[hole - 1] = s0.substring(2);
                }
            }

            double indexValue = 0;
            int indexDecimals = 0;
            ExamColorRes examColor;

            // Hole 1 is prefixed to holes 2, 3 and 4 to form three color sets, evaluated as total
            // ammonia, nitrite and pH.
            for (int i = 1; i <= 3; i++) {
                StringBuilder originColor = new StringBuilder();
                // For example, hole 1 '10,20,30' and hole 3 '40,50,60' give six values, recorded
                // as originColor '10,20,30,40,50,60;'.
                String[] vs0 = (light_calib_values[0] + "," + light_calib_values[i]).split(",");
                int[] colorValues = new int[vs0.length];
                for (int j = 0; j < vs0.length; ++j) {
                    colorValues[j] = Integer.parseInt(vs0[j]);
                    if (j == vs0.length - 1) {
                        originColor.append(colorValues[j]).append(";");
                    } else {
                        originColor.append(colorValues[j]).append(",");
                    }
                }
                examColor = new ExamColorRes(colorValues);

                switch (i) {
                    case 1: // 总氨
                        indexValue = CalSingleAmResUtils.calSemiRes(getContext(), examColor);
                        MiscUtils.getAmNitResByStandard(indexValue, 1, NetUtils.readAmNitStandard(getContext()));
                        indexDecimals = MiscUtils.getDataLengthByStandard(SAConstant.OPR_AM, NetUtils.readAmNitStandard(getContext()));
                        break;
                    case 2:// 亚盐
                        indexValue = CalSingleResUtils.calRes(getContext(), 2, examColor);
                        MiscUtils.getAmNitResByStandard(indexValue, 2, NetUtils.readAmNitStandard(getContext()));
                        indexDecimals = MiscUtils.getDataLengthByStandard(SAConstant.OPR_NIT, NetUtils.readAmNitStandard(getContext()));
                        break;
                    case 3: // pH
                        indexValue = CalSinglePhResUtils.calRes(examColor);
                        indexDecimals = 1;
                        break;
                }

                DetectValueFormat detectValueFormat = new DetectValueFormat();
                detectValueFormat.setPoolId(poolid);
                detectValueFormat.setIndexType(MiscUtils.getIndexTypeByChemistryExamType(i));
                detectValueFormat.setOriginValues(originColor.toString());
                detectValueFormat.setValue(MiscUtils.getDecimalByLen(indexValue, indexDecimals));
                detectValueFormat.setPreRed(examColor.getPreRed());
                detectValueFormat.setPreGreen(examColor.getPreGreen());
                detectValueFormat.setPreBlue(examColor.getPreBlue());
                detectValueFormat.setAfterRed(examColor.getAfterRed());
                detectValueFormat.setAfterGreen(examColor.getAfterGreen());
                detectValueFormat.setAfterBlue(examColor.getAfterBlue());
                result.add(detectValueFormat);

                // The first set also produces a turbidity entry with one decimal place and the
                // same colors.
                if (i == 1) {
                    DetectValueFormat detectValueFormat1 = new DetectValueFormat();
                    detectValueFormat1.setPoolId(poolid);
                    detectValueFormat1.setIndexType(MiscUtils.getIndexTypeByChemistryExamType(4));
                    detectValueFormat1.setOriginValues(originColor.toString());
                    indexValue = CalSingleResUtils.getTurbidity(examColor);
                    detectValueFormat1.setValue(MiscUtils.getDecimalByLen(indexValue, 1));
                    detectValueFormat1.setPreRed(examColor.getPreRed());
                    detectValueFormat1.setPreGreen(examColor.getPreGreen());
                    detectValueFormat1.setPreBlue(examColor.getPreBlue());
                    detectValueFormat1.setAfterRed(examColor.getAfterRed());
                    detectValueFormat1.setAfterGreen(examColor.getAfterGreen());
                    detectValueFormat1.setAfterBlue(examColor.getAfterBlue());
                    result.add(detectValueFormat1);
                }
            }
            uploadLogFormat.setValueList(result);
            uploadLogFormat.setDeviceIndex(SAConstant.MEDICAL_CONTROL_SEMI_AUTO);
            return uploadLogFormat;
        } catch (Exception e) {
            Log.e("Fishery TAG", Log.getStackTraceString(e));
        }
        return null;
    }

    /**
     * Routes a finished exam reply. During light calibration it goes to the calibration path.
     * Otherwise the slot view parses it into a record for the upload queue; cleaning results go to
     * the clean pool or, without one, only advance the upload time.
     */
    private void parseRes(GetDevStateResMsg msg, int device_index) {
        String ca = msg.getCa();
        String[] vs = ca.split(";");

        if (is_light_calib) {
            check_light_calib_values(getLightCalibResult(msg, device_index));
            return;
        }

        // After a reconnect, the pool id in the ca field is restored, so '7;5f' selects pool 7.
        // Zero or negative ids are ignored. A numeric first field clears the flag, while a
        // non-numeric one leaves it set for the next result.
        if (is_reconnect && vs.length == 2) {
            try {
                int poolid = Integer.parseInt(vs[0]);
                if (poolid > 0) {
                    updatePool(poolid);
                }
                is_reconnect = false;
            } catch (Exception e) {
                Log.e("Fishery TAG", Log.getStackTraceString(e));
            }
        }

        // A null record means the view could not parse the reply, and nothing is stored.
        UploadLogFormat uploadLogFormat = mDeviceViews[device_index].getResult(msg);
        if (uploadLogFormat == null) {
            return;
        }

        MaintainLog.add_log("do parse res " + BlueTooth.getBleName() + " (" + uploadLogFormat.getDeviceIndex() + ")");

        if (isDeviceClean) {
            int pool_id = CommonData.getCleanPoolId(getContext());
            if (pool_id >= 0) {
                for (DetectValueFormat detectValueFormat : uploadLogFormat.getValueList()) {
                    detectValueFormat.setPoolId(pool_id);
                }
                UploadRecord.addRecord(getContext(), uploadLogFormat);
            } else {
                NetUtils.writeLatestUploadTime(getContext(), uploadLogFormat.getDeviceId(),
                        uploadLogFormat.getDeviceIndex(), uploadLogFormat.getTi());
            }
        } else {
            UploadRecord.addRecord(getContext(), uploadLogFormat);
        }
    }

    /**
     * True when the first ';' field of ca is a negative integer. For example, '-1;5f' is true,
     * while '3;5f', an empty string, a single field or a non-numeric value are false.
     */
    private boolean isCleanDevice(String ca) {
        if (ca.length() == 0) {
            return false;
        }
        String[] vs = ca.split(";");
        if (vs.length < 2) {
            return false;
        }
        try {
            return Integer.parseInt(vs[0]) < 0;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Reads the second ';' field of ca as hexadecimal, so '3;ff' gives 255. Returns -1 when the
     * field is missing or cannot be parsed.
     */
    private long getTime(String ca) {
        if (ca.length() == 0) {
            return -1;
        }
        String[] vs = ca.split(";");
        if (vs.length < 2) {
            return -1;
        }
        try {
            return Long.parseLong(vs[1], 16);
        } catch (Exception e) {
            return -1;
        }
    }

    @Override
    public void showDevState(GetDevStateResMsg getDevStateResMsg) {
        if (getDevStateResMsg == null) {
            return;
        }

        // Status reply for one slot. It resets the slot's miss count and stores the left time from
        // getLt.
        int device_index = DeviceUtil.getIndexByDeviceType(getDevStateResMsg.getDt());
        if (device_index < 0) {
            return;
        }

        m_recvQueryMsg = true;

        CommonData.getDeviceByIndex(device_index).queryErrTimes = 0;
        CommonData.getDeviceByIndex(device_index).leftTime = getDevStateResMsg.getLt();

        // A getCt value of 0 sets status 0, not started. Otherwise getR decides: 0 means finished,
        // 1 means in progress, and anything else sets failed status 3.
        if (getDevStateResMsg.getCt() == 0) {
            setDeviceState(device_index, SAConstant.STATE_IDLE);
        } else {
            int state;
            isDeviceClean = isCleanDevice(getDevStateResMsg.getCa());
            switch (getDevStateResMsg.getR()) {
                case SAConstant.QRY_TASK_FINISHED:
                    // The status check makes each finished run handled once, so repeated replies
                    // while the status stays 2 neither parse nor log again. Only an exam operation
                    // with non-empty res and ca is parsed. A reagent change is logged to the
                    // server only when its time is newer than the stored maintain time, which is
                    // then updated.
                    if (CommonData.getDeviceByIndex(device_index).status != SAConstant.STATE_WORK_FINISHED) {
                        setDeviceState(device_index, SAConstant.STATE_WORK_FINISHED);
                        if (getDevStateResMsg.getCt() == ExamOperation.getOprCode(ExamOperation.TASK_EXAM) &&
                                getDevStateResMsg.getRes().length() > 0 &&
                                getDevStateResMsg.getCa().length() > 0) {
                            parseRes(getDevStateResMsg, device_index);
                        }
                        if (getDevStateResMsg.getCt() == ExamOperation.getOprCode(ExamOperation.TASK_CHANGE_REAGENTS)) {
                            int device_type = DeviceUtil.getDeviceTypeByIndex(device_index);
                            long ti = getTime(getDevStateResMsg.getCa());
                            if (ti > 0) {
                                if (ti > NetUtils.readLatestMaintainTime(getContext(), BlueTooth.getBleName(), device_type, SAConstant.MAINTAIN_TYPE_CHANGE_REAGENT)) {
                                    ExamWebMsgHandler.addMaintainOprLog(getContext(), BlueTooth.getBleName(), device_type, ti, SAConstant.MAINTAIN_TYPE_CHANGE_REAGENT);
                                    NetUtils.writeLatestMaintainTime(getContext(), BlueTooth.getBleName(), device_type, SAConstant.MAINTAIN_TYPE_CHANGE_REAGENT, ti);
                                }
                            }
                        }
                    }
                    break;
                case SAConstant.QRY_TASK_EXCUTING: // 操作中
                    // Uses the same operation-to-status mapping as getExamRes.
                    switch (ExamOperation.getOprTypeByCode(getDevStateResMsg.getCt())) {
                        case ExamOperation.TASK_CLEAN_DEVICE: // 清洗
                            state = SAConstant.STATE_CLEAN;
                            break;
                        case ExamOperation.TASK_CALIBRATION: // 设备校准
                            state = SAConstant.STATE_CALIBRATION;
                            break;
                        case ExamOperation.TASK_PH_CALIBRATION: // pH校准
                            state = SAConstant.STATE_PH_CALIBRATION;
                            break;
                        case ExamOperation.TASK_CHANGE_REAGENTS: // 更换试剂
                            state = SAConstant.STATE_CHANGE_REAGENT;
                            break;
                        default:
                            state = SAConstant.STATE_IN_WORK;
                            break;
                    }

                    setDeviceState(device_index, state);
                    break;
                default:
                    setDeviceState(device_index, SAConstant.STATE_ERROR);
                    break;
            }
        }
    }

    @Override
    public void queryParamRes(GetParamsResMsg getParamsResMsg) {
        // Counts as a reply even when the message is null. When the PWM parameters parse, the
        // first measurement round starts.
        m_recvQueryMsg = true;
        if (getParamsResMsg == null) {
            return;
        }
        Log.v("Fishery TAG", "get semi auto device params : <" + getParamsResMsg.getP() + ">");
        if (SemiAutoDeviceLightCalib.parsePWMParameters(BlueTooth.getBleName(), getParamsResMsg.getP())) {
            do_light_calib_get_light();
        }
    }

    /**
     * Starts one light-calibration measurement. It queues a normal exam on slot 5, moves to stage
     * 2 so the query loop only polls, and counts the round; five calls reach
     * MAX_LIGHT_CALIB_TIMES.
     */
    void do_light_calib_get_light() {
        CommonData.getDeviceByIndex(SAConstant.CHL_SEMI_AUTO_DEVICE).onSetTaskProc = true;
        CommonData.getDeviceByIndex(SAConstant.CHL_SEMI_AUTO_DEVICE).setTaskTimes = 0;
        CommonData.getDeviceByIndex(SAConstant.CHL_SEMI_AUTO_DEVICE).setTaskCmdType = ExamOperation.TASK_EXAM;
        ligt_calib_stage = SAConstant.LIGHT_CALIB_STAGE_GET_LIGHTS;
        light_calib_times++;
    }

    @Override
    public void setParamRes(BleResMsg bleResMsg) {
        m_recvQueryMsg = true;
        if (bleResMsg == null) {
            return;
        }
        // During calibration, the acknowledgement of written values starts another measurement
        // round. Otherwise it marks the slot's parameters as set, so queryTaskRes does not write
        // them again.
        if (is_light_calib) {
            do_light_calib_get_light();
            return;
        }
        int device_index = DeviceUtil.getIndexByDeviceType(bleResMsg.getDt());
        if (device_index < 0) {
            return;
        }
        CommonData.getDeviceByIndex(device_index).paramSetted = true;
    }

    @Override
    public void setWifiRes(BleResMsg bleResMsg) {
        // Only counts as a reply for the polling loop.
        m_recvQueryMsg = true;
    }

    /**
     * Queues a normal exam (command type 0) for each idle slot whose view is checked and clears
     * that slot's old data; the query loop then sends one request per tick. The button is disabled
     * even when nothing was queued, and the left-time loop re-enables it once all slots are idle.
     */
    private void addTask() {

        for (int i = 0; i < SAConstant.CHL_SINGLE_DEVICE_COUNT; ++i) {
            if (!DeviceUtil.isDeviceIdle(i) || !mDeviceViews[i].isChecked()) {
                continue;
            }
            mDeviceViews[i].clearExamData();
            CommonData.getDeviceByIndex(i).onSetTaskProc = true;
            CommonData.getDeviceByIndex(i).setTaskTimes = 0;
            CommonData.getDeviceByIndex(i).setTaskCmdType = ExamOperation.TASK_EXAM;
        }

        btnExam.setEnabled(false);
        set_all_dilute_controls_enable(btnExam.isEnabled());
    }

    public void sendMsg(String msg, int oprtype) {
        // A failed send closes the link, so the label shows disconnected.
        if (!BlueTooth.sendText(msg, oprtype, this)) {
            closeConnect();
        }
    }

    /**
     * Builds a 485 frame in a 20-byte buffer and logs it as hex text at two characters per byte,
     * so 8 bytes become 16 characters. It then sends the raw bytes, and a failure shows a toast
     * and closes the link.
     */
    private void SendCmd(DevCmd devCmd) {
        byte[] devcmd = new byte[20];
        int len = devCmd.genCmd(devcmd);
        byte[] strsend = new byte[len * 2];
        DataUtil.hex2Str(devcmd, len, strsend);

        String send = new String(strsend);
        Log.v("Fishery TAG", "485 Send Cmd : " + send);
        MaintainLog.add_log("ble send " + BlueTooth.getBleName() + " : " + send);
        if (!BlueTooth.send485CmdData(devcmd, len, this)) {
            Toast.makeText(getActivity(), "发送指令失败！", Toast.LENGTH_SHORT)
                    .show();
            closeConnect();
        }

    }

    /**
     * 下发设备测试任务
     */
    private void setTaskRequest(int deviceIndex) {

        // Slots 7 and 8 get no task message. The run is started locally with 76 left-time ticks,
        // the view's stage is set, and the slot is queried at once. Slots 0 to 6 get an
        // AddTaskReqMsg built from the queued command type and the view's parameters, answered
        // through getExamRes.
        if (deviceIndex >= 7) {
            setDeviceState(deviceIndex, SAConstant.STATE_IN_WORK);
            CommonData.getDeviceByIndex(deviceIndex).examTimes = 0;
            CommonData.getDeviceByIndex(deviceIndex).onSetTaskProc = false;
            setDeviceState(deviceIndex, SAConstant.STATE_IN_WORK);
            switch (deviceIndex) {
                case SAConstant.CHL_SINGLE_DEVICE_OXYGEN:
                    CommonData.getDeviceByIndex(deviceIndex).leftTime = 76;
                    SingleOxygenDeviceView.setStage(SAConstant.STAGE_START_TEST);
                    break;
                case SAConstant.CHL_SINGLE_DEVICE_ORP:
                    CommonData.getDeviceByIndex(deviceIndex).leftTime = 76;
                    SingleOrpDeviceView.setStage(SAConstant.STAGE_DO_EXAM);
                    break;
                default:
                    break;
            }
            queryTaskRes(deviceIndex);
        } else {
            AddTaskReqMsg addTaskReqMsg = new AddTaskReqMsg();
            addTaskReqMsg.setV(1);
            addTaskReqMsg.setT(1);
            addTaskReqMsg.setCt(ExamOperation.getOprCode(CommonData.getDeviceByIndex(deviceIndex).setTaskCmdType));
            addTaskReqMsg.setP(mDeviceViews[deviceIndex].getParams(CommonData.getDeviceByIndex(deviceIndex).setTaskCmdType, 0));
            // Cleaning and light calibration send getCa(-1) instead of the current exam pool.
            if (isDeviceClean || is_light_calib) {
                addTaskReqMsg.setCa(mDeviceViews[deviceIndex].getCa(-1));
            } else {
                addTaskReqMsg.setCa(mDeviceViews[deviceIndex].getCa(m_poolid));
            }
            addTaskReqMsg.setDt(DeviceUtil.getDeviceTypeByIndex(deviceIndex));
            sendMsg(JSON.toJSONString(addTaskReqMsg), SAConstant.BLE_SEND_EXAM_TASK_FLAG);
        }
    }

    private void send_light_calib_cmd() {
        // Stage 1 asks slot 5 for its parameters, stage 3 writes the values computed in
        // check_light_calib_values, and stage 2 sends nothing. Any other stage ends calibration.
        m_recvQueryMsg = false;
        switch (ligt_calib_stage) {
            case SAConstant.LIGHT_CALIB_STAGE_GET_PARAM:
                BleReqMsg bleReqMsg = new BleReqMsg();
                bleReqMsg.setV(1);
                bleReqMsg.setT(3);
                bleReqMsg.setDt(DeviceUtil.getDeviceTypeByIndex(SAConstant.CHL_SEMI_AUTO_DEVICE));
                sendMsg(JSON.toJSONString(bleReqMsg), SAConstant.BLE_SEND_QUERY_PARAMS_FLAG);
                break;
            case SAConstant.LIGHT_CALIB_STAGE_GET_LIGHTS:
                break;
            case SAConstant.LIGHT_CALIB_STAGE_UPDATE_PARAM: // 设置新的pwm
                SetParamsReqMsg setParamsReqMsg = new SetParamsReqMsg();
                setParamsReqMsg.setV(1);
                setParamsReqMsg.setT(4);
                setParamsReqMsg.setDt(DeviceUtil.getDeviceTypeByIndex(SAConstant.CHL_SEMI_AUTO_DEVICE));
                setParamsReqMsg.setP(SemiAutoDeviceLightCalib.generateUpdateParamString(BlueTooth.getBleName()));
                sendMsg(JSON.toJSONString(setParamsReqMsg), SAConstant.BLE_SEND_SET_PARAMS_FLAG);
                break;
            default:
                is_light_calib = false;
                ligt_calib_stage = SAConstant.LIGHT_CALIB_STAGE_NONE;
                break;
        }
    }

    private void queryTaskRes(int query_index) {
        // Slots 7 and 8 send the 485 command for their view's current stage. A connected BLE slot
        // with a non-empty paramString that has not been sent gets a parameter write first, marked
        // as sent at once so it goes only once. Otherwise a plain status request is sent.
        m_recvQueryMsg = false;
        if (query_index >= 7) {   // 485 task
            switch (query_index) {
                case SAConstant.CHL_SINGLE_DEVICE_OXYGEN:
                    SendCmd(SingleOxygenDeviceView.getCmdByStage());
                    break;
                case SAConstant.CHL_SINGLE_DEVICE_ORP:
                    SendCmd(SingleOrpDeviceView.getCmdByStage());
                    break;
            }
        } else {    // ble task
            DeviceItem deviceItem = CommonData.getDeviceByIndex(query_index);
            if (DeviceUtil.isDeviceConnect(query_index) &&
                    !deviceItem.paramSetted &&
                    deviceItem.paramString.length() > 0) {
                SetParamsReqMsg setParamsReqMsg = new SetParamsReqMsg();
                setParamsReqMsg.setV(1);
                setParamsReqMsg.setT(4);
                setParamsReqMsg.setDt(DeviceUtil.getDeviceTypeByIndex(query_index));
                setParamsReqMsg.setP(deviceItem.paramString);
                sendMsg(JSON.toJSONString(setParamsReqMsg), SAConstant.BLE_SEND_SET_PARAMS_FLAG);
                deviceItem.paramSetted = true;
            } else {
                BleReqMsg bleReqMsg = new BleReqMsg();
                bleReqMsg.setV(1);
                bleReqMsg.setT(2);
                bleReqMsg.setDt(DeviceUtil.getDeviceTypeByIndex(query_index));
                sendMsg(JSON.toJSONString(bleReqMsg), SAConstant.BLE_SEND_GET_DEV_STATUS_FLAG);
            }
        }
    }
}
