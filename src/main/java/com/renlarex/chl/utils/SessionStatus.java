package com.renlarex.chl.utils;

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
