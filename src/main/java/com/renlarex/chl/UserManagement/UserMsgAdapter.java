/*
 * Sends the user-account requests (verification code, registration, password change, password
 * reset) to the server and routes each reply back to the activity that asked for it. Each request
 * method builds a request object and serialises it to JSON on a new thread. It posts the JSON with
 * NetUtils to a URL built from SAConstant, then passes the reply text to NetUtils.sendBackResult
 * with its action constant. procMsg switches on those same constants, parses the reply into a
 * BaseResMsg and calls the matching activity callback with its result code, while getEmptyMsg
 * gives that callback -99 instead.
 */
package com.renlarex.chl.UserManagement;

import android.app.Activity;
import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.renlarex.chl.utils.BaseMsgAdapter;
import com.renlarex.chl.utils.NetUtils;
import com.renlarex.chl.utils.SAConstant;
import com.renlarex.chl.webmsg.BaseResMsg;
import com.renlarex.chl.webmsg.GetVerifyReqMsg;
import com.renlarex.chl.webmsg.ModifyPwdReqMsg;
import com.renlarex.chl.webmsg.RegistryReqMsg;
import com.renlarex.chl.webmsg.ResetPwdReqMsg;

class UserMsgAdapter extends BaseMsgAdapter {
	/**
	 * Supplies the context for every request and receives the result callbacks; a callback is made
	 * only when its runtime type matches the action.
	 */
	private Activity m_act = null;

	UserMsgAdapter(Activity act) {
		m_act = act;
	}

