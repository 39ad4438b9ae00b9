/*
 * Lets the user print one pool's exam results as a receipt on a Bluetooth printer. On creation it
 * binds the printer service, loads the pool's records and closes the app's existing Bluetooth
 * link; it reopens that link on destroy. A radio group chooses whether all records or only today's
 * go into mRecords, which feeds both the on-screen view and the printout. Pressing print checks
 * the shop fields, saves them, and connects to a printer if needed: first the saved address,
 * otherwise one picked in DeviceListActivity. Once connected it sends a list of text and command
 * byte arrays through the binder.
 */
package com.renlarex.chl.DataManagement;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.renlarex.chl.BlueTooth.BlueTooth;
import com.renlarex.chl.BlueTooth.DeviceListActivity;
import com.renlarex.chl.R;
import com.renlarex.chl.beans.ExamTypeItem;
import com.renlarex.chl.utils.CommonData;
import com.renlarex.chl.utils.LoadingDialog;
import com.renlarex.chl.utils.MiscUtils;
import com.renlarex.chl.utils.NetUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import net.posprinter.posprinterface.IMyBinder;
import net.posprinter.posprinterface.ProcessData;
import net.posprinter.posprinterface.TaskCallback;
import net.posprinter.service.PosprinterService;
import net.posprinter.utils.DataForSendToPrinterPos58;
import net.posprinter.utils.StringUtils;

