/*
 * Averages the first five stored readings of device index 8 and shows the mean with two decimals
 * in txtRes[0]. The mean is returned with the raw readings as the single entry of an
 * UploadLogFormat with device index 12.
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
import java.util.List;

public class SingleOrpProcRes {
    static UploadLogFormat getResult(Context context, String strDevName, int pool, long ti, TextView[] txtRes) {
        UploadLogFormat result = new UploadLogFormat();
        result.setDeviceId(strDevName);
        result.setTi(ti);
        List<DetectValueFormat> lstValue = new ArrayList<>();
        DeviceItem device = CommonData.getDeviceByIndex(SAConstant.CHL_SINGLE_DEVICE_ORP);
        if(device == null){
            return null;
        }
        // Returns null until at least five readings have been stored, so the mean never covers
        // unfilled slots.
        if(device.examTimes < SAConstant.ELECTRONIC_EXAM_TIMES){
            return null;
        }
        try {
            double fMeanvalue = DataUtil.mean(device.resValues[0], SAConstant.ELECTRONIC_EXAM_TIMES);
            txtRes[0].setText(MiscUtils.getDecimalStrByLen(fMeanvalue, 2) + " " + MiscUtils.getExamUnitByExamType(SAConstant.OPR_ORP));

            // The origin string joins the five readings with commas, such as "100,110,90,105,95",
            // with no trailing separator.
            StringBuilder origin = new StringBuilder();
            for(int i = 0; i < 5; i ++){
                if(i < 4){
                    origin.append(device.resValues[0][i]).append(",");
                }
                else {
                    origin.append(device.resValues[0][i]);
                }
            }

            DetectValueFormat value = new DetectValueFormat();
            value.setPoolId(pool);
            value.setIndexType(MiscUtils.getIndexTypeByEt(SAConstant.OPR_ORP));
            value.setOriginValues(origin.toString());
            value.setValue(fMeanvalue);
            lstValue.add(value);

            result.setValueList(lstValue);
            result.setDeviceIndex(SAConstant.ELECTRONIC_CONTROL_ORP);


            return result;
        }catch (Exception e){
            Log.e( "Fishery TAG",Log.getStackTraceString(e));
        }
        return null;
    }
}
