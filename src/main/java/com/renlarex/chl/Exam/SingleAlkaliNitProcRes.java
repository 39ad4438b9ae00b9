/*
 * Parses the alkalinity/nitrite device's result string into an UploadLogFormat and updates the
 * on-screen result views as it goes. The string is split on ';' into items made of a type digit, a
 * separator and comma-separated numbers. Type 1 becomes an alkalinity value, type 2 gives a
 * nitrite and a turbidity value from one set of colour readings, and type 3 gives a pH value. Each
 * accepted reading becomes a DetectValueFormat carrying the pool id and, where present, colour
 * channels. Rejected readings only update views or send logs, and any parse error discards the
 * whole log.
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

public class SingleAlkaliNitProcRes {
    /**
     * txtRes must be the array built by SingleAlkaliNitDeviceView.initControls, because its EXAM_
     * constants index it. A null res throws at the split, before the try, and is not caught.
     */
    static UploadLogFormat getResult(Context context, String deviceId, int poolId, long ti, String res, String rt, TextView[] txtRes) {
        double adjustFactor = 1.0;

        // rt is a percentage correction, only applied within (0.5, 2)
        if (rt != null) {
            try {
                // rt is read as an integer percent, so "120" gives 1.2 and is used. "250" (2.5)
                // and "50" (0.5) fall outside the open range and leave 1.0, and a non-integer such
                // as "1.2" is logged and also leaves 1.0. Only the nitrite reading is scaled by
                // this factor.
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
                // Items shorter than three characters cannot hold a type, a separator and a value,
                // for example an empty item between two ';'.
                if (item.length() < 3) {
                    continue;
                }

                // each item is "<type>:<comma separated values>"
                int resType = Integer.valueOf(item.substring(0, 1));

                // Only the first character is read as the type, so types are single digits.
                // substring(2) skips the separator, whatever character it is.
                split = item.substring(2).split(",");

                // alkalinity
                if (resType == 1) {
                    // A negative pool id skips alkalinity and pH, but nitrite and turbidity are
                    // still recorded.
                    if (poolId < 0) {
                        continue;
                    }

                    int[] testParams = new int[2], colorParams = new int[6];
                    // Test values need more than three fields and before-colour values need at
                    // least seven; any missing value stays 0. The after-colour values are always
                    // the last three. With ten fields a..j, pre is e,f,g and after is h,i,j, and
                    // with exactly seven fields both triples hold the same three numbers. Fewer
                    // than three fields throws, and the whole log becomes null.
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
                    // A negative result shows a toast and sends an error log carrying the full
                    // res. Only this item is dropped; the loop goes on.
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

                    // The alkalinity is shown unrounded, as the plain text of the double.
                    txtRes[SingleAlkaliNitDeviceView.EXAM_AlKALI].setText(
                            alkalinity + " " + MiscUtils.getExamUnitByExamType(SAConstant.OPR_ALKALI));
                }

                // nitrite, with turbidity from the same colour values
                if (resType == 2) {
                    // Every field is parsed, and any non-integer voids the whole log. item is cut
                    // to its type and separator and each number appended back, so originValues
                    // holds the numbers joined again and ending in ';'. For example, "2:5,6"
                    // becomes "2:5,6;".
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
                    // The adjusted reading nitrite is what gets uploaded, rounded to len places. The
                    // view instead shows nit, which is nitrite converted for the stored Am/Nit standard;
                    // len also comes from that standard.
                    double nitrite = CalSingleResUtils.calRes(context, 2, ecr) * adjustFactor;

                    double nit = MiscUtils.getAmNitResByStandard(nitrite, 2, NetUtils.readAmNitStandard(context));
                    int len = MiscUtils.getDataLengthByStandard(SAConstant.OPR_NIT, NetUtils.readAmNitStandard(context));

                    txtRes[SingleAlkaliNitDeviceView.EXAM_NIT].setText(
                            MiscUtils.getDecimalStrByLen(nit, len) + " " + MiscUtils.getExamUnitByIndexType(MiscUtils.getMultiIndexTypeByChemistryExamType(resType)));

                    DetectValueFormat nitValue = new DetectValueFormat();
                    nitValue.setPoolId(poolId);
                    nitValue.setIndexType(MiscUtils.getIndexTypeByEt(SAConstant.OPR_NIT));
                    nitValue.setOriginValues(item);
                    nitValue.setValue(MiscUtils.getDecimalByLen(nitrite, len));
                    nitValue.setPreRed(ecr.getPreRed());
                    nitValue.setPreGreen(ecr.getPreGreen());
                    nitValue.setPreBlue(ecr.getPreBlue());
                    nitValue.setAfterRed(ecr.getAfterRed());
                    nitValue.setAfterGreen(ecr.getAfterGreen());
                    nitValue.setAfterBlue(ecr.getAfterBlue());
                    valueList.add(nitValue);

                    // Turbidity is derived from the same colour readings and is both shown and
                    // uploaded at one decimal place.
                    txtRes[SingleAlkaliNitDeviceView.EXAM_TURBIDITY].setText(
                            MiscUtils.getDecimalStrByLen(CalSingleResUtils.getTurbidity(ecr), 1) + " " + MiscUtils.getExamUnitByExamType(SAConstant.OPR_TURBIDITY));

                    DetectValueFormat turbidity = new DetectValueFormat();
                    turbidity.setPoolId(poolId);
                    turbidity.setIndexType(MiscUtils.getIndexTypeByChemistryExamType(4));
                    turbidity.setOriginValues(item);
                    turbidity.setValue(MiscUtils.getDecimalByLen(CalSingleResUtils.getTurbidity(ecr), 1));
                    turbidity.setPreRed(ecr.getPreRed());
                    turbidity.setPreGreen(ecr.getPreGreen());
                    turbidity.setPreBlue(ecr.getPreBlue());
                    turbidity.setAfterRed(ecr.getAfterRed());
                    turbidity.setAfterGreen(ecr.getAfterGreen());
                    turbidity.setAfterBlue(ecr.getAfterBlue());
                    valueList.add(turbidity);
                }

                // pH
                if (resType == 3) {
                    if (poolId < 0) {
                        continue;
                    }

                    // pH is the first field, read as a decimal. Values at or beyond 0 and 14, such
                    // as 0 or 14.0, send a running log, show dashes and add nothing.
                    double ph = Double.valueOf(split[0]);
                    if (ph <= 0 || ph >= 14) {
                        ExamWebMsgHandler.sendRunningLog(context, BlueTooth.getBleName(), NetUtils.readUserId(context));

                        txtRes[SingleAlkaliNitDeviceView.EXAM_PH].setText("————");
                        continue;
                    }

                    txtRes[SingleAlkaliNitDeviceView.EXAM_PH].setText(MiscUtils.getDecimalStrByLen(ph, 2));

                    DetectValueFormat detect = new DetectValueFormat();
                    detect.setPoolId(poolId);
                    detect.setIndexType(MiscUtils.getIndexTypeByEt(SAConstant.OPR_PH));
                    detect.setOriginValues(item);
                    detect.setValue(MiscUtils.getDecimalByLen(ph, 2));
                    valueList.add(detect);
                }
            }

            // This is reached only if no item threw. The value list can be empty if every item was
            // skipped.
            log.setValueList(valueList);
            log.setDeviceIndex(SAConstant.MEDICAL_CONTROL_ALKALI_NIT);

            return log;
        } catch (Exception ex) {
            // Any number-format or index error in any item drops all values collected so far; the
            // method logs it and returns null.
            Log.e("Fishery TAG", Log.getStackTraceString(ex));
            return null;
        }
    }
}
