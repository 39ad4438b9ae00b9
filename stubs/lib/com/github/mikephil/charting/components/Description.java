/*
 * Stand-in for MPAndroidChart's com.github.mikephil.charting.components.Description (the chart
 * library is not served here): the chart's description, which the app only switches off; the
 * stand-in draws none.
 */
package com.github.mikephil.charting.components;

public class Description extends ComponentBase {
}
