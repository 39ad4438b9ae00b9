/*
 * Declares long-press, delete and other-tap callbacks, each given a list position.
 */
package com.renlarex.chl.Interface;

public interface DetectLogLongClickCallback {
    void onItemLongClick(int position);
    void onDeleteItemClick(int position);
    void onOtherItemClick(int position);
}
