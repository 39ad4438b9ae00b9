/*
 * Stores known Bluetooth devices in the Device table, keyed both by device id (did) and by
 * address, and tracks one default address per mode. Every method opens its own database through
 * FisheryDBHelper and closes it before returning, so calls share no open connection. The current
 * mode from NetUtils.readIsDoubleDevice decides which rows the default lookups touch and which
 * isDouble value is written on add or set. Deleting a device also clears its rows in
 * Device_Formula.
 */
package com.renlarex.chl.BlueTooth;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.renlarex.chl.Database.FisheryDBHelper;
import com.renlarex.chl.beans.BleDeviceFormat;
import com.renlarex.chl.utils.NetUtils;

import java.util.ArrayList;

public class BleDevices {
    public static String getDefaultDeviceAddress(Context context){
        // Stays null when the database can't be opened or when no row in the current mode is
        // flagged as default.
        String strAddress = null;
        FisheryDBHelper helper = new FisheryDBHelper(context);
        SQLiteDatabase db = helper.getReadableDatabase();
        if (db == null) return strAddress;
        // Only rows whose isDouble matches the current mode count, so single and double mode each
        // keep their own default.
        String sql = "select address from Device where isdefault = 1 and isDouble = "
                + (NetUtils.readIsDoubleDevice(context) ? "1" : "0");
        Cursor cursor = db.rawQuery(sql, new String[]{});
        if (cursor.moveToFirst()) {
            strAddress =cursor.getString(cursor.getColumnIndex("address"));
            cursor.close();
            db.close();
        }else {
            cursor.close();
            db.close();
        }
        return strAddress;
    }

    public static void setDefaultDeviceAddress(Context context, String address){
        FisheryDBHelper helper = new FisheryDBHelper(context);
        SQLiteDatabase db = helper.getWritableDatabase();
        if (db == null)return;
        // 先设置其它的默认值为false
        String sql = "update Device set isdefault = 0 where isDouble = "
                + (NetUtils.readIsDoubleDevice(context) ? "1" : "0");
        // Clearing first keeps at most one default per mode; running the update below without this
        // step would leave the previous default still flagged.
        db.execSQL(sql);

		// 更新默认值
        sql = "update Device set isdefault = 1, isDouble = "
                + (NetUtils.readIsDoubleDevice(context) ? "1" : "0") + " where "
                + "address" + " = ?";
        // If the address is not in the table, nothing is flagged and the mode is left with no
        // default. The matched row's isDouble is also moved to the current mode.
        db.execSQL(sql, new Object[]{String.valueOf(address)});
        db.close();
    }

    public static ArrayList<BleDeviceFormat> getBleDeviceList(Context context){
        ArrayList<BleDeviceFormat> mBleDeviceList = new ArrayList<>();
        FisheryDBHelper helper = new FisheryDBHelper(context);
        SQLiteDatabase db = helper.getReadableDatabase();
        if (db == null) return mBleDeviceList;
        // Returns every device regardless of mode. The did column becomes the display name, and
        // any positive isDouble marks a double device.
        String sql = "select did,isDouble from Device";
        Cursor cursor = db.rawQuery(sql, new String[]{});
        if (cursor.moveToFirst()){
            do {
                BleDeviceFormat bleDevice = new BleDeviceFormat();
                bleDevice.setBleName(cursor.getString(0));
                bleDevice.setDoubleDevice(cursor.getInt(1)>0);
                mBleDeviceList.add(bleDevice);
            }while (cursor.moveToNext());
        }
        cursor.close();
        db.close();
        return mBleDeviceList;
    }

    public static String getAddressByDeviceId(Context context, String strId){
        // Returns "" when no row matches but null when the database can't be opened, so callers
        // can get two different empty results.
        String strAddress="";
        FisheryDBHelper helper = new FisheryDBHelper(context);
        SQLiteDatabase db = helper.getReadableDatabase();
        if (db == null) return null;
        String sql = "select address from Device where did = ?";
        Cursor cursor = db.rawQuery(sql,new String[]{String.valueOf(strId)});
        if (cursor.moveToFirst()) strAddress=cursor.getString(0);
        cursor.close();
        db.close();
        return strAddress;
    }

    public static void  addNewBleDevice(Context context, String strId, String strAddress){
        FisheryDBHelper helper = new FisheryDBHelper(context);
        SQLiteDatabase db = helper.getWritableDatabase();
        if (db == null) return;
        Log.v("Fishery TAG", "add new device "+strId+","+strAddress);
		// 如果已经存在同名设备则更新设备标识
        String sql = "select count(*) from Device where did = ?";
        Cursor cursor = db.rawQuery(sql, new String[] {String.valueOf(strId)});
        boolean bExists = false;
        // Lookup order is by did, then by address, then insert. For example, when adding id "A"
        // with address "X": if "A" exists, its address becomes "X"; otherwise, if "X" exists, that
        // row is renamed "A"; otherwise a new row is inserted.
        if (cursor.moveToFirst() && cursor.getInt(0) > 0) bExists = true;
        cursor.close();
        if (bExists)// 设备名称存在
        {
			// 更新此设备地址
            sql = "update Device set " + "address" + " = ?"
                    + ",isDouble = "
                    + (NetUtils.readIsDoubleDevice(context) ? 1 : 0) + " where "
                    + "did" + " = ?";
            // isDouble is rewritten to the current mode, so a re-added device moves to whichever
            // mode is active at that moment.
            db.execSQL(sql, new Object[] {String.valueOf(strAddress), String.valueOf(strId)});
        } else // 设备名称不存在
        {
			// 检查设备地址，如果地址存在则更新设备名
            sql = "select count(*) from Device where " + "address" + " = ?";
            cursor = db.rawQuery(sql, new String[] {String.valueOf(strAddress)});
            bExists = false;
            if (cursor.moveToFirst() && cursor.getInt(0) > 0)
                bExists = true;
            cursor.close();

            if (bExists)// 设备地址存在
            {
				// 更新此设备名称
                sql = "update Device set " + "did" + " = ?,"
                        + "isDouble" + " = "
                        + (NetUtils.readIsDoubleDevice(context) ? 1 : 0)
                        + " where " + "address" + " = ?";
                db.execSQL(sql, new Object[] {String.valueOf(strId), String.valueOf(strAddress)});
            } else {
				// 都不存在则插入一条新记录
                ContentValues values = new ContentValues();
                values.put("did", strId);
                values.put("address", strAddress);
                // New devices are never the default; setDefaultDeviceAddress must be called to
                // flag one.
                values.put("isdefault", 0);
                values.put("isDouble", (NetUtils.readIsDoubleDevice(context) ? 1 : 0));
                db.insert("Device", null, values);
            }
        }
        db.close();
    }

    public static void deleteBleDevice(Context context, String strId){
        FisheryDBHelper helper = new FisheryDBHelper(context);
        SQLiteDatabase db = helper.getWritableDatabase();
        if (db == null) return;
        Log.v("Fishery TAG", "delete device "+strId);
        // 删除与设备相关的配方
        String sql = "delete from Device_Formula where did = ?";
        // Formula rows are deleted first so none are left behind for a did that no longer exists
        // in Device.
        db.execSQL(sql, new Object[]{String.valueOf(strId)});
        sql = "delete from Device where did = ?";
        db.execSQL(sql, new Object[]{String.valueOf(strId)});
        db.close();

    }

}
