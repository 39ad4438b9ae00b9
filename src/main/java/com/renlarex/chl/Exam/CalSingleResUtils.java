/*
 * Turns before/after light readings into a result value by passing a colour-channel ratio and a
 * coefficient curve to DataUtil.calSingleResult together with a matching output row from mOriy.
 * The two parse methods fill the shared static fields mAmx, mNitx, mHighAmx and mHighNitx from
 * formula strings, and calRes reads those fields, using the built-in tables while a field is still
 * null. Custom curves therefore apply only after a parse call has succeeded. When the main ratio
 * drops below the last coefficient, calRes switches to the blue-channel ratio and the "high"
 * curve. Every result is floored at MIN_EXAM_VALUE.
 */
package com.renlarex.chl.Exam;

import android.content.Context;
import android.util.Log;

import com.renlarex.chl.utils.DataUtil;
import com.renlarex.chl.utils.MaintainLog;
import com.renlarex.chl.utils.MiscUtils;
import com.renlarex.chl.utils.NetUtils;

public class CalSingleResUtils {
	
	/**
	 * Lower bound for every value calRes returns; also returned at once when the reference reading
	 * is zero.
	 */
	private static final double MIN_EXAM_VALUE = 0.05;
	
	/**
	 * Built-in coefficient rows: row 0 (13 values) and row 1 (11 values) are indexed by
	 * readAmDeviceType and paired with the mOriy row of the same index, and row 2 (8 values) is
	 * the fallback high curve paired with mOriy[3].
	 */
	private static final double [][] mAmOrix = {
		{0.81, 0.55, 0.386, 0.268, 0.2, 0.148, 0.082, 0.053, 0.036, 0.03, 0.024, 0.022, 0.019},
		{0.33, 0.26, 0.23, 0.19, 0.14, 0.086, 0.068, 0.0493, 0.0389, 0.033, 0.026},
		{0.2729, 0.2121, 0.2021, 0.1605, 0.0888, 0.05656, 0.02525, 0.01717}
	};
	/**
	 * Built-in rows: row 0 (13 values) pairs with mOriy[0], and row 1 (8 values) is the fallback
	 * high curve paired with mOriy[4].
	 */
	private static final double [][] mNitOrix = {
		{0.911, 0.662, 0.591, 0.4501, 0.371, 0.305, 0.221, 0.171, 0.131, 0.116, 0.099, 0.092, 0.077},
		{0.2222, 0.1631, 0.1289, 0.1059, 0.089, 0.0788, 0.0691, 0.066}
	};
	/**
	 * Output rows; each row must have the same length as the coefficient array it is passed with,
	 * which is why the parsers check lengths against these rows.
	 */
	private static final double [][] mOriy = {
		{0, 0.2, 0.4, 0.6, 0.8, 1, 1.5, 2, 2.5, 3, 3.5, 4, 5},
		{0, 0.2, 0.4, 0.6, 0.8, 1, 1.5, 2, 2.5, 3, 4},
		{0, 0.2, 0.4, 0.6, 0.8, 1, 1.5, 2, 2.5, 3, 3.5, 4, 5, 6.667, 8.333, 10, 13.333, 16.667},
		{5, 6, 8, 10, 15, 20, 30, 40},
		{1.5, 2, 2.5, 3, 3.5, 4, 5, 6}
	};
	
	/**
	 * Parsed coefficients; they stay null until a parse succeeds and are then replaced as whole
	 * arrays, shared by all callers.
	 */
	static double [] mAmx = null;
	static double [] mNitx = null;
	static double [] mHighAmx = null;
	static double [] mHighNitx = null;
	
