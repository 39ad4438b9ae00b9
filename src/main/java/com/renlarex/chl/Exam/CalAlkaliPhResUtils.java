/*
 * Turns an alkalinity colour-card reading into a value by piecewise linear interpolation over a
 * fixed x/y table, rounded to the nearest multiple of 5.
 */
package com.renlarex.chl.Exam;

import android.util.Log;

public class CalAlkaliPhResUtils {
	
	
	/**
	 * X breakpoints of the curve; they must be ascending and the same length as mAlkaliOriy,
	 * because the segment search and the interpolation index both arrays with the same k.
	 */
	private final static double [] mAlkaliOrix= new double [] { 0.0, 1.0, 10.0, 20.0, 40.0, 50.0 };
	private final static double [] mAlkaliOriy = new double [] { 0.0, 10.0, 100.0, 200.0, 400.0, 500.0};
	
	/**
	 * 根据碱度的比色卡值及结果算出水质参数的结果
	 * @param value
	 */
	public static int calAlkaliRes(int[] value)
	{
		Log.v("Fishery TAG", value[0] + ":" + value[1]);
		
		int res = 0; 		//自定义结果值
		// A whole step plus a half step; for example, {12, 3} gives 13.5.
		double ResValue = value[0] + (double)value[1] / 2;
		if (ResValue == 0)
			return -1;
		
		/*  测试数据O有效值,出正常范围 */
		if( mAlkaliOrix[0] > ResValue)
			return 0;
			
		int k = 0;
		// Advances while the next breakpoint is still below the reading, stopping at length-2, so
		// values above 50 extrapolate along the last segment. With 13.5, the loop stops at k=2,
		// between 10 and 20.
		while(k<mAlkaliOrix.length-2 && mAlkaliOrix[k+1] < ResValue )
		{
			k++;
		}
		// For 13.5 this gives 100 + 100*(3.5/10) = 135, which divided by 5, rounded and multiplied
		// by 5 stays 135.
		res = (int) Math.round(((mAlkaliOriy[k] +  (mAlkaliOriy[k+1] - mAlkaliOriy[k])*(ResValue - mAlkaliOrix[k])/(mAlkaliOrix[k+1] - mAlkaliOrix[k]))/5)*5);
		if(res<0)
		{
			res = 0;
		}
		return res;
	}

}
