/*
 * Login request: the account, its password and the client's version, system version and imei.
 */
package com.renlarex.chl.webmsg;

/*
    登录请求消息
 */
public class LoginReqMsg {
    /**
     * Account the login is for; like every field here it stays null until its setter runs.
     */
    private String userId;
    /**
     * Password exactly as the caller set it; this class does not alter it.
     */
    private String password;
    /**
     * Client details sent with the credentials: app version name, system version and imei, each a
     * plain string.
     */
    private String versionName;
    private String systemVersion;
    private String imei;

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getVersionName() {
        return versionName;
    }

    public void setVersionName(String versionName) {
        this.versionName = versionName;
    }

    public String getSystemVersion() {
        return systemVersion;
    }

    public void setSystemVersion(String systemVersion) {
        this.systemVersion = systemVersion;
    }

    public String getImei() {
        return imei;
    }

    public void setImei(String imei) {
        this.imei = imei;
    }
}
