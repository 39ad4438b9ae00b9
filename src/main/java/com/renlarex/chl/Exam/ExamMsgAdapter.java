/*
 * Maps the server's JSON replies for login, exam-result upload, formula and device-parameter
 * queries and settings, and maintenance-log reports onto calls on one ExamMsgAdapterCallback.
 * do_send_web_msg posts a WebMsgBean on a new thread, and uploadExamRes posts exam values through
 * OkHttp. Each hands the reply text to NetUtils.sendBackResult with an action code, and procMsg
 * switches on those same codes. m_context holds the context of the most recent request and is
 * passed back with the callbacks. The static busy flag is raised only while a do_send_web_msg
 * thread waits for its reply.
 */
package com.renlarex.chl.Exam;

import android.content.Context;
import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.renlarex.chl.Interface.ExamMsgAdapterCallback;
import com.renlarex.chl.beans.DetectValueFormat;
import com.renlarex.chl.beans.WebMsgBean;
import com.renlarex.chl.utils.BaseMsgAdapter;
import com.renlarex.chl.utils.MaintainLog;
import com.renlarex.chl.utils.NetUtils;
import com.renlarex.chl.utils.SAConstant;
import com.renlarex.chl.webmsg.BaseResMsg;
import com.renlarex.chl.webmsg.GetDeviceParamsResMsg;
import com.renlarex.chl.webmsg.LoginResMsg;
import com.renlarex.chl.webmsg.QueryFormulaResMsg;
import com.renlarex.chl.webmsg.UploadExamResReqMsg;

import java.io.IOException;
import java.util.List;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

class ExamMsgAdapter extends BaseMsgAdapter {

    /**
     * Static, so it is shared by every adapter instance; true only between the start and end of a
     * do_send_web_msg worker, and read through is_busy.
     */
    private static boolean m_busy;

    ExamMsgAdapter(final ExamMsgAdapterCallback callback) {
        super();
        m_callback = callback;
        m_busy = false;
    }

    private ExamMsgAdapterCallback m_callback;
    /**
     * Overwritten by each send, so procMsg and getEmptyMsg report to whichever context was stored
     * last.
     */
    private Context m_context = null;

    @Override
    public void procMsg(int msgCode, String resJson) {
        // Each case parses the reply into its own response type and calls one callback. Where a
        // null parse is checked, the callback gets -1 or null, and a parse exception gives -2 or
        // null. For example, unreadable text under SET_FORMULA_ACTION ends in
        // OnDeviceFormulaSetted(-2).
        switch (msgCode) {
            case SAConstant.LOGIN_ACTION: {
                try {
                    LoginResMsg lrm = JSON.parseObject(resJson, LoginResMsg.class);
                    if (m_callback != null) {
                        m_callback.onLoginRes(m_context, lrm);
                    }
                } catch (Exception e){
                    e.printStackTrace();
                    Log.d("Fishery TAG", "执行失败，解析登录响应消息错误 : " + Log.getStackTraceString(e));
                }
                break;
            }
            case SAConstant.UPLOAD_EXAM_RES_ACTION: {
                try {
                    BaseResMsg uprm = JSON.parseObject(resJson, BaseResMsg.class);
                    if (m_callback != null) {
                        m_callback.UploadRes(m_context, uprm.getResCode());
                    }
                } catch (Exception e){
                    e.printStackTrace();
                    Log.d("Fishery TAG", "执行失败，解析上报结果响应消息错误 : " + Log.getStackTraceString(e));
                    if (m_callback != null){
                        m_callback.UploadRes(m_context, -2);
                    }
                }
                break;
            }
            case SAConstant.QUERY_FORMULA_ACTION: {
                try {
                    QueryFormulaResMsg qfrm = JSON.parseObject(resJson, QueryFormulaResMsg.class);
                    // The listener must accept a null message, which here stands for both an empty
                    // parse and a failed parse.
                    if (m_callback != null && qfrm != null) {
                        m_callback.OnDevicFormulaQuery(m_context, qfrm);
                    }else if (m_callback != null) {
                        m_callback.OnDevicFormulaQuery(m_context, null);
                    }
                } catch (Exception e){
                    e.printStackTrace();
                    Log.d("Fishery TAG", "执行失败，查询设备公式响应消息错误 : " + Log.getStackTraceString(e));
                    if (m_callback != null){
                        m_callback.OnDevicFormulaQuery(m_context, null);
                    }
                }
                break;
            }
            case SAConstant.SET_FORMULA_ACTION: {
                try {
                    BaseResMsg bs = JSON.parseObject(resJson, BaseResMsg.class);
                    if (m_callback != null && bs != null) {
                        m_callback.OnDeviceFormulaSetted(bs.getResCode());
                    }else if(m_callback != null){
                        m_callback.OnDeviceFormulaSetted(-1);
                    }
                } catch (Exception e){
                    e.printStackTrace();
                    Log.d("Fishery TAG", "执行失败，设置设备公式响应消息错误 : " + Log.getStackTraceString(e));
                    if (m_callback != null){
                        m_callback.OnDeviceFormulaSetted(-2);
                    }
                }
                break;
            }
            case SAConstant.MAINTAIN_OPR_LOG_ACTION: {
                try {
                    BaseResMsg bs = JSON.parseObject(resJson, BaseResMsg.class);
                        if (m_callback != null) {
                            m_callback.getMaintainRes(bs.getResCode());
                        }
                } catch (Exception e){
                    e.printStackTrace();
                    Log.d("Fishery TAG", "执行失败，解析上报维护操作结果响应消息错误 : " + Log.getStackTraceString(e));
                    if (m_callback != null){
                        m_callback.getMaintainRes(-2);
                    }
                }
                break;
            }
            case SAConstant.GET_DEVICE_PARAMS_ACTION: {
                try {
                    GetDeviceParamsResMsg gdprm = JSON.parseObject(resJson, GetDeviceParamsResMsg.class);
                    if (m_callback != null && gdprm != null) {
                        m_callback.OnDeviceParamsQuery(gdprm);
                    }else if (m_callback != null) {
                        m_callback.OnDeviceParamsQuery(null);
                    }
                } catch (Exception e){
                    e.printStackTrace();
                    Log.d("Fishery TAG", "执行失败，查询设备配置参数响应消息错误 : " + Log.getStackTraceString(e));
                    if (m_callback != null){
                        m_callback.OnDeviceParamsQuery(null);
                    }
                }
                break;
            }
            case SAConstant.SET_DEVICE_PARAMS_ACTION: {
                try {
                    BaseResMsg bs = JSON.parseObject(resJson, BaseResMsg.class);
                    if (m_callback != null && bs != null) {
                        m_callback.OnDeviceParamsSetted(bs.getResCode());
                    }else if(m_callback != null){
                        m_callback.OnDeviceParamsSetted(-1);
                    }
                } catch (Exception e){
                    e.printStackTrace();
                    Log.d("Fishery TAG", "执行失败，设置设备配置参数响应消息错误 : " + Log.getStackTraceString(e));
                    if (m_callback != null){
                        m_callback.OnDeviceParamsSetted(-2);
                    }
                }
                break;
            }
            default:
                break;
        }
    }

