/*
 * Callback that a hosted screen uses to tell its host its step is finished.
 */
package com.renlarex.chl.Framework;

interface WorkStatusListener {
    void taskDone();
}
