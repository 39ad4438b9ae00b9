/*
 * Feeds saved Bluetooth devices into a RecyclerView and reports taps back to
 * BleDevicesListActivity. Each row holder keeps the position it was last bound to. A tap on the
 * row or on its delete label reaches the adapter's onItemClick as a select or delete type, and the
 * adapter forwards it to the activity's OnItemClick. A row with an empty name is drawn as an "add
 * new device" entry with the delete label hidden, and row layouts alternate by position parity.
 */
package com.renlarex.chl.BlueTooth;

import android.content.Context;
import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.renlarex.chl.Interface.ListItemClickListener;
import com.renlarex.chl.R;
import com.renlarex.chl.beans.BleDeviceFormat;
import com.renlarex.chl.utils.SAConstant;

import java.util.List;

//列表数据适配器
class BleDeviceItemAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements ListItemClickListener {

    /**
     * The click types passed to the activity.
     */
    final static int TYPE_ITEM_SELECT = 1;
    final static int TYPE_ITEM_DELETE = 2;

    //数据集合接口
    private List<BleDeviceFormat> mDatas;

    private LayoutInflater inflater;    //布局装载器对象
    /**
     * May be null, in which case onItemClick drops the tap.
     */
    private BleDevicesListActivity mParent;  //主窗口对象

    // 构造函数
    BleDeviceItemAdapter(Context context, List<BleDeviceFormat> datas, BleDevicesListActivity bleDevicesListActivity){
        this.mDatas = datas;
        mParent = bleDevicesListActivity;
        inflater = LayoutInflater.from ( context );
    }

    /**
     * Entry point for holder clicks; it forwards the index and type to the activity unchanged.
     */
    @Override
    public void onItemClick(View view, int index, int type) {
        if (mParent!=null) mParent.OnItemClick(index, type);
    }

    //列表项视图
    private class PoolItemHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private ListItemClickListener mListener;			//监听回调对象
        private TextView txtBleDeviceName, txtDelete;						    // 设备名称、删除按钮
        /**
         * Set in showContent on every bind, so a recycled holder reports the position it currently
         * shows rather than the one it was created for.
         */
        private int position;

        private PoolItemHolder(View itemView, ListItemClickListener listener ) {
            super(itemView);
            mListener = listener;
            // 获得文本控件的句柄并添加监听回调事件
            txtBleDeviceName = itemView.findViewById(R.id.txtBleDeviceName);
            txtDelete = itemView.findViewById(R.id.txtDelete);
            // One listener handles both the delete label and the whole row, and onClick tells them
            // apart by comparing the clicked view.
            txtDelete.setOnClickListener(this);
            itemView.setOnClickListener(this);
        }
        //绑定button事件
        @Override
        public void onClick(View v) {
            if (mListener != null) {
                // A tap on txtDelete is a delete; any other tap on the row, including one on the
                // name text, is a select.
                if (v==txtDelete) mListener.onItemClick(v,position, TYPE_ITEM_DELETE);
                else mListener.onItemClick ( v, position, TYPE_ITEM_SELECT);
            }
        }

        //文本框赋值
        private void showContent(BleDeviceFormat bleDevice, int index) {
            // The activity appends a device with an empty name as the last item, and that entry
            // becomes the add button.
            if (bleDevice.getBleName().length()>0) { // 普通的设备
                txtBleDeviceName.setText(bleDevice.getBleName());
                String sConfig = "（两路设备）";
                // Appends a light grey suffix based on isDoubleDevice, e.g. a single device named
                // "A1" reads "A1（单路设备）".
                if (!bleDevice.isDoubleDevice()) sConfig = "（单路设备）";
                Spannable spanString = new SpannableString(sConfig);
                spanString.setSpan(new RelativeSizeSpan(1.0f), 0, sConfig.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
                spanString.setSpan(new ForegroundColorSpan(Color.LTGRAY), 0, sConfig.length(),
                        Spannable.SPAN_INCLUSIVE_INCLUSIVE);
                txtBleDeviceName.append(spanString);
                txtDelete.setVisibility(View.VISIBLE);
            }
            else {// 添加设备的按钮
                txtBleDeviceName.setText("<添加新设备>");
                txtDelete.setVisibility(View.GONE);
            }
            position = index;
        }
    }


    @Override
    public int getItemCount() {
        // A null list shows no rows instead of throwing.
        return (mDatas == null ? 0 : mDatas.size());
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int i) {
        ((PoolItemHolder)viewHolder).showContent(mDatas.get(i), i);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        View view;
        switch (viewType){
            case SAConstant.LIST_ITEM_ODD_ITEM:
                view = inflater.inflate(R.layout.list_item_ble_device_odd, viewGroup,false);
                return new PoolItemHolder(view, this);
            case SAConstant.LIST_ITEM_EVEN_ITEM:
                view = inflater.inflate(R.layout.list_item_ble_device_even, viewGroup,false);
                return new PoolItemHolder(view, this);
        }
        // Not reached for the view types getItemViewType returns, since it only produces the two
        // constants.
        return null;
    }

    @Override
    public int getItemViewType(int position) {
        // Position 0 gets the even layout, position 1 the odd layout, and so on; this only picks
        // the layout, because the click type comes from which view was tapped.
        return position % 2 == 1 ? SAConstant.LIST_ITEM_ODD_ITEM : SAConstant.LIST_ITEM_EVEN_ITEM;
    }

}
