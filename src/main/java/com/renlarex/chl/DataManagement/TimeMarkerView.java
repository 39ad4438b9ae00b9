/*
 * Chart marker that shows the highlighted point's time and value in the text view found by the
 * constructor, and positions itself over the touched point.
 */
package com.renlarex.chl.DataManagement;

import android.content.Context;
import android.widget.TextView;

import com.renlarex.chl.R;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.utils.MPPointF;

import java.text.SimpleDateFormat;

public class TimeMarkerView extends MyMarkerView{
    private TextView tvContent;

    public TimeMarkerView(Context context, int layoutResource) {
        super(context, layoutResource);

        // find your layout components
        tvContent = (TextView) findViewById(R.id.tvContent);
    }

    // callbacks everytime the MarkerView is redrawn, can be used to update the
    // content (user-interface)
    @Override
    public void refreshContent(Entry e, Highlight highlight) {
        SimpleDateFormat sdf = new SimpleDateFormat("MM/dd HH:mm");
        // The time is formatted from the epoch milliseconds the entry carries as its data (a float
        // x is off by up to a minute), for example "03/05 09:07"; y keeps two decimals, so 7.456
        // shows as 7.46.
        String timeStr = sdf.format(e.getData() instanceof Long ? e.getData() : e.getX());
        String valStr = String.format("%.2f", e.getY());
        tvContent.setText("时间："+timeStr+"\n"+"取值："+valStr);

        super.refreshContent(e, highlight);
    }

    @Override
    public MPPointF getOffset() {
        // Shifts the marker left by half its width and up by its full height, so a 100x40 marker
        // gets (-50, -40) and its bottom center sits on the point.
        return new MPPointF(-(getWidth() / 2), -getHeight());
    }
}
