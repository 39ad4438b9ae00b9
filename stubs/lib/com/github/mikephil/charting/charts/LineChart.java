/*
 * Stand-in for MPAndroidChart's com.github.mikephil.charting.charts.LineChart (the chart library
 * is not served here). An android View, also built from XML, that keeps the LineData it is given
 * (getData) and draws it plainly in onDraw: the plot area, the x axis and the left y axis with
 * their grid lines and formatted labels, each data set as a polyline through its entries in
 * order, with circles. A tap highlights the entry nearest to it in x: the marker is given it
 * through refreshContent, and a line in the set's highlight color and the marker are drawn over it.
 * Not drawn: the right axis, the description, the legend, value labels; animateX draws at once.
 */
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.github.mikephil.charting.components.AxisBase;
import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.MarkerView;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;

/**
 * A View that draws the chart by hand: onDraw calls prepare to fix the x and y ranges and the plot
 * rectangle in mContent, then toPixelX and toPixelY map values to pixels for the axes, each data
 * set and the highlight. onTouchEvent repeats prepare so that a tap is matched against the same
 * mapping.
 */
public class LineChart extends View {
    private final XAxis mXAxis = new XAxis();
    private final YAxis mAxisLeft = new YAxis();
    private final YAxis mAxisRight = new YAxis();
    private final Description mDescription = new Description();
    private final Legend mLegend = new Legend();
    private LineData mData;
    private MarkerView mMarker;
    private Highlight mHighlight;
    private boolean mDrawGridBackground = false;
    private int mGridBackgroundColor = Color.rgb(240, 240, 240);

    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF mContent = new RectF();
    private double mXMin, mXMax, mYMin, mYMax;

    public LineChart(Context context) {
        super(context);
    }

