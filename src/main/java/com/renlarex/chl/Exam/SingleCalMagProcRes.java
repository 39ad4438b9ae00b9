/*
 * Combines records 1 and 2 of a device reply into two integer results and a derived total
 * hardness, all scaled by a factor chosen from the stored device type. The three values go to
 * txtRes[0..2] and into an UploadLogFormat with device index 3. If either integer result is
 * negative, the views show an out-of-range message, an error log is sent and null is returned.
 * Parse failures are logged and also return null.
 */
package com.renlarex.chl.Exam;

import android.content.Context;
import android.util.Log;
import android.widget.TextView;
import android.widget.Toast;

import com.renlarex.chl.BlueTooth.BlueTooth;
import com.renlarex.chl.beans.DetectValueFormat;
import com.renlarex.chl.beans.UploadLogFormat;
import com.renlarex.chl.utils.MiscUtils;
import com.renlarex.chl.utils.NetUtils;
import com.renlarex.chl.utils.SAConstant;

import java.util.ArrayList;
import java.util.List;

public class SingleCalMagProcRes {
    static UploadLogFormat getResult(Context context, String strDevName, int pool, long ti, String resData, TextView[] txtRes) {
        String[] oriData = new String[2];
        String[] arr = resData.split(";");
        UploadLogFormat result = new UploadLogFormat();
        result.setDeviceId(strDevName);
        result.setTi(ti);
        List<DetectValueFormat> lstValue = new ArrayList<>();
        // Device type 2 scales the results by 3, type 0 by 0.5, and any other type leaves them
        // unscaled.
        double coeff = 1;
        if(NetUtils.readCalMagDeviceType(context) == SAConstant.CAL_MAG_SEAWATER_VERSION){
            coeff = 3.0;
        }

        if(NetUtils.readCalMagDeviceType(context) == SAConstant.CAL_MAG_LOW_WATER_VERSION){
            coeff = 0.5;
        }
        try {
            // First two readings of records 1 and 2. A missing record leaves its pair at zero for
            // the calculation.
            int[][] originData = new int[2][2];
            originData[0][0] = 0;
            originData[0][1] = 0;
            originData[1][0] = 0;
            originData[1][1] = 0;
            int[][] iRGBValues = new int[2][6];
            for (String str : arr) {
                if(str.length() < 3){
                    continue;
                }
                // The index must be 1 or 2. Any other digit indexes outside iRGBValues, the
                // exception is caught and null is returned.
                int i = Integer.valueOf(str.substring(0,1));
                String[] values = str.substring(2).split(",");
                // The origin string and the first two readings are taken only from records with
                // more than three values. Coefficient 1.0 with "1:100,200,3,4,5,6,7" gives
                // "1.0-1:100,200,3,4,5,6,7", which keeps the index prefix.
                if(i >= 1 && i <= 2 && values.length > 3){
                    oriData[i - 1] = coeff + "-" + str;
                    originData[i - 1][0] = Integer.valueOf(values[0]);
                    originData[i - 1][1] = Integer.valueOf(values[1]);
                }
                // Pre RGB comes from positions 4 to 6 only when at least seven values exist;
                // otherwise it stays 0. After RGB always comes from the last three values.
                if(values.length >= 7){
                    iRGBValues[i - 1][0] = Integer.valueOf(values[4]);
                    iRGBValues[i - 1][1] = Integer.valueOf(values[5]);
                    iRGBValues[i - 1][2] = Integer.valueOf(values[6]);
                }
                iRGBValues[i - 1][3] = Integer.valueOf(values[values.length - 3]);
                iRGBValues[i - 1][4] = Integer.valueOf(values[values.length - 2]);
                iRGBValues[i - 1][5] = Integer.valueOf(values[values.length - 1]);
            }
            int[] iValue = new int[2];
            // Results are truncated to int after scaling, so 123.9 times 0.5 gives 61.
            iValue[0] = (int)(CalCalMagResUtils.calCalRes(originData) * coeff);
            if(NetUtils.readCalMagDeviceType(context) == SAConstant.CAL_MAG_LOW_WATER_VERSION){
                iValue[1] = (int)(CalCalMagResUtils.calLowMagRes(originData) * coeff);
            }
            else {
                iValue[1] = (int)(CalCalMagResUtils.calMagRes(originData) * coeff);
            }
            if(iValue[0] < 0 || iValue[1] < 0){
                // With coefficient 0.5 the message states a first-result range of 5 to 300. The
                // 1000 upper figure for the second result is not scaled.
                int iMinCal = (int) (10 * coeff);
                int iMaxCal = (int) (600 * coeff);
                Toast.makeText(context, "钙镁测试超出量程（设备量程：钙"+iMinCal+"~" + iMaxCal +"，镁"+iMinCal+"~1000），请稀释后重新测试！", Toast.LENGTH_LONG).show();

                txtRes[0].setText("<超出量程>");
                txtRes[1].setText("<超出量程>");
                txtRes[2].setText("<超出量程>");
                String msg = "钙镁超量程 : " + resData;
                ExamWebMsgHandler.sendErrorExamLog(context, BlueTooth.getBleName(),
                        NetUtils.readUserId(context), msg);
                return null;
            }
            // Hardness is computed from the already scaled and truncated integers. Its upload
            // entry carries no origin string or colours.
            double dHardness = CalCalMagResUtils.calTotalHardness(iValue[0], iValue[1]);
            DetectValueFormat value = new DetectValueFormat();
            value.setPoolId(pool);
            value.setIndexType(MiscUtils.getIndexTypeByEt(SAConstant.OPR_CAL));
            value.setOriginValues(oriData[0]);
            value.setValue(iValue[0]);
            value.setPreRed(iRGBValues[0][0]);
            value.setPreGreen(iRGBValues[0][1]);
            value.setPreBlue(iRGBValues[0][2]);
            value.setAfterRed(iRGBValues[0][3]);
            value.setAfterGreen(iRGBValues[0][4]);
            value.setAfterBlue(iRGBValues[0][5]);
            lstValue.add(value);

            value = new DetectValueFormat();
            value.setPoolId(pool);
            value.setIndexType(MiscUtils.getIndexTypeByEt(SAConstant.OPR_MAG));
            value.setOriginValues(oriData[1]);
            value.setValue(iValue[1]);
            value.setPreRed(iRGBValues[1][0]);
            value.setPreGreen(iRGBValues[1][1]);
            value.setPreBlue(iRGBValues[1][2]);
            value.setAfterRed(iRGBValues[1][3]);
            value.setAfterGreen(iRGBValues[1][4]);
            value.setAfterBlue(iRGBValues[1][5]);
            lstValue.add(value);

            value = new DetectValueFormat();
            value.setPoolId(pool);
            value.setIndexType(MiscUtils.getIndexTypeByEt(SAConstant.OPR_HARDNESS));
            value.setValue(dHardness);
            lstValue.add(value);

            txtRes[0].setText(iValue[0] + " " + MiscUtils.getExamUnitByExamType(SAConstant.OPR_CAL));
            txtRes[1].setText(iValue[1] + " " + MiscUtils.getExamUnitByExamType(SAConstant.OPR_MAG));
            txtRes[2].setText(MiscUtils.getDecimalStrByLen(dHardness, 2)  + " " + MiscUtils.getExamUnitByExamType(SAConstant.OPR_HARDNESS));

            result.setValueList(lstValue);
            result.setDeviceIndex(SAConstant.MEDICAL_CONTROL_CAL_MAG);


            return result;
        }catch (Exception e){
            Log.e( "Fishery TAG",Log.getStackTraceString(e));
        }
        return null;
    }
}