    @Override
    public void getEmptyMsg(int opCode) {
        // Missing replies to maintenance-log uploads are ignored; any other action shows an error
        // ending in its code (opCode 5 gives "错误码：5") and is written to the maintenance log.
        if (m_callback != null && opCode != SAConstant.MAINTAIN_OPR_LOG_ACTION) {
            m_callback.showErrMsg(m_context, "系统故障，请稍后再试！错误码：" + opCode);
            MaintainLog.add_log("无响应，操作码：" + opCode);
        }
    }
    
    void do_send_web_msg(final WebMsgBean wmb) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Raised before the blocking post and cleared only after the result has been
                // handed on, so is_busy stays true across the whole round trip.
                m_busy = true;
                // Stored before posting so that the callbacks fired for this reply receive this
                // request's context.
                m_context = wmb.getContext();
                // Blocks this worker thread until the post returns; the reply is then tagged with
                // the bean's operation type so procMsg picks the matching case.
                String rs = NetUtils.rockPostReqAndGetResWithJson(wmb.getContext(), wmb.getJsonString(), wmb.getUrlString(), rr, "Fishery TAG");
                Log.d("Fishery TAG", "ResStr : " + rs);
                NetUtils.sendBackResult(rr, wmb.getOprType(), 0, rs);
                m_busy = false;
            }
        }).start();
    }

    void uploadExamRes(Context context, String device_id, int device_type,
                              long un_time, List<DetectValueFormat> list) {
        // With no callback nobody could receive the result, so no request is built or sent.
        if (m_callback == null){
            return;
        }
        m_context = context;
        UploadExamResReqMsg urm = new UploadExamResReqMsg();
        // The session comes from the session status stored for this context and is sent inside the
        // JSON body.
        urm.setSession(NetUtils.readSessionStatus(context).getSession());
        urm.setDeviceType(device_type);
        urm.setTime(un_time);
        urm.setDeviceId(device_id);
        urm.setValueList(list);
        String req_str = JSON.toJSONString(urm);
        Log.v("Fishery TAG", "ReqStr : " + req_str);

        RequestBody requestBody = RequestBody.create(
                MediaType.parse("application/json; charset=utf-8"), req_str);
        // The target is the fixed protocol/host/port prefix joined with the detect-log action
        // path.
        Request request = new Request.Builder()
                .url(SAConstant.urlProtocolHostPort + SAConstant.addDetectLogAction)
                .post(requestBody)
                .build();
        // 新建一个线程，用于得到服务器响应的参数
        client.newCall(request).enqueue(new Callback() {
            // 如果请求失败，则此方法被回调
            @Override
            public void onFailure(Call call, IOException e) {
                // A failed call is reported as an empty string under the upload action code,
                // through the same channel as a real reply.
                NetUtils.sendBackResult(rr, SAConstant.UPLOAD_EXAM_RES_ACTION, 0, "");
            }

            // 得到服务器返回的具体内容
            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // The body can be read only once, so the string is kept for both the log line and
                // sendBackResult.
                String responseStr = response.body().string();
                Log.d("Fishery TAG", "onResponse " + responseStr);
                NetUtils.sendBackResult(rr, SAConstant.UPLOAD_EXAM_RES_ACTION, 0, responseStr);
            }
        });
    }

    /**
     * Static, so it reports the shared flag no matter which adapter ran the send.
     */
    static boolean is_busy() {return m_busy;}

}
