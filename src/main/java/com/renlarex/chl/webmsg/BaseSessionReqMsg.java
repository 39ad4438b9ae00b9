/*
 * Base request that carries the login session string; requests made on behalf of a logged-in
 * user extend it, and it is also sent alone where only the session is needed.
 */
package com.renlarex.chl.webmsg;

public class BaseSessionReqMsg {
    private String session;

    public String getSession() {
        return session;
    }

    public void setSession(String session) {
        this.session = session;
    }
}
