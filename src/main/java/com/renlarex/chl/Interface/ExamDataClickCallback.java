/*
 * Declares one click callback that takes the view, the item index and an action code.
 */
package com.renlarex.chl.Interface;

import android.view.View;

public interface ExamDataClickCallback {
    void onItemClick(View view, int index, int action);
}
