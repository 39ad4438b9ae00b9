/*
 * Turns a semicolon-separated color result into a pH reading. Each item starts with a one-digit
 * type, followed by one skipped character and comma-separated integers. For type 1, the integers
 * form an ExamColorRes, pH is computed from it, and the result is scaled by the correction factor.
 * The value is shown with one decimal and returned in an upload log tagged device index 5, with
 * the raw colors and the before and after RGB values. A negative pH shows the below-range text,
 * sends an error log with the whole input, and returns null; any parse failure also returns null.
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

public class SinglePhProcRes {
    static UploadLogFormat getResult(Context context, String ble_name, int pool_id, long ti, String src_result, String mod_factor_str, TextView[] result_string){
        // The factor arrives as a percentage: "85" becomes 0.85. Values outside 50 to 200 percent,
        // or text that is not a number, keep the factor at 1.
        double mod_factor = 1; // 修正系数
        if (mod_factor_str != null){
            try {
                int value = Integer.parseInt(mod_factor_str);
                double mod_factor_temp = value / 100.0;
                if(mod_factor_temp >= 0.5 && mod_factor_temp <= 2)
                    mod_factor = mod_factor_temp;
            }catch(Exception ex){
                Log.e("Fishery TAG",Log.getStackTraceString(ex));
            }
        }
        String[] results = src_result.split(";");
        double usr_ph_value = 0;
        UploadLogFormat log = new UploadLogFormat();
        log.setDeviceId(ble_name);
        log.setTi(ti);
        ArrayList<DetectValueFormat> valueFormatList = new ArrayList<DetectValueFormat>();
        try {
            for(String cur_str : results){
                // An item needs at least a type digit, the skipped character and one value.
                if(cur_str.length() < 3)
                    continue;
                int exam_type = Integer.parseInt(cur_str.substring(0,1));
                String[] result_item = cur_str.substring(2).split(",");
                int[] rgb_array = null;
                switch (exam_type){
                    case 1: // ph
                        // The origin string records the factor, a dash, then the integers with a
                        // trailing semicolon; factor 1.0 with values 10 and 20 gives "1.0-10,20;".
                        StringBuilder origin_values = new StringBuilder(mod_factor+ "-");
                        rgb_array = new int[result_item.length];
                        for(int i=0;i<result_item.length;++i){
                            rgb_array[i] = Integer.parseInt(result_item[i]);
                            if(i == result_item.length -1)
                                origin_values.append(rgb_array[i]).append(";");
                            else
                                origin_values.append(rgb_array[i]).append(",");
                        }
                        ExamColorRes cur_exam_res = new ExamColorRes(rgb_array);
                        usr_ph_value = CalSinglePhResUtils.calRes(cur_exam_res);
                        usr_ph_value *= mod_factor;

                        // The check runs after scaling, so a negative computed pH stays negative
                        // whatever the factor.
                        if(usr_ph_value < 0){
                            result_string[0].setText("<低于量程>");
                            String log_server_error = "ph超量程" + " : " + src_result;
                            ExamWebMsgHandler.sendErrorExamLog(context, BlueTooth.getBleName(), NetUtils.readUserId(context), log_server_error);
                            return null;
                        } else{
                            result_string[0].setText(MiscUtils.getDecimalStrByLen(usr_ph_value, 1)+" "+ MiscUtils.getExamUnitByExamType(SAConstant.OPR_PH));
                        }
                        DetectValueFormat phDetectValue = new DetectValueFormat();
                        phDetectValue.setPoolId(pool_id);
                        phDetectValue.setIndexType(MiscUtils.getIndexTypeByEt(SAConstant.OPR_PH));
                        phDetectValue.setOriginValues(origin_values.toString());
                        // The stored value is rounded to one decimal, matching the displayed text.
                        phDetectValue.setValue(MiscUtils.getDecimalByLen(usr_ph_value, 1));
                        phDetectValue.setPreRed(cur_exam_res.getPreRed());
                        phDetectValue.setPreGreen(cur_exam_res.getPreGreen());
                        phDetectValue.setPreBlue(cur_exam_res.getPreBlue());
                        phDetectValue.setAfterRed(cur_exam_res.getAfterRed());
                        phDetectValue.setAfterGreen(cur_exam_res.getAfterGreen());
                        phDetectValue.setAfterBlue(cur_exam_res.getAfterBlue());
                        valueFormatList.add(phDetectValue);

                        break;
                    // Other types are ignored, so input with no type 1 item yields a log with an
                    // empty value list.
                    default :
                        break;
                }
            }
        }catch (Exception ex){
            Log.e("Fishery TAG", Log.getStackTraceString(ex));
            return null;
        }
        log.setValueList(valueFormatList);
        log.setDeviceIndex(SAConstant.MEDICAL_CONTROL_PH);
        return log;
    }
}