public class PrintRecordActivity extends Activity {
	/**
	 * Row width used to centre text and lay out cells, measured in the units MiscUtils.RealStrLen
	 * counts.
	 */
	private static int PRINTER_LEN_PER_ROW = 32;
	private static final int REQUEST_CONNECT_DEVICE = 1;
	private int mPoolIndex = -1;
	/**
	 * mAllRecords holds every record of the pool; mRecords is the subset rebuilt by
	 * updatePrintData, and do_print prints exactly that subset.
	 */
	private List<ExamTypeItem> mAllRecords = null;
	private List<ExamTypeItem> mRecords = null;
	private LoadingDialog mLoadingDlg = null;
	private EditText txtShopName = null;
	private TextView txtPoolName = null;
	private TextView txtExamDate = null;
	private EditText txtAddress = null;
	private EditText txtContact = null;
	private EditText txtWelcome = null;
	private ExamDataView viewExamData = null;
	private String bleName = "";
	/**
	 * Set only by the connectBleDevice callbacks. It decides whether start_print connects first
	 * and whether onDestroy disconnects the port.
	 */
	private boolean isConnected = false;
	/**
	 * Starts false, so until the radio group changes, only records with a newest time after
	 * today's midnight are shown and printed.
	 */
	private boolean isAllData = false;
	/**
	 * Static and assigned only when the service connects. The print, connect and disconnect paths
	 * all call through it.
	 */
	public static IMyBinder myBinder ;
	ServiceConnection mSerconnection = new ServiceConnection() {
		@Override
		public void onServiceDisconnected(ComponentName name) {
			Log.e("myBinder", "disconnect");
		}
		
		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			myBinder = (IMyBinder) service;
            Log.e("myBinder", "connect");
		}
	};
	
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
        setContentView(R.layout.print_record_act);
        mLoadingDlg = new LoadingDialog(this);
        
        Intent intent = new Intent(this, PosprinterService.class);
        // The binder arrives later, in onServiceConnected. Every printer call in this class
        // depends on that callback having run.
        bindService(intent, mSerconnection, BIND_AUTO_CREATE);
        
		// A missing extra gives -1, which is passed straight to CommonData.getPoolItemByIndex.
		mPoolIndex = getIntent().getIntExtra("POOL_INDEX", -1);
		mAllRecords = CommonData.getPoolItemByIndex(this, mPoolIndex).getExamTypeList();
		
		// The name is kept so onDestroy can reconnect the same device after the current link is
		// closed here.
		bleName = BlueTooth.getBleName();
        if(BlueTooth.isConnected())
        {
        	BlueTooth.closeConnect();
        }
        initControl();
    }
	
	// The printer, the service bound in onCreate and the device's link are released when the screen
	// goes, not when it stops (as it does while the printer list is open).
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if(isConnected) {
			myBinder.DisconnectCurrentPort(new TaskCallback() {
                 @Override
                 public void OnSucceed() {
                 }
  
                 @Override
                 public void OnFailed() {
                 }
             }
             );
		}
		unbindService(mSerconnection);
		// An empty name means no device was known at creation, so nothing is reconnected.
		if (bleName.length() > 0) {
			BlueTooth.reConnectDevice(bleName);
		}
		
    }
	
	private void initControl() {
		txtShopName = (EditText)findViewById(R.id.txtShopName);
		txtAddress = (EditText)findViewById(R.id.txtAddress);
		txtContact = (EditText)findViewById(R.id.txtContact);
		txtPoolName = (TextView)findViewById(R.id.txtPoolName);
		txtExamDate = (TextView)findViewById(R.id.txtExamDate);
		txtWelcome = (EditText)findViewById(R.id.txtWelcome);
		
		txtShopName.setText(NetUtils.readShopName(this));
		txtAddress.setText(NetUtils.readShopAddress(this));
		txtContact.setText(NetUtils.readShopContact(this));
		txtWelcome.setText(NetUtils.readShopWelcome(this));
		
		txtPoolName.setText(CommonData.getPoolItemByIndex(this, mPoolIndex).getPoolName());
		// The date when the screen opened, not a record time. do_print prints it as the sampling
		// time.
		txtExamDate.setText(MiscUtils.getDateStr(new Date()));
		
		viewExamData = (ExamDataView)findViewById(R.id.view_data);
		updatePrintData();
		TextView txtView = (TextView)findViewById(R.id.txtPrint);
		txtView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Printing stops here if a required shop field is blank. In that case nothing is
				// saved and no connection is tried.
				if (!checkData()) {
					return;
				}
				start_print();
			}
			
		});
		
		RadioGroup rdData_group = (RadioGroup) findViewById(R.id.rad_grp_data);
		rdData_group.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
            	if (checkedId == R.id.rad_all) {
            		isAllData = true;
            	}
            	else {
            		isAllData = false;
            	}
            	// The filter is applied again at once, so the view and the next printout follow
            	// the radio choice.
            	updatePrintData();
            }
		});
	}
	
	/**
	 * Builds today's date with hour, minute and second set to 0 and returns true only for a time
	 * strictly after it.
	 */
	private boolean isToday(Long time) {
		Calendar curTime = Calendar.getInstance();
		curTime.set(Calendar.HOUR_OF_DAY, 0);
		curTime.set(Calendar.MINUTE, 0);
		curTime.set(Calendar.SECOND, 0);
		Date date = curTime.getTime();
		return (time > date.getTime());
	}
	
	/**
	 * Builds a new list each call instead of mutating the old one. In today-only mode each record
	 * is kept by its newest time, then the view is refreshed with the result.
	 */
	private void updatePrintData() {
		mRecords = new ArrayList<ExamTypeItem>();
		if (isAllData) {
			mRecords.addAll(mAllRecords);
		}
		else {
			for (ExamTypeItem item : mAllRecords) {
				if (isToday(item.getNewestTime())) {
					mRecords.add(item);
				}
			}
		}
		viewExamData.setExamData(mPoolIndex, -1, mRecords, null,true);
	}
	
	/**
	 * Checks name, address and contact in that order, ignoring surrounding spaces. The first blank
	 * one shows a toast, takes focus with its text selected, and the method returns false. The
	 * welcome text is optional.
	 */
	boolean checkData() {
		if (txtShopName.getText().toString().trim().length() == 0) {
			Toast.makeText(PrintRecordActivity.this, "请输入店铺名称！", Toast.LENGTH_LONG).show();
			txtShopName.setFocusable(true);
			txtShopName.setFocusableInTouchMode(true);
			txtShopName.requestFocus();
			txtShopName.requestFocusFromTouch();
			txtShopName.selectAll();
			return false;
		}
		if (txtAddress.getText().toString().trim().length() == 0) {
			Toast.makeText(PrintRecordActivity.this, "请输入店铺地址！", Toast.LENGTH_LONG).show();
			txtAddress.setFocusable(true);
			txtAddress.setFocusableInTouchMode(true);
			txtAddress.requestFocus();
			txtAddress.requestFocusFromTouch();
			txtAddress.selectAll();
			return false;
		}
		if (txtContact.getText().toString().trim().length() == 0) {
			Toast.makeText(PrintRecordActivity.this, "请输入联系电话！", Toast.LENGTH_LONG).show();
			txtContact.setFocusable(true);
			txtContact.setFocusableInTouchMode(true);
			txtContact.requestFocus();
			txtContact.requestFocusFromTouch();
			txtContact.selectAll();
			return false;
		}
		return true;
	}
	
	/**
	 * Centres text by adding half the spare width as leading spaces, with nothing after. Example:
	 * a RealStrLen of 12 gives padLen 20, so 10 spaces. Text longer than 32 is returned unchanged.
	 */
	String genAlignStr(String src) {
		int srcLen = MiscUtils.RealStrLen(src);
		if (srcLen > PRINTER_LEN_PER_ROW) {
			return src;
		}
		int padLen = PRINTER_LEN_PER_ROW - srcLen;
		StringBuilder sbStr = new StringBuilder();
		for (int k=0; k<padLen / 2; k++) {
			sbStr.append(" ");
		}
		sbStr.append(src);
		return sbStr.toString();
	}
	
	/**
	 * Formats one record as a table cell: the exam type name centred in 8 columns, one gap column,
	 * then the value padded to 5 columns.
	 */
	private String getSingleExamItemStr(ExamTypeItem item) {
		StringBuilder sbStr = new StringBuilder();
		
		String name = MiscUtils.getExamTypeByIndexType(this, item.getIt());
		String str;
		// Drops the last character until the name fits 8 columns, so a wide name loses characters
		// from its end.
		while (MiscUtils.RealStrLen(name) > 8) {
			name = name.substring(0, name.length() - 1);
		}
		// Values above 1000 are cut to an integer, values above 100 get one decimal place, and the
		// rest get two. This keeps most values within the 5 value columns.
		if (item.getNewestValue() > 1000) {
			str = String.valueOf((int)item.getNewestValue());
		}
		else if (item.getNewestValue() > 100) {
			str = MiscUtils.getDecimalStrByLen(item.getNewestValue(), 1);
		}
		else {
			str = MiscUtils.getDecimalStrByLen(item.getNewestValue(), 2);
		}
		
		int nameLen = MiscUtils.RealStrLen(name);
		int valueLen = MiscUtils.RealStrLen(str);
		// Example: a name of width 4 gives padLen1 = 2 and padLen2 = 3, so the name area is 2+4+3
		// = 9 columns. A value "7.25" of width 4 then gets 1 trailing space, for 14 columns in
		// all. A value wider than 5 gets no trailing space and makes the cell wider.
		int padLen1 = (8 - nameLen) / 2;
		
		for (int k=0; k<padLen1; k++) {
			sbStr.append(" ");
		}
		sbStr.append(name);			
		int padLen2 = 9 - nameLen - padLen1;
		for (int k=0; k<padLen2; k++) {
			sbStr.append(" ");
		}
		sbStr.append(str);
		for (int k=0; k<5-valueLen; k++) {
			sbStr.append(" ");
		}
		
		return sbStr.toString();
	}
	
	/**
	 * Shows the loading dialog and hands the library a callback plus a builder for the bytes. The
	 * dialog is dismissed only in OnSucceed or OnFailed.
	 */
	private void do_print() {
        mLoadingDlg.show("检测结果打印中，请稍候...");
        
		myBinder.WriteSendData(new TaskCallback() {
			@Override
			public void OnSucceed() {
				mLoadingDlg.dismiss();
				Toast.makeText(getApplicationContext(),"打印完成！",Toast.LENGTH_SHORT).show();
			}

			@Override
			public void OnFailed() {
				mLoadingDlg.dismiss();
				Toast.makeText(getApplicationContext(),"打印失败，请检查蓝牙打印机连接是否正确！",Toast.LENGTH_SHORT).show();
			}
		}, new ProcessData() {
			@Override
			public List<byte[]> processDataBeforeSend() {
				List<byte[]> list = new ArrayList<byte[]>();
				// 初始化打印机
				list.add(DataForSendToPrinterPos58.initializePrinter());
				// 打印标题并换行
				String shopName = genAlignStr(txtShopName.getText().toString());
				list.add(StringUtils.strTobytes(shopName));
				list.add(DataForSendToPrinterPos58.printAndFeedLine());
				list.add(DataForSendToPrinterPos58.initializePrinter());
				list.add(StringUtils.strTobytes(genAlignStr("水质报告检测单")));
				list.add(DataForSendToPrinterPos58.printAndFeedLine());
				list.add(DataForSendToPrinterPos58.initializePrinter());
				list.add(StringUtils.strTobytes(genAlignStr("- - - - - - - - - - - - - - - -")));
				list.add(DataForSendToPrinterPos58.printAndFeedLine());
				list.add(DataForSendToPrinterPos58.initializePrinter());
				list.add(StringUtils.strTobytes("  水样编号： " + txtPoolName.getText().toString()));
				list.add(DataForSendToPrinterPos58.printAndFeedLine());
				list.add(DataForSendToPrinterPos58.initializePrinter());
				list.add(StringUtils.strTobytes("  取样时间： " + txtExamDate.getText().toString()));
				list.add(DataForSendToPrinterPos58.printAndFeedLine());
				list.add(DataForSendToPrinterPos58.initializePrinter());
				list.add(StringUtils.strTobytes("━━━━━━━┯━━━━━━━"));
				list.add(DataForSendToPrinterPos58.printAndFeedLine());
				list.add(DataForSendToPrinterPos58.initializePrinter());
				list.add(StringUtils.strTobytes("  指标   结果 │  指标   结果"));
				list.add(DataForSendToPrinterPos58.printAndFeedLine());
				list.add(DataForSendToPrinterPos58.initializePrinter());
				list.add(StringUtils.strTobytes("───────┼───────"));
				list.add(DataForSendToPrinterPos58.printAndFeedLine());
				// 每行打印两条检测记录
				for (int k=0; k<(mRecords.size() + 1) / 2; k++) {
					StringBuilder sb = new StringBuilder();
					String itemString = getSingleExamItemStr(mRecords.get(2*k));
					sb.append(itemString);
					sb.append("│");
					if (2*k+1 < mRecords.size()) {
						itemString = getSingleExamItemStr(mRecords.get(2*k+1));
						sb.append(itemString);
					}
					list.add(DataForSendToPrinterPos58.initializePrinter());
					list.add(StringUtils.strTobytes(sb.toString()));
					list.add(DataForSendToPrinterPos58.printAndFeedLine());
				}
				list.add(DataForSendToPrinterPos58.printAndFeedLine());
				list.add(DataForSendToPrinterPos58.initializePrinter());
				list.add(StringUtils.strTobytes("───────┴───────"));
				list.add(DataForSendToPrinterPos58.printAndFeedLine());
				list.add(DataForSendToPrinterPos58.initializePrinter());
				list.add(StringUtils.strTobytes("  店铺地址： " + txtAddress.getText().toString()));
				list.add(DataForSendToPrinterPos58.printAndFeedLine());
				list.add(DataForSendToPrinterPos58.initializePrinter());
				list.add(StringUtils.strTobytes("  联系方式： " + txtContact.getText().toString()));
				list.add(DataForSendToPrinterPos58.printAndFeedLine());
				list.add(DataForSendToPrinterPos58.initializePrinter());
				list.add(StringUtils.strTobytes(genAlignStr("- - - - - - - - - - - - - - - -")));
				list.add(DataForSendToPrinterPos58.printAndFeedLine());
				list.add(DataForSendToPrinterPos58.initializePrinter());
				list.add(StringUtils.strTobytes(genAlignStr(txtWelcome.getText().toString())));
				list.add(DataForSendToPrinterPos58.printAndFeedLine());
				// Three feeds in a row leave blank lines after the welcome text.
				list.add(DataForSendToPrinterPos58.printAndFeedLine());
				list.add(DataForSendToPrinterPos58.printAndFeedLine());
				return list;
			}
		});
	}
	
	/**
	 * On success the address is saved so later prints reuse it, then printing starts. On failure
	 * the device list opens again, so the user is asked to choose until a connection succeeds or
	 * they leave the list.
	 */
	private void connectBleDevice(final String bleAddress) {
		mLoadingDlg.show("连接蓝牙打印机中，请稍候...");
		myBinder.ConnectBtPort(bleAddress, new TaskCallback() {
			@Override
			public void OnSucceed()   {
				mLoadingDlg.dismiss();
				isConnected = true;
				NetUtils.writeBlePrinter(PrintRecordActivity.this, bleAddress);
				do_print();
			}

			@Override
			public void OnFailed() {
				mLoadingDlg.dismiss();
				isConnected = false;
				Toast.makeText(getApplicationContext(),"连接蓝牙打印机失败！请重新选择蓝牙打印机。",Toast.LENGTH_SHORT).show();
				selectBleDevice();
			}
		} );
	}
	
	private void selectBleDevice() {
        Intent intent = new Intent(PrintRecordActivity.this, DeviceListActivity.class);
        intent.putExtra("IS_PRINT_ACT", true);
        // The reply comes back through onActivityResult with the same request code.
        startActivityForResult(intent, REQUEST_CONNECT_DEVICE);	
	}
	
	private void start_print() {
		// 保存打印小票所需的店铺信息
		NetUtils.writeShopName(this, txtShopName.getText().toString());
		NetUtils.writeShopAddress(this, txtAddress.getText().toString());
		NetUtils.writeShopContact(this, txtContact.getText().toString());
		NetUtils.writeShopWelcome(this, txtWelcome.getText().toString());
		// With no live connection, a saved printer address is tried first. Only when none is
		// stored does the user pick a device.
		if (!isConnected) {
			String bleAddress = NetUtils.readBlePrinter(this);
			if (bleAddress.length() > 0) {
				connectBleDevice(bleAddress);
			}
			else {
				selectBleDevice();
			}
		}
		else {
			do_print();
		}
	}
	
	/**
	 * 选择蓝牙设备后的回调函数
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Connects only when the device list returns RESULT_OK with a non-empty BLE_ADDRESS. A
		// cancelled or empty result does nothing.
		if (requestCode == REQUEST_CONNECT_DEVICE
				&& resultCode == Activity.RESULT_OK
				&& data.getExtras() != null) {
			String address = data.getExtras().
					getString("BLE_ADDRESS", "");
			if (address.length() > 0) {
				connectBleDevice(address);
			}
		}
	}
}
