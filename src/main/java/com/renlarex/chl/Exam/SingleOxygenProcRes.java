/*
 * Averages the first five stored readings of device 7: row 0 holds dissolved oxygen and row 1
 * holds water temperature. It shows each mean with two decimals and its unit in result_string[0]
 * and [1]. It returns an upload log with one entry per measure, holding the mean and the five raw
 * readings joined by commas, tagged device index 0. It returns null when the device is missing,
 * has fewer than five readings, or any step throws, for example when result_string has fewer than
 * two entries.
 */
package com.renlarex.chl.Exam;

import android.content.Context;
import android.util.Log;
import android.widget.TextView;

import com.renlarex.chl.beans.DetectValueFormat;
import com.renlarex.chl.beans.DeviceItem;
import com.renlarex.chl.beans.UploadLogFormat;
import com.renlarex.chl.utils.CommonData;
import com.renlarex.chl.utils.DataUtil;
import com.renlarex.chl.utils.MiscUtils;
import com.renlarex.chl.utils.SAConstant;

import java.util.ArrayList;

public class SingleOxygenProcRes {
    static UploadLogFormat getResult(Context context, String ble_name, int pool_id, long ti, TextView[] result_string){
        UploadLogFormat log = new UploadLogFormat();
        log.setDeviceId(ble_name);
        log.setTi(ti);
        ArrayList<DetectValueFormat> valueFormatList = new ArrayList<DetectValueFormat>();
        double[] mean_values = null;
        DeviceItem cur_device = CommonData.getDeviceByIndex(SAConstant.CHL_SINGLE_DEVICE_OXYGEN);
        if(cur_device == null || cur_device.examTimes < SAConstant.ELECTRONIC_EXAM_TIMES)
            return null;
        int len = SAConstant.ELECTRONIC_EXAM_TIMES;
        try {
            // Sized to len, but only slots 0 and 1 are filled and read.
            mean_values = new double[len];
            for(int i=0;i<2;++i) {
                mean_values[i] = DataUtil.mean(cur_device.resValues[i],len);
            }

            // DO
            double oxygen_value = mean_values[0];
            result_string[0].setText(MiscUtils.getDecimalStrByLen(oxygen_value, 2)+" "+ MiscUtils.getExamUnitByExamType(SAConstant.OPR_OXYGEN));

            // Joins the five raw readings without a trailing comma, for example
            // 8.1,8.0,8.2,8.1,8.0.
            StringBuilder origin_values = new StringBuilder();
            for(int i=0;i<len;++i){
                if(i < len - 1)
                    origin_values.append(cur_device.resValues[0][i]).append(",");
                else
                    origin_values.append(cur_device.resValues[0][i]);
            }
            DetectValueFormat oxygenDetectValue = new DetectValueFormat();
            oxygenDetectValue.setPoolId(pool_id);
            // Exam type 1 selects the oxygen unit and index type here, and exam type 0 selects the
            // temperature ones below.
            oxygenDetectValue.setIndexType(MiscUtils.getIndexTypeByEt(SAConstant.OPR_OXYGEN));
            oxygenDetectValue.setOriginValues(origin_values.toString());
            oxygenDetectValue.setValue(oxygen_value);
            valueFormatList.add(oxygenDetectValue);

            double water_temp_value = mean_values[1];
            result_string[1].setText(MiscUtils.getDecimalStrByLen(water_temp_value, 2)+" "+ MiscUtils.getExamUnitByExamType(SAConstant.OPR_TEMP));
            StringBuilder origin_temp_values = new StringBuilder();
            for(int i=0;i<len;++i){
                if(i < len - 1)
                    origin_temp_values.append(cur_device.resValues[1][i]).append(",");
                else
                    origin_temp_values.append(cur_device.resValues[1][i]);
            }

            DetectValueFormat tempDetectValue = new DetectValueFormat();
            tempDetectValue.setPoolId(pool_id);
            tempDetectValue.setIndexType(MiscUtils.getIndexTypeByEt(SAConstant.OPR_TEMP));
            tempDetectValue.setOriginValues(origin_temp_values.toString());
            tempDetectValue.setValue(water_temp_value);
            valueFormatList.add(tempDetectValue);

        } catch (Exception e) {
            Log.e("Fishery TAG", Log.getStackTraceString(e));
            return null;
        }

        // The values are attached only after both entries are built, so a failure part way returns
        // null rather than a partial log.
        log.setValueList(valueFormatList);
        log.setDeviceIndex(SAConstant.ELECTRONIC_CONTROL_OXYGEN);
        return log;
    }
}
