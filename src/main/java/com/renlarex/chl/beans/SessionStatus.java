/*
 * Keeps a session string together with the long time it was obtained, so callers can judge its age
 * by comparing sessionGotTime with a current time.
 */
package com.renlarex.chl.beans;

public class SessionStatus {
    private String session;
    private long sessionGotTime;

    public String getSession() {
        return session;
    }

    public void setSession(String session) {
        this.session = session;
    }

    public long getSessionGotTime() {
        return sessionGotTime;
    }

    public void setSessionGotTime(long sessionGotTime) {
        this.sessionGotTime = sessionGotTime;
    }
}
