/*
 * Shows one result view for a device polled through a stage machine kept in static fields, so all
 * instances share one stage and one start time. setStage(1) starts a 60-second wait, after which
 * get485CmdRes collects readings into the device's buffer. Collection ends once five readings
 * agree closely enough or ten have been taken. The result is then built through SingleOrpProcRes,
 * stored with UploadRecord, and the stage is reset to 0.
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

public class SingleOrpDeviceView extends BaseSingleDeviceView {
    final static int EXAM_ORP = 0;
    final static int EXAM_TYPE_COUNT = 1;
    static int m_orpExamStage;
    static long m_exam_start_time;
    public SingleOrpDeviceView(Context context, int deviceIndex) {
        super(context, deviceIndex);
    }

    @Override
    void initView(Context context) {
        LayoutInflater.from(context).inflate(R.layout.lay_single_orp_device,this, true);
    }

    @Override
    void initControls(){
        super.initControls();
        txtRes = new TextView[EXAM_TYPE_COUNT];
        txtRes[EXAM_ORP] = (TextView) findViewById(R.id.txtSingleOrpRes);
    }

    public UploadLogFormat getOrpResult(int pool) {
        // Results are built only when this view was created for device index 8, the same index
        // get485CmdRes looks up.
        if(m_deviceIndex != SAConstant.CHL_SINGLE_DEVICE_ORP){
            return null;
        }
        return SingleOrpProcRes.getResult(getContext(), BlueTooth.getBleName(), pool, System.currentTimeMillis(), txtRes);
    }

    static private DevCmd getDoExamCmd() {
        return new DevCmd((byte) 5, (byte) 3, (byte) 0, (byte) 0, (byte) 0, (byte) 1, -1, null);
    }

    static DevCmd getCmdByStage(){
        return getDoExamCmd();
    }

    static void setStage(int stage){
        if(stage == SAConstant.STAGE_START_TEST){
            // Only entering stage 1 stamps the start time that the 60-second wait measures from.
            m_exam_start_time = System.currentTimeMillis();
        }
        m_orpExamStage = stage;
    }

    /**
     * Returns -1 when the device is missing, the reply is too short or the stage is unknown.
     * Returns 1 while waiting or still sampling, and 2 at stage 0 or once a result has been
     * handled.
     */
    int get485CmdRes(String strRes, int pool){
        DeviceItem device = CommonData.getDeviceByIndex(SAConstant.CHL_SINGLE_DEVICE_ORP);
        if(device == null){
            return SAConstant.STATE_UNINSTALL;
        }
        device.queryErrTimes = 0;
        switch (m_orpExamStage)
        {
            case SAConstant.STAGE_IDLE:
                return SAConstant.STATE_WORK_FINISHED;
            case SAConstant.STAGE_START_TEST:
            {
                // wait 60 seconds before starting to read values
                long current = System.currentTimeMillis();
                // Whole seconds are compared, so a call 59.9 seconds after the start counts as 59
                // and stays in stage 1.
                if((current - m_exam_start_time) / 1000 >= SAConstant.ORP_EXAM_PREPARE_TIME){
                    setStage(SAConstant.STAGE_DO_EXAM);
                }

                return SAConstant.STATE_IN_WORK;
            }
            case SAConstant.STAGE_DO_EXAM:
            {
                // Hex text, two characters a byte: bytes 0 to 4 take 10 characters.
                if(strRes.length() < 10){
                    return SAConstant.STATE_UNINSTALL;
                }
                byte[] data = new byte[1024];
                DataUtil.str2Hex(strRes.getBytes(), data);
                // Bytes 3 and 4 form a signed 16-bit reading, so 0xFF and 0x38 give -200.
                short res = (short) ((data[3] << 8) | (data[4] & 0x00ff));
                // The first five readings fill slots 0 to 4. Later readings always overwrite slot
                // 4.
                if(device.examTimes < SAConstant.ELECTRONIC_EXAM_TIMES){
                    device.resValues[0][device.examTimes] = res;
                }else{
                    device.resValues[0][4] = res;
                }

                device.examTimes++;
                if(device.examTimes >= SAConstant.ELECTRONIC_EXAM_TIMES){
                    // Relative spread of the five buffered readings: 100,110,90,105,95 give
                    // (110-90)/100 = 0.2, which is accepted. A spread above 1 leads to another
                    // reading until ten have been taken, after which the result is used anyway.
                    double diff = Math.abs((DataUtil.max(device.resValues[0], SAConstant.ELECTRONIC_EXAM_TIMES) - DataUtil.min(device.resValues[0], SAConstant.ELECTRONIC_EXAM_TIMES)) / DataUtil.mean(device.resValues[0], SAConstant.ELECTRONIC_EXAM_TIMES));
                    Log.v( "Fishery TAG","Diff : " + diff + "," + DataUtil.max(device.resValues[0], SAConstant.ELECTRONIC_EXAM_TIMES)+"," + DataUtil.min(device.resValues[0], SAConstant.ELECTRONIC_EXAM_TIMES));
                    if(1 < diff){
                        if(device.examTimes < SAConstant.MAX_ELECTRONIC_EXAM_TIMES) {
                            DataUtil.moveArray(device.resValues[0], 1);
                            return SAConstant.STATE_IN_WORK;
                        }
                    }
                    UploadLogFormat logs = this.getOrpResult(pool);
                    if(logs != null){
                        UploadRecord.addRecord(getContext(), logs);
                        Log.v( "Fishery TAG","do upload");
                    }
                    // The stage returns to 0 whether or not an upload record was produced.
                    m_orpExamStage = SAConstant.STAGE_IDLE;

                    return SAConstant.STATE_WORK_FINISHED;
                }

                return SAConstant.STATE_IN_WORK;
            }
            default:
                break;
        }
        return SAConstant.STATE_UNINSTALL;
    }
}
