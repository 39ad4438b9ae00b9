/*
 * Parses the same record format as the two-result parser but acts only on record 1. It scales
 * record 1's colour result by an optional percentage coefficient and shows the standard-converted
 * value in txtRes[0]. The value is returned as the single entry of an UploadLogFormat with device
 * index 9. Any parse failure in the record loop is logged and makes the method return null.
 */
package com.renlarex.chl.Exam;

import android.content.Context;
import android.util.Log;
import android.widget.TextView;

import com.renlarex.chl.beans.DetectValueFormat;
import com.renlarex.chl.beans.UploadLogFormat;
import com.renlarex.chl.utils.MiscUtils;
import com.renlarex.chl.utils.NetUtils;
import com.renlarex.chl.utils.SAConstant;

import java.util.ArrayList;
import java.util.List;

public class SingleAmProcRes {
    static UploadLogFormat getResult(Context context, String strDevName, int pool, long ti, String resData,String coeffs, TextView[] txtRes) {
        // coeffs is one integer percentage, so "80" gives 0.8. A value outside 0.5 to 2, such as
        // "250", or a non-number leaves the factor at 1.0.
        double coeff = 1.0;
        if(coeffs != null){
            try{
                double dCoeff = Integer.parseInt(coeffs) / 100.0;
                if(dCoeff >= 0.5 && dCoeff <= 2){
                    coeff = dCoeff;
                }
            }catch (Exception e){
                Log.e( "Fishery TAG",Log.getStackTraceString(e));
            }
        }
        String[] arrRes = resData.split(";");
        UploadLogFormat result = new UploadLogFormat();
        result.setDeviceId(strDevName);
        result.setTi(ti);
        List<DetectValueFormat> lstValue = new ArrayList<>();
        try {
            for (String res : arrRes) {
                // Records shorter than three characters are skipped. Records with an index other
                // than 1 are parsed but otherwise ignored.
                if (res.length() < 3) {
                    continue;
                }
                int index = Integer.parseInt(res.substring(0, 1));
                String[] values = res.substring(2).split(",");
                if (index == 1) {
                    // The origin string is the coefficient, a dash, then the raw values, so 0.8
                    // with "1:5,6,7" gives "0.8-5,6,7;".
                    StringBuilder valueBuilder = new StringBuilder(coeff + "-");
                    int[] iResValues = new int[values.length];
                    for (int i = 0; i < values.length; i++) {
                        iResValues[i] = Integer.parseInt(values[i]);
                        if (i == values.length - 1) {
                            valueBuilder.append(iResValues[i]).append(";");
                        } else {
                            valueBuilder.append(iResValues[i]).append(",");
                        }
                    }
                    ExamColorRes res1 = new ExamColorRes(iResValues);
                    // Only the displayed text passes through the standard conversion. The upload
                    // below keeps the scaled dRes, rounded to the same decimal count.
                    double dRes = CalSingleAmResUtils.calRes(context, res1) * coeff;
                    double dStandardRes = MiscUtils.getAmNitResByStandard(dRes, 1, NetUtils.readAmNitStandard(context));
                    int len1 = MiscUtils.getDataLengthByStandard(SAConstant.OPR_AM, NetUtils.readAmNitStandard(context));
                    txtRes[0].setText(MiscUtils.getDecimalStrByLen(dStandardRes, len1) + " " + MiscUtils.getExamUnitByExamType(SAConstant.OPR_AM));

                    DetectValueFormat value = new DetectValueFormat();
                    value.setPoolId(pool);
                    value.setIndexType(MiscUtils.getIndexTypeByEt(SAConstant.OPR_AM));
                    value.setOriginValues(valueBuilder.toString());
                    value.setValue(MiscUtils.getDecimalByLen(dRes, len1));
                    value.setPreRed(res1.getPreRed());
                    value.setPreGreen(res1.getPreGreen());
                    value.setPreBlue(res1.getPreBlue());
                    value.setAfterRed(res1.getAfterRed());
                    value.setAfterGreen(res1.getAfterGreen());
                    value.setAfterBlue(res1.getAfterBlue());
                    lstValue.add(value);
                }
            }

            result.setValueList(lstValue);
            result.setDeviceIndex(SAConstant.MEDICAL_CONTROL_AM);


            return result;
        }catch (Exception e){
            Log.e("Fishery TAG", Log.getStackTraceString(e));
        }
        return null;
    }
}
