/*
 * Sends pool maintenance records and one-year record searches to the server on background threads,
 * then turns the JSON replies into callback results. recordMaintain and doSearch each store their
 * callback in a field, build a request carrying the saved session, post it, and pass the raw reply
 * to NetUtils.sendBackResult under their own action id. procMsg routes by that id to addRecord or
 * queryRecord, and getEmptyMsg handles empty replies. Besides the server's own result code, -2
 * marks an unparsable reply and -3 an empty one.
 */
package com.renlarex.chl.Exam;

import android.content.Context;
import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.renlarex.chl.Interface.AddRecordCallback;
import com.renlarex.chl.Interface.QueryRecordCallback;
import com.renlarex.chl.utils.BaseMsgAdapter;
import com.renlarex.chl.utils.NetUtils;
import com.renlarex.chl.utils.SAConstant;
import com.renlarex.chl.webmsg.AddPoolRecordReqMsg;
import com.renlarex.chl.webmsg.BaseResultMsg;
import com.renlarex.chl.webmsg.MaintainSearchResMsg;
import com.renlarex.chl.webmsg.SearchReqMsg;

public class RecordMsgAdapter extends BaseMsgAdapter {

    /**
     * Set only by recordMaintain and never cleared, so replies go to the listener of the most
     * recent call.
     */
    private AddRecordCallback m_addRecordCallback = null;
    private QueryRecordCallback m_queryRecordCallback = null;

    @Override
    public void procMsg(int msgId, String msg) {
        // RECORD_MAINTAIN_ACTION and SEARCH_ACTION are the ids the two worker threads pass to
        // sendBackResult; any other id is ignored.
        switch (msgId) {
            case SAConstant.RECORD_MAINTAIN_ACTION:
                addRecord(msg);
                break;
            default:
                if(msgId == SAConstant.SEARCH_ACTION) {
                    queryRecord(msg);
                }
                break;
        }
    }

    /**
     * Any exception while parsing or reading the reply, such as a null parse result, is reported
     * to the callback as -2.
     */
    private void addRecord(String msg) {
        try {
            BaseResultMsg baseResultMsg = JSON.parseObject(msg,  BaseResultMsg.class);
            if(m_addRecordCallback != null) {
                m_addRecordCallback.addRecordRes(baseResultMsg.getResult());
            }
        } catch (Exception e) {
            e.printStackTrace();
            if(m_addRecordCallback != null) {
                m_addRecordCallback.addRecordRes(-2);
            }
        }
    }

    /**
     * The callback gets the result code and the whole parsed reply; on failure the reply argument
     * is null with code -2, so callers must check the code before using it.
     */
    private void queryRecord(String msg) {
        try {
            MaintainSearchResMsg maintainSearchResMsg = JSON.parseObject(msg, MaintainSearchResMsg.class);
            if(m_queryRecordCallback != null) {
                m_queryRecordCallback.queryRecordRes(maintainSearchResMsg.getResult(), maintainSearchResMsg);
            }
        }catch (Exception e) {
            Log.e("Fishery TAG", Log.getStackTraceString(e));
            if(m_queryRecordCallback != null) {
                m_queryRecordCallback.queryRecordRes(-2, null);
            }
        }
    }

    /**
     * msgId is not consulted: the add callback gets -3 whenever one has been stored, and the query
     * callback only otherwise.
     */
    @Override
    public void getEmptyMsg(int msgId) {
        if(m_addRecordCallback != null){
            m_addRecordCallback.addRecordRes(-3);
        } else if(m_queryRecordCallback != null) {
            m_queryRecordCallback.queryRecordRes(-3, null);
        }
    }

    public void recordMaintain(final Context ctx, int poolid, long maintaintime,
                                String poolDesc, String drugDesc,
                                AddRecordCallback addRecordCallback) {
        // The callback is in place before the worker thread posts anything.
        m_addRecordCallback = addRecordCallback;
        new Thread(new Runnable() {
            @Override
            public void run() {
                String resStr = null;
                AddPoolRecordReqMsg addPoolRecordReqMsg = new AddPoolRecordReqMsg();
                // The session is read when the thread runs, not when the method is called.
                addPoolRecordReqMsg.setSession(NetUtils.readSessionStatus(ctx).getSession());
                addPoolRecordReqMsg.setMaintainTime(maintaintime);
                addPoolRecordReqMsg.setPoolId(poolid);
                addPoolRecordReqMsg.setPoolDesc(poolDesc);
                addPoolRecordReqMsg.setDrugDesc(drugDesc);
                String reqStr = JSON.toJSONString(addPoolRecordReqMsg);
                resStr = NetUtils.rockPostReqAndGetResWithJson(ctx, reqStr, SAConstant.urlProtocolHostPort + SAConstant.addPoolRecordAction, rr, "Fishery TAG");

                Log.d("Fishery TAG", "ResStr : " + resStr);
                // The raw reply, possibly null, is tagged with RECORD_MAINTAIN_ACTION, the id
                // procMsg maps to addRecord.
                NetUtils.sendBackResult(rr, SAConstant.RECORD_MAINTAIN_ACTION, 0, resStr);
            }
        }).start();
    }

    public void doSearch(final Context ctx, int poolId, QueryRecordCallback queryRecordCallback) {
        m_queryRecordCallback = queryRecordCallback;
        new Thread(new Runnable() {
            @Override
            public void run() {
                String resStr = null;
                SearchReqMsg searchReqMsg = new SearchReqMsg();
                searchReqMsg.setSession(NetUtils.readSessionStatus(ctx).getSession());
                searchReqMsg.setPoolId(poolId);
                // The window is the last 365 days. 365*24*3600 = 31,536,000 fits in an int, and
                // the long literal 1000l makes the final product of 31,536,000,000 ms a long; as
                // an int product it would overflow past 2,147,483,647.
                searchReqMsg.setStartTime(System.currentTimeMillis() - 365*24*3600*1000l);
                searchReqMsg.setEndTime(System.currentTimeMillis());
                String reqStr = JSON.toJSONString(searchReqMsg);
                resStr = NetUtils.rockPostReqAndGetResWithJson(ctx, reqStr, SAConstant.urlProtocolHostPort + SAConstant.getPoolRecordAction, rr, "Fishery TAG");

                Log.d("Fishery TAG", "ResStr : " + resStr);
                // Tagged with SEARCH_ACTION, the id procMsg maps to queryRecord.
                NetUtils.sendBackResult(rr, SAConstant.SEARCH_ACTION, 0, resStr);
            }
        }).start();
    }
}
