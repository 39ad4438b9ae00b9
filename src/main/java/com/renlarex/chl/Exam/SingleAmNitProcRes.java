/*
 * Parses a device reply made of semicolon-separated records. Records 1 and 2 become scaled
 * colour-test results, record 1 also yields a turbidity value, and record 3 is checked as a pH
 * reading. Each accepted value is written into txtRes, which must hold at least four views, and is
 * added as a DetectValueFormat to the returned UploadLogFormat. The optional coeffs scale records
 * 1 and 2 before any conversion. Any parse failure inside the record loop is logged and makes the
 * method return null, but views that earlier records already updated keep their new text.
 */
package com.renlarex.chl.Exam;

import android.content.Context;
import android.util.Log;
import android.widget.TextView;

import com.renlarex.chl.BlueTooth.BlueTooth;
import com.renlarex.chl.beans.DetectValueFormat;
import com.renlarex.chl.beans.UploadLogFormat;
import com.renlarex.chl.utils.MiscUtils;
import com.renlarex.chl.utils.NetUtils;
import com.renlarex.chl.utils.SAConstant;

import java.util.ArrayList;
import java.util.List;

public class SingleAmNitProcRes {
    static UploadLogFormat getResult(Context context, String strDevName, int pool, long ti, String resData,String coeffs, TextView[] txtRes) {
        // Scale factors for records 1 and 2. Both stay 1.0 unless coeffs is valid.
        double[] coeff = new double[]{1.0, 1.0 };
        if(coeffs != null){
            // coeffs holds two integer percentages separated by a colon, so "120:95" gives 1.2 and
            // 0.95. Both must fall between 0.5 and 2 or neither is used, so "300:100" leaves both
            // at 1.0. Non-numbers are logged and also leave the defaults.
            String[] values = coeffs.split(":");
            if(values.length == 2){
                try {
                    double dCoeff1 = Integer.parseInt(values[0]) / 100.0;
                    double dCoeff2 = Integer.parseInt(values[1]) / 100.0;
                    if(dCoeff1 >= 0.5 && dCoeff1 <= 2 && dCoeff2 >= 0.5 && dCoeff2 <= 2){
                        coeff[0] = dCoeff1;
                        coeff[1] = dCoeff2;
                    }
                }catch (Exception e){
                    Log.e( "Fishery TAG",Log.getStackTraceString(e));
                }
            }
        }
        // Each record is a one-digit index, one separator character, then comma-separated
        // integers, such as "1:10,20,30". Pieces shorter than three characters are skipped,
        // including the empty piece after a trailing ';'.
        String[] arrRes = resData.split(";");
        UploadLogFormat result = new UploadLogFormat();
        result.setDeviceId(strDevName);
        result.setTi(ti);
        List<DetectValueFormat> lstValue = new ArrayList<>();
        try {
            for (String res: arrRes) {
                if(res.length() < 3){
                    continue;
                }
                // Only the first character is read as the index, so a non-digit there throws and
                // the method returns null.
                int index = Integer.valueOf(res.substring(0, 1));
                String[] values = res.substring(2).split(",");
                if(index >= 1 && index <= 2){
                    // The origin string holds the coefficient and the raw values, so coefficient
                    // 1.0 with "1:10,20,30" gives "1.0-10,20,30;".
                    String oriData = coeff[index - 1] + "-" ;
                    int[] iResValues = new int[values.length];
                    for(int i = 0; i < values.length; i ++){
                        iResValues[i] = Integer.valueOf(values[i]);
                        if(i == values.length - 1){
                            oriData += iResValues[i] + ";";
                        }else{
                            oriData += iResValues[i] + ",";
                        }
                    }
                    ExamColorRes res1 = new ExamColorRes(iResValues);
                    double dRes;
                    int len1;
                    if(index <= 1) {
                        // Record 1 uses calculation type 1. The display shows dRes after
                        // conversion by the stored standard, using the decimal count for exam type
                        // 6.
                        dRes = CalSingleResUtils.calRes(context, 1, res1) * coeff[index - 1];
                        double dStandardRes = MiscUtils.getAmNitResByStandard(dRes,1, NetUtils.readAmNitStandard(context));
                        len1 = MiscUtils.getDataLengthByStandard(SAConstant.OPR_AM, NetUtils.readAmNitStandard(context));
                        txtRes[0].setText(MiscUtils.getDecimalStrByLen(dStandardRes, len1) +
                                " " + MiscUtils.getExamUnitByIndexType(MiscUtils.getMultiIndexTypeByChemistryExamType(index)));
                    }else{
                        // Record 2 mirrors record 1, but uses calculation type 2, view 1 and the
                        // decimal count for exam type 7.
                        double dNH3NRes = CalSingleResUtils.calRes(context, 2, res1);
                        dRes = dNH3NRes * coeff[index - 1];
                        double dStandardRes = MiscUtils.getAmNitResByStandard(dRes,2, NetUtils.readAmNitStandard(context));
                        len1 = MiscUtils.getDataLengthByStandard(SAConstant.OPR_NIT, NetUtils.readAmNitStandard(context));
                        txtRes[1].setText(MiscUtils.getDecimalStrByLen(dStandardRes, len1)  +
                                " " + MiscUtils.getExamUnitByIndexType(MiscUtils.getMultiIndexTypeByChemistryExamType(index)));
                    }

                    DetectValueFormat value = new DetectValueFormat();
                    value.setPoolId(pool);
                    value.setIndexType(MiscUtils.getIndexTypeByChemistryExamType(index));
                    value.setOriginValues(oriData);
                    // The uploaded value is the unconverted dRes, rounded to the same decimal
                    // count as the displayed text.
                    value.setValue(MiscUtils.getDecimalByLen(dRes, len1));
                    value.setPreRed(res1.getPreRed());
                    value.setPreGreen(res1.getPreGreen());
                    value.setPreBlue(res1.getPreBlue());
                    value.setAfterRed(res1.getAfterRed());
                    value.setAfterGreen(res1.getAfterGreen());
                    value.setAfterBlue(res1.getAfterBlue());
                    lstValue.add(value);
                    // Record 1 also yields turbidity. It is shown in txtRes[3] with one decimal
                    // and uploaded as a separate entry under exam type 4, reusing record 1's
                    // origin string and colours.
                    if(index == 1){
                        txtRes[3].setText(MiscUtils.getDecimalStrByLen(CalSingleResUtils.getTurbidity(res1), 1) +
                                " " + MiscUtils.getExamUnitByExamType(SAConstant.OPR_TURBIDITY));

                        DetectValueFormat value1 = new DetectValueFormat();
                        value1.setPoolId(pool);
                        value1.setIndexType(MiscUtils.getIndexTypeByChemistryExamType(4));
                        value1.setOriginValues(oriData);
                        value1.setValue(MiscUtils.getDecimalByLen(CalSingleResUtils.getTurbidity(res1), 1));
                        value1.setPreRed(res1.getPreRed());
                        value1.setPreGreen(res1.getPreGreen());
                        value1.setPreBlue(res1.getPreBlue());
                        value1.setAfterRed(res1.getAfterRed());
                        value1.setAfterGreen(res1.getAfterGreen());
                        value1.setAfterBlue(res1.getAfterBlue());
                        lstValue.add(value1);
                    }
                }
                // Record 3 is handled only when pool is non-negative, and only its first value is
                // read, as a decimal pH.
                if(index == 3 && pool >= 0) {
                    double phValue = Double.valueOf(values[0]);
                    // A pH of 0 or below, or of 14 or above, is not uploaded. Instead a running
                    // log is sent and the view shows a dash placeholder.
                    if(phValue <= 0 || phValue >= 14){
                        ExamWebMsgHandler.sendRunningLog(context, BlueTooth.getBleName(),
                                NetUtils.readUserId(context));
                        txtRes[2].setText("————");
                    }else{
                        txtRes[2].setText(MiscUtils.getDecimalStrByLen(phValue, 2));
                        //上传log
                        DetectValueFormat value = new DetectValueFormat();
                        value.setPoolId(pool);
                        value.setIndexType(MiscUtils.getIndexTypeByEt(SAConstant.OPR_PH));
                        // Unlike the colour records, the pH origin string is the whole raw record,
                        // such as "3:7.25".
                        value.setOriginValues(res);
                        value.setValue(MiscUtils.getDecimalByLen(phValue, 2));
                        lstValue.add(value);
                    }
                }
            }

            result.setValueList(lstValue);
            result.setDeviceIndex(SAConstant.MEDICAL_CONTROL_AM_NIT);


            return result;
        }catch (Exception e){
            Log.e( "Fishery TAG",Log.getStackTraceString(e));
        }
        return null;
    }
}
