/*
 * Declares callbacks, each given a list index: toggle expansion, show details, show records.
 */
package com.renlarex.chl.Interface;

public interface PoolListCallback {
    void updateExpandByIndex(int position);
    void showDetail(int index);
    void showRecords(int index);
}
