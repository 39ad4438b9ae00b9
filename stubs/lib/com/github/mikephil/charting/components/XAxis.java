/*
 * Stand-in for MPAndroidChart's com.github.mikephil.charting.components.XAxis (the chart library
 * is not served here): the horizontal axis and where its labels go.
 */
package com.github.mikephil.charting.components;

public class XAxis extends AxisBase {
    public enum XAxisPosition {
        /** Labels below the plot area. */
        BOTTOM,
        /** Labels inside the plot area, just above its bottom edge. */
        BOTTOM_INSIDE
    }

    private XAxisPosition mPosition = XAxisPosition.BOTTOM;

    public void setPosition(XAxisPosition pos) {
        mPosition = pos;
    }

    public XAxisPosition getPosition() {
        return mPosition;
    }
}