    public LineChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public LineChart(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public XAxis getXAxis() {
        return mXAxis;
    }

    public YAxis getAxisLeft() {
        return mAxisLeft;
    }

    public YAxis getAxisRight() {
        return mAxisRight;
    }

    public Description getDescription() {
        return mDescription;
    }

    public Legend getLegend() {
        return mLegend;
    }

    /** Keeps the data to draw; a highlight of earlier data is dropped. */
    public void setData(LineData data) {
        mData = data;
        mHighlight = null;
        invalidate();
    }

    public LineData getData() {
        return mData;
    }

    public void setMarker(MarkerView marker) {
        mMarker = marker;
    }

    public MarkerView getMarker() {
        return mMarker;
    }

    public void setDrawGridBackground(boolean enabled) {
        mDrawGridBackground = enabled;
    }

    public void setGridBackgroundColor(int color) {
        mGridBackgroundColor = color;
    }

    /** The stand-in does not animate: the chart is drawn whole at once. */
    public void animateX(int durationMillis) {
        invalidate();
    }

    private float dp(float value) {
        return value * getResources().getDisplayMetrics().density;
    }

    /** Works out the plot area and the x and y ranges (the axes' set limits, else the entries'). */
    private void prepare() {
        double xMin = Double.MAX_VALUE, xMax = -Double.MAX_VALUE;
        double yMin = Double.MAX_VALUE, yMax = -Double.MAX_VALUE;
        for (int i = 0; i < mData.getDataSetCount(); i++) {
            ILineDataSet set = mData.getDataSetByIndex(i);
            for (int k = 0; k < set.getEntryCount(); k++) {
                Entry e = set.getEntryForIndex(k);
                xMin = Math.min(xMin, e.getX());
                xMax = Math.max(xMax, e.getX());
                yMin = Math.min(yMin, e.getY());
                yMax = Math.max(yMax, e.getY());
            }
        }
        mXMin = mXAxis.isAxisMinCustom() ? mXAxis.getAxisMinimum() : xMin;
        mXMax = mXAxis.isAxisMaxCustom() ? mXAxis.getAxisMaximum() : xMax;
        mYMin = mAxisLeft.isAxisMinCustom() ? mAxisLeft.getAxisMinimum() : yMin;
        mYMax = mAxisLeft.isAxisMaxCustom() ? mAxisLeft.getAxisMaximum() : yMax;
        if (mXMin > mXMax) { // no entries and no limits
            mXMin = 0;
            mXMax = 1;
        }
        if (mYMin > mYMax) {
            mYMin = 0;
            mYMax = 1;
        }
        if (mXMax == mXMin) {
            mXMax = mXMin + 1;
        }
        if (mYMax == mYMin) {
            mYMax = mYMin + 1;
        }

        float left = dp(8), bottom = dp(8);
        if (mAxisLeft.isEnabled() && mAxisLeft.getLabelPosition() == YAxis.YAxisLabelPosition.OUTSIDE_CHART) {
            mPaint.setTextSize(dp(mAxisLeft.getTextSize()));
            left += mPaint.measureText(mAxisLeft.getFormattedLabel((float) mYMax)) + dp(4);
        }
        if (mXAxis.isEnabled() && mXAxis.getPosition() == XAxis.XAxisPosition.BOTTOM) {
            bottom += dp(mXAxis.getTextSize()) + dp(mXAxis.getYOffset());
        }
        mContent.set(getPaddingLeft() + left, getPaddingTop() + dp(8),
                getWidth() - getPaddingRight() - dp(8), getHeight() - getPaddingBottom() - bottom);
    }

    private float toPixelX(double x) {
        return (float) (mContent.left + (x - mXMin) / (mXMax - mXMin) * mContent.width());
    }

    private float toPixelY(double y) {
        return (float) (mContent.bottom - (y - mYMin) / (mYMax - mYMin) * mContent.height());
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Without data the stub draws nothing, whereas the library's chart draws its no-data text
        // in the middle of the view.
        if (mData == null) {
            return;
        }
        prepare();

        if (mDrawGridBackground) {
            mPaint.setStyle(Paint.Style.FILL);
            mPaint.setColor(mGridBackgroundColor);
            canvas.drawRect(mContent, mPaint);
        }
        if (mXAxis.isEnabled()) {
            drawXAxis(canvas);
        }
        if (mAxisLeft.isEnabled()) {
            drawLeftAxis(canvas);
        }

        canvas.save();
        canvas.clipRect(mContent);
        for (int i = 0; i < mData.getDataSetCount(); i++) {
            drawDataSet(canvas, mData.getDataSetByIndex(i));
        }
        canvas.restore();

        drawHighlight(canvas);
    }

    /** Label positions: multiples of the axis's interval from min to max. */
    private double firstLabel(double min, double interval) {
        return Math.ceil(min / interval) * interval;
    }

    private void drawXAxis(Canvas canvas) {
        double interval = mXAxis.getLabelInterval(mXMax - mXMin);
        mPaint.setStrokeWidth(dp(1));
        mPaint.setTextSize(dp(mXAxis.getTextSize()));
        mPaint.setTextAlign(Paint.Align.CENTER);
        for (double x = firstLabel(mXMin, interval); x <= mXMax; x += interval) {
            float px = toPixelX(x);
            if (mXAxis.isDrawGridLinesEnabled()) {
                mPaint.setColor(mXAxis.getGridColor());
                canvas.drawLine(px, mContent.top, px, mContent.bottom, mPaint);
            }
            double labelX = mXAxis.isCenterAxisLabelsEnabled() ? x + interval / 2 : x;
            if (labelX > mXMax) {
                continue;
            }
            float baseline = mXAxis.getPosition() == XAxis.XAxisPosition.BOTTOM
                    ? mContent.bottom + dp(mXAxis.getYOffset()) + dp(mXAxis.getTextSize())
                    : mContent.bottom - dp(mXAxis.getYOffset());
            mPaint.setColor(mXAxis.getTextColor());
            canvas.drawText(mXAxis.getFormattedLabel((float) labelX), toPixelX(labelX), baseline, mPaint);
        }
        if (mXAxis.isDrawAxisLineEnabled()) {
            mPaint.setColor(Color.GRAY);
            canvas.drawLine(mContent.left, mContent.bottom, mContent.right, mContent.bottom, mPaint);
        }
    }

    private void drawLeftAxis(Canvas canvas) {
        double interval = mAxisLeft.getLabelInterval(mYMax - mYMin);
        boolean inside = mAxisLeft.getLabelPosition() == YAxis.YAxisLabelPosition.INSIDE_CHART;
        mPaint.setStrokeWidth(dp(1));
        mPaint.setTextSize(dp(mAxisLeft.getTextSize()));
        mPaint.setTextAlign(inside ? Paint.Align.LEFT : Paint.Align.RIGHT);
        float labelX = inside ? mContent.left + dp(2) : mContent.left - dp(2);
        for (double y = firstLabel(mYMin, interval); y <= mYMax; y += interval) {
            float py = toPixelY(y);
            if (mAxisLeft.isDrawGridLinesEnabled()) {
                mPaint.setColor(mAxisLeft.getGridColor());
                canvas.drawLine(mContent.left, py, mContent.right, py, mPaint);
            }
            mPaint.setColor(mAxisLeft.getTextColor());
            canvas.drawText(mAxisLeft.getFormattedLabel((float) y), labelX,
                    py + dp(mAxisLeft.getTextSize()) / 2.5f + dp(mAxisLeft.getYOffset()), mPaint);
        }
        if (mAxisLeft.isDrawAxisLineEnabled()) {
            mPaint.setColor(Color.GRAY);
            canvas.drawLine(mContent.left, mContent.top, mContent.left, mContent.bottom, mPaint);
        }
    }

    private void drawDataSet(Canvas canvas, ILineDataSet set) {
        Path path = new Path();
        // Entries are always joined by straight segments here; the set's mode (cubic or stepped),
        // fill and dashes, which the library honours, play no part.
        for (int k = 0; k < set.getEntryCount(); k++) {
            Entry e = set.getEntryForIndex(k);
            if (k == 0) {
                path.moveTo(toPixelX(e.getX()), toPixelY(e.getY()));
            } else {
                path.lineTo(toPixelX(e.getX()), toPixelY(e.getY()));
            }
        }
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeWidth(dp(set.getLineWidth()));
        mPaint.setColor(set.getColor());
        canvas.drawPath(path, mPaint);
        mPaint.setStyle(Paint.Style.FILL);
        if (set.isDrawCirclesEnabled()) {
            for (int k = 0; k < set.getEntryCount(); k++) {
                Entry e = set.getEntryForIndex(k);
                float px = toPixelX(e.getX()), py = toPixelY(e.getY());
                mPaint.setColor(set.getCircleColor());
                canvas.drawCircle(px, py, dp(set.getCircleRadius()), mPaint);
                // The hole is always white here, whereas the library paints it in the set's circle
                // hole colour, which is white only by default.
                mPaint.setColor(Color.WHITE);
                canvas.drawCircle(px, py, dp(set.getCircleHoleRadius()), mPaint);
            }
        }
    }

    private void drawHighlight(Canvas canvas) {
        if (mHighlight == null) {
            return;
        }
        ILineDataSet set = mData.getDataSetByIndex(mHighlight.getDataSetIndex());
        float px = toPixelX(mHighlight.getX()), py = toPixelY(mHighlight.getY());
        mPaint.setStrokeWidth(dp(1));
        mPaint.setColor(set.getHighLightColor());
        // Only the vertical highlight line is drawn; the library also draws a horizontal one
        // through the entry unless the set turns it off.
        canvas.drawLine(px, mContent.top, px, mContent.bottom, mPaint);
        if (mMarker != null) {
            mMarker.draw(canvas, px, py);
        }
    }

    /** Highlights the entry nearest in x to a tap, over all sets that allow highlighting. */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        super.onTouchEvent(event);
        if (mData == null) {
            return false;
        }
        // Only a finished tap is handled here, with no drag, pinch-zoom or fling as in the
        // library. Tapping the highlighted entry again keeps it, whereas the library clears the
        // highlight.
        if (event.getAction() == MotionEvent.ACTION_UP) {
            prepare();
            Highlight nearest = null;
            Entry nearestEntry = null;
            float best = Float.MAX_VALUE;
            for (int i = 0; i < mData.getDataSetCount(); i++) {
                ILineDataSet set = mData.getDataSetByIndex(i);
                if (!set.isHighlightEnabled()) {
                    continue;
                }
                for (int k = 0; k < set.getEntryCount(); k++) {
                    Entry e = set.getEntryForIndex(k);
                    float distance = Math.abs(toPixelX(e.getX()) - event.getX());
                    if (distance < best) {
                        best = distance;
                        nearest = new Highlight(e.getX(), e.getY(), i);
                        nearestEntry = e;
                    }
                }
            }
            if (nearest != null && mMarker != null) {
                mMarker.refreshContent(nearestEntry, nearest);
            }
            mHighlight = nearest;
            invalidate();
        }
        return true;
    }
}
