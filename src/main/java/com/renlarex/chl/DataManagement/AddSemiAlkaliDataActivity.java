/*
 * Records one semi-automatic alkalinity reading: the user picks a pool, enters a titration count
 * and computes the value, then saves one row to the local Exam_Data table. poolid, alkalires and
 * hasRes are shared by the click listeners, so saving needs both a chosen pool and a successful
 * calculation first. After the insert, a loading dialog is shown for three seconds, and then the
 * activity finishes with RESULT_OK.
 */
package com.renlarex.chl.DataManagement;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.Window;
import android.widget.Button;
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

public class AddSemiAlkaliDataActivity extends Activity {
	private TextView txtPool, txtAlkaliData;
	private EditText edtAlkaliData;
	private Button btnCalculate;

	/**
	 * Request code for the pool picker, checked in onActivityResult.
	 */
	private final int REQUEST_EXAM_POOL = 0;
	/**
	 * -1 means no pool chosen yet; the add button refuses to save while it is below zero.
	 */
	private int poolid = -1;
	private LoadingDialog m_loadingDlg = null;
	private int alkalires = 0;
	/**
	 * Becomes true only after a successful parse in the calculate listener, and alkalires keeps
	 * the value from that calculation; alkaliOrigin keeps the count it was calculated from.
	 */
	private boolean hasRes = false;
	private String alkaliOrigin = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
		setContentView(R.layout.add_semi_auto_alkali_act);
		setResult(Activity.RESULT_CANCELED);

		txtPool = (TextView) findViewById(R.id.txtPool);
		txtAlkaliData = (TextView) findViewById(R.id.txtAlkaliData);
		edtAlkaliData = (EditText) findViewById(R.id.edtAlkaliDropData);
		btnCalculate = (Button) findViewById(R.id.btnCalculate);

		hasRes = false;
		btnCalculate.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				try {
					// The value is 13 times the entered count: an entry of 5 gives 65. Empty or
					// non-numeric text throws, shows a toast and keeps the earlier alkalires and
					// hasRes.
					alkalires = 13 * Integer.parseInt(edtAlkaliData.getText()
							.toString());
					txtAlkaliData.setText(String.valueOf(alkalires));
					alkaliOrigin = edtAlkaliData.getText().toString();
					hasRes = true;
				} catch (Exception e) {
					Toast.makeText(getApplicationContext(), "请输入正确的滴定数据！",
							Toast.LENGTH_LONG).show();
				}
			}
		});

		// 初始化数据
		m_loadingDlg = new LoadingDialog(this);

		txtPool.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				Intent intent = new Intent(AddSemiAlkaliDataActivity.this,
						PoolsListActivity.class);
				intent.putExtra("POOL_INDEX", 0);
				startActivityForResult(intent, REQUEST_EXAM_POOL);
			}
		});

		// Fills the pool label at start; if no pool item is found for the id, the placeholder text
		// is shown and poolid keeps its value.
		updatePool(poolid);

		((TextView) findViewById(R.id.txtReturn))
				.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						finish();
					}
				});

		((TextView) findViewById(R.id.txtAddData))
				.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						if (poolid < 0) {
							Toast.makeText(AddSemiAlkaliDataActivity.this,
									"请选择要记录的鱼池！", Toast.LENGTH_LONG).show();
							return;
						}
						// A count edited since the calculation needs calculating again.
						if (hasRes == false || !edtAlkaliData.getText().toString().equals(alkaliOrigin)) {
							Toast.makeText(AddSemiAlkaliDataActivity.this,
									"请先计算结果！", Toast.LENGTH_LONG).show();
							// Moves focus to the count field and selects its text so a value can
							// be typed in at once.
							edtAlkaliData.setFocusable(true);
							edtAlkaliData.setFocusableInTouchMode(true);
							edtAlkaliData.requestFocus();
							edtAlkaliData.requestFocusFromTouch();
							edtAlkaliData.selectAll();
						} else {
							// 先保存到数据库
							if (addRecord()) {
								m_loadingDlg.show("上传测试数据中，请稍候！");
								new Handler().postDelayed(
										runnableWaitForUploadTask, 3000);
							}
						}
					}
				});
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == REQUEST_EXAM_POOL) {
			if (resultCode == RESULT_OK) {
				// A missing POOL_ID gives -1, and updatePool overwrites poolid only when it finds
				// a pool, so an earlier choice survives a failed lookup.
				int id = data.getIntExtra("POOL_ID", -1);
				updatePool(id);
			}
		}
	}

	private void updatePool(int poolid) {
		PoolItem item = CommonData.getPoolItemByPoolId(
				AddSemiAlkaliDataActivity.this, poolid);
		if (item != null) {
			this.poolid = poolid;
			txtPool.setText(MiscUtils.set_underline_label(item.getPoolName()));
		} else {
			txtPool.setText("<请选择鱼池>");
		}
	}

	boolean addRecord() {
		boolean res = false;

		UploadLogFormat logformat = new UploadLogFormat();
		// The device id is the Bluetooth device's name when one is connected with a non-empty
		// name, and the user id otherwise.
		if (BlueTooth.isConnected() && BlueTooth.getBleName().length() > 0)
			logformat.setDeviceId(BlueTooth.getBleName());
		else
			logformat.setDeviceId(NetUtils
					.readUserId(getApplicationContext()));

		logformat.setDeviceIndex(0);
		logformat.setTi(System.currentTimeMillis());

		ArrayList<DetectValueFormat> valueListTmp = new ArrayList<DetectValueFormat>();
		DetectValueFormat v_format;
		v_format = new DetectValueFormat();
		v_format.setIndexType(
				MiscUtils.getIndexTypeByEt(SAConstant.OPR_ALKALI));
		v_format.setPoolId(poolid);
		v_format.setValue(alkalires);
		// Stores the text as it is in the field now, next to the computed value.
		v_format.setOriginValues(edtAlkaliData.getText().toString());
		valueListTmp.add(v_format);
		logformat.setValueList(valueListTmp);

		FisheryDBHelper dbhelper = new FisheryDBHelper(this);
		SQLiteDatabase db = dbhelper.getWritableDatabase();
		// 插入 Exam_Data 表，如果 db 为空不进行任何操作
		if (null != db) {
			ContentValues v = new ContentValues();
			v.put("did", logformat.getDeviceId());
			v.put("deviceType", logformat.getDeviceIndex());
			// valueStr holds a JSON array with the one reading built above.
			v.put("valueStr",
					JSON.toJSONString(logformat.getValueList()));
			v.put("uploadTime", logformat.getTi());
			v.put("lastUploadTime", 0);
			// 默认设置上传状态为待上传
			v.put("uploadState", 0);
			db.insert("Exam_Data", null, v);
			db.close();
			res = true;
		}
		return res;
	}

	/**
	 * Runs three seconds after a successful insert: it closes the dialog, reports success and
	 * returns RESULT_OK to the caller.
	 */
	private Runnable runnableWaitForUploadTask = new Runnable() {
		@Override
		public void run() {
			m_loadingDlg.dismiss();
			Toast.makeText(AddSemiAlkaliDataActivity.this, "记录成功！",
					Toast.LENGTH_SHORT).show();
			setResult(RESULT_OK);
			finish();
			return;
		}
	};

}
