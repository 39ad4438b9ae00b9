/*
 * Declares a callback that receives the integer result of adding a record.
 */
package com.renlarex.chl.Interface;

public interface AddRecordCallback {
    void addRecordRes(int resCode);
}
