/*
 * Stand-in for MPAndroidChart's com.github.mikephil.charting.utils.MPPointF (the chart library
 * is not served here): a plain x/y pair, used as a marker's drawing offset.
 */
package com.github.mikephil.charting.utils;

public class MPPointF {
    public float x;
    public float y;

    public MPPointF(float x, float y) {
        this.x = x;
        this.y = y;
    }
}
