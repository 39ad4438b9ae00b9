/*
 * Sends the login, pool-list and group-shop-list requests as JSON POSTs with OkHttp and routes
 * each parsed reply back to the LoginFragment the adapter was built with. Each request method
 * builds a message object, serializes it with fastjson and enqueues it. Both OkHttp callbacks hand
 * a command code and the raw body (empty on a network failure) to NetUtils.sendBackResult. procMsg
 * switches on those same codes, parses the body into the matching response class and calls the
 * fragment. When parsing throws, getEmptyMsg calls the same fragment method with null, and the two
 * list queries send the session that NetUtils reads through the fragment's context.
 */
package com.renlarex.chl.Framework;

import android.content.Context;
import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.renlarex.chl.utils.BaseMsgAdapter;
import com.renlarex.chl.utils.MiscUtils;
import com.renlarex.chl.utils.NetUtils;
import com.renlarex.chl.utils.SAConstant;
import com.renlarex.chl.webmsg.BaseSessionReqMsg;
import com.renlarex.chl.webmsg.GetPoolListResMsg;
import com.renlarex.chl.webmsg.GetShopListResMsg;
import com.renlarex.chl.webmsg.LoginReqMsg;
import com.renlarex.chl.webmsg.LoginResMsg;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

class LoginMsgAdapter extends BaseMsgAdapter {
    /**
     * Fragment that receives every parsed reply; each path checks it for null first, so with a
     * null fragment no result is delivered and QueryPoolList and QueryShopList return without
     * sending anything.
     */
    private LoginFragment m_act;

    LoginMsgAdapter(LoginFragment act)  {
        m_act = act;
    }

