/*
 * Screen for entering one test result by hand. The user picks a test type from m_dataType, a pool
 * through PoolsListActivity and a time through a date-time dialog. The add button checks the pool
 * and the number, then addRecord writes one Exam_Data row. A loading dialog is shown for a fixed
 * three seconds, after which the runnable reports success, sets RESULT_OK and closes; every other
 * exit leaves RESULT_CANCELED.
 */
package com.renlarex.chl.Exam;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.renlarex.chl.BlueTooth.BlueTooth;
import com.renlarex.chl.Database.FisheryDBHelper;
import com.renlarex.chl.PoolsManagement.PoolsListActivity;
import com.renlarex.chl.R;
import com.renlarex.chl.beans.DetectValueFormat;
import com.renlarex.chl.beans.PoolItem;
import com.renlarex.chl.beans.UploadLogFormat;
import com.renlarex.chl.utils.CommonData;
import com.renlarex.chl.utils.LoadingDialog;
import com.renlarex.chl.utils.MiscUtils;
import com.renlarex.chl.utils.NetUtils;
import com.renlarex.chl.utils.SAConstant;

import java.util.ArrayList;
import java.util.Calendar;

public class AddDataActivity extends Activity{
	private final int REQUEST_EXAM_POOL = 0;
	/**
	 * The type codes, in the order the type dialog lists them; m_dataIndex indexes this array.
	 * Each code goes through MiscUtils.getIndexTypeByEt before it is named or stored, while the
	 * unit lookup uses the raw code.
	 */
	private static final int []m_dataType ={SAConstant.OPR_AM, SAConstant.OPR_NIT, SAConstant.OPR_PH, SAConstant.OPR_OXYGEN,
			SAConstant.OPR_PHOSPHATE, SAConstant.OPR_TEMP, SAConstant.OPR_ALKALI, SAConstant.OPR_CAL, SAConstant.OPR_MAG,
			SAConstant.OPR_SALT, SAConstant.OPR_POTASSIUM};
	
	private TextView txtPool = null;
	private TextView txtExamType = null;
	private TextView txtUnit = null;
	private EditText edtExamData = null;
	
	private int m_dataIndex = 0;
	/**
	 * -1 means no pool chosen yet; the add button refuses to save while this is negative.
	 */
	private int poolid = -1;
	
	private Calendar m_calendar = null;
	public TextView edtDateTime = null;
	
	private LoadingDialog m_loadingDlg = null;
	
	/**
	 * Runs 3000 ms after a successful insert and dismisses the loading dialog, so that dialog must
	 * be shown before this is posted.
	 */
	private Runnable runnableWaitForUploadTask = new Runnable() {
	      @Override
	      public void run() {
	    	  m_loadingDlg.dismiss();
	    	  Toast.makeText(AddDataActivity.this, "记录成功！", Toast.LENGTH_SHORT).show();
	    	  setResult(RESULT_OK);
	    	  finish();
	      }
	 };
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
		setContentView(R.layout.add_data_act); 
		// Set first so that leaving by back or the return button reports cancel; only the runnable
		// above switches it to RESULT_OK.
		setResult(RESULT_CANCELED);
		
