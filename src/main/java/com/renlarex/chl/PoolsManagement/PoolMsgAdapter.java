/*
 * Sends add, rename and delete requests for pools to a web service and turns the JSON replies into
 * result calls on PoolsListActivity. Each of addPool, modifyPool and deletePool builds a request
 * carrying the stored session, posts it as JSON on a new thread and passes the reply text to
 * NetUtils.sendBackResult, tagged with an action constant. procMsg takes such an action constant
 * and reply text, parses it with fastjson and calls addPoolRes, ModifyPoolRes or DeletePoolRes on
 * the activity. A null or unparsable reply becomes result code -99, with pool id -1 for an add.
 */
package com.renlarex.chl.PoolsManagement;

import android.app.Activity;
import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.renlarex.chl.utils.BaseMsgAdapter;
import com.renlarex.chl.utils.NetUtils;
import com.renlarex.chl.utils.SAConstant;
import com.renlarex.chl.webmsg.AddPoolReqMsg;
import com.renlarex.chl.webmsg.AddPoolResMsg;
import com.renlarex.chl.webmsg.BaseResMsg;
import com.renlarex.chl.webmsg.DeletePoolReqMsg;
import com.renlarex.chl.webmsg.ModifyPoolReqMsg;

class PoolMsgAdapter extends BaseMsgAdapter {
    /**
     * The screen that results are reported to. When it is null, the three request methods return
     * without sending anything, and results are delivered only when it is a PoolsListActivity.
     */
    private Activity m_act;
    PoolMsgAdapter(Activity act) {
        m_act = act;
    }
    @Override
    public void procMsg(int action, String jsonStr) {
        BaseResMsg msg;
        switch(action) {
            case SAConstant.ADD_POOL_ACTION:
                // The try also covers the activity call, so an exception thrown there leads to the
                // -99 fallback as well.
                try {
                    AddPoolResMsg resMsg = JSON.parseObject(jsonStr, AddPoolResMsg.class);
                    if (m_act != null && m_act instanceof PoolsListActivity) {
                        // A null parse result reports -99 with pool id -1, the same values
                        // getEmptyMsg sends.
                        if (resMsg != null) {
                            ((PoolsListActivity) m_act).addPoolRes(resMsg.getResCode(), resMsg.getPoolId());
                        } else {
                            ((PoolsListActivity) m_act).addPoolRes(-99, -1);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    Log.d("Fishery TAG", "执行失败，解析获取验证码响应消息错误 : " + Log.getStackTraceString(e));
                    // Falls back to the same -99 result used for a null reply, so the screen still
                    // gets an answer for this action.
                    getEmptyMsg(action);
                }
                break;
            case SAConstant.MODIFY_POOL_ACTION:
                try {
                    // Modify and delete replies are read only for their result code, so the
                    // generic BaseResMsg type is enough.
                    msg = JSON.parseObject(jsonStr, BaseResMsg.class);
                    if (m_act != null && m_act instanceof PoolsListActivity) {
                        if (msg != null) {
                            ((PoolsListActivity) m_act).ModifyPoolRes(msg.getResCode());
                        } else {
                            ((PoolsListActivity) m_act).ModifyPoolRes(-99);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    Log.d("Fishery TAG", "执行失败，解析修改鱼池信息响应消息错误 : " + Log.getStackTraceString(e));
                    getEmptyMsg(action);
                }
                break;
            case SAConstant.DEL_POOL_ACTION:
                try {
                    msg = JSON.parseObject(jsonStr, BaseResMsg.class);
                    if (m_act != null && m_act instanceof PoolsListActivity) {
                        if (msg != null) {
                            ((PoolsListActivity) m_act).DeletePoolRes(msg.getResCode());
                        } else {
                            ((PoolsListActivity) m_act).DeletePoolRes(-99);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    Log.d("Fishery TAG", "执行失败，解析删除鱼池信息响应消息错误 : " + Log.getStackTraceString(e));
                    getEmptyMsg(action);
                }
                break;
        }
    }
    @Override
    public void getEmptyMsg(int action) {
        switch (action) {
            case SAConstant.ADD_POOL_ACTION:
                if (m_act != null && m_act instanceof PoolsListActivity) {
                    ((PoolsListActivity) m_act).addPoolRes(-99, -1);
                }
                break;
            case SAConstant.MODIFY_POOL_ACTION:
                if (m_act != null && m_act instanceof PoolsListActivity) {
                    ((PoolsListActivity) m_act).ModifyPoolRes(-99);
                }
                break;
            case SAConstant.DEL_POOL_ACTION:
                if (m_act != null && m_act instanceof PoolsListActivity) {
                    ((PoolsListActivity) m_act).DeletePoolRes(-99);
                }
                break;
        }
    }

    /**
     * Returns as soon as the thread is started, so nothing comes back to the caller; the reply
     * text is handed to NetUtils.sendBackResult with ADD_POOL_ACTION.
     */
    void addPool(final String poolname) {
        if (m_act == null)
            return;
        // Each call starts its own thread, so two quick calls send two independent requests whose
        // replies may arrive in any order.
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                AddPoolReqMsg msg = new AddPoolReqMsg();
                // The session is read on this worker thread at send time, not when addPool was
                // called.
                msg.setSession(NetUtils.readSessionStatus(m_act).getSession());
                msg.setPoolName(poolname);
                String jsonStr = JSON.toJSONString(msg);
                // The target URL is the shared protocol, host and port prefix joined with the add
                // path; rr and the log tag are passed through to NetUtils.
                String resStr = NetUtils.rockPostReqAndGetResWithJson(m_act.getBaseContext(), jsonStr, SAConstant.urlProtocolHostPort + SAConstant.addPoolAction, rr, "Fishery TAG");
                Log.d("Fishery TAG", "ResStr : " + resStr);
                // The 0 and rr go through unchanged; the action constant is the one procMsg
                // switches on for this reply.
                NetUtils.sendBackResult(rr, SAConstant.ADD_POOL_ACTION, 0, resStr);
            }
        });
        thread.start();
    }

    /**
     * Sends the new name for the pool with this id, using the same threading and reply path as
     * addPool, tagged MODIFY_POOL_ACTION.
     */
    void modifyPool(final int poolId, final String poolName) {
        if (m_act == null)
            return;
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                ModifyPoolReqMsg msg = new ModifyPoolReqMsg();
                msg.setSession(NetUtils.readSessionStatus(m_act).getSession());
                msg.setPoolId(poolId);
                msg.setPoolName(poolName);
                String jsonStr = JSON.toJSONString(msg);
                String resStr = NetUtils.rockPostReqAndGetResWithJson(m_act.getBaseContext(), jsonStr, SAConstant.urlProtocolHostPort + SAConstant.updatePoolAction, rr, "Fishery TAG");
                Log.d("Fishery TAG", "ResStr : " + resStr);
                NetUtils.sendBackResult(rr, SAConstant.MODIFY_POOL_ACTION, 0, resStr);
            }
        });
        thread.start();
    }

    /**
     * Sends only the session and the pool id, and the reply is passed on tagged DEL_POOL_ACTION.
     */
    void deletePool(final int poolId) {
        if (m_act == null)
            return;
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                DeletePoolReqMsg msg = new DeletePoolReqMsg();
                msg.setSession(NetUtils.readSessionStatus(m_act).getSession());
                msg.setPoolId(poolId);
                String jsonStr = JSON.toJSONString(msg);
                String resStr = NetUtils.rockPostReqAndGetResWithJson(m_act.getBaseContext(), jsonStr, SAConstant.urlProtocolHostPort + SAConstant.delPoolAction, rr, "Fishery TAG");
                Log.d("Fishery TAG", "ResStr : " + resStr);
                NetUtils.sendBackResult(rr, SAConstant.DEL_POOL_ACTION, 0, resStr);
            }
        });
        thread.start();
    }
}