    /**
     * Builds the login message from the user's entries plus the app version name, system version
     * and IMEI read through the given context, and posts it to the login action URL; the reply
     * comes later through procMsg under LOGIN_ACTION, not as a return value.
     */
    public void getLoginResAsync(String userid, String password, Context context) {
        LoginReqMsg lmsg = new LoginReqMsg();
        lmsg.setUserId(userid);
        lmsg.setPassword(password);
        lmsg.setVersionName(MiscUtils.getVersioName(context));
        lmsg.setSystemVersion(MiscUtils.getSystemVersion());
        lmsg.setImei(MiscUtils.getIMEI(context));

        //1、创建表示数据类型的MediaType对象
        MediaType mediaType = MediaType.parse("application/json; charset=utf-8");
        String jsonStr = JSON.toJSONString(lmsg);
        //2、创建RequestBody对象封装请求数据
        RequestBody body = RequestBody.create(mediaType,jsonStr);
        //3、创建Request对象设置URL地址，将RequestBody封装成request对象
        Request request = new Request.Builder().url(SAConstant.urlProtocolHostPort + SAConstant.loginAction).post(body).build();
        // enqueue returns at once, and OkHttp runs these callbacks on its own worker thread, not
        // on the UI thread.
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Log.v("Fishery TAG","login error : " + e.toString());
                // A transport failure still reports LOGIN_ACTION, with an empty body, so the login
                // screen is answered on both paths.
                NetUtils.sendBackResult(rr, SAConstant.LOGIN_ACTION, 0, "");
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // OkHttp calls onResponse for any HTTP status, so an error status body is
                // forwarded here just like a success; string() reads the whole body and can be
                // called only once per response.
                String respBody = response.body().string();
                Log.d("Fishery TAG","onResponse " + respBody);
                NetUtils.sendBackResult(rr, SAConstant.LOGIN_ACTION, 0, respBody);
            }
        });
    }

    @Override
    public void procMsg(int cmd, String retMsg) {
        // Each case must match a command code that a request method sends back; an unknown code
        // falls to default and is dropped without calling the fragment.
        switch(cmd) {
            case SAConstant.LOGIN_ACTION: {
                try {
                    // fastjson maps the JSON fields onto LoginResMsg; malformed text throws and
                    // lands in the catch below.
                    LoginResMsg resMsg = JSON.parseObject(retMsg, LoginResMsg.class);
                    if (null != m_act) {
                        m_act.onLoginRes(resMsg);
                    }
                }catch(Exception e) {
                    e.printStackTrace();
                    Log.d("Fishery TAG", "执行失败，解析登录响应消息错误 : " + Log.getStackTraceString(e));
                    // Falls back to onLoginRes(null), so the fragment's callbacks must accept a
                    // null message as meaning no usable reply.
                    getEmptyMsg(cmd);

                }

            }
            break;
            case SAConstant.QUERY_POOLS_ACTION: {
                try {
                    GetPoolListResMsg resMsg = JSON.parseObject(retMsg, GetPoolListResMsg.class);
                    if (null != m_act) {
                        m_act.onGetPoolListRes(resMsg);
                    }
                }catch (Exception e) {
                    e.printStackTrace();
                    Log.d("Fishery TAG", "执行失败，解析获取鱼池列表响应消息错误 : " + Log.getStackTraceString(e));
                    getEmptyMsg(cmd);
                }
            }
            break;
            case SAConstant.QUERY_GROUP_SHOPS_ACTION: {
                try {
                    GetShopListResMsg resMsg = JSON.parseObject(retMsg, GetShopListResMsg.class);
                    if (null != m_act) {
                        m_act.onGetShopListRes(resMsg);
                    }
                }catch (Exception e) {
                    e.printStackTrace();
                    Log.d("Fishery TAG", "执行失败，解析获取鱼池列表响应消息错误 : " + Log.getStackTraceString(e));
                    getEmptyMsg(cmd);
                }
            }
            break;
            default:
            break;
        }
    }

    @Override
    public void getEmptyMsg(int cmd) {
        // Unlike procMsg, this also needs the fragment to still have a context, so a fragment that
        // is no longer attached gets no null callback.
        if ((null ==m_act) || (null == m_act.getContext()))
            return;
        switch (cmd) {
            case SAConstant.LOGIN_ACTION: {
                m_act.onLoginRes(null);
            }
            break;
            case SAConstant.QUERY_POOLS_ACTION: {
                m_act.onGetPoolListRes(null);
            }
            break;
            case SAConstant.QUERY_GROUP_SHOPS_ACTION: {
                m_act.onGetShopListRes(null);
            }
            break;
            default:
            break;
        }
    }

    public void QueryPoolList() {
        if (null == m_act) {
            return;
        }

        BaseSessionReqMsg qmsg = new BaseSessionReqMsg();
        // The stored session token is the only field this query sends.
        qmsg.setSession(NetUtils.readSessionStatus(m_act.getContext()).getSession());

        //1、创建表示数据类型的MediaType对象
        MediaType mediaType = MediaType.parse("application/json; charset=utf-8");
        String jsonStr = JSON.toJSONString(qmsg);
        Log.v("Fishery TAG","ReqStr : " + jsonStr);
        //2、创建RequestBody对象封装请求数据
        RequestBody body = RequestBody.create(mediaType,jsonStr);
        //3、创建Request对象设置URL地址，将RequestBody封装成request对象
        Request request = new Request.Builder().url(SAConstant.urlProtocolHostPort + SAConstant.getPoolListAction).post(body).build();
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // A network failure reports QUERY_POOLS_ACTION with an empty body, as the login
                // path does.
                NetUtils.sendBackResult(rr, SAConstant.QUERY_POOLS_ACTION, 0, "");
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String respBody = response.body().string();
                Log.d("Fishery TAG","onResponse " + respBody);
                NetUtils.sendBackResult(rr, SAConstant.QUERY_POOLS_ACTION, 0, respBody);
            }
        });

    }

    /**
     * Same flow as QueryPoolList, but it posts to the group shop list action and reports under
     * QUERY_GROUP_SHOPS_ACTION, which procMsg parses into GetShopListResMsg.
     */
    public void QueryShopList() {
        if (null == m_act) {
            return;
        }

        BaseSessionReqMsg qmsg = new BaseSessionReqMsg();
        qmsg.setSession(NetUtils.readSessionStatus(m_act.getContext()).getSession());

        //1、创建表示数据类型的MediaType对象
        MediaType mediaType = MediaType.parse("application/json; charset=utf-8");
        String jsonStr = JSON.toJSONString(qmsg);
        Log.v("Fishery TAG","ReqStr : " + jsonStr);
        //2、创建RequestBody对象封装请求数据
        RequestBody body = RequestBody.create(mediaType,jsonStr);
        //3、创建Request对象设置URL地址，将RequestBody封装成request对象
        Request request = new Request.Builder().url(SAConstant.urlProtocolHostPort + SAConstant.getGroupShopListAction).post(body).build();
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                NetUtils.sendBackResult(rr, SAConstant.QUERY_GROUP_SHOPS_ACTION, 0, "");
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String respBody = response.body().string();
                Log.d("Fishery TAG","onResponse " + respBody);
                NetUtils.sendBackResult(rr, SAConstant.QUERY_GROUP_SHOPS_ACTION, 0, respBody);
            }
        });
    }
}
