/*
 * Computes ammonia, nitrite and pH from one semicolon-separated color string, plus turbidity from
 * the ammonia colors. Item type 1 is a baseline color set, and types 2 to 4 carry the three tests.
 * Each test's integers are parsed with the baseline prepended. Each test value is scaled by its
 * own correction factor and shown in result_string. Ammonia and nitrite values that are out of
 * range show a dilute message and are left out of the log. In-range values are multiplied by the
 * dilution multiple and shown per the stored ammonia/nitrite standard. The log is tagged device
 * index 10; any parse failure returns null.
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

public class SingleSemiAutoProcRes {
    static UploadLogFormat getResult(Context context, String ble_name, int pool_id, long ti, String src_result, String mod_factor_str, TextView[] result_string, int am_dilute, int no2_dilute) {
        // One factor per test in loop order (ammonia, nitrite, pH), defaulting to 1.
        double[] mod_factor = new double[EXAM_TYPE_COUNT]; // 修正系数
        // Slot 0 holds the baseline colors and slots 1 to 3 hold each test's colors, all as raw
        // comma text.
        String[] am_no2 = new String[EXAM_TYPE_COUNT + 1]; // 原始颜色及各项检测的颜色数据
        for (int i = 0; i < EXAM_TYPE_COUNT; ++i)
            mod_factor[i] = 1;
        for (int i = 0; i <= EXAM_TYPE_COUNT; ++i)
            am_no2[i] = "";
        if (mod_factor_str != null) {
            // Needs exactly three colon-separated percentages: "100:95:110" gives 1.0, 0.95 and
            // 1.1. A part outside 50 to 200 keeps 1 for that slot only. A non-numeric part stops
            // parsing, so earlier factors are kept and later ones stay at 1.
            String[] mod_factors = mod_factor_str.split(":");
            if (mod_factors.length == EXAM_TYPE_COUNT) {
                for (int i = 0; i < EXAM_TYPE_COUNT; ++i) {
                    try {
                        int value = Integer.parseInt(mod_factors[i]);
                        double mod_factor_temp = value / 100.0;
                        if (mod_factor_temp >= 0.5 && mod_factor_temp <= 2)
                            mod_factor[i] = mod_factor_temp;
                    } catch (Exception ex) {
                        Log.e("Fishery TAG", Log.getStackTraceString(ex));
                        break;
                    }
                }
            }
        }

        String[] results = src_result.split(";");
        UploadLogFormat log = new UploadLogFormat();
        log.setDeviceId(ble_name);
        log.setTi(ti);
        ArrayList<DetectValueFormat> valueFormatList = new ArrayList<DetectValueFormat>();
        try {
            // Slots are filled only when there are exactly four items; otherwise they all stay
            // empty.
            if (results.length == EXAM_TYPE_COUNT + 1) {
                for (String cur_str : results) {
                    if (cur_str.length() < 3)
                        continue;
                    int exam_type = Integer.parseInt(cur_str.substring(0, 1));
                    // Type digits 1 to 4 map to slots 0 to 3; other digits are ignored, and a
                    // repeated digit overwrites the earlier one.
                    if (exam_type <= EXAM_TYPE_COUNT + 1 && exam_type >= EXAM_TYPE_ORIGIN) {
                        am_no2[exam_type - 1] = cur_str.substring(2);
                    }
                }

            }
            for (int i = 1; i <= EXAM_TYPE_COUNT; ++i) {
                StringBuilder origin_values = new StringBuilder(mod_factor[i - 1] + "-");
                // Baseline "100,110,120" and test "90,95,100" give six integers, baseline first.
                String[] result_item = (am_no2[0] + "," + am_no2[i]).split(",");
                int[] rgb_array = new int[result_item.length];
                for (int j = 0; j < result_item.length; ++j) {
                    rgb_array[j] = Integer.parseInt(result_item[j]);
                    if (j == result_item.length - 1)
                        origin_values.append(rgb_array[j]).append(";");
                    else
                        origin_values.append(rgb_array[j]).append(",");
                }
                ExamColorRes cur_exam_res = new ExamColorRes(rgb_array);
                // One decimal is the default for pH and for turbidity; ammonia and nitrite replace
                // it from the selected standard.
                int decimal_len = 1;
                double usr_value = 0;
                switch (i) {
                    case 1: // am
                        usr_value = CalSingleAmResUtils.calSemiRes(context,cur_exam_res);
                        usr_value *= mod_factor[i - 1];
                        // The range check uses the undiluted, factor-scaled value. Continue skips
                        // both this test's log entry and the turbidity entry that follows for
                        // ammonia.
                        if (MiscUtils.check_am_out_of_bound(usr_value)) {
                            result_string[i - 1].setText("<超量程，请稀释>");
                            continue;
                        } else {
                            // The stored value is the diluted value before conversion to the
                            // selected standard, rounded to the standard's decimal length. Only
                            // the displayed text is converted.
                            usr_value *= MiscUtils.get_dilute_multiple(am_dilute);
                            double am_show_value = MiscUtils.getAmNitResByStandard(usr_value, 1, NetUtils.readAmNitStandard(context));
                            decimal_len = MiscUtils.getDataLengthByStandard(SAConstant.OPR_AM, NetUtils.readAmNitStandard(context));
                            result_string[i - 1].setText(MiscUtils.getDecimalStrByLen(am_show_value, decimal_len) + " " + MiscUtils.getExamUnitByIndexType(MiscUtils.getMultiIndexTypeByChemistryExamType(i)));
                        }

                        break;
                    case 2: // no2
                        usr_value = CalSingleResUtils.calRes(context,i, cur_exam_res);
                        usr_value *= mod_factor[i - 1];
                        if (MiscUtils.check_nit_out_of_bound(usr_value)) {
                            result_string[i - 1].setText("<超量程，请稀释>");
                            continue;
                        } else {
                            usr_value *= MiscUtils.get_dilute_multiple(no2_dilute);
                            double nit_show_value = MiscUtils.getAmNitResByStandard(usr_value, 2, NetUtils.readAmNitStandard(context));
                            decimal_len = MiscUtils.getDataLengthByStandard(SAConstant.OPR_NIT, NetUtils.readAmNitStandard(context));
                            result_string[i - 1].setText(MiscUtils.getDecimalStrByLen(nit_show_value, decimal_len) + " " + MiscUtils.getExamUnitByIndexType(MiscUtils.getMultiIndexTypeByChemistryExamType(i)));
                        }
                        break;
                    case 3: // ph
                        usr_value = CalSinglePhResUtils.calRes(cur_exam_res);
                        usr_value *= mod_factor[i - 1];
                        // Like ammonia and nitrite, a pH below range is left out of the log once the
                        // error message is sent.
                        if (usr_value < 0) {
                            result_string[i - 1].setText("<低于量程>");
                            String log_server_error = "ph超量程" + " : " + src_result;
                            ExamWebMsgHandler.sendErrorExamLog(context, BlueTooth.getBleName(), NetUtils.readUserId(context), log_server_error);
                            continue;
                        } else {
                            result_string[i - 1].setText(MiscUtils.getDecimalStrByLen(usr_value, 1) + " " + MiscUtils.getExamUnitByExamType(SAConstant.OPR_PH));
                        }
                        break;
                }

                DetectValueFormat am_no2DetectValue = new DetectValueFormat();
                am_no2DetectValue.setPoolId(pool_id);
                am_no2DetectValue.setIndexType(MiscUtils.getIndexTypeByChemistryExamType(i));
                am_no2DetectValue.setOriginValues(origin_values.toString());
                am_no2DetectValue.setValue(MiscUtils.getDecimalByLen(usr_value, decimal_len));
                am_no2DetectValue.setPreRed(cur_exam_res.getPreRed());
                am_no2DetectValue.setPreGreen(cur_exam_res.getPreGreen());
                am_no2DetectValue.setPreBlue(cur_exam_res.getPreBlue());
                am_no2DetectValue.setAfterRed(cur_exam_res.getAfterRed());
                am_no2DetectValue.setAfterGreen(cur_exam_res.getAfterGreen());
                am_no2DetectValue.setAfterBlue(cur_exam_res.getAfterBlue());
                valueFormatList.add(am_no2DetectValue);

                // Turbidity is taken from the ammonia color set only, and is shown in
                // result_string[3], so the caller's array needs four entries.
                if (i == 1) { // 同时计算浊度
                    result_string[EXAM_TYPE_COUNT].setText(MiscUtils.getDecimalStrByLen(CalSingleResUtils.getTurbidity(cur_exam_res), 1) + " " + MiscUtils.getExamUnitByExamType(SAConstant.OPR_TURBIDITY));
                    DetectValueFormat tur_detect_value = new DetectValueFormat();
                    tur_detect_value.setPoolId(pool_id);
                    tur_detect_value.setIndexType(MiscUtils.getIndexTypeByChemistryExamType(4));

                    tur_detect_value.setOriginValues(origin_values.toString());
                    tur_detect_value.setValue(MiscUtils.getDecimalByLen(CalSingleResUtils.getTurbidity(cur_exam_res), 1));
                    tur_detect_value.setPreRed(cur_exam_res.getPreRed());
                    tur_detect_value.setPreGreen(cur_exam_res.getPreGreen());
                    tur_detect_value.setPreBlue(cur_exam_res.getPreBlue());
                    tur_detect_value.setAfterRed(cur_exam_res.getAfterRed());
                    tur_detect_value.setAfterGreen(cur_exam_res.getAfterGreen());
                    tur_detect_value.setAfterBlue(cur_exam_res.getAfterBlue());
                    valueFormatList.add(tur_detect_value);
                }
            }

        } catch (Exception ex) {
            Log.e("Fishery TAG", Log.getStackTraceString(ex));
            return null;
        }
        log.setValueList(valueFormatList);
        // The value list holds only the tests that passed their range checks, plus turbidity when
        // ammonia passed.
        log.setDeviceIndex(SAConstant.MEDICAL_CONTROL_SEMI_AUTO);
        return log;
    }

    /**
     * The AM, NIT and PH constants match the loop index i. The type digits in the input run from
     * EXAM_TYPE_ORIGIN to EXAM_TYPE_COUNT + 1.
     */
    public static final int EXAM_TYPE_COUNT = 3;
    public static final int EXAM_TYPE_ORIGIN = 1;
    public static final int EXAM_TYPE_AM = 1;
    public static final int EXAM_TYPE_NIT = 2;
    public static final int EXAM_TYPE_PH = 3;
}
