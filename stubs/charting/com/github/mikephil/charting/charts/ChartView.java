// Stand-in for the chart library com.github.mikephil.charting (not served by any registry here): only the members the app calls.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.ViewGroup;

import com.github.mikephil.charting.components.Legend;

import java.util.ArrayList;
import java.util.List;

/**
 * What both chart views share: the description at the bottom right, the legend above it and the
 * area left for the chart itself.
 */
abstract class ChartView extends ViewGroup {

    protected final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    protected final Legend legend = new Legend();
    protected float density = 1f;
    private String description = "";
    private boolean touchEnabled = true;

    ChartView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setWillNotDraw(false);
    }

    public void setTouchEnabled(boolean enabled) {
        touchEnabled = enabled;
    }

    public void setDescription(String description) {
        this.description = description;
        invalidate();
    }

    public Legend getLegend() {
        return legend;
    }

    /** Adds the legend entries of the data; returns false when there is no data to draw. */
    protected abstract boolean collectLegend(List<Integer> colors, List<String> labels);

    /** Draws the data inside area, with paint set to FILL and 11dp text. */
    protected abstract void drawChart(Canvas canvas, RectF area);

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        density = getResources().getDisplayMetrics().density;
        float gap = 4f * density;
        RectF area = new RectF(getPaddingLeft() + gap, getPaddingTop() + gap,
                getWidth() - getPaddingRight() - gap, getHeight() - getPaddingBottom() - gap);
        paint.setStyle(Paint.Style.FILL);
        paint.setTextSize(11f * density);
        paint.setColor(0xFF333333);
        if (description != null && description.length() > 0) {
            paint.setTextAlign(Paint.Align.RIGHT);
            canvas.drawText(description, area.right, area.bottom - paint.descent(), paint);
            area.bottom -= paint.descent() - paint.ascent() + gap;
        }
        paint.setTextAlign(Paint.Align.LEFT);
        List<Integer> colors = new ArrayList<Integer>();
        List<String> labels = new ArrayList<String>();
        if (!collectLegend(colors, labels)) {
            return;
        }
        area.bottom = legend.draw(canvas, paint, density, area.left, area.right, area.bottom,
                colors, labels) - gap;
        if (area.width() > 0f && area.height() > 0f) {
            drawChart(canvas, area);
        }
        paint.setTextAlign(Paint.Align.LEFT);
    }

    /** The baseline offset that centres the paint's text on a y coordinate. */
    protected float textOffset() {
        return -(paint.ascent() + paint.descent()) / 2f;
    }
}
