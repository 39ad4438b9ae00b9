/*
 * Runs a Bluetooth discovery scan and lists each device found once, then returns the chosen
 * device's address and name to the caller as the result. onCreate registers one receiver for the
 * found and finished broadcasts and starts the scan. The receiver fills mDevParam and the list
 * adapter in step, so a clicked row position indexes the matching BleDevParam. An unpaired device
 * may first pass through ConfirmActivity, and its OK result leads to the same ReturnBleDev step as
 * a paired one.
 */
package com.renlarex.chl.BlueTooth;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.renlarex.chl.R;
import com.renlarex.chl.utils.MiscUtils;
import com.renlarex.chl.utils.NetUtils;

import java.util.ArrayList;

public class DeviceListActivity extends Activity {
	/**
	 * Request code that lets onActivityResult tell the confirmation result apart.
	 */
	private final int REQUEST_CONFIRM_DLG = 1;
	// 声明控件
	private BluetoothAdapter mBtAdapter;
	/**
	 * Rows are added in the same order as mDevParam entries, so row n shows device n; the only
	 * extra row is the "no device" placeholder, which is added only while both lists are empty.
	 */
	private ArrayAdapter<String> mDevicesArrayAdapter;

	private String mAddress = null;
	private String mBlename = null;
	/**
	 * Only ever set to false in this class, and sent back as the IS_DOUBLE_DEVICE_STR extra.
	 */
	private boolean mIsDoubleDevice = false;
	private ArrayList<BleDevParam> mDevParam;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// 请求在标题栏显示进度条
		requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);

		// 初始化Layout
		setContentView(R.layout.device_list);

		// 默认按钮的结果为CANCELED，以应对用户通过返回按钮退出的情况
		setResult(Activity.RESULT_CANCELED);

		// The flag changes only the title text; the scan and the result stay the same.
		boolean bisPrint = getIntent().getBooleanExtra("IS_PRINT_ACT", false);// 是否为打印设备选择
		if (bisPrint) {
			TextView titletxt = findViewById(R.id.title_devices);
			titletxt.setText("蓝牙打印设备");
		}

		// 初始化数组适配器
		mDevicesArrayAdapter = new ArrayAdapter<String>(this,
				R.layout.device_name);
		mDevParam = new ArrayList<DeviceListActivity.BleDevParam>();

		// 显示搜索到的设备的listview
		ListView pairedListView = this
				.findViewById(R.id.lst_devices);

		pairedListView.setAdapter(mDevicesArrayAdapter);
		pairedListView.setOnItemClickListener(mDeviceClickListener);
		// 注册广播接收器
		IntentFilter filter = new IntentFilter(BluetoothDevice.ACTION_FOUND);
		// The same receiver is registered under two filters, and the single unregisterReceiver in
		// onDestroy removes both registrations.
		this.registerReceiver(mReceiver, filter);

		filter = new IntentFilter(BluetoothAdapter.ACTION_DISCOVERY_FINISHED);
		this.registerReceiver(mReceiver, filter);

		mBtAdapter = BluetoothAdapter.getDefaultAdapter();

		Button btnscan = findViewById(R.id.button_scan);
		// The scan button is hidden because scanning starts on its own once, at the end of
		// onCreate.
		btnscan.setVisibility(View.GONE);

		doDiscovery();// 开始查询蓝牙设备
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// 确保不再搜索设备
		if (mBtAdapter != null) {
			mBtAdapter.cancelDiscovery();
		}
		// 注销广播接收器
		this.unregisterReceiver(mReceiver);
	}

	public void OnCancel(View v) {
		finish();
	}

	private void doDiscovery() {
		// 在窗口标题中显示搜索进度条
		setProgressBarIndeterminateVisibility(true);
		setTitle("查找设备中...");
		// 如果已经在查询，先停止查询
		if (mBtAdapter.isDiscovering()) {
			mBtAdapter.cancelDiscovery();
		}
		// 开始查询设备
		mBtAdapter.startDiscovery();
	}

	// 为列表中的每个设备设置点击动作的监听者
	private AdapterView.OnItemClickListener mDeviceClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> av, View v, int position, long id) {
			mBtAdapter.cancelDiscovery();
			// Guards the placeholder row: it exists only when mDevParam is empty, so clicking it
			// ends here after the scan is stopped.
			if (mDevParam.size() == 0)
				return;
			mAddress = mDevParam.get(position).getAddress();
			mBlename = mDevParam.get(position).getName();
			mIsDoubleDevice = false;
			// The pairing state recorded at scan time decides whether the confirmation step is
			// needed.
			doReturnDevice(mDevParam.get(position).isPaired());
		}
	};

	// 查询到单个的蓝牙设备后,创建广播接收器进行蓝牙设备扫描
	private final BroadcastReceiver mReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();

			if (BluetoothDevice.ACTION_FOUND.equals(action)) {
				BluetoothDevice device = intent
						.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
				boolean isexist = false;
				// Devices are matched by address, so a device reported more than once in a scan
				// gets only one row.
				for (BleDevParam param : mDevParam) {
					if (param.getAddress().compareTo(device.getAddress()) == 0) {
						isexist = true;
						break;
					}
				}
				if (!isexist) {
					BleDevParam param = new BleDevParam();
					param.setAddress(device.getAddress());
					param.setName(MiscUtils.fixBleName(device.getName()));
					param.setPaired(device.getBondState() == BluetoothDevice.BOND_BONDED);
					
					// An unpaired device named X at address A shows as "X（未配对）", a line break,
					// then A; a paired one has no marker.
					if (device.getBondState() != BluetoothDevice.BOND_BONDED)
						mDevicesArrayAdapter.add(param.getName() + "（未配对）" + "\n"
								+ device.getAddress());
					else
						mDevicesArrayAdapter.add(param.getName() + "\n"
								+ device.getAddress());
					mDevParam.add(param);
				}
			} else if (BluetoothAdapter.ACTION_DISCOVERY_FINISHED
					.equals(action)) {
				// 搜索对话框可以关闭了
				setProgressBarIndeterminateVisibility(false);
				setTitle("选择要连接的设备");
				// Fires only when nothing was found, leaving a row whose click does nothing.
				if (mDevicesArrayAdapter.getCount() == 0) {
					mDevicesArrayAdapter.add("没有找到新设备");
				}
			}
		}
	};

	/**
	 * Holds what a click needs to know about one found device: address, display name and whether
	 * it was bonded when found.
	 */
	private class BleDevParam {
		String address;

		public String getAddress() {
			return address;
		}

		public void setAddress(String address) {
			this.address = address;
		}

		public String getName() {
			return name;
		}

		public void setName(String name) {
			this.name = name;
		}

		public boolean isPaired() {
			return paired;
		}

		public void setPaired(boolean paired) {
			this.paired = paired;
		}

		String name;
		boolean paired;
	}

	private void doReturnDevice(boolean paired) {
		// A confirmation screen is shown only for an unpaired device when
		// NetUtils.readBlePairedHint returns true; otherwise the result is returned at once.
		if (!paired && NetUtils.readBlePairedHint(this)) {
			Intent serverIntent = new Intent(this, ConfirmActivity.class);
			this.startActivityForResult(serverIntent, REQUEST_CONFIRM_DLG);
		} else {
			ReturnBleDev();
		}

	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Any other outcome leaves this screen open, so the user can pick another device.
		if (requestCode == REQUEST_CONFIRM_DLG && resultCode == RESULT_OK) {
			ReturnBleDev();
		}
	}

	/**
	 * Sends back the fields set by the last click and closes, replacing the default CANCELED
	 * result.
	 */
	private void ReturnBleDev() {
		// 创建要返回的Intent
		Intent intent = new Intent();

		// 设置结果并关闭Activity
		intent.putExtra("BLE_ADDRESS", mAddress);
		intent.putExtra("BLE_NAME", mBlename);
		intent.putExtra("IS_DOUBLE_DEVICE_STR", mIsDoubleDevice);
		setResult(RESULT_OK, intent);
		finish();
	}

}
