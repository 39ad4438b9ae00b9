/*
 * Sends requests to query a pool's detect logs and to delete one log, each on a new background
 * thread that posts JSON to the server. The reply goes through the shared static ResultReceiver,
 * whose Handler is bound to the Looper of the thread that first loads this class. onReceiveResult
 * runs there and either reports an empty reply or parses the JSON by operation type. All results
 * go to the one static callback, which each request call replaces. A reply to an earlier request
 * therefore reaches the most recently registered callback.
 */
package com.renlarex.chl.DataManagement;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.ResultReceiver;
import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.renlarex.chl.Interface.QueryDetectLogMsgAdapterCallback;
import com.renlarex.chl.beans.ExamValueFormat;
import com.renlarex.chl.utils.NetUtils;
import com.renlarex.chl.utils.SAConstant;
import com.renlarex.chl.webmsg.BaseResMsg;
import com.renlarex.chl.webmsg.DeleteDetectLogReqMsg;
import com.renlarex.chl.webmsg.GetDetectLogReqMsg;
import com.renlarex.chl.webmsg.GetDetectLogResMsg;

import java.util.ArrayList;
import java.util.List;

public class QueryDetectLogMsgAdapter {
	private static ResultReceiver rr = new msgResultReceiver(new Handler());
	/**
	 * Overwritten by every queryPoolExamData or deleteDetectLog call that passes a non-null
	 * callback. It is read when each reply is handled, not when the request is sent.
	 */
	private static QueryDetectLogMsgAdapterCallback m_callback = null;
	
	private static class msgResultReceiver extends ResultReceiver {
        msgResultReceiver(Handler handler) {
            super(handler);
        }
        @Override
        protected void onReceiveResult(int resultCode, Bundle resultData) {
        	// The operation type chooses the parser. A missing or empty description is treated as
        	// a failed request and routed to getEmptyMsg.
        	if(resultData == null)
        		return;
        	int oprType = resultData.getInt("OPR_TYPE", -1);
        	String resultDescription = resultData.getString( "RESULT_DESCRIPTION" );
        	if(resultDescription == null || resultDescription.length() == 0){
	    			Log.d("Fishery TAG","响应消息为空");
	    			getEmptyMsg(oprType);
        	} else {
        		procMsg(oprType, resultDescription);
        	}    
        }
    }
	
	/**
	 * 功能:处理响应消息
	 */
	static void procMsg(int oprType, String resultDescription){
		// Operation types other than the two cases are ignored. For both cases, a parse exception
		// is reported to the callback as null for a query, or as -2 for a delete.
		switch(oprType){
		case SAConstant.QUERY_EXAM_RES_ACTION: /**查询鱼塘监测日志记录*/
			try {
				GetDetectLogResMsg resMsg  = JSON.parseObject(resultDescription, GetDetectLogResMsg.class);
				// 过滤掉指标类型为10的记录
				List<ExamValueFormat> values_temp = new ArrayList<ExamValueFormat>();
				// Removes every value whose type index is 10 before the response reaches the
				// callback, so callers never see those entries.
				for (ExamValueFormat item : resMsg.getIndexValues()) {
					if (item.getIt() != 10) {
						values_temp.add(item);
					}
				}
				resMsg.setIndexValues(values_temp);
				if(m_callback != null){
					if(resMsg != null)
						m_callback.getDetectLogRes(resMsg);
					else
						m_callback.getDetectLogRes(null);
				}
			}catch(Exception ex){
				ex.printStackTrace();
				Log.d("Fishery TAG","执行失败，解析获取鱼池详细信息响应消息错误 : "+Log.getStackTraceString(ex));
				if(m_callback != null)
					m_callback.getDetectLogRes(null);
			}
			break;
		case SAConstant.DELETE_DETECT_LOG_ACTION: /**删除鱼塘监测日志记录*/
			try {
				BaseResMsg resMsg = JSON.parseObject(resultDescription, BaseResMsg.class);
				if(m_callback != null){
					// A parsed reply passes on its own result code. -2 is used here only when
					// nothing could be parsed.
					if(resMsg != null)
						m_callback.getDeleteDetectLogRes(resMsg.getResCode());
					else
						m_callback.getDeleteDetectLogRes(-2);
				}
			}catch(Exception ex){
				ex.printStackTrace();
				Log.d("Fishery TAG","执行失败，解析获取鱼池详细信息响应消息错误 : "+Log.getStackTraceString(ex));
				if(m_callback != null)
					m_callback.getDeleteDetectLogRes(-2);
			}
			break;
		}
	}
	
