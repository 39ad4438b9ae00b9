/*
 * Fetches a shop's pool list from the server on a worker thread and hands the parsed reply, or
 * null on any failure, to GroupShopListFragment.OnGetPoolList. getPoolList posts the request and
 * forwards the raw response through NetUtils.sendBackResult tagged QUERY_GROUP_POOLS_ACTION.
 * procMsg and getEmptyMsg then react only to that message type.
 */
package com.renlarex.chl.DataManagement;

import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.renlarex.chl.utils.BaseMsgAdapter;
import com.renlarex.chl.utils.NetUtils;
import com.renlarex.chl.utils.SAConstant;
import com.renlarex.chl.webmsg.GetGroupPoolListReqMsg;
import com.renlarex.chl.webmsg.GetPoolListResMsg;

class GroupQueryMsgAdapter extends BaseMsgAdapter{
    private GroupShopListFragment  m_act = null;
    GroupQueryMsgAdapter(GroupShopListFragment  act){
        super();
        m_act = act;
    }

    @Override
    public void procMsg(int msgType, String objectStr) {
        if (msgType == SAConstant.QUERY_GROUP_POOLS_ACTION){
            try{
                GetPoolListResMsg poolMsg = JSON.parseObject(objectStr, GetPoolListResMsg.class);
                if (m_act != null)
                    m_act.OnGetPoolList(poolMsg);
            }catch (Exception e){
                e.printStackTrace();
                Log.d("Fishery TAG", "执行失败，查询鱼池列表响应消息错误 : " + Log.getStackTraceString(e));
                if (m_act != null)
                    m_act.OnGetPoolList(null);
            }
        }
    }

    @Override
    public void getEmptyMsg(int msgType) {
        if ((m_act != null) && (msgType == SAConstant.QUERY_GROUP_POOLS_ACTION)){
            // An empty response is treated the same as a failed one.
            m_act.OnGetPoolList(null);
        }
    }
    void getPoolList(final String shopId){
        if (m_act == null)
            return;
        // The network call runs off the calling thread; the session comes from
        // NetUtils.readSessionStatus on the fragment's context.
        new Thread(new Runnable() {
            public void run() {
                GetGroupPoolListReqMsg req = new GetGroupPoolListReqMsg();
                req.setSession(NetUtils.readSessionStatus(m_act.getContext()).getSession());
                req.setShopId(shopId);
                String ReqStr = JSON.toJSONString(req);
                Log.v("Fishery TAG", "ReqStr : " + ReqStr);
                String ResStr = NetUtils.rockPostReqAndGetResWithJson(m_act.getContext(), ReqStr, SAConstant.urlProtocolHostPort + SAConstant.getGroupPoolListAction, rr, "Fishery TAG");
                Log.d("Fishery TAG", "ResStr : " + ResStr);
                NetUtils.sendBackResult(rr, SAConstant.QUERY_GROUP_POOLS_ACTION, 0, ResStr);
            }
        }).start();
    }
}
