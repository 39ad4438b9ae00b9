/*
 * Converts the after-test green/blue ratio into a pH value by interpolating on a descending ratio
 * curve. The curve is either downloaded through parseFormula into mPhx or taken from the mPhOrix
 * defaults. Results are clamped to the pH table's range, and -1 marks a reading that is rejected.
 */
package com.renlarex.chl.Exam;

import android.util.Log;

import com.renlarex.chl.utils.MiscUtils;

public class CalSinglePhResUtils {

	//实际的Y轴坐标值
	public final static double[] mPhOriy = {6.0, 6.4, 6.86,  7.2,  7.4,  7.8, 8.0, 8.2,  8.4, 8.6,8.8,9.18, 9.5};
	//实验的X轴比值 
	private final static double [] mPhOrix = {1.431, 1.167,  1.093 , 0.823, 0.711,0.573, 0.525, 0.51,  0.48,  0.4, 0.35, 0.3051, 0.25};
	/**
	 * Holds downloaded ratios aligned by index with mPhOriy; it is replaced only when all 13
	 * values parse.
	 */
	static double[] mPhx;

	/**
	 * 取回初始化信息后，调用此函数初始化系统参数。
	 * 包括系统所使用的phx
	 * @param formula 拟合曲线序列，格式为：yt1,yt2...
	 * @return 返回初始化是否成功。true表示成功（只有当所有数据全部正确的时候，才返回true），否则false
	 */
	public static boolean parseFormula(String formula) {
		if (formula == null)
			return false;

		try {
			double[] yt = new double[mPhOriy.length];
			String[] items = formula.split(",");
			if (items.length == yt.length)
			{
				for (int i = 0; i < items.length; i++)
					yt[i] = Double.parseDouble(items[i]);

				mPhx = yt;
			}
			else
				return false;
		} catch (Exception e) {
			Log.e("Fishery TAG", Log.getStackTraceString(e));
			return false;
		}

		Log.v("Fishery TAG", "parse formula success");
		return true;
	}
	
	
	
	public static double calRes(ExamColorRes color) {
		double res = -1;

		if (color == null)
			return res;

		Log.v("Fishery TAG",
				"r1 : "
			+ MiscUtils.getDecimalStrByLen(color.getPreRed(), 2) + ", g1 : "
			+ MiscUtils.getDecimalStrByLen(color.getPreGreen(), 2) + ", b1 : "
			+ MiscUtils.getDecimalStrByLen(color.getPreBlue(), 2) + ", r2 : "
			+ MiscUtils.getDecimalStrByLen(color.getAfterRed(), 2) + ", g2 : "
			+ MiscUtils.getDecimalStrByLen(color.getAfterGreen(), 2) + ", b2 : "
			+ MiscUtils.getDecimalStrByLen(color.getAfterBlue(), 2));
		// In calRes, Phx holds the pH values and Phy holds the ratios.
		double[] Phx = mPhOriy;
		double[] Phy = mPhx;
		if (Phy == null)
			Phy = mPhOrix;

		/*	 G或B通道为0时，返回-1 */
		if(color.getAfterBlue() == 0 || color.getAfterGreen() == 0)
			return res;

		// Both divisors have been checked for zero just above.
		double ResValue = (double)color.getAfterGreen() / color.getAfterBlue();
		/* R/G比值大于1.2且R值大于1000时，返回-1 */
		if((double)color.getAfterRed()/color.getAfterGreen() > 1.2
				&& color.getAfterRed() > 1000 )
			return res; 		//返回值为-1

		int k = 0;

		int length = Phx.length;

		// A ratio at or above the first entry keeps k=0 and extrapolates on the first segment
		// before clamping. Otherwise k advances while the next ratio is still larger, capped at
		// length-2.
		if(Phy[0] > ResValue)
		{
			while(k<length-2 && Phy[k+1] > ResValue)
			{
				k++;
			}
		}
		// With the default curve, a ratio of 0.6 gives k=4, so 7.4 +
		// 0.4*(0.6-0.711)/(0.573-0.711), which is about 7.72.
		res = Phx[k]+(Phx[k+1]-Phx[k])*(ResValue-Phy[k])/(Phy[k+1]-Phy[k]);
		if(res < Phx[0])
		{
			res = Phx[0];
		}
		if(res > Phx[length-1])
		{
			res = Phx[length-1];
		}
		if(res > 12.0)
			res = 12.0;
		res = MiscUtils.getDecimalByLen(res, 2);
		return res;
	}



	/**
	 * 获取索引处X轴的值
	 * @param index
	 * @return
	 */
	public static double getOriX(int index)
	{
		// Out-of-range indices return 0.0 rather than throwing.
		if(index<0 || index>=mPhOriy.length)
			return 0.0;
		if(mPhx != null)
			return mPhx[index];
		else
			return mPhOrix[index];
	}
}
