/*
 * Request that resets a forgotten password with a verification code.
 */
package com.renlarex.chl.webmsg;

/*
    重置密码的请求消息
 */
public class ResetPwdReqMsg {
    /**
     * Identifies the account by its id and a verification code rather than a session, because a
     * user who forgot the password cannot log in.
     */
    private String userId;
    private String icode;
    private String newPwd;

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getIcode() {
        return icode;
    }

    public void setIcode(String icode) {
        this.icode = icode;
    }

    public String getNewPwd() {
        return newPwd;
    }

    public void setNewPwd(String newPwd) {
        this.newPwd = newPwd;
    }
}