	/**
	 * 功能:处理空白响应消息
	 */
	private static void getEmptyMsg(int oprType){
		// Both operations report the same error text through showErrMsg. Other types get no
		// callback.
		switch(oprType){
		case SAConstant.DELETE_DETECT_LOG_ACTION:/**删除鱼塘监测日志记录*/
		case SAConstant.QUERY_EXAM_RES_ACTION:/**查询鱼塘监测日志记录*/
			if(m_callback != null){
				m_callback.showErrMsg("系统故障，请稍后再试！");
			}
			break;
		}
	}
	
	private static void init(){
		if(rr == null)
			rr = new ResultReceiver(new Handler());
	}
	
	
   /**
     * 查询鱼塘检测日志记录
     * @param poolId 鱼塘ID
     * @param start 起始时间
     * @param end 终止时间
     * @param ctx 上下文引用
     * @param callback 回调类
     */
	public static void queryPoolExamData (final int poolId, final long start, final long end, final Context ctx, QueryDetectLogMsgAdapterCallback callback) {
		 // A null callback returns without sending anything, and the previous callback stays
		 // registered.
		 if(callback == null)
			 return;
		 m_callback = callback;
		 init();		 
		 new Thread(new Runnable(){
			 @Override
			 public void run() {
			      GetDetectLogReqMsg req = new GetDetectLogReqMsg();
			      // The request body carries the stored session together with the pool id and the
			      // time range.
			      req.setSession(NetUtils.readSessionStatus(ctx).getSession());
			      req.setPoolId(poolId);
			      req.setEndTime(end);
			      req.setBeginTime(start);
			      String reqStr = JSON.toJSONString(req);
			      Log.v("Fishery TAG","ReqStr : poolId="+poolId+", beginTime="+start+", endTime="+end);
			      String resStr = NetUtils.rockPostReqAndGetResWithJson(ctx, reqStr, 
			    		  SAConstant.urlProtocolHostPort + SAConstant.getPoolDetectLogAction, rr, "Fishery TAG");
			      Log.d("Fishery TAG","ResStr aa : "+resStr);
			      // The raw response string is routed back through rr tagged with the query
			      // action. That tag is what makes procMsg parse it as a detect-log result.
			      NetUtils.sendBackResult(rr, SAConstant.QUERY_EXAM_RES_ACTION, 0, resStr);
			 }
		 }).start();
	}
	
   /**
    * 删除鱼塘某一条检测日志记录
    * @param recId 记录ID
    * @param ctx 上下文引用
    * @param callback 回调类
    */
   public static void deleteDetectLog(final int recId,
	final Context ctx, QueryDetectLogMsgAdapterCallback callback) {
		 // Same flow as queryPoolExamData, except the request carries only the session and record
		 // id, and the reply is tagged as a delete.
		 if(callback == null)
			 return;
		 m_callback = callback;
		 init();		 
		 new Thread(new Runnable(){
			 @Override
			 public void run() {
			      DeleteDetectLogReqMsg req = new DeleteDetectLogReqMsg();
			      req.setSession(NetUtils.readSessionStatus(ctx).getSession());
			      req.setRecId(recId);
			      String reqStr = JSON.toJSONString(req);
			      Log.v("Fishery TAG","ReqStr : recId="+recId);
			      String resStr = NetUtils.rockPostReqAndGetResWithJson(ctx, reqStr, 
			    		  SAConstant.urlProtocolHostPort + SAConstant.deleteDetectLogUrlPath, rr, "Fishery TAG");
			      Log.d("Fishery TAG","ResStr : "+resStr);
			      NetUtils.sendBackResult(rr, SAConstant.DELETE_DETECT_LOG_ACTION, 0, resStr);
			 }
		 }).start();
   }

}
