/*
 * Converts an ammonia test's before/after light readings into a concentration by looking up a
 * ratio on a descending ratio-to-value curve. The curve is downloaded through parseFormula, or
 * taken from built-in defaults selected by the device type. When the ratio falls below the end of
 * the normal curve, both methods switch to a high-range curve that starts at 5.0. Each result is
 * written to MaintainLog and raised to at least 0.05. mAmx and mHighAmx are shared static state:
 * parseFormula writes them, and the calculators and getFormula read them.
 */
package com.renlarex.chl.Exam;

import android.content.Context;
import android.util.Log;

import com.renlarex.chl.utils.DataUtil;
import com.renlarex.chl.utils.MaintainLog;
import com.renlarex.chl.utils.MiscUtils;
import com.renlarex.chl.utils.NetUtils;

public class CalSingleAmResUtils {

	private static final double MIN_EXAM_VALUE = 0.05;
	/**
	 * Rows 0 and 1 are the default ratio curves for the two device types, and row 2 is the
	 * high-range curve; each row pairs by index with the same row of mOriy.
	 */
	private static final double [][] mOrix = { 
		/* 氨氮 */
		{0.81, 0.55, 0.386, 0.268, 0.2, 0.148,0.082,0.053,0.036,0.03,0.024,0.022,0.019},
		{0.801, 0.378, 0.345, 0.301, 0.1875, 0.171, 0.0988, 0.0585, 0.0381, 0.0279, 0.0229, 0.0174, 0.0123},
		/* 高量氨氮*/
		{0.2729, 0.2121, 0.2021, 0.1605, 0.0888, 0.05656, 0.02525, 0.01717},
		};
	private static final double [][] mOriy = { {0.0, 0.2, 0.4, 0.6, 0.8, 1.0, 1.5, 2.0, 2.5, 3.0, 3.5, 4.0, 5.0},
		{0.0, 0.2, 0.4, 0.6, 0.8, 1.0, 1.5, 2.0, 2.5, 3.0, 3.5, 4.0, 5.0},
		{5.0, 6.0, 8.0, 10.0, 15.0, 20.0,30.0,40.0},
		}; //Y值

	/**
	 * Null until parseFormula succeeds; while null, the calculators fall back to mOrix and mOriy
	 * chosen by device type.
	 */
	static double[] mAmx;
	/**
	 * Null means the high range uses the built-in mOrix[2]; it is set only when the formula
	 * carries a second "|" part.
	 */
	static double[] mHighAmx;
	
	/**
	 * 取回初始化信息后，调用此函数初始化系统参数。
	 * 包括系统所使用的Amx。
	 * @param formula  拟合曲线序列。格式为：yt1, yt2,...
	 * @return 返回初始化是否成功。true表示成功（只有当所有数据全部正确的时候，才返回true），否则false
	 */
	public static boolean parseFormula(String formula) {
		if (formula == null)
			return false;

		try {
			// The expected form is "13 numbers|8 numbers", where the second part is optional; more
			// than two parts is rejected.
			String SplitFormula[] = formula.split("\\|");
			if(SplitFormula.length >=1 && SplitFormula.length<=2)
			{
				double[] yt = new double[mOriy[0].length];
				String[] items = SplitFormula[0].split(",");
				if (items.length == yt.length)
				{
					for (int i = 0; i < items.length; i++)
						yt[i] = Double.parseDouble(items[i]);

					// With only one part, mHighAmx keeps whatever value it held before.
					if(SplitFormula.length>1)
					{
						double[] yt2 = new double[mOriy[2].length];
						String[] items2 = SplitFormula[1].split(",");
						if(items2.length == yt2.length)
						{
							for (int i = 0; i < items2.length; i++)
							{yt2[i] = Double.parseDouble(items2[i]);}
							mHighAmx = yt2;
						}
						else
							return false; // 高含量也要有.
					}
					// mAmx is replaced only once the high part, if any, has been read, so a bad
					// second part returns false and leaves the low curve as it was.
					mAmx = yt;
					return true;
				}
				else
					return false;
			}
			else
				return false;
		} catch (Exception e) {
			// Any parse error, such as a non-numeric item, ends here with false; mAmx is left as
			// it was.
			Log.v("Fishery TAG", e.getMessage());
			return false;
		}
	}

	
	/**
	 * 根据RGB值得到模块的氨氮含量
	 * 
	 * @param context
	 * @param color
	 * @return
	 */
	public static double calRes(Context context, ExamColorRes color) {
		
		Log.v("Fishery TAG",
				"r1 : "
			+ MiscUtils.getDecimalStrByLen(color.getPreRed(), 2) + ", g1 : "
			+ MiscUtils.getDecimalStrByLen(color.getPreGreen(), 2) + ", b1 : "
			+ MiscUtils.getDecimalStrByLen(color.getPreBlue(), 2) + ", r2 : "
			+ MiscUtils.getDecimalStrByLen(color.getAfterRed(), 2) + ", g2 : "
			+ MiscUtils.getDecimalStrByLen(color.getAfterGreen(), 2) + ", b2 : "
			+ MiscUtils.getDecimalStrByLen(color.getAfterBlue(), 2));
		double[] Amx = null;
		double[] Amy = null;

		boolean isHigh = false;
		
		/* 如果server未下载相关计算公式，则使用默认的 */
		if (mAmx != null) {
			Amx = mAmx;
			Amy = mOriy[0];
		} else {
			// The device type picks a default row; the downloaded mAmx, when present, always pairs
			// with the first y row.
			Amx = mOrix[NetUtils.readAmDeviceType(context)];
			Amy = mOriy[NetUtils.readAmDeviceType(context)];
		}
		// preRed is the divisor of the ratio below, so a zero value returns the minimum instead.
		if (color.getPreRed() == 0) // 溶液模式老化 no use?
			return MIN_EXAM_VALUE;
		
		/* 红光比值低于曲线末端时，改用蓝光比值及高含量曲线 */
		if (((double) color.getAfterRed() / color.getPreRed()) < Amx[Amx.length-1])
		{
			//高含量情况.
			Amy = mOriy[2];
			// For example, with the type-0 default curve, preRed 1000 and afterRed 15 give 0.015,
			// which is below the curve's last entry 0.019, so the high range is used.
			isHigh = true;
			
			Amx = CalSingleAmResUtils.mHighAmx;
			if(Amx == null)
				Amx =mOrix[2];
		}

		//根据RGB值计算值
		double res;
		double len;
		
		if(isHigh)
		{	
			// High range reads the blue channel ratio, while the normal range reads red.
			len = (double) color.getAfterBlue() / color.getPreBlue();
		}
		else
			len = (double)color.getAfterRed() / color.getPreRed();
		
		
		res = DataUtil.calSingleResult(Amx,Amy,len);
		if(isHigh)
		{
			// Keeps a high-range result from dropping below the curve's starting value of 5.0.
			if(res<Amy[0]) //氨氮切换成高氮 第一个区间为providDensity值
				res = Amy[0];
		}
		
		// The log records the red before/after values and the curve actually used, even when the
		// blue channel drove the result.
		StringBuilder mResultParams = new StringBuilder();
		mResultParams.append("light : <");
		mResultParams.append(color.getPreRed()).append(",");
		mResultParams.append(color.getAfterRed()).append(">");
		mResultParams.append(";\r\n");
		mResultParams.append("formula : <");
		for (double v : Amx) {
			mResultParams.append(v).append(",");
		}
		mResultParams.append(">;\r\n");
		mResultParams.append("res : ").append(res);
		MaintainLog.add_log(mResultParams.toString());
		
		// The floor of 0.05 also covers a curve result of 0 or below.
		if (res < MIN_EXAM_VALUE)
			res = MIN_EXAM_VALUE;
		return res;
	}
	
	
	