	@Override
	public void procMsg(int msgType, String res) {
		switch (msgType) {
		case SAConstant.GET_VERIFY_ACTION:
			try {
				// A null parse result and a parse exception both end with the callback receiving
				// -99; an exception thrown inside the callback also lands in the catch, so the
				// callback can then run a second time with -99.
				BaseResMsg resMsg = JSON.parseObject(res, BaseResMsg.class);
				if (m_act != null && m_act instanceof VerifyActivity) {
					if (resMsg == null) {
						((VerifyActivity) m_act).GetVerifyRes(-99);
					} else {
						((VerifyActivity) m_act).GetVerifyRes(resMsg.getResCode());
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
				Log.d("Fishery TAG", "执行失败，解析获取验证码响应消息错误 : "
						+ Log.getStackTraceString(e));
				getEmptyMsg(msgType);
			}
			break;
		case SAConstant.REGISTRY_ACTION:
			try {
				BaseResMsg resMsg = JSON.parseObject(res, BaseResMsg.class);
				if (m_act != null && m_act instanceof RegistryActivity) {
					if (resMsg == null) {
						((RegistryActivity) m_act)
								.GetRegistryRes(-99);
					} else {
						((RegistryActivity) m_act).GetRegistryRes(resMsg
								.getResCode());
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
				Log.d("Fishery TAG", "执行失败，解析用户注册响应消息错误 : "
						+ Log.getStackTraceString(e));
				getEmptyMsg(msgType);
			}
			break;
		case SAConstant.MODIFY_PWD_ACTION:
			try {
				BaseResMsg resMsg = JSON.parseObject(res, BaseResMsg.class);
				if (m_act != null && m_act instanceof ModifyPwdActivity) {
					if (resMsg == null) {
						((ModifyPwdActivity) m_act)
								.ModifyPwdRes(-99);
					} else {
						((ModifyPwdActivity) m_act).ModifyPwdRes(resMsg
								.getResCode());
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
				Log.d("Fishery TAG", "执行失败，解析修改密码响应消息错误 : "
						+ Log.getStackTraceString(e));
				getEmptyMsg(msgType);
			}
			break;
		case SAConstant.RESET_PWD_ACTION:
			try {
				BaseResMsg resMsg = JSON.parseObject(res, BaseResMsg.class);
				if (m_act != null && m_act instanceof ForgetPwdActivity) {
					if (resMsg == null) {
						((ForgetPwdActivity) m_act)
								.ResetPwdRes(-99);
					} else {
						((ForgetPwdActivity) m_act).ResetPwdRes(resMsg
								.getResCode());
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
				Log.d("Fishery TAG", "执行失败，解析重置密码响应消息错误 : "
						+ Log.getStackTraceString(e));
				getEmptyMsg(msgType);
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Reports -99 to the callback for msgType without parsing anything; unknown action codes and
	 * activities of the wrong type are ignored.
	 */
	@Override
	public void getEmptyMsg(int msgType) {
		switch (msgType) {
		case SAConstant.GET_VERIFY_ACTION:
			if (m_act != null && m_act instanceof VerifyActivity) {
				((VerifyActivity) m_act).GetVerifyRes(-99);
			}
			break;
		case SAConstant.REGISTRY_ACTION:
			if (m_act != null && m_act instanceof RegistryActivity) {
				((RegistryActivity) m_act)
						.GetRegistryRes(-99);
			}
			break;
		case SAConstant.MODIFY_PWD_ACTION:
			if (m_act != null && m_act instanceof ModifyPwdActivity) {
				((ModifyPwdActivity) m_act)
						.ModifyPwdRes(-99);
			}
			break;
		case SAConstant.RESET_PWD_ACTION:
			if (m_act != null && m_act instanceof ForgetPwdActivity) {
				((ForgetPwdActivity) m_act)
						.ResetPwdRes(-99);
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Requests an SMS verification code for phonenum; with no activity it returns before any
	 * request, otherwise the work runs on a background thread so the caller is not blocked.
	 */
	void getVerify(final String phonenum) {
		if (m_act == null)
			return;

		new Thread(new Runnable() {
			@Override
			public void run() {
				GetVerifyReqMsg reqMsg = new GetVerifyReqMsg();
				reqMsg.setUserId(phonenum);
				// Type 1 is sent when the caller is a RegistryActivity and 2 for any other
				// activity.
				if (m_act instanceof RegistryActivity)
					reqMsg.setIcodeType(1);
				else
					reqMsg.setIcodeType(2);
				String reqStr = JSON.toJSONString(reqMsg);
				Log.v("Fishery TAG", "ReqStr : " + reqStr);
				String resStr = NetUtils.rockPostReqAndGetResWithJson(m_act,
						reqStr, SAConstant.urlProtocolHostPort + SAConstant.getiCodeAction, rr, "Fishery TAG");
				Log.d("Fishery TAG", "ResStr : " + resStr);
				// The status argument is 0 in every request method; the reply text from NetUtils
				// is handed on with the action code.
				NetUtils.sendBackResult(rr, SAConstant.GET_VERIFY_ACTION,
						0, resStr);
			}
		}).start();
	}

	/**
	 * Posts phone number, nickname, verification code and password as one registration request,
	 * routed back with REGISTRY_ACTION.
	 */
	void userRegitry(final String phonenum, final String nickname,
			final String pwd, final String verifyCode) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				RegistryReqMsg reqMsg = new RegistryReqMsg();
				reqMsg.setUserId(phonenum);
				reqMsg.setNickName(nickname);
				reqMsg.setIcode(verifyCode);
				reqMsg.setPwd(pwd);
				String reqStr = JSON.toJSONString(reqMsg);
				String resStr = NetUtils.rockPostReqAndGetResWithJson(m_act,
						reqStr, SAConstant.urlProtocolHostPort + SAConstant.regAction, rr, "Fishery TAG");
				Log.d("Fishery TAG", "ResStr : " + resStr);
				NetUtils.sendBackResult(rr, SAConstant.REGISTRY_ACTION,
						0, resStr);
			}
		}).start();
	}

	void modifyPwd(final String oldPwd, final String newPwd) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				ModifyPwdReqMsg reqMsg = new ModifyPwdReqMsg();
				// The request carries the session value from NetUtils.readSessionStatus instead of
				// a user id, so it depends on a session having been stored beforehand.
				reqMsg.setSession(NetUtils.readSessionStatus(m_act).getSession());
				reqMsg.setOldPwd(oldPwd);
				reqMsg.setNewPwd(newPwd);
				String reqStr = JSON.toJSONString(reqMsg);
				String resStr = NetUtils.rockPostReqAndGetResWithJson(m_act,
						reqStr, SAConstant.urlProtocolHostPort + SAConstant.updatepwdAction, rr, "Fishery TAG");
				Log.d("Fishery TAG", "ResStr : " + resStr);
				NetUtils.sendBackResult(rr, SAConstant.MODIFY_PWD_ACTION,
						0, resStr);
			}
		}).start();
	}

	/**
	 * Resets the password for phonenum using an SMS verification code in place of the old
	 * password; the reply is routed with RESET_PWD_ACTION.
	 */
	void resetPwd(final String phonenum, final String newPwd,
			final String verifyCode) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				ResetPwdReqMsg reqMsg = new ResetPwdReqMsg();
				reqMsg.setUserId(phonenum);
				reqMsg.setIcode(verifyCode);
				reqMsg.setNewPwd(newPwd);
				String reqStr = JSON.toJSONString(reqMsg);
				String resStr = NetUtils.rockPostReqAndGetResWithJson(m_act,
						reqStr, SAConstant.urlProtocolHostPort + SAConstant.resetpwdAction, rr, "Fishery TAG");
				Log.d("Fishery TAG", "ResStr : " + resStr);
				NetUtils.sendBackResult(rr, SAConstant.RESET_PWD_ACTION,
						0, resStr);
			}
		}).start();
	}
}
