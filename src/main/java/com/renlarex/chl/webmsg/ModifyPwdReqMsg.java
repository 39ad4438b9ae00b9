/*
 * Session request that changes the password from oldPwd to newPwd.
 */
package com.renlarex.chl.webmsg;

/*
    修改密码的请求消息
 */
public class ModifyPwdReqMsg extends BaseSessionReqMsg {
    private String oldPwd;
    private String newPwd;

    public String getOldPwd() {
        return oldPwd;
    }

    public void setOldPwd(String oldPwd) {
        this.oldPwd = oldPwd;
    }

    public String getNewPwd() {
        return newPwd;
    }

    public void setNewPwd(String newPwd) {
        this.newPwd = newPwd;
    }
}
