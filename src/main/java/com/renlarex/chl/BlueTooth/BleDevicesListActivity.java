/*
 * Shows the saved devices plus a trailing "add new device" entry and returns the user's choice to
 * the calling activity. Selecting returns the tapped index in the BLE_DEVICE_INDEX extra, or -1
 * for the add entry. Deleting asks for confirmation, removes the device and its formulas from the
 * database, and reloads the list. Index lookups re-read the list from the database, so they depend
 * on it keeping the same order as the displayed rows.
 */
package com.renlarex.chl.BlueTooth;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Toast;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.renlarex.chl.R;
import com.renlarex.chl.beans.BleDeviceFormat;

import java.util.ArrayList;
import java.util.List;

// 显示已保存设备列表的窗口
public class BleDevicesListActivity extends Activity {
	
	private BleDeviceItemAdapter m_bleDeviceAdapter = null;  		//设备列表适配器
	/**
	 * Static, so it is shared across instances. onCreate replaces it, while DeleteDevice refills
	 * it in place so it stays the same object the adapter holds.
	 */
	private static List<BleDeviceFormat> mBleDeviceList;		//设备列表数据集合
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
		setContentView(R.layout.ble_device_list);
		// Default result, so leaving by the back button or OnCancel reports RESULT_CANCELED.
		setResult(RESULT_CANCELED);
		setTitle("请选择要连接的自动检测设备：");		//窗口标题栏

        mBleDeviceList = new ArrayList<> ();
        mBleDeviceList.addAll(BleDevices.getBleDeviceList(this));
        //添加一个按钮
        BleDeviceFormat bleDeviceNew = new BleDeviceFormat();
        // The empty name makes the adapter draw this entry as the add button, and it is always the
        // last item.
        bleDeviceNew.setBleName("");
        mBleDeviceList.add(bleDeviceNew);
        m_bleDeviceAdapter = new BleDeviceItemAdapter(this, mBleDeviceList,this);

        RecyclerView recyclerView = findViewById(R.id.lstBleDevice);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(m_bleDeviceAdapter);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
	}

    //取消按钮，只需关闭窗口
    public void OnCancel(View view) {
		finish();
	}

	//列表点击回调函数
    void OnItemClick(final int index, int which) {
        if (index < 0)  return;
        //点击了设备列表的连接按钮
        if (which == BleDeviceItemAdapter.TYPE_ITEM_SELECT) {
            Intent intent = new Intent ();
            // The placeholder sits at the index equal to the device count; with 3 saved devices,
            // index 3 is the add entry and yields -1.
            if (index >= BleDevices.getBleDeviceList(this).size())
                intent.putExtra("BLE_DEVICE_INDEX", -1);
            else
                intent.putExtra("BLE_DEVICE_INDEX", index);
            setResult(RESULT_OK, intent);
            finish();
        }
        else //点击了设备列表的删除按钮
        {
            // The placeholder has no delete action, and its delete label is hidden anyway.
            if (index >= BleDevices.getBleDeviceList(this).size())
                return;

            new AlertDialog.Builder(BleDevicesListActivity.this)
                    .setTitle("系统提示")
                    .setMessage("请确认要删除设备“"+
                            BleDevices.getBleDeviceList(this).get(index).getBleName() + "”！\n")
                    .setPositiveButton("确定",new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            DeleteDevice(index);
                        }
                    })
                    .setNegativeButton("返回",new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                        }
                    }).show();
        }
    }

	//删除一个设备
    private void DeleteDevice(final int index) {
        // The displayed name is the did, so it is looked up by index from a fresh database read
        // before deleting.
        BleDevices.deleteBleDevice(this,
                BleDevices.getBleDeviceList(this).get(index).getBleName());
        Toast.makeText(BleDevicesListActivity.this, "设备删除成功！", Toast.LENGTH_SHORT).show();

        // 刷新设备列表
        mBleDeviceList.clear();
        // The list is refilled in place rather than replaced, so the adapter's reference stays
        // valid for notifyDataSetChanged.
        mBleDeviceList.addAll(BleDevices.getBleDeviceList(this));
        //添加一个按钮
        BleDeviceFormat bleDeviceNew = new BleDeviceFormat();
        bleDeviceNew.setBleName("");
        mBleDeviceList.add(bleDeviceNew);
        m_bleDeviceAdapter.notifyDataSetChanged();
    }

}
