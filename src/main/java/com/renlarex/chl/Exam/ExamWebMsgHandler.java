/*
 * Queues outgoing web requests and passes them one at a time to an ExamMsgAdapter, then acts on
 * the adapter's callbacks. Each request method builds a request bean, serializes it to JSON with
 * fastjson, wraps it in a WebMsgBean with its URL and operation type, and appends it to the shared
 * static queue. A repeating Handler task started by the singleton's constructor sends the head of
 * the queue whenever the adapter is not busy, so nothing queued goes out until getInstance has
 * been called once. A successful login stores the session that later requests copy when they are
 * built, and formula and parameter replies update stored formulas and in-memory device items.
 */
package com.renlarex.chl.Exam;

import android.content.Context;
import android.os.Handler;
import android.util.Log;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.renlarex.chl.BlueTooth.BlueTooth;
import com.renlarex.chl.Interface.ExamMsgAdapterCallback;
import com.renlarex.chl.beans.DetectValueFormat;
import com.renlarex.chl.beans.DeviceItem;
import com.renlarex.chl.beans.DeviceParam;
import com.renlarex.chl.beans.FormulaFormat;
import com.renlarex.chl.beans.WebMsgBean;
import com.renlarex.chl.utils.CommonData;
import com.renlarex.chl.utils.LogFileAdapter;
import com.renlarex.chl.utils.MaintainLog;
import com.renlarex.chl.utils.MiscUtils;
import com.renlarex.chl.utils.NetUtils;
import com.renlarex.chl.utils.SAConstant;
import com.renlarex.chl.webmsg.GetDeviceParamsReqMsg;
import com.renlarex.chl.webmsg.GetDeviceParamsResMsg;
import com.renlarex.chl.webmsg.LoginReqMsg;
import com.renlarex.chl.webmsg.LoginResMsg;
import com.renlarex.chl.webmsg.MaintainReqMsg;
import com.renlarex.chl.webmsg.QueryFormulaReqMsg;
import com.renlarex.chl.webmsg.QueryFormulaResMsg;
import com.renlarex.chl.webmsg.SendRunningLogReqMsg;
import com.renlarex.chl.webmsg.SetDeviceFormulaReqMsg;
import com.renlarex.chl.webmsg.SetDeviceParamsReqMsg;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class ExamWebMsgHandler implements ExamMsgAdapterCallback {

    /**
     * Single shared instance, created lazily on the first getInstance call. That first call also
     * starts the send loop, so it must come from a thread with a Looper, because the constructor
     * creates a Handler bound to the calling thread.
     */
    private static ExamWebMsgHandler m_instance = null;
    public static ExamWebMsgHandler getInstance() {
        if (m_instance == null)
            m_instance = new ExamWebMsgHandler();

        return m_instance;
    }

    /**
     * Requests waiting to be sent. It is static so the static builders can enqueue without an
     * instance, and only the loop started in the constructor drains it. Entries are added at the
     * end and taken from index 0, so requests go out in the order they were queued.
     */
    final static ArrayList<WebMsgBean> m_webmsgs = new ArrayList<>();
    /**
     * Adapter that does the actual sending and reports results back to this object through the
     * ExamMsgAdapterCallback methods.
     */
    ExamMsgAdapter m_msgadapter = null;

    private ExamWebMsgHandler() {
        m_msgadapter = new ExamMsgAdapter(this);

        // Sends queued web messages one at a time while the adapter is idle
        final Handler m_h = new Handler();
         // The first check runs after 1000 ms, and the task then reposts itself every 1500 ms
         // whether or not it sent anything. At most one message leaves per tick, so three messages
         // queued while the adapter stays idle go out at about 1.0 s, 2.5 s and 4.0 s. A busy
         // adapter only delays the head to a later tick.
         m_h.postDelayed(new Runnable() {
             @Override
             public void run() {
                 if (!ExamMsgAdapter.is_busy() && m_webmsgs.size() > 0) {
                     WebMsgBean msg = m_webmsgs.get(0);
                     // The head is removed before it is handed over, so this loop never puts a
                     // message back if sending it fails inside the adapter.
                     m_webmsgs.remove(0);

                     MaintainLog.add_log("{" + ExamWebMsgHandler.this.toString() + "} send web msg : <"
                             + msg.getUrlString() + ">");
                     m_msgadapter.do_send_web_msg(msg);
                 }

                 // Rescheduling at the end keeps the loop running; without it only one message
                 // would ever be sent.
                 m_h.postDelayed(this, 1500);
             }
         }, 1000);
    }

    /**
     * Builds the login request from the stored user id and password, plus the app version, system
     * version and IMEI read through the context. Unlike the other builders, it is an instance
     * method and sets no session, since the session comes from its response in onLoginRes.
     */
    void doLogin(Context context) {
        if (context == null)
            return;

        final LoginReqMsg reqMsg = new LoginReqMsg();
        reqMsg.setUserId(NetUtils.readUserId(context));
        reqMsg.setPassword(NetUtils.readPwd(context));
        reqMsg.setVersionName(MiscUtils.getVersioName(context));
        reqMsg.setSystemVersion(MiscUtils.getSystemVersion());
        reqMsg.setImei(MiscUtils.getIMEI(context));
        final String loginReqStr = JSON.toJSONString(reqMsg);

        WebMsgBean msg = new WebMsgBean();
        msg.setContext(context);
        msg.setJsonString(loginReqStr);
        msg.setUrlString(SAConstant.urlProtocolHostPort + SAConstant.loginAction);
        msg.setOprType(SAConstant.LOGIN_ACTION);
        m_webmsgs.add(msg);
    }

    /**
     * Result uploads skip the queue and go straight to the adapter, so they are not spaced out by
     * the 1500 ms loop or held back by its busy check.
     */
    void uploadExamRes(Context context, final String deviceId, int deviceType, long time, List<DetectValueFormat> detectValueList) {
        if (context == null)
            return;

        m_msgadapter.uploadExamRes(context, deviceId, deviceType, time, detectValueList);
    }

    /**
     * The static builders from here on share one shape: they return silently on a null context,
     * copy the session stored at enqueue time into the request, log the JSON and queue it. A
     * request queued before a login response arrives therefore carries whatever session was stored
     * earlier.
     */
    static void addMaintainOprLog(Context context, String deviceId, int deviceType, long maintainTime,
                                     int maintainType) {
        if (context == null)
            return;

        final MaintainReqMsg reqMsg = new MaintainReqMsg();
        reqMsg.setSession(NetUtils.readSessionStatus(context).getSession());
        reqMsg.setDeviceId(deviceId);
        reqMsg.setDeviceType(deviceType);
        reqMsg.setTime(maintainTime);
        reqMsg.setMaintainType(maintainType);
        String reqStr = JSON.toJSONString(reqMsg);
        Log.v("Fishery TAG", "ReqStr : " + reqStr);

        WebMsgBean msg = new WebMsgBean();
        msg.setContext(context);
        msg.setJsonString(reqStr);
        msg.setUrlString(SAConstant.urlProtocolHostPort + SAConstant.maintainOprLogUrlPath);
        msg.setOprType(SAConstant.MAINTAIN_OPR_LOG_ACTION);
        m_webmsgs.add(msg);
    }

    /**
     * Asks for the formulas of several device types for one device in a single request.
     * OnDevicFormulaQuery is the callback here that takes a QueryFormulaResMsg.
     */
    static void getDeviceFormulas(Context context, String deviceId, List<Integer> deviceType) {
        if (context == null)
            return;

        final QueryFormulaReqMsg reqMsg = new QueryFormulaReqMsg();
        reqMsg.setSession(NetUtils.readSessionStatus(context).getSession());
        reqMsg.setDeviceId(deviceId);
        reqMsg.setDeviceTypeList(deviceType);
        final String jsonString = JSON.toJSONString(reqMsg);
        Log.v("Fishery TAG", "ReqStr : " + jsonString);

        WebMsgBean msg = new WebMsgBean();
        msg.setContext(context);
        msg.setJsonString(jsonString);
        msg.setUrlString(SAConstant.urlProtocolHostPort + SAConstant.getDeviceFormulasAction);
        msg.setOprType(SAConstant.QUERY_FORMULA_ACTION);
        m_webmsgs.add(msg);
    }

    /**
     * Sends the whole current log from LogFileAdapter with log type -1. The timestamp is taken
     * when the request is queued, not when it is sent.
     */
    static void sendRunningLog(Context context, String deviceId, String userId) {
        if (context == null)
            return;

        final SendRunningLogReqMsg reqMsg = new SendRunningLogReqMsg();
        reqMsg.setSession(NetUtils.readSessionStatus(context).getSession());
        reqMsg.setDeviceId(deviceId);
        reqMsg.setUserId(userId);
        reqMsg.setLogType(-1);
        reqMsg.setLog(LogFileAdapter.get_current_log());
        reqMsg.setTime(System.currentTimeMillis());
        final String jsonString = JSON.toJSONString(reqMsg);
        Log.v("Fishery TAG", "ReqStr : " + jsonString);

        WebMsgBean msg = new WebMsgBean();
        msg.setContext(context);
        msg.setJsonString(jsonString);
        msg.setUrlString(SAConstant.urlProtocolHostPort + SAConstant.runningLogAction);
        msg.setOprType(SAConstant.SEND_RUNNING_LOG_ACTION);
        m_webmsgs.add(msg);
    }

    /**
     * Uses the same request type, URL and log type as sendRunningLog, but the log body is the
     * caller's errLog text instead of the current log.
     */
    static void sendErrorExamLog(Context context, String deviceId, String userId, String errLog) {
        if (context == null)
            return;

        final SendRunningLogReqMsg reqMsg = new SendRunningLogReqMsg();
        reqMsg.setSession(NetUtils.readSessionStatus(context).getSession());
        reqMsg.setDeviceId(deviceId);
        reqMsg.setUserId(userId);
        reqMsg.setLogType(-1);
        reqMsg.setLog(errLog);
        reqMsg.setTime(System.currentTimeMillis());
        final String jsonString = JSON.toJSONString(reqMsg);
        Log.v("Fishery TAG", "ReqStr : " + jsonString);

        WebMsgBean msg = new WebMsgBean();
        msg.setContext(context);
        msg.setJsonString(jsonString);
        msg.setUrlString(SAConstant.urlProtocolHostPort + SAConstant.runningLogAction);
        msg.setOprType(SAConstant.SEND_RUNNING_LOG_ACTION);
        m_webmsgs.add(msg);
    }

    /**
     * The formula string goes into the request exactly as given; nothing here parses or checks it.
     */
    static void setDeviceFormula(Context context, String deviceId, int deviceType, String formula) {
        if (context == null)
            return;

        final SetDeviceFormulaReqMsg reqMsg = new SetDeviceFormulaReqMsg();
        reqMsg.setSession(NetUtils.readSessionStatus(context).getSession());
        reqMsg.setDeviceId(deviceId);
        reqMsg.setDeviceType(deviceType);
        reqMsg.setFormula(formula);
        final String jsonString = JSON.toJSONString(reqMsg);
        Log.v("Fishery TAG", "ReqStr : " + jsonString);

        WebMsgBean msg = new WebMsgBean();
        msg.setContext(context);
        msg.setJsonString(jsonString);
        msg.setUrlString(SAConstant.urlProtocolHostPort + SAConstant.setDeviceFormulaAction);
        msg.setOprType(SAConstant.SET_FORMULA_ACTION);
        m_webmsgs.add(msg);
    }

    /**
     * Parameter query for a list of device types. OnDeviceParamsQuery is the callback here that
     * takes the GetDeviceParamsResMsg.
     */
    static void getDeviceParams(Context context, String deviceId, List<Integer> deviceTypeList) {
        if (context == null)
            return;

        final GetDeviceParamsReqMsg reqMsg = new GetDeviceParamsReqMsg();
        reqMsg.setSession(NetUtils.readSessionStatus(context).getSession());
        reqMsg.setDeviceId(deviceId);
        reqMsg.setDeviceTypeList(deviceTypeList);
        final String jsonString = JSON.toJSONString(reqMsg);
        Log.v("Fishery TAG", "ReqStr : " + jsonString);

        WebMsgBean msg = new WebMsgBean();
        msg.setContext(context);
        msg.setJsonString(jsonString);
        msg.setUrlString(SAConstant.urlProtocolHostPort + SAConstant.getDeviceParamsAction);
        msg.setOprType(SAConstant.GET_DEVICE_PARAMS_ACTION);
        m_webmsgs.add(msg);
    }

    /**
     * params is sent as an already formatted string, and nothing here checks its content.
     */
    static void setDeviceParams(Context context, String deviceId, int deviceType, String params) {
        if (context == null)
            return;

        final SetDeviceParamsReqMsg reqMsg = new SetDeviceParamsReqMsg();
        reqMsg.setSession(NetUtils.readSessionStatus(context).getSession());
        reqMsg.setDeviceId(deviceId);
        reqMsg.setDeviceType(deviceType);
        reqMsg.setParam(params);
        final String jsonString = JSON.toJSONString(reqMsg);
        Log.v("Fishery TAG", "ReqStr : " + jsonString);

        WebMsgBean msg = new WebMsgBean();
        msg.setContext(context);
        msg.setJsonString(jsonString);
        msg.setUrlString(SAConstant.urlProtocolHostPort + SAConstant.setDeviceParamsAction);
        msg.setOprType(SAConstant.SET_DEVICE_PARAMS_ACTION);
        m_webmsgs.add(msg);
    }

    /**
     * Only result code 1 stores the new session. Any other code, or a null response, keeps the
     * previously stored session, which the builders go on copying.
     */
    @Override
    public void onLoginRes(Context context, LoginResMsg resMsg) {
        if (resMsg != null && resMsg.getResCode() == 1) {
            NetUtils.writeSessionStatus(context, resMsg.getSession());
        }
    }

    /**
     * Upload results are handled in UploadRecord; this method only forwards them.
     */
    @Override
    public void UploadRes(Context context, int res) {
        UploadRecord.UploadRes(context, res);
    }

    /**
     * With a null context no toast is shown and the message is dropped.
     */
    @Override
    public void showErrMsg(Context context, String errMsg) {
        if (context != null)
            Toast.makeText(context, errMsg, Toast.LENGTH_LONG).show();
    }

    @Override
    public void getMaintainRes(int res) {

    }

    /**
     * Walks every returned formula and has the parser for its device type check it. Only a formula
     * that parses is saved, under the current Bluetooth device name and type, so a bad formula
     * leaves the previously stored one in place. Device types without a case are ignored. Nothing
     * happens on a null response, a result code other than 1 or a null context.
     */
    @Override
    public void OnDevicFormulaQuery(Context context, QueryFormulaResMsg resMsg) {
        if (resMsg != null && resMsg.getResCode() == 1 && context != null) {
            for (FormulaFormat f : resMsg.getFormulaList()) {
                boolean is_parsed = false;

                switch (f.getDeviceType())
                {
                    // Saving this combined formula also writes an empty formula for
                    // MEDICAL_CONTROL_ALKALI_NIT under the same device name, replacing what was
                    // stored there. The log lists the parsed mAmx values and then the mNitx
                    // values, each value followed by a comma. For example, {1.0, 2.0} and {3.0}
                    // give "1.0,2.0,;\r\n3.0,;\r\n".
                    case SAConstant.MEDICAL_CONTROL_AM_NIT:
                    {
                        is_parsed = CalSingleResUtils.parseAmNitFormula(f.getFormula());
                        if (is_parsed) {
                            NetUtils.writeFormula(context, BlueTooth.getBleName(), f.getDeviceType(), f.getFormula());
                            NetUtils.writeFormula(context, BlueTooth.getBleName(), SAConstant.MEDICAL_CONTROL_ALKALI_NIT, "");

                            StringBuilder d = new StringBuilder();
                            for (double v : CalSingleResUtils.mAmx) {
                                d.append(v);
                                d.append(",");
                            }
                            d.append(";\r\n");
                            for (double v : CalSingleResUtils.mNitx) {
                                d.append(v);
                                d.append(",");
                            }
                            d.append(";\r\n");
                            MaintainLog.add_log("氨氮、亚盐公式解析成功！\r\n\t" + d.toString());
                        } else
                            MaintainLog.add_log("氨氮、亚盐公式解析失败！");
                        break;
                    }

                    // Parsed by parseNitFormula; on success only this type's own formula is
                    // written, and the other stored type is left alone.
                    case SAConstant.MEDICAL_CONTROL_ALKALI_NIT:
                    {
                        is_parsed =  CalSingleResUtils.parseNitFormula(f.getFormula());
                        if (is_parsed) {
                            NetUtils.writeFormula(context, BlueTooth.getBleName(), f.getDeviceType(), f.getFormula());

                            StringBuilder d = new StringBuilder();
                            d.append("公式：");
                            for (double v : CalSingleResUtils.mNitx) {
                                d.append(v);
                                d.append(",");
                            }
                            d.append("|");
                            for (double v : CalSingleResUtils.mHighNitx) {
                                d.append(v);
                                d.append(",");
                            }
                            d.append("\r\n");
                            MaintainLog.add_log("亚盐公式解析成功！");
                        } else
                            MaintainLog.add_log("亚盐公式解析失败！");
                        break;
                    }

                    // Single-type formula parsed by CalSingleAmResUtils; the logged values are its
                    // mAmx array, each followed by a comma.
                    case SAConstant.MEDICAL_CONTROL_AM:
                    {
                        is_parsed = CalSingleAmResUtils.parseFormula(f.getFormula());
                        if (is_parsed) {
                            NetUtils.writeFormula(context, BlueTooth.getBleName(), f.getDeviceType(), f.getFormula());

                            StringBuilder d = new StringBuilder();
                            for (double v : CalSingleAmResUtils.mAmx) {
                                d.append(v);
                                d.append(",");
                            }

                            MaintainLog.add_log("氨氮公式解析成功！\r\n\t" + d.toString());
                        } else
                            MaintainLog.add_log("氨氮公式解析失败！");
                        break;
                    }

                    // Same pattern for MEDICAL_CONTROL_PH, using CalSinglePhResUtils and its mPhx
                    // values.
                    case SAConstant.MEDICAL_CONTROL_PH:
                    {
                        is_parsed = CalSinglePhResUtils.parseFormula(f.getFormula());
                        if (is_parsed) {
                            NetUtils.writeFormula(context, BlueTooth.getBleName(), f.getDeviceType(), f.getFormula());
                            StringBuilder d = new StringBuilder();
                            for (double v : CalSinglePhResUtils.mPhx) {
                                d.append(v);
                                d.append(",");
                            }

                            MaintainLog.add_log("pH公式解析成功！\r\n\t" + d.toString());
                        } else
                            MaintainLog.add_log("pH公式解析失败！");
                        break;
                    }
                }
            }
        }
    }

    /**
     * For each returned parameter set whose device type matches a known DeviceItem, flattens the
     * JSON object into "key:value;" pairs with keys and values trimmed, and stores the result as
     * that device's paramString. Device types with no matching item are skipped.
     */
    @Override
    public void OnDeviceParamsQuery(GetDeviceParamsResMsg resMsg) {
        if (resMsg != null && resMsg.getResCode() == 1) {
            for (DeviceParam p : resMsg.getParamsList()) {
                DeviceItem d = CommonData.getDeviceByType(p.getDeviceType());
                if (d != null) {
                    // For example, a param string of {"temp":" 25 "} gives "temp:25;". Pairs
                    // follow the JSONObject's iteration order.
                    JSONObject obj = JSON.parseObject(p.getParam());
                    StringBuilder sb = new StringBuilder();

                    // An empty param string gives no parameters, and a null value leaves its key out.
                    if (obj == null)
                        obj = new JSONObject();
                    for (Map.Entry<String, Object> m : obj.entrySet()) {
                        if (m.getValue() == null)
                            continue;
                        sb.append(m.getKey().toString().trim());
                        sb.append(":");
                        sb.append(m.getValue().toString().trim());
                        sb.append(";");
                    }

                    d.paramString = sb.toString();
                    // Replacing the string also marks the device's parameters as not yet set.
                    // Every successful query resets this flag, even when the new string equals the
                    // old one.
                    d.paramSetted = false;
                }
            }
        }
    }

    /**
     * Only logs the result code; no state changes on success or failure.
     */
    @Override
    public void OnDeviceParamsSetted(int resCode) {
        Log.v("Fishery TAG", "set device params res : " + resCode);
    }

    @Override
    public void OnDeviceFormulaSetted(int resCode) {

    }
}
