/*
 * The app's chart marker: a MarkerView inflated from the given layout. TimeMarkerView builds on it
 * and fills in the highlighted point's time and value.
 */
package com.renlarex.chl.DataManagement;

import android.content.Context;

import com.github.mikephil.charting.components.MarkerView;

public class MyMarkerView extends MarkerView {

    public MyMarkerView(Context context, int layoutResource) {
        super(context, layoutResource);
    }
}
