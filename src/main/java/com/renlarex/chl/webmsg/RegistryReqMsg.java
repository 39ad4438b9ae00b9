/*
 * User registration request: phone number, nickname, verification code and password.
 */
package com.renlarex.chl.webmsg;

/*
    用户注册的请求消息
 */
public class RegistryReqMsg {
    /**
     * Phone number that becomes the account id; no session is carried, since the user has none
     * yet.
     */
    private String userId;
    private String nickName;
    /**
     * Verification code the user received after a GetVerifyReqMsg with icodeType 1, sent together
     * with the chosen password in pwd.
     */
    private String icode;
    private String pwd;

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getNickName() {
        return nickName;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public String getIcode() {
        return icode;
    }

    public void setIcode(String icode) {
        this.icode = icode;
    }

    public String getPwd() {
        return pwd;
    }

    public void setPwd(String pwd) {
        this.pwd = pwd;
    }
}