	/**
	 * Expects "low[|high];low[|high]", comma-separated numbers. Fields are assigned as each
	 * section validates, so a false return can follow an mAmx that was already replaced.
	 */
	public static boolean parseAmNitFormula(String amNitFormula) {
		if (amNitFormula == null) {
			return false;
		}
		// String.split drops trailing empty strings, so input like "a;" gives one part and is
		// rejected.
		String [] param = amNitFormula.split(";");
		if (param.length != 2) {
			return false;
		}
		Log.v("Fishery TAG", "formula parse");
		try {
			param = param[0].split("\\|");
			if (param.length < 1 || param.length > 2) {
				return false;
			}
			// The first low section must hold exactly 13 values, the length of mOriy[0].
			double [] temp = new double[mOriy[0].length];
			String [] strTemp = param[0].split(",");
			Log.v("Fishery TAG", "param 1 length " + strTemp.length);
			if (strTemp.length != temp.length) {
				return false;
			}
			for (int i = 0; i < strTemp.length; i++) {
				temp[i] = Double.parseDouble(strTemp[i]);
			}
			mAmx = temp;
			if (param.length > 1) { //高浓度参数
				// The first high section must hold exactly 8 values, the length of mOriy[3].
				temp = new double[mOriy[3].length];
				strTemp = param[1].split(",");
				Log.v("Fishery TAG", "param 1 high length " + strTemp.length);
				if (strTemp.length != temp.length) {
					return false;
				}
				for (int i = 0; i < strTemp.length; i++) {
					temp[i] = Double.parseDouble(strTemp[i]);
				}
				mHighAmx = temp;
			}
			param = amNitFormula.split(";")[1].split("\\|");
			if (param.length < 1 || param.length > 2) {
				return false;
			}
			strTemp = param[0].split(",");
			Log.v("Fishery TAG", "param 2 length " + strTemp.length);
			// The second low section may hold 13 or 18 values; calRes later picks mOriy[0] or
			// mOriy[2] by this length.
			if (strTemp.length != mOriy[0].length && strTemp.length != mOriy[2].length) {
				return false;
			}
			temp = new double[strTemp.length];
			for (int i = 0; i < strTemp.length; i++) {
				temp[i] = Double.parseDouble(strTemp[i]);
			}
			mNitx = temp;
			if (param.length > 1) { //高浓度参数
				strTemp = param[1].split(",");
				Log.v("Fishery TAG", "param 2 high length " + strTemp.length);
				// The second high section must match the 8-entry mOriy[4].
				if (strTemp.length != mOriy[4].length) {
					return false;
				}
				temp = new double[strTemp.length];
				for (int i = 0; i < strTemp.length; i++) {
					temp[i] = Double.parseDouble(strTemp[i]);
				}
				mHighNitx = temp;
			}
			return true;
		} catch (Exception e) {
			Log.e("Fishery TAG", Log.getStackTraceString(e));
			return false;
		}
	}
	
	/**
	 * Parses only the part after ';' in the same format as parseAmNitFormula, touching only mNitx
	 * and mHighNitx.
	 */
	public static boolean parseNitFormula(String nitFormula) {
		if (nitFormula == null) {
			return false;
		}
		try {
			String [] param = nitFormula.split("\\|");
			if (param.length < 1 || param.length > 2) {
				return false;
			}
			String [] strTemp = param[0].split(",");
			if (strTemp.length != mOriy[0].length && strTemp.length != mOriy[2].length) {
				MaintainLog.add_log("亚盐公式解析参数个数不一致：" + strTemp.length + "," + mOriy[0].length + "," + mOriy[0].length);
				return false;
			}
			double [] temp = new double[strTemp.length];
			for (int i = 0; i < strTemp.length; i++) {
				temp[i] = Double.parseDouble(strTemp[i]);
			}
			mNitx = temp;
			if (param.length > 1) { //高浓度参数
				strTemp = param[1].split(",");
				Log.v("Fishery TAG", "param 2 high length " + strTemp.length);
				if (strTemp.length != mOriy[4].length) {
					return false;
				}
				temp = new double[strTemp.length];
				for (int i = 0; i < strTemp.length; i++) {
					temp[i] = Double.parseDouble(strTemp[i]);
				}
				mHighNitx = temp;
			}
			return true;
		} catch (Exception e) {
			MaintainLog.add_log("亚盐公式解析失败：数据格式错误" + nitFormula);
			Log.e("Fishery TAG", Log.getStackTraceString(e));
			return false;
		}
	}
	
