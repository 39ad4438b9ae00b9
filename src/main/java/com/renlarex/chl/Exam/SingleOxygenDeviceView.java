/*
 * Drives one reading cycle of the sensor at device index 7 and shows dissolved oxygen and water
 * temperature in two result TextViews. The static stage, shared by every instance, picks the next
 * command. Stage 4 sends an air-pressure calibration command; every other stage sends the read
 * command. get485CmdRes handles each reply. It waits 60 seconds after setStage(1), then collects
 * readings until five of them agree within 2% or ten have been taken. It then builds and stores an
 * upload record through SingleOxygenProcRes and resets the stage to 0. It returns 2 when the cycle
 * ends, 1 while more replies are needed, and -1 on a missing device, a short reply or an unknown
 * stage.
 */
package com.renlarex.chl.Exam;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.widget.TextView;

import com.renlarex.chl.BlueTooth.BlueTooth;
import com.renlarex.chl.R;
import com.renlarex.chl.beans.DeviceItem;
import com.renlarex.chl.beans.UploadLogFormat;
import com.renlarex.chl.utils.CommonData;
import com.renlarex.chl.utils.DataUtil;
import com.renlarex.chl.utils.DevCmd;
import com.renlarex.chl.utils.SAConstant;

import java.io.ByteArrayOutputStream;

public class SingleOxygenDeviceView extends BaseSingleDeviceView {
    public SingleOxygenDeviceView(Context context,int device_index) {
        super(context,device_index);
    }

    @Override
    void initView(Context context){
        LayoutInflater.from(context).inflate(R.layout.lay_single_oxygen_device, this, true);
    }

    @Override
    void initControls(){
        super.initControls();
        txtRes = new TextView[EXAM_TYPE_COUNT];
        txtRes[EXAM_OXYGEN] = findViewById(R.id.txtSingleOxygenRes);
        txtRes[EXAM_WATER_TEMP] = findViewById(R.id.txtSingleWaterTempRes);
    }

    /**
     * Returns null unless this view was built with device index 7; otherwise it passes the current
     * time and the Bluetooth name to SingleOxygenProcRes, which also writes the means into txtRes.
     */
    public UploadLogFormat getOxygenResult(int pool_id){
        if(m_deviceIndex != SAConstant.CHL_SINGLE_DEVICE_OXYGEN)
            return null;
        return SingleOxygenProcRes.getResult(getContext(), BlueTooth.getBleName(), pool_id,
                System.currentTimeMillis(), txtRes);
    }

    /**
     * Read command used for every stage except 4; it carries no payload array.
     */
    private static DevCmd getDoExamCmd() {
        return new DevCmd((byte) 0x04,(byte)0x03,(byte)0,(byte) 0,(byte)0x00,(byte)0x04,
                -1,null);
    }

    private static DevCmd getCalibOxygenDeviceCmd(double air_pressure) {
        // The pressure is scaled by 100 and truncated toward zero, then sent low byte first;
        // ByteArrayOutputStream.write keeps only the low 8 bits of each int it is given.
        int pressure_res = (int) (air_pressure * 100);
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        baos.write(pressure_res & 0xff);
        baos.write(pressure_res >> 8);
        return new DevCmd((byte) 0x04,(byte)0x10,(byte)0,(byte)0x11,(byte)0x00,(byte) 0x01,2,baos.toByteArray());
    }

    /**
     * Static, so every instance shares one cycle; setStage only accepts values 0 to 5.
     */
    static int m_oxygenExamStage;
    static long m_exam_start_time;
    static final int EXAM_OXYGEN = 0;
    static final int EXAM_WATER_TEMP = 1;
    static final int EXAM_TYPE_COUNT = 2;
    static double m_air_pressure = 1013.2; // 默认气压
    /**
     * Only stage 4 yields the calibration command; stages 0 to 3 and 5 all yield the read command.
     */
    static DevCmd getCmdByStage(){
        if(m_oxygenExamStage == SAConstant.STAGE_START_CALIB)
            return getCalibOxygenDeviceCmd(m_air_pressure);
        return getDoExamCmd();
    }
    static void setStage(int stage){
        // Stage 1 restarts the 60 second warm-up clock that get485CmdRes checks.
        if(stage == SAConstant.STAGE_START_TEST)
            m_exam_start_time = System.currentTimeMillis();
        if(stage >= SAConstant.STAGE_IDLE && stage <= SAConstant.STAGE_STOP_CALIB)
            m_oxygenExamStage = stage;
    }
    static void setAirPressure(double air_pressure){
        m_air_pressure = air_pressure;
    }

