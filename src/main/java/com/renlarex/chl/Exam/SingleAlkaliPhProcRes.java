/*
 * Parses the alkalinity/pH device's result string into an UploadLogFormat and writes each reading
 * to its result view. Items are split on ';' and typed by their first character. Type 1 is
 * alkalinity from test and colour values, and type 2 is a pH computed from colour readings and
 * scaled by the rt factor. An alkalinity out of range drops only that item, while a pH below range
 * or any parse error returns null for the whole result.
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

public class SingleAlkaliPhProcRes {
    /**
     * txtRes must be indexed by SingleAlkaliPhDeviceView's constants. A null res throws at the
     * split, outside the try.
     */
    static UploadLogFormat getResult(Context context, String deviceId, int poolId, long ti, String res, String rt, TextView[] txtRes) {
        double adjustFactor = 1.0;

        // rt is a percentage correction, only applied within (0.5, 2)
        if (rt != null) {
            try {
                // With rt "120" the factor is 1.2, while "50", "250" or a non-integer leave it at
                // 1.0. Only the pH reading is scaled.
                double t = Integer.parseInt(rt) / 100.;
                if (t > 0.5 && t < 2) {
                    adjustFactor = t;
                }
            } catch (Exception ex) {
                Log.e("Fishery TAG", Log.getStackTraceString(ex));
            }
        }

        String[] resSplit = res.split(";"), split;
        UploadLogFormat log = new UploadLogFormat();
        log.setDeviceId(deviceId);
        log.setTi(ti);

        ArrayList<DetectValueFormat> valueList = new ArrayList<>();

        try {
            for (String item : resSplit) {
                // Items too short to hold a type, a separator and a value are skipped.
                if (item.length() < 3) {
                    continue;
                }

                // each item is "<type>:<comma separated values>"
                int resType = Integer.valueOf(item.substring(0, 1));

                // The type is the single first character, and substring(2) skips the separator.
                split = item.substring(2).split(",");

                // alkalinity
                if (resType == 1) {
                    // A negative pool id skips alkalinity only; the colour pH below is still
                    // recorded.
                    if (poolId < 0) {
                        continue;
                    }

                    int[] testParams = new int[2], colorParams = new int[6];
                    // Missing test or before-colour fields stay 0, and the after-colour values are
                    // always the last three fields. Fewer than three fields throws and voids the
                    // log.
                    if (split.length > 3) {
                        testParams[0] = Integer.valueOf(split[0]);
                        testParams[1] = Integer.valueOf(split[1]);
                    }

                    if (split.length >= 7) {
                        colorParams[0] = Integer.valueOf(split[4]);
                        colorParams[1] = Integer.valueOf(split[5]);
                        colorParams[2] = Integer.valueOf(split[6]);
                    }

                    colorParams[3] = Integer.valueOf(split[split.length - 3]);
                    colorParams[4] = Integer.valueOf(split[split.length - 2]);
                    colorParams[5] = Integer.valueOf(split[split.length - 1]);

                    double alkalinity = CalAlkaliPhResUtils.calAlkaliRes(testParams);
                    // An out-of-range alkalinity shows a toast and sends an error log with the
                    // full res, then drops only this item.
                    if (alkalinity < 0) {
                        Toast.makeText(context, "总碱度测试超出量程（设备量程：10~500），请稀释后重新测试！", Toast.LENGTH_LONG).show();

                        String msg = "总碱度超量程 : " + res;
                        ExamWebMsgHandler.sendErrorExamLog(context, BlueTooth.getBleName(), NetUtils.readUserId(context), msg);

                        continue;
                    }

                    DetectValueFormat alkali = new DetectValueFormat();
                    alkali.setPoolId(poolId);
                    alkali.setIndexType(MiscUtils.getIndexTypeByEt(SAConstant.OPR_ALKALI));
                    alkali.setOriginValues(item);
                    alkali.setValue(alkalinity);
                    alkali.setPreRed(colorParams[0]);
                    alkali.setPreGreen(colorParams[1]);
                    alkali.setPreBlue(colorParams[2]);
                    alkali.setAfterRed(colorParams[3]);
                    alkali.setAfterGreen(colorParams[4]);
                    alkali.setAfterBlue(colorParams[5]);
                    valueList.add(alkali);

                    txtRes[SingleAlkaliPhDeviceView.EXAM_AlKALI].setText(
                            alkalinity + " " + MiscUtils.getExamUnitByExamType(SAConstant.OPR_ALKALI));
                }

                // pH from colour values
                if (resType == 2) {
                    // item is cut to its type and separator and each parsed number appended back,
                    // so originValues holds the numbers joined again and ending in ';'.
                    int[] colorParams = new int[split.length];
                    item = item.substring(0, 2);
                    for (int i = 0; i < split.length; ++i) {
                        colorParams[i] = Integer.valueOf(split[i]);
                        if (i == split.length - 1) {
                            item += colorParams[i] + ";";
                        } else {
                            item += colorParams[i] + ",";
                        }
                    }

                    ExamColorRes ecr = new ExamColorRes(colorParams);
                    // phValue is the computed pH times the rt factor, so a factor of 1.2 turns 7.0 into
                    // 8.4.
                    double phValue = CalSinglePhResUtils.calRes(ecr) * adjustFactor;
                    // A negative pH shows a below-range marker and sends an error log with the
                    // full res. It then returns null, discarding any alkalinity already collected.
                    if (phValue < 0) {
                        txtRes[SingleAlkaliPhDeviceView.EXAM_PH].setText("<低于量程>");

                        String msg = "ph超量程 : " + res;
                        ExamWebMsgHandler.sendErrorExamLog(context, BlueTooth.getBleName(), NetUtils.readUserId(context), msg);

                        return null;
                    }

                    // Display and upload both round to one decimal place.
                    txtRes[SingleAlkaliPhDeviceView.EXAM_PH].setText(MiscUtils.getDecimalStrByLen(phValue, 1));

                    DetectValueFormat ph = new DetectValueFormat();
                    ph.setPoolId(poolId);
                    ph.setIndexType(MiscUtils.getIndexTypeByEt(SAConstant.OPR_PH));
                    ph.setOriginValues(item);
                    ph.setValue(MiscUtils.getDecimalByLen(phValue, 1));
                    ph.setPreRed(ecr.getPreRed());
                    ph.setPreGreen(ecr.getPreGreen());
                    ph.setPreBlue(ecr.getPreBlue());
                    ph.setAfterRed(ecr.getAfterRed());
                    ph.setAfterGreen(ecr.getAfterGreen());
                    ph.setAfterBlue(ecr.getAfterBlue());
                    valueList.add(ph);
                }
            }

            // This is reached only if no item threw or aborted. The value list can be empty.
            log.setValueList(valueList);
            log.setDeviceIndex(SAConstant.MEDICAL_CONTROL_ALKALI_PH);

            return log;
        } catch (Exception ex) {
            // Any parse or index error drops everything collected so far; the method logs it and
            // returns null.
            Log.e("Fishery TAG", Log.getStackTraceString(ex));
            return null;
        }
    }
}
