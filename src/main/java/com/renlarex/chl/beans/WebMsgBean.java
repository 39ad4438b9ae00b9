/*
 * Bundles what a web request needs: JSON body text, target URL, an operation type code and an
 * Android Context.
 */
package com.renlarex.chl.beans;

import android.content.Context;

public class WebMsgBean {
    /**
     * These fields have package access, so classes in com.renlarex.chl.beans can read them without
     * going through the getters.
     */
    String jsonString;
    String urlString;
    int oprType;

    Context context;

    public String getJsonString() {
        return jsonString;
    }

    public void setJsonString(String jsonString) {
        this.jsonString = jsonString;
    }

    public String getUrlString() {
        return urlString;
    }

    public void setUrlString(String urlString) {
        this.urlString = urlString;
    }

    public int getOprType() {
        return oprType;
    }

    public void setOprType(int oprType) {
        this.oprType = oprType;
    }

    public Context getContext() {
        return context;
    }

    public void setContext(Context context) {
        this.context = context;
    }
}