    int get485CmdRes(String data,int pool_id){
        DeviceItem cur_device = CommonData.getDeviceByIndex(SAConstant.CHL_SINGLE_DEVICE_OXYGEN);
        if(cur_device == null)
            return SAConstant.STATE_UNINSTALL;
        // Any reply from the device clears its query error counter, even one that is later
        // rejected as too short.
        cur_device.queryErrTimes = 0;
        switch (m_oxygenExamStage){
            case SAConstant.STAGE_IDLE:
                return SAConstant.STATE_WORK_FINISHED;
            case SAConstant.STAGE_START_TEST: // 等待60秒后进入检测
                long cur_time = System.currentTimeMillis();
                // Integer division of the elapsed milliseconds: 59999 ms gives 59 and keeps
                // waiting, while 60000 ms gives 60 and moves to stage 2. It returns 1 either way,
                // so the next reply is parsed as a reading.
                if((cur_time - m_exam_start_time) / 1000 >= SAConstant.OXYGEN_EXAM_PREPARE_TIME){
                    setStage(SAConstant.STAGE_DO_EXAM);
                    return SAConstant.STATE_IN_WORK;
                }
                return SAConstant.STATE_IN_WORK;
            case SAConstant.STAGE_DO_EXAM: // 检测
                // The reply is hex text, two characters a byte, and anything under 22 characters
                // (bytes 0 to 10) cannot hold both values.
                if(data.length() < 22)
                    return SAConstant.STATE_UNINSTALL;

                byte[] oxygen_temp = new byte[1024];
                byte[] do_value = new byte[4];
                byte[] temp_value = new byte[4];
                // After decoding, bytes 3 to 6 hold the oxygen value and bytes 7 to 10 hold the
                // temperature; both are converted by floatTOdecimal.
                DataUtil.str2Hex(data.getBytes(),oxygen_temp);
                System.arraycopy(oxygen_temp, 3, do_value, 0, 4);
                System.arraycopy(oxygen_temp, 7, temp_value, 0, 4);

                // The first five readings fill slots 0 to 4; after the window has been moved, each
                // later reading overwrites slot 4.
                if(cur_device.examTimes < SAConstant.ELECTRONIC_EXAM_TIMES) {
                    cur_device.resValues[0][cur_device.examTimes] = DataUtil.floatTOdecimal(do_value);
                    cur_device.resValues[1][cur_device.examTimes] = DataUtil.floatTOdecimal(temp_value);
                }else{
                    cur_device.resValues[0][4] = DataUtil.floatTOdecimal(do_value);
                    cur_device.resValues[1][4] = DataUtil.floatTOdecimal(temp_value);
                }
                cur_device.examTimes++;
                if(cur_device.examTimes >= SAConstant.ELECTRONIC_EXAM_TIMES){
                    double mean = DataUtil.mean(cur_device.resValues[0],SAConstant.ELECTRONIC_EXAM_TIMES);
                    double max = DataUtil.max(cur_device.resValues[0],SAConstant.ELECTRONIC_EXAM_TIMES);
                    double min = DataUtil.min(cur_device.resValues[0],SAConstant.ELECTRONIC_EXAM_TIMES);
                    // Relative spread of the oxygen window. For example, max 8.2, min 8.0 and mean
                    // 8.1 give about 0.0247, which is above 0.02, so another reading is requested
                    // until ten readings have been taken.
                    double diff = Math.abs((max - min) /  mean);
                    Log.v("Fishery TAG", "Diff : " + diff + "," + max + "," + min);
                    if(0.02 < diff && cur_device.examTimes < SAConstant.MAX_ELECTRONIC_EXAM_TIMES){
                        // Both rows are moved together so the oxygen and temperature slots stay
                        // paired before the next reading lands in slot 4.
                        DataUtil.moveArray(cur_device.resValues[0],1);
                        DataUtil.moveArray(cur_device.resValues[1],1);
                        return SAConstant.STATE_IN_WORK;
                    }
                    // A null result stores nothing, but the stage still drops back to 0 and the
                    // cycle ends.
                    UploadLogFormat upload_log = getOxygenResult(pool_id);
                    if(upload_log != null){
                        UploadRecord.addRecord(getContext(), upload_log);
                        Log.v("Fishery TAG","do upload");
                    }
                    m_oxygenExamStage = SAConstant.STAGE_IDLE;
                    return SAConstant.STATE_WORK_FINISHED;
                }
                return SAConstant.STATE_IN_WORK;
            case SAConstant.STAGE_START_CALIB: // 气压校准
                // A calibration reply is not parsed; it only ends the cycle.
                m_oxygenExamStage = SAConstant.STAGE_IDLE;
                return SAConstant.STATE_WORK_FINISHED;
            default:
                return SAConstant.STATE_UNINSTALL;
        }
    }
}
