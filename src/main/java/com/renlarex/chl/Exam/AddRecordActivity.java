/*
 * Screen for logging a pool maintenance note, with an optional drug description and a time. Once a
 * pool is chosen and the notes are non-empty, the record goes to RecordMsgAdapter.recordMaintain
 * with this activity as its AddRecordCallback. addRecordRes turns the code it receives into a
 * toast and closes the screen only on success. Pool selection and the time label work as in
 * AddDataActivity.
 */
package com.renlarex.chl.Exam;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.renlarex.chl.Interface.AddRecordCallback;
import com.renlarex.chl.PoolsManagement.PoolsListActivity;
import com.renlarex.chl.R;
import com.renlarex.chl.beans.PoolItem;
import com.renlarex.chl.utils.CommonData;
import com.renlarex.chl.utils.MiscUtils;

import java.util.Calendar;

public class AddRecordActivity extends Activity implements AddRecordCallback{
	private final int REQUEST_EXAM_POOL = 0;
	
	private TextView txtPool = null;
	private EditText edtNotes = null;
	private EditText edtDrugDesc = null;
	
	private int poolid = -1;
	/**
	 * Created in onCreate; the add button sends nothing while this is null.
	 */
	private RecordMsgAdapter m_msg = null;
	
	private Calendar m_calendar = null; 
	public TextView edtDateTime = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
		setContentView(R.layout.add_record_act); 
		setResult(RESULT_CANCELED);
		
		txtPool = (TextView)this.findViewById(R.id.txtPool);
		edtNotes = (EditText)findViewById(R.id.edtNotes);
		edtDrugDesc = (EditText)findViewById(R.id.edtDrugDesc);
		m_msg = new RecordMsgAdapter();

		txtPool.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v) {
				Intent intent = new Intent(AddRecordActivity.this, PoolsListActivity.class);
				intent.putExtra("POOL_INDEX", 0);
				AddRecordActivity.this.startActivityForResult(intent, REQUEST_EXAM_POOL);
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
		TextView txtAddData = (TextView)this.findViewById(R.id.txtAddRecord);
		txtAddData.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v) {
				if (poolid < 0){
					Toast.makeText(AddRecordActivity.this, "请选择要记录的鱼池！", Toast.LENGTH_LONG).show();
					return;
				}
				
				// Notes are required and trimmed; the drug description is trimmed but may be
				// empty.
				if (edtNotes.getText().toString().trim().length() == 0){
					Toast.makeText(AddRecordActivity.this, "请输入鱼池情况！", Toast.LENGTH_LONG).show();
					return;
				}
				
				if (m_msg != null){
					// The chosen time is passed as epoch milliseconds from m_calendar.
					m_msg.recordMaintain(AddRecordActivity.this, poolid, m_calendar.getTime().getTime(), edtNotes.getText().toString().trim(), edtDrugDesc.getText().toString().trim(), AddRecordActivity.this);
				}
			}
		});
		
		edtDateTime = (TextView)findViewById(R.id.edtDateTime);
		edtDateTime.setOnClickListener(new View.OnClickListener() {
								
			@Override	
			public void onClick(View v) {
				DateTimePickDialogUtil dateTimePicKDialog = new DateTimePickDialogUtil(AddRecordActivity.this); 
				dateTimePicKDialog.dateTimePicKDialog(AddRecordActivity.this,m_calendar);
			}
		});
			
		// This comes after edtDateTime is found, because setEdtDateTime writes to it.
		m_calendar = Calendar.getInstance();
		setEdtDateTime(m_calendar);
		
	}
	
	/**
	 * Uses the same zero-padded format as AddDataActivity: 11 December 14:30 gives "12月11日  14:30
	 * ".
	 */
	public void setEdtDateTime(Calendar calendar){
		m_calendar = calendar;
		int mouth = calendar.get(Calendar.MONTH);
		int day = calendar.get(Calendar.DAY_OF_MONTH);
		int minute = calendar.get(Calendar.MINUTE);
		int hour = calendar.get(Calendar.HOUR_OF_DAY);
			    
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
	 * An unresolved id keeps the previous poolid and shows the placeholder label.
	 */
	private void updatePool(int id){
		PoolItem pool = CommonData.getPoolItemByPoolId(this, id);
		if (pool != null){							
			poolid = id;
			txtPool.setText(MiscUtils.set_underline_label(pool.getPoolName()));
		} else
			txtPool.setText("<请选择鱼池>");
	}

	@Override
	public void addRecordRes(int code) {
		switch(code){
		case 0:
			Toast.makeText(this, "记录成功！", Toast.LENGTH_SHORT).show();
			finish();
			break;
		case 1:			
			Toast.makeText(this, "记录失败！" + "登录校验失败！", Toast.LENGTH_SHORT).show();
			break;
		default:
			Toast.makeText(this, "系统故障，请稍后再试！", Toast.LENGTH_SHORT).show();	
		}
	}
}