		txtPool = (TextView)this.findViewById(R.id.txtPool);
		txtExamType = (TextView)findViewById(R.id.txtExamType);
		txtUnit = (TextView)findViewById(R.id.txtUnit);
		edtExamData = (EditText)findViewById(R.id.edtExamData);
		m_loadingDlg = new LoadingDialog(this);
		txtExamType.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v) {
				ArrayList<String> typeNames = new ArrayList<String>();
				for (int dataType : m_dataType){
					// Names are built in array order, so the dialog's "which" position is the same
					// index into m_dataType.
					typeNames.add(MiscUtils.getExamTypeByIndexType(AddDataActivity.this, MiscUtils.getIndexTypeByEt(dataType)));
				}
				AlertDialog.Builder builder = new AlertDialog.Builder(AddDataActivity.this); 
				builder.setTitle("请选择要记录的测试类型");
				builder.setIcon(R.drawable.ic_point_blue);
				builder.setItems(typeNames.toArray(new String[typeNames.size()]), new DialogInterface.OnClickListener() { 
					public void onClick(DialogInterface dialog, int which) {
						AddDataActivity.this.setExamType(which);
					}
				});
				builder.create().show(); 
			}
		});
		// Shows index 0 until the user picks another type.
		setExamType(0);
		txtPool.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v) {
				Intent intent = new Intent(AddDataActivity.this, PoolsListActivity.class);
				intent.putExtra("POOL_INDEX", 0);
				AddDataActivity.this.startActivityForResult(intent, REQUEST_EXAM_POOL);
			}
		});
		// Starts the label from the unselected id -1.
		updatePool(poolid);
		TextView txtReturn = (TextView)findViewById(R.id.txtReturn);
		txtReturn.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v) {
				finish();
			}
		});
		TextView txtAddData = (TextView)this.findViewById(R.id.txtAddData);
		txtAddData.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v) {
				if (poolid < 0){
					Toast.makeText(AddDataActivity.this, "请选择要记录的鱼池！", Toast.LENGTH_LONG).show();
					return;
				}
				
				try{
					// Input made only of whitespace counts as empty. The field is then focused and
					// selected so the user can retype it.
					if (edtExamData.getText().toString().trim().length() == 0){
						Toast.makeText(AddDataActivity.this, "请输入测试结果！", Toast.LENGTH_LONG).show();
						edtExamData.setFocusable(true);
						edtExamData.setFocusableInTouchMode(true);
						edtExamData.requestFocus();
						edtExamData.requestFocusFromTouch();
						edtExamData.selectAll();
						return;
					}
					// Called only to check the text; input such as "abc" throws
					// NumberFormatException and lands in the catch, and addRecord parses the same
					// text again.
					Double.parseDouble(edtExamData.getText().toString());
				} catch (Exception e){
					Toast.makeText(AddDataActivity.this, "请输入正确的测试结果！", Toast.LENGTH_LONG).show();
					edtExamData.setFocusable(true);
					edtExamData.setFocusableInTouchMode(true);
					edtExamData.requestFocus();
					edtExamData.requestFocusFromTouch();
					edtExamData.selectAll();
					return;
				}
				
				if (addRecord()){
					m_loadingDlg.show("上传测试数据中，请稍候！");
					// The Handler is created on the UI thread, so the runnable runs there once the
					// delay ends.
					new Handler().postDelayed(runnableWaitForUploadTask, 3000);
				}
			}
		});
		
		edtDateTime = (TextView)findViewById(R.id.edtDateTime);
		edtDateTime.setOnClickListener(new View.OnClickListener() {
								
			@Override	
			public void onClick(View v) {
				DateTimePickDialogUtil dateTimePicKDialog = new DateTimePickDialogUtil(AddDataActivity.this); 
				dateTimePicKDialog.dateTimePicKDialog(AddDataActivity.this,m_calendar);
			}
		});
			
		// This comes after edtDateTime is found, because setEdtDateTime writes to it.
		m_calendar = Calendar.getInstance();
		setEdtDateTime(m_calendar);
		
	}
	
	private void setExamType(int index){
		// Out-of-range positions leave the current type unchanged.
		if (index < 0 || index >= m_dataType.length)
			return;
		
		m_dataIndex = index;
		
		int indexType = MiscUtils.getIndexTypeByEt(m_dataType[m_dataIndex]);
		txtExamType.setText(MiscUtils.getExamTypeByIndexType(this, indexType));
		txtUnit.setText(MiscUtils.getExamUnitByExamType(m_dataType[m_dataIndex]));
	}
	
	/**
	 * This stores the calendar it is given, so the time the label shows is the one addRecord
	 * saves.
	 */
	public void setEdtDateTime(Calendar calendar){
		m_calendar = calendar;
		int mouth = calendar.get(Calendar.MONTH);
		int day = calendar.get(Calendar.DAY_OF_MONTH);
		int hour = calendar.get(Calendar.HOUR_OF_DAY);
		int minute = calendar.get(Calendar.MINUTE);
			    
		edtDateTime.setText(new StringBuilder()													
				.append((mouth+1<10) ? ("0"+(mouth+1)) : (mouth+1)).append("月")
				.append((day<10) ? ("0"+day) : day).append("日  ")
				.append((hour<10) ? ("0"+hour) : hour).append(":").append((minute < 10) ? "0" + minute : minute).append("  "));
	}
	
	@Override
	public void onActivityResult (int requestCode, int resultCode, Intent data){
		switch(requestCode){
		case REQUEST_EXAM_POOL:
			if (RESULT_OK == resultCode){
				int id = data.getIntExtra("POOL_ID", -1);
				updatePool(id);
			}
			break;
		default:
			break;
		}
	}
	
	/**
	 * An id that CommonData cannot resolve keeps the previous poolid and shows the placeholder
	 * label.
	 */
	private void updatePool(int id){
		PoolItem pool = CommonData.getPoolItemByPoolId(this, id);
		if (pool != null){							
			poolid = id;
			txtPool.setText(MiscUtils.set_underline_label(pool.getPoolName()));
		} else
			txtPool.setText("<请选择鱼池>");
	}
	
	boolean addRecord () {
		UploadLogFormat log = new UploadLogFormat();
		// The device id is the Bluetooth name when connected and non-empty, otherwise the stored
		// user id.
		if (BlueTooth.isConnected() && (BlueTooth.getBleName().length() > 0))
			log.setDeviceId(BlueTooth.getBleName());
		else
			log.setDeviceId(NetUtils.readUserId(getApplicationContext()));
		log.setDeviceIndex(0);
		log.setTi(m_calendar.getTimeInMillis());
		
		
		ArrayList<DetectValueFormat> detect = new ArrayList<DetectValueFormat>();
		DetectValueFormat tempVal = new DetectValueFormat();
		tempVal.setIndexType(MiscUtils.getIndexTypeByEt(m_dataType[m_dataIndex]));
		tempVal.setPoolId(poolid);
		// The parsed value is passed through MiscUtils.getDecimalByLen with 3.
		tempVal.setValue(MiscUtils.getDecimalByLen(Double.parseDouble(edtExamData.getText().toString()), 3));
		tempVal.setOriginValues("");
		detect.add(tempVal);
		log.setValueList(detect);
			
		FisheryDBHelper dbHelper = new FisheryDBHelper(this);
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		if (null == db)
			return false;
		ContentValues values = new ContentValues();
		values.put(FisheryDBHelper.TAB_CALIB_DEVICE_ID, log.getDeviceId());
		values.put(FisheryDBHelper.TAB_DATA_DEVICE_TYPE,log.getDeviceIndex());
		// The value list is stored as a JSON string. lastUploadTime and uploadState both start at
		// 0, and uploadState is the column the state index covers.
		values.put(FisheryDBHelper.TAB_DATA_VALUE_STR, JSON.toJSONString(log.getValueList()));
		values.put(FisheryDBHelper.TAB_DATA_UPLOAD_TIME, log.getTi());
		values.put(FisheryDBHelper.TAB_DATA_LAST_UPLOAD_TIME, 0);
		values.put(FisheryDBHelper.TAB_DATA_UPLOAD_STATE, 0);
		db.insert(FisheryDBHelper.DATA_TAB_NAME, null, values);
		db.close();
			
		// Returns false only when no writable database is obtained; true is returned whatever
		// insert returns.
		return true;
	}
}
