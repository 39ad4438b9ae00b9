/*
 * Declares one callback that updates a tab from a Bluetooth address string.
 */
package com.renlarex.chl.Interface;

public interface updateTabCallback {
    void updateTab(String bleAddress);
}
