/*
 * Request for a verification code sent to a phone number; icodeType tells registration (1)
 * from password reset (2).
 */
package com.renlarex.chl.webmsg;

/*
    获取验证码的请求消息
 */
public class GetVerifyReqMsg {
    private String userId;
    private int icodeType;

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public int getIcodeType() {
        return icodeType;
    }

    public void setIcodeType(int icodeType) {
        this.icodeType = icodeType;
    }
}
