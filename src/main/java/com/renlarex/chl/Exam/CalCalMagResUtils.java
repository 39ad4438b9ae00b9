/*
 * Computes calcium, magnesium and low-magnesium values from two colour readings, and combines
 * calcium and magnesium into a total hardness. Each reading is a whole step plus a half step, a
 * zero reading returns -1, and results are snapped to multiples of 5 with negatives clamped to 0.
 */
package com.renlarex.chl.Exam;

public class CalCalMagResUtils {

	private final static double [] mCalOrix= new double [] {0.0, 2.0, 10.0, 20.0, 40.0, 60.0}; //Calx
	private final static double [] mCalOriy = new double [] {0.0, 20.0, 100.0, 200.0, 400.0, 600.0};  //Caly
	
	
	public static int calLowMagRes(int[][] value)
	{
		double AValue = value[0][0] + (double)value[0][1] / 2;
		double BValue = value[1][0] + (double)value[1][1] / 2;
		if (AValue == 0 || BValue == 0)
			return -1;
		
		double res = (BValue - AValue) * 0.6064424372473676;
		
		// Scales by 10 and snaps to a multiple of 5; a difference of 2 gives about 1.213, then
		// 2.426 after *10/5, which rounds to 2 and gives 10.
		res = (int)(Math.round(res*10/5)*5);
		if(res<0)
		{
			res = 0;
		}
		return (int)res;
	}
	
	public static int calMagRes(int[][] value)
	{
		double AValue = value[0][0] + (double)value[0][1] / 2;
		double BValue = value[1][0] + (double)value[1][1] / 2;
		if (AValue == 0 || BValue == 0)
			return -1;
		
		double res = (BValue * 0.07481 - AValue * 0.04536/2) * 267.355;
		res = (int)(Math.round(res/5)*5);
		if(res<0)
		{
			res = 0;
		}
		return (int)res;
	}


	public static int calCalRes(int[][] value)
	{
		// Only the first reading, value[0], is used for calcium; value[1] is ignored here.
		double ResValue = value[0][0] + (double)value[0][1] / 2;
		if (ResValue == 0)
			return -1;
		
		/*  测试数据O有效值,出正常范围 */
		if( mCalOrix[0] > ResValue)
			return 0;
		
		int res = 0; 		//自定义结果值
		int k = 0;
		// This is the same segment search as the alkalinity curve: it stops at the last segment,
		// so readings above 60 extrapolate, and a reading of 15 lands between 10 and 20 and gives
		// 150.
		while(k<mCalOrix.length-2 && mCalOrix[k+1] < ResValue )
		{
			k++;
		}
		res = (int)(Math.round(((mCalOriy[k]+(mCalOriy[k+1]-mCalOriy[k])*(ResValue-mCalOrix[k])/(mCalOrix[k+1]-mCalOrix[k]))/5))*5);
		if(res<0)
		{
			res = 0;
		}
		return res;
	}

	public static double calTotalHardness(int ca, int mg) 
	{
		// Weights each input by 100 over the atomic mass of calcium and of magnesium, so ca=40,
		// mg=0 gives about 99.8.
		return ca*100.0/40.078+mg*100.0/24.305;
	}

	
}
