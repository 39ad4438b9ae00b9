/*
 * Shows one test device as a row in a LinearLayout. The row has a state dot, a checkbox that
 * selects the device for testing, and optional result text views. The constructor stores the
 * device index and then calls initView followed by initControls, so the child views must exist
 * before they are looked up. getCa builds a "value;hex-time" string. getResult reads that string
 * back from a device reply and passes the reading to the calculator chosen by m_deviceIndex. That
 * calculator fills txtRes and returns the log entry to upload.
 */
package com.renlarex.chl.Exam;

import android.content.Context;
import android.util.Log;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.renlarex.chl.BlueTooth.BlueTooth;
import com.renlarex.chl.R;
import com.renlarex.chl.beans.UploadLogFormat;
import com.renlarex.chl.blemsg.GetDevStateResMsg;
import com.renlarex.chl.utils.SAConstant;

public class BaseSingleDeviceView extends LinearLayout {
	
	ImageView imgState = null;		/* 初始化设备状态        */
	CheckBox chkExam = null;		/* 是否检测该设备的水质参数*/
	
	/**
	 * Stays null unless something assigns it; clearExamData returns early on null, and getResult
	 * passes it to the calculators as it stands.
	 */
	TextView[] txtRes = null;	/* 用于显示测试的结果      */
	/**
	 * Picks the calculator in getResult: 0, 1, 2, 3, 4 and 6 each map to one, and any other index
	 * makes getResult return null.
	 */
	int m_deviceIndex;
	
	

	public BaseSingleDeviceView(Context context, int deviceIndex) {
		super(context);
		
		m_deviceIndex = deviceIndex;
		
		// Must run after initView, because the findViewById lookups in initControls only find
		// views that are already attached to this layout.
		initView(context);
		
		initControls();
	}

	void initView(Context context)
	{
		
	}
	
	void initControls()
	{
		imgState = (ImageView) findViewById(R.id.imgState);
		chkExam = (CheckBox) findViewById(R.id.chkExam);
	}
	
	void setDeviceState(int state)
	{
		// Ordered grey, blue, green, red, yellow; setDeviceState indexes into this array by
		// position, so reordering it changes the colour of every state.
		final int [] resids = new int [] {
				R.drawable.ic_point_grey, 	/* 未知状态       */
    			R.drawable.ic_point_blue, 	/* 正在查询设备状态*/
    			R.drawable.ic_point_green, 	/* 设备已联机       */
    			R.drawable.ic_point_red, 		/* 设备未联机       */
    			R.drawable.ic_point_yellow, 	/* 设备忙                */
		};
		// Codes map as: -1 to grey, 1 to blue, 0 and 2 to green, 3 to red, and 4 to 7 to yellow;
		// any other code leaves the current image unchanged.
		switch(state)
		{
		case SAConstant.STATE_UNINSTALL:
			imgState.setImageResource(resids[0]);
			break;
		case SAConstant.STATE_IN_WORK:
			imgState.setImageResource(resids[1]);
			break;
		case SAConstant.STATE_IDLE:
			imgState.setImageResource(resids[2]);
			break;
		case SAConstant.STATE_ERROR:
			imgState.setImageResource(resids[3]);
			break;
		case SAConstant.STATE_CLEAN:
		case SAConstant.STATE_CHANGE_REAGENT:
		case SAConstant.STATE_CALIBRATION:
		case SAConstant.STATE_PH_CALIBRATION:
			imgState.setImageResource(resids[4]);
			break;
		case SAConstant.STATE_WORK_FINISHED:
			imgState.setImageResource(resids[2]);
			break;
		default:
			break;
		}
	}

	/**
	 * 清除控件以前的内容。针对重复测试
	 */
	public void clearExamData()
	{
		if(txtRes == null)
			return;
		for(TextView txt : txtRes)
		{
			// Puts four dashes in every result view so that a repeated test does not show the
			// previous values.
			txt.setText("\u2014\u2014\u2014\u2014");
		}
	}

	public String getCa(int paramsValue)
	{
		// For paramsValue 3 this gives "3;" followed by the current time in milliseconds written
		// in lowercase hex, which getResult later splits on ";" and parses back.
		return paramsValue + ";" + Long.toHexString(System.currentTimeMillis());
	}
	

	
	public UploadLogFormat getResult(GetDevStateResMsg msg)
	{
		String infos [] = msg.getCa().split(";");
		// A reply with no ";" cannot carry both the parameter and the timestamp, so the user is
		// shown a toast and no log is produced.
		if(infos.length < 2)
		{
			Toast.makeText(getContext(), "测试结果解析失败！", Toast.LENGTH_SHORT).show();
			return null;
		}
		
		int paramValue;
		long ti;
		
		try
		{
    		paramValue = Integer.parseInt(infos[0]);
    		// Parses with radix 16 to reverse the hex encoding applied in getCa; a bad number in
    		// either field is caught below, logged, and returns null.
    		ti = Long.parseLong(infos[1], 16);
			
		}
		catch(Exception e)
		{
			Log.e("Fishery TAG", Log.getStackTraceString(e));
			return null;
		}
		
		UploadLogFormat log = null;
		
		// An empty result string skips every calculator, so log stays null.
		if(msg.getRes().length() > 0)
		{
			// There is no case for CHL_SEMI_AUTO_DEVICE (5), so that index falls to default and returns null.
			switch (m_deviceIndex) {
			case SAConstant.CHL_SINGLE_DEVICE_ALKALI_NIT:
				/* 碱性氮 */
				log = SingleAlkaliNitProcRes.getResult(getContext(), BlueTooth.getBleName(), paramValue, ti, 
						msg.getRes(), msg.getRt(), txtRes);
				break;
			case SAConstant.CHL_SINGLE_DEVICE_CAL_MAG:
				/* 钙/镁 */
				log = SingleCalMagProcRes.getResult(getContext(), BlueTooth.getBleName(), paramValue, ti, 
						msg.getRes(), txtRes);
				break;
			case SAConstant.CHL_SINGLE_DEVICE_AM_NIT:
				/* 氨氮亚硝酸盐*/
				log = SingleAmNitProcRes.getResult(getContext(), BlueTooth.getBleName(), paramValue, ti, 
						msg.getRes(), msg.getRt(), txtRes);
				break;
			case SAConstant.CHL_SINGLE_DEVICE_AM:
				/* 氨氮 */
				log = SingleAmProcRes.getResult(getContext(), BlueTooth.getBleName(), paramValue, ti, 
						msg.getRes(), msg.getRt(), txtRes);
				break;
			case SAConstant.CHL_SINGLE_DEVICE_PH:
				/* PH */
				log = SinglePhProcRes.getResult(getContext(), BlueTooth.getBleName(), paramValue, ti,
						msg.getRes(), msg.getRt(), txtRes);
				break;
			case SAConstant.CHL_SINGLE_DEVICE_ALKALI_PH:
				/* 碱度 */
				log = SingleAlkaliPhProcRes.getResult(getContext(), BlueTooth.getBleName(), paramValue, 
						ti,
						msg.getRes(), msg.getRt(), txtRes);
				break;
			default:
				break;
			}
		}
		
		return log;
	}
	
	public boolean isChecked()
	{
		return chkExam.isChecked();
	}

	public String getParams(int examType, int ph)
	{
		return "";
	}
	
}