	/**
	 * Mode 1 uses the red ratio and any other mode uses the green ratio. Example: preRed 1000 and
	 * afterRed 500 give 0.5, which is above the built-in row 0 last coefficient 0.019, so the low
	 * curve is used.
	 */
	public static double calRes(Context context, int mode, ExamColorRes res) {
		Log.v("Fishery TAG", "r1 : " + MiscUtils.getDecimalStrByLen(res.getPreRed(), 2) + ", g1 : " + MiscUtils.getDecimalStrByLen(res.getPreGreen(), 2)
				+ ", b1 : " + MiscUtils.getDecimalStrByLen(res.getPreBlue(), 2) + ", r2 : " + MiscUtils.getDecimalStrByLen(res.getAfterRed(), 2)
				+ ", g2 : " + MiscUtils.getDecimalStrByLen(res.getAfterGreen(), 2) + ", b2 : " + MiscUtils.getDecimalStrByLen(res.getAfterBlue(), 2));
		double result = 0;
		double [] oriy = null;
		boolean tooLess = false;
		if (mode == 1) {
			double [] temp = mAmx;
			if (temp == null) {
				// With no parsed curve, the device type picks both the coefficients and the output
				// row; parsed curves always have 13 values and so use mOriy[0].
				temp = mAmOrix[NetUtils.readAmDeviceType(context)];
				oriy = mOriy[NetUtils.readAmDeviceType(context)];
			} else
				oriy = mOriy[0];
			if (res.getPreRed() == 0) {
				return MIN_EXAM_VALUE;
			}
			result = (double)res.getAfterRed() / (double)res.getPreRed();
			// A ratio below the smallest coefficient lies past the low curve, so the blue ratio
			// and the high tables take over.
			if (result < temp[temp.length - 1]) {
				if (res.getPreBlue() == 0) {
					return MIN_EXAM_VALUE;
				}
				tooLess = true;
				result = (double)res.getAfterBlue() / (double)res.getPreBlue();
				oriy = mOriy[3];
				temp = mHighAmx;
				if (temp == null)
					temp = mAmOrix[2];
			}
			result = DataUtil.calSingleResult(temp, oriy, result);
			// A high-curve result is floored at mOriy[4][0], which is 1.5, in both modes.
			if (tooLess && result < mOriy[4][0]) {
				result = mOriy[4][0];
			}
			StringBuilder log = new StringBuilder();
			log.append("light : <" + res.getPreRed() + "," + res.getAfterRed() + ">;\r\n");
			log.append("formula : <");
			for (double v1 : temp) {
				log.append(v1).append(",");
			}
			log.append(">;\r\nres : " + result);
			MaintainLog.add_log(log.toString());
			// Applied after logging, so the log shows the value before it is floored.
			if (result < MIN_EXAM_VALUE)
				result = MIN_EXAM_VALUE;
		} else {
			double [] temp = mNitx;
			if (temp == null)
				temp = mNitOrix[0];
			// A 13-value curve uses mOriy[0]; any other length uses the 18-value mOriy[2].
			if (temp.length == mOriy[0].length)
				oriy = mOriy[0];
			else
				oriy = mOriy[2];
			if (res.getPreGreen() == 0) {
				return MIN_EXAM_VALUE;
			}
			result = (double)res.getAfterGreen() / (double)res.getPreGreen();
			if (result < temp[temp.length - 1]) {
				if (res.getPreBlue() == 0) {
					return MIN_EXAM_VALUE;
				}
				tooLess = true;
				result = (double)res.getAfterBlue() / (double)res.getPreBlue();
				oriy = mOriy[4];
				temp = mHighNitx;
				if (temp == null)
					temp = mNitOrix[1];
			}
			result = DataUtil.calSingleResult(temp, oriy, result);
			if (tooLess && result < mOriy[4][0]) {
				result = mOriy[4][0];
			}
			StringBuilder log = new StringBuilder();
			log.append("light : <" + res.getPreGreen() + "," + res.getAfterGreen() + ">;\r\n");
			log.append("formula : <");
			for (double v1 : temp) {
				log.append(v1).append(",");
			}
			log.append(">;\r\nres : " + result);
			MaintainLog.add_log(log.toString());
			// The division applies only in mode 2 and only on the low-curve path.
			if (mode == 2 && !tooLess)
				result /= 3.29;
			if (result < MIN_EXAM_VALUE)
				result = MIN_EXAM_VALUE;
		}
		return result;
	}
	
	/**
	 * Scales preBlue against 2000. Example: 1500 gives (1 - 0.75) * 100 = 25, and any reading of
	 * 2000 or more gives 0 after the clamp.
	 */
	public static double getTurbidity(ExamColorRes res) {
		double result = (1 - (double)res.getPreBlue() / 2000) * 100;
		if (result < 0) {
			result = 0;
		}
		return result;
	}
}
