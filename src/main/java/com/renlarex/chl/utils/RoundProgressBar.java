/*
 * Custom view that draws a circular progress indicator: a background ring, an optional centred
 * text, and a progress arc starting at twelve o'clock and sweeping clockwise. Colours, text size,
 * max, text visibility and style come from the RoundProgressBar styleable attributes, each with a
 * fallback. onDraw recomputes ring width and radius from the view size on every frame. setProgress
 * and setText use postInvalidate, so they can be called off the UI thread, and the redraw then
 * runs on the UI thread.
 */
package com.renlarex.chl.utils;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.View;

import com.renlarex.chl.R;

public class RoundProgressBar extends View {

    private Paint paint;
    private int roundColor;
    private int roundProgressColor;
    private int textColor;
    private float textSize;
    private float roundWidth;
    private int max;
    private int progress;
    private boolean textIsDisplayable;
    private String text;
    private int style;
    /**
     * STROKE draws the progress as an arc outline and allows the text; FILL draws a filled pie
     * slice and never draws the text.
     */
    public final static int STROKE = 0;
    public final static int FILL = 1;

    public RoundProgressBar(Context context) {
        this(context, null);
    }

    public RoundProgressBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Attributes left unset fall back to a grey ring, green progress, black text, max 100 and
     * STROKE. The TypedArray is recycled once all values are read.
     */
    public RoundProgressBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        text = "";
        paint = new Paint();
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.RoundProgressBar);
        roundColor = typedArray.getColor(R.styleable.RoundProgressBar_roundColor, 0xFF888888);
        roundProgressColor = typedArray.getColor(R.styleable.RoundProgressBar_roundProgressColor, 0xFF00FF00);
        textColor = typedArray.getColor(R.styleable.RoundProgressBar_textColor, 0xFF000000);
        textSize = typedArray.getDimension(R.styleable.RoundProgressBar_textSize, 50);
        roundWidth = typedArray.getDimension(R.styleable.RoundProgressBar_roundWidth, 5);
        max = typedArray.getInteger(R.styleable.RoundProgressBar_max, 100);
        textIsDisplayable = typedArray.getBoolean(R.styleable.RoundProgressBar_textIsDisplayable, true);
        style = typedArray.getInt(R.styleable.RoundProgressBar_style, STROKE);
        typedArray.recycle();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Ring width is a fifth of the smaller half-size, using integer division, and the radius
        // subtracts half the stroke so the ring stays inside the view. A 300x200 view gives
        // centreX 150, centreY 100, roundWidth 20, radius 90. This overwrites any roundWidth set
        // by attribute or by setRoundWidth.
        int centreX = getWidth() / 2;
        int centreY = getHeight() / 2;
        int radius;
        if (centreX > centreY) {
            roundWidth = centreY / 5;
            radius = (int) (centreY - roundWidth / 2);
        } else {
            roundWidth = centreX / 5;
            radius = (int) (centreX - roundWidth / 2);
        }
        paint.setColor(roundColor);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(roundWidth);
        paint.setAntiAlias(true);
        canvas.drawCircle((float) centreX, (float) centreY, radius, paint);
        // A stroke width of 0 draws a hairline, so the text is not outlined with the ring width.
        paint.setStrokeWidth(0);
        paint.setColor(textColor);
        // Text size scales with the view width against a 300-pixel reference; textSize 50 on a
        // 600-pixel-wide view draws at 100.
        paint.setTextSize(textSize * getWidth() / 300);
        paint.setFlags(Paint.ANTI_ALIAS_FLAG);
        paint.setTypeface(Typeface.DEFAULT_BOLD);
        float textWidth = paint.measureText(text);
        if (textIsDisplayable && style == STROKE) {
            // x centres the measured text horizontally; placing the baseline half a text size
            // below centre puts the text near the vertical middle.
            canvas.drawText(text, centreX - textWidth / 2, centreY + paint.getTextSize() / 2, paint);
        }
        paint.setStrokeWidth(roundWidth);
        paint.setColor(roundProgressColor);
        RectF oval = new RectF(centreX - radius, centreY - radius, centreX + radius, centreY + radius);
        switch (style) {
            case STROKE: {
                paint.setStyle(Paint.Style.STROKE);
                // The sweep uses integer arithmetic and truncates: progress 1 with max 7 gives
                // 360/7 = 51 degrees. A start angle of -90 puts the beginning at the top.
                canvas.drawArc(oval, -90, 360 * progress / max, false, paint);
                break;
            }
            case FILL: {
                paint.setStyle(Paint.Style.FILL_AND_STROKE);
                // At zero progress nothing is drawn in FILL mode.
                if (progress != 0) {
                    canvas.drawArc(oval, -90, 360 * progress / max, true, paint);
                }

                break;
            }
        }
    }

    public synchronized int getMax() {
        return max;
    }

    /**
     * A max of zero or less is replaced by 100, so the sweep division never divides by zero. The
     * current progress is not clamped to the new max, and no redraw is requested.
     */
    public synchronized void setMax(int max) {
        if (max <= 0) {
            max = 100;
        }
        this.max = max;
    }

    public synchronized int getProgress() {
        return progress;
    }

    /**
     * Negative values throw. Values above max are clamped, so 150 with max 100 stores 100, and
     * then a redraw is posted.
     */
    public synchronized void setProgress(int progress) {
        if (progress < 0) {
            throw new IllegalArgumentException("progress not less than 0");
        }
        if (progress > max) {
            progress = max;
        }
        if (progress <= max) {
            this.progress = progress;
            postInvalidate();
        }
    }

    public int getCricleColor() {

        return roundColor;
    }

    /**
     * The colour and size setters do not invalidate, so a change shows only on the next redraw.
     */
    public void setCricleColor(int cricleColor) {
        this.roundColor = cricleColor;
    }

    public int getCricleProgressColor() {
        return roundProgressColor;
    }

    public void setCricleProgressColor(int cricleProgressColor) {
        this.roundProgressColor = cricleProgressColor;
    }

    public int getTextColor() {
        return textColor;
    }

    public void setTextColor(int textColor) {
        this.textColor = textColor;
    }

    public float getTextSize() {
        return textSize;
    }

    public void setTextSize(float textSize) {
        this.textSize = textSize;
    }

    public float getRoundWidth() {
        return roundWidth;
    }

    public void setRoundWidth(float roundWidth) {
        this.roundWidth = roundWidth;
    }

    /**
     * Posts a redraw; the text is measured again on every draw, so its width always matches the
     * current string.
     */
    public void setText(String text) {
        this.text = text;
        postInvalidate();
    }
}