	/**
	 * 根据蓝光比值得到模块的含量
	 * 
	 * @param context
	 * @param color
	 * @return
	 */
	public static double calSemiRes(Context context, ExamColorRes color) {
		
		Log.v("Fishery TAG",
				"r1 : "
			+ MiscUtils.getDecimalStrByLen(color.getPreRed(), 2) + ", g1 : "
			+ MiscUtils.getDecimalStrByLen(color.getPreGreen(), 2) + ", b1 : "
			+ MiscUtils.getDecimalStrByLen(color.getPreBlue(), 2) + ", r2 : "
			+ MiscUtils.getDecimalStrByLen(color.getAfterRed(), 2) + ", g2 : "
			+ MiscUtils.getDecimalStrByLen(color.getAfterGreen(), 2) + ", b2 : "
			+ MiscUtils.getDecimalStrByLen(color.getAfterBlue(), 2));
		double[] Amx = null;
		double[] Amy = null;
		boolean isHigh = false;
		
		/* 如果server未下载相关计算公式，则使用默认的 */
		if (mAmx != null) {
			// Curve selection and the high-range switch mirror calRes, except that the blue ratio
			// is used both for the switch test and for the lookup.
			Amx = mAmx;
			Amy = mOriy[0];
		} else {
			Amx = mOrix[NetUtils.readAmDeviceType(context)];
			Amy = mOriy[NetUtils.readAmDeviceType(context)];
		}
		if (color.getPreRed() == 0 || color.getPreBlue() == 0) // 溶液模式老化 no use?
			return MIN_EXAM_VALUE;
		
		if (((double) color.getAfterBlue() / color.getPreBlue()) < Amx[Amx.length-1])
		{
			//高端情况
			Amy = mOriy[2];
			Amx = CalSingleAmResUtils.mHighAmx;
			if(Amx == null)
				Amx =mOrix[2];
			
			isHigh = true;
		}
		
		//根据RGB值计算值
		double res;
		double len;
		
		if(isHigh)
			len = (double)color.getAfterBlue() / color.getPreBlue();
		else
			len = (double) color.getAfterBlue() / color.getPreBlue();
		
		res = DataUtil.calSingleResult(Amx,Amy,len);
		if(isHigh)
		{
			if(res<Amy[0]) //氨氮切换成高氮 第一个区间为providDensity值
				res = Amy[0];
		}
		
		StringBuilder mResultParams = new StringBuilder();
		mResultParams.append("light : <");
		mResultParams.append(color.getPreRed()).append(",");
		mResultParams.append(color.getAfterRed()).append(">");
		mResultParams.append(";\r\n");
		mResultParams.append("formula : <");
		for (double v : Amx) {
			mResultParams.append(v).append(",");
		}
		mResultParams.append(">;\r\n");
		mResultParams.append("res : ").append(res);
		MaintainLog.add_log(mResultParams.toString());
		
		// This result shares calRes's 0.05 floor.
		if (res < MIN_EXAM_VALUE)
			res = MIN_EXAM_VALUE;
		return res;
	}

	public static String getFormula() {
		StringBuilder sb = new StringBuilder();
		sb.append("Single Am Formula : ");
		// When no formula has been parsed, only the label and ";\r\n" are produced.
		if (mAmx != null) {
			for (double v : mAmx)
				sb.append(v).append(",");
		}
		sb.append(";\r\n");
		return sb.toString();
	}
}
