/*
 * Stand-in for MPAndroidChart's com.github.mikephil.charting.components.Legend (the chart library
 * is not served here): the chart's legend, which the app only switches off; the stand-in draws
 * none.
 */
package com.github.mikephil.charting.components;

public class Legend extends ComponentBase {
}
