/*
 * Login reply: the user type, the new session and the newest client version with its download
 * address, plus the inherited result code.
 */
package com.renlarex.chl.webmsg;

/*
    登录的回复消息
 */
public class LoginResMsg extends BaseResMsg {
    /**
     * User type returned by the login; an int, so it reads 0 when the reply never set it.
     */
    private int type;
    /**
     * Session string for later requests: each BaseSessionReqMsg subclass carries one in its own
     * session field.
     */
    private String session;
    /**
     * Newest client version, given both as an int code and as a name string; clientDownloadUrl
     * below goes with them.
     */
    private int newestVersionCode;
    private String newestVersionName;
    /**
     * Null unless set, like the other strings.
     */
    private String clientDownloadUrl;

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getSession() {
        return session;
    }

    public void setSession(String session) {
        this.session = session;
    }

    public int getNewestVersionCode() {
        return newestVersionCode;
    }

    public void setNewestVersionCode(int newestVersionCode) {
        this.newestVersionCode = newestVersionCode;
    }

    public String getNewestVersionName() {
        return newestVersionName;
    }

    public void setNewestVersionName(String newestVersionName) {
        this.newestVersionName = newestVersionName;
    }

    public String getClientDownloadUrl() {
        return clientDownloadUrl;
    }

    public void setClientDownloadUrl(String clientDownloadUrl) {
        this.clientDownloadUrl = clientDownloadUrl;
    }
}
