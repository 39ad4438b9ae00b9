/*
 * Queues detection records in the local Exam_Data table and uploads them one at a time. addRecord
 * inserts a row at uploadState 0 when its timestamp is newer than the last one stored for that
 * device. do_upload_proc picks the pending row with the oldest lastUploadTime, and doUpload hands
 * it to ExamWebMsgHandler and marks it 2. UploadRes later marks that row 1 when the result is 1 or
 * -9. UploadInit must run first, since each method quits while the shared helper is null, and rows
 * left at 2 are periodically returned to 0 so they are sent again.
 */
package com.renlarex.chl.Exam;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.renlarex.chl.BlueTooth.BlueTooth;
import com.renlarex.chl.Database.FisheryDBHelper;
import com.renlarex.chl.beans.DetectValueFormat;
import com.renlarex.chl.beans.UploadLogFormat;
import com.renlarex.chl.utils.MaintainLog;
import com.renlarex.chl.utils.NetUtils;

import java.util.List;

public class UploadRecord {
    /**
     * Set only by UploadInit; doUpload does nothing while it is null.
     */
    private static Context mContext;
    private static FisheryDBHelper m_dbHelper;
    /**
     * Id of the row last passed to uploadExamRes, and -1 until the first upload. UploadRes applies
     * the server result to this row, so only the most recent upload is tracked.
     */
    private static int m_uploadId = -1;
    /**
     * Counts calls of do_upload_proc between resets of rows left at state 2.
     */
    private static int reset_upload_count = 0;
    static void do_upload_proc(){
        int nextId;
        // The counter climbs from 0 to 10 over ten calls, so the eleventh call resets rows at
        // state 2 back to 0 and restarts the count.
        if(reset_upload_count >= 10){
            UpdateToUnUpload();
            reset_upload_count = 0;
        }else{
            reset_upload_count++;
        }
        // A result of -1 means there is no pending row or no helper.
        nextId = getNextUploadId();
        if(nextId >= 0)
            doUpload(nextId);
    }
    /**
     * Creates the helper and returns rows left at state 2 by an earlier run to 0, so they are
     * picked up again.
     */
    static void UploadInit(Context context){
        m_dbHelper = new FisheryDBHelper(context);
        mContext = context;
        UpdateToUnUpload();
    }
    static void doUpload(int id){
        do{
            if(mContext == null)
                break;
            // Rebuilt from the saved context because the helper is the only path to the table.
            if(m_dbHelper == null)
                m_dbHelper = new FisheryDBHelper(mContext);
            SQLiteDatabase db = m_dbHelper.getWritableDatabase();
            if(db == null)
                break;
            Cursor cursor = db.rawQuery("select * from Exam_Data where id = " + id, new String[]{});
            if(cursor.moveToFirst()){
                // Moved to the back of the queue first, so a record whose values cannot be read
                // does not hold up the ones after it.
                db.execSQL("update Exam_Data set lastUploadTime = ? where id = ?", new Object[]{System.currentTimeMillis(), id});
                try {
                    String deviceId;
                    String valueStr;
                    int deviceType;
                    long uploadTime;
                    deviceId = cursor.getString(cursor.getColumnIndex("did"));
                    valueStr = cursor.getString(cursor.getColumnIndex("valueStr"));
                    deviceType = cursor.getInt(cursor.getColumnIndex("deviceType"));
                    uploadTime = cursor.getLong(cursor.getColumnIndex("uploadTime"));
                    List<DetectValueFormat> valueList = JSON.parseArray(valueStr, DetectValueFormat.class);
                    MaintainLog.add_log("add new record");
                    // A null parse result leaves the row at state 0. Only the earlier timestamp
                    // update moves it back in the queue.
                    if (valueList != null) {
                        // Stored before the call so that UploadRes, which receives only a result
                        // code, knows which row to mark.
                        m_uploadId = id;
                        ExamWebMsgHandler.getInstance().uploadExamRes(mContext, deviceId, deviceType, uploadTime, valueList);
                        // State 2 keeps the row out of getNextUploadId until UploadRes sets it to
                        // 1 or the periodic reset sets it back to 0.
                        db.execSQL("update Exam_Data set lastUploadTime = " + System.currentTimeMillis() + ",uploadState = 2 where id = " + id);
                    }
                }catch (Exception e){
                    Log.e("Fishery TAG", Log.getStackTraceString(e));
                }
            }
            if(!cursor.isClosed())
                cursor.close();
            db.close();
        }while(false);
    }
    /**
     * Result codes other than 1 and -9 leave the row at state 2, so the next reset in
     * do_upload_proc queues it again.
     */
    static void UploadRes(Context context, int res){
        do{
            if(context == null)
                break;
            if(m_dbHelper == null)
                break;
            SQLiteDatabase db = m_dbHelper.getWritableDatabase();
            if(db == null)
                break;
            if(res == 1 || res == -9) {
                db.execSQL("update Exam_Data set uploadState = 1 " + " where id = " + m_uploadId);
            }
        }while(false);
    }
    /**
     * Only rows at state 2 change; rows at state 1 stay done.
     */
    private static void UpdateToUnUpload(){
        if(m_dbHelper == null)
            return;
        SQLiteDatabase db = m_dbHelper.getWritableDatabase();
        if(db == null)
            return;
        db.execSQL("update Exam_Data set uploadState = 0 " + " where uploadState = 2");
    }
    /**
     * Deduplicates by timestamp for each device id and index. With 1000 stored, a log with ti 1000
     * is logged as a repeat and ti 1001 is inserted. Blank device ids are ignored.
     */
    static void addRecord(Context context, UploadLogFormat log){
        do{
            if(log == null)
                break;
            if(log.getDeviceId() == null || log.getDeviceId().trim().length() <= 0)
                break;
            if(log.getTi() > NetUtils.readLatestUploadTime(context, log.getDeviceId(), log.getDeviceIndex())){
                MaintainLog.add_log("add new log " + BlueTooth.getBleName() + " (" + log.getDeviceIndex() + ")");
                if(m_dbHelper == null)
                    break;
                SQLiteDatabase db = m_dbHelper.getWritableDatabase();
                if(db == null)
                    break;
                ContentValues cv = new ContentValues();
                cv.put("did", log.getDeviceId());
                cv.put("deviceType", log.getDeviceIndex());
                cv.put("valueStr", JSON.toJSONString(log.getValueList()));
                cv.put("uploadTime", log.getTi());
                // A lastUploadTime of 0 sorts the new row ahead of rows already tried, which carry
                // a real time.
                cv.put("lastUploadTime", 0);
                cv.put("uploadState", 0);
                db.insert("Exam_Data", null, cv );
                db.close();
                // Written only once the insert path is reached, so a log skipped because the
                // helper is missing can be offered again.
                NetUtils.writeLatestUploadTime(context, log.getDeviceId(), log.getDeviceIndex(), log.getTi());
            }else {
                MaintainLog.add_log("repeat log " + BlueTooth.getBleName() + " (" + log.getDeviceIndex() + ") : " + log.getTi() + "," + getLastUploadTime(log.getDeviceId(), log.getDeviceIndex()));
            }
        }while(false);
    }
    /**
     * Rows are ordered by lastUploadTime ascending: untried rows (0) come first, then the row
     * tried longest ago.
     */
    private static int getNextUploadId(){
        int id = -1;
        do {
            if(m_dbHelper == null)
                break;
            SQLiteDatabase db = m_dbHelper.getReadableDatabase();
            if(db == null)
                break;
            Cursor cursor = db.rawQuery("select id from Exam_Data where + uploadState = 0 order by lastUploadTime", new String[]{});
            if (cursor.moveToFirst()) {
                id = cursor.getInt(0);
            }
            cursor.close();
            db.close();
        }while (false);
        return id;
    }
    /**
     * Returns the newest stored uploadTime for the device, or -1 when the helper or database is
     * unavailable. It is used only in the repeat-log message.
     */
    private static long getLastUploadTime(String did, int deviceType){
        long lastUploadTime = -1;
        do{
            if(m_dbHelper == null)
                break;
            SQLiteDatabase db = m_dbHelper.getReadableDatabase();
            if(db == null)
                break;
            Cursor cursor = db.rawQuery("select max(uploadTime) from Exam_Data where + did = ?" + "and deviceType = "+ deviceType,
                    new String[]{did});
            if (cursor.moveToFirst()) {
                lastUploadTime = cursor.getLong(0);
            } else {
                lastUploadTime = 0;
            }
            cursor.close();
            db.close();
        }while (false);
        return lastUploadTime;
    }

}
