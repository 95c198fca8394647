// Stand-in for the chart library com.github.mikephil.charting (not served by any registry here): only the members the app calls.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.SystemClock;
import android.util.AttributeSet;

import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;

import java.util.List;

/**
 * One row per x index, from the top, with the x label on the left and bars whose length is
 * proportional to their value. Data sets share each row, one bar under the other.
 */
public class HorizontalBarChart extends ChartView {

    private final XAxis xAxis = new XAxis();
    private final YAxis axisLeft = new YAxis();
    private final YAxis axisRight = new YAxis();
    private BarData data;
    private boolean drawBarShadow = false;
    private boolean drawValueAboveBar = true;
    private boolean pinchZoom = false;
    private boolean drawGridBackground = true;
    private int maxVisibleValueCount = 100;
    private long animStart;
    private int animDuration;

    public HorizontalBarChart(Context context) {
        this(context, null);
    }

    public HorizontalBarChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setDrawBarShadow(boolean enabled) {
        drawBarShadow = enabled;
    }

    public void setDrawValueAboveBar(boolean enabled) {
        drawValueAboveBar = enabled;
    }

    /** Values are written only while the chart has at most this many entries. */
    public void setMaxVisibleValueCount(int count) {
        maxVisibleValueCount = count;
    }

    public void setPinchZoom(boolean enabled) {
        // Stored but never read, since this stub handles no touch at all; in the library, pinch
        // zoom scales both axes together.
        pinchZoom = enabled;
    }

    public void setDrawGridBackground(boolean enabled) {
        drawGridBackground = enabled;
    }

    public XAxis getXAxis() {
        return xAxis;
    }

    public YAxis getAxisLeft() {
        return axisLeft;
    }

    public YAxis getAxisRight() {
        return axisRight;
    }

    public void setData(BarData data) {
        this.data = data;
        invalidate();
    }

    public BarData getData() {
        return data;
    }

    /** Grows the bars from zero to full length over the given milliseconds. */
    public void animateY(int durationMillis) {
        animDuration = durationMillis;
        animStart = SystemClock.uptimeMillis();
        invalidate();
    }

    @Override
    protected boolean collectLegend(List<Integer> colors, List<String> labels) {
        if (data == null) {
            return false;
        }
        for (BarDataSet set : data.getDataSets()) {
            colors.add(set.getColor(0));
            labels.add(set.getLabel() == null ? "" : set.getLabel());
        }
        return true;
    }

    @Override
    protected void drawChart(Canvas canvas, RectF area) {
        List<BarDataSet> sets = data.getDataSets();
        List<String> xVals = data.getXVals();
        int rows = xVals.size();
        int entryCount = 0;
        float max = 0f;
        for (BarDataSet set : sets) {
            for (BarEntry e : set.getEntries()) {
                rows = Math.max(rows, e.getXIndex() + 1);
                max = Math.max(max, e.getVal());
                entryCount++;
            }
        }
        if (rows == 0 || sets.isEmpty()) {
            return;
        }
        max = max > 0f ? max : 1f;
        float phase = 1f;
        if (animDuration > 0) {
            phase = Math.min(1f, (SystemClock.uptimeMillis() - animStart) / (float) animDuration);
            if (phase < 1f) {
                postInvalidateOnAnimation();
            }
        }

        // Room for the x labels on the left and, for values written after the bars, on the right.
        float labelWidth = 0f;
        for (String label : xVals) {
            labelWidth = Math.max(labelWidth, label == null ? 0f : paint.measureText(label));
        }
        RectF bars = new RectF(area.left + labelWidth + 6f * density, area.top, area.right,
                area.bottom);
        float valueSize = data.getValueTextSize() * density;
        boolean drawValues = entryCount <= maxVisibleValueCount;
        if (drawValues && drawValueAboveBar) {
            Paint measure = new Paint(paint);
            measure.setTextSize(valueSize);
            bars.right -= measure.measureText(data.formatValue(max)) + 6f * density;
        }
        if (bars.width() <= 0f) {
            return;
        }
        float slot = bars.height() / rows;

        if (drawGridBackground) {
            paint.setColor(0xFFF0F0F0);
            canvas.drawRect(bars, paint);
        }
        paint.setColor(0xFF333333);
        paint.setTextAlign(Paint.Align.RIGHT);
        for (int i = 0; i < xVals.size(); i++) {
            if (xVals.get(i) != null) {
                canvas.drawText(xVals.get(i), bars.left - 4f * density,
                        bars.top + slot * i + slot / 2f + textOffset(), paint);
            }
        }
        // Only lines and grid lines are drawn here, with no value labels on either value axis,
        // whereas the library writes value labels along its y axes by default.
        drawAxes(canvas, rows, slot, bars);

        paint.setTextSize(valueSize);
        for (int k = 0; k < sets.size(); k++) {
            BarDataSet set = sets.get(k);
            float space = slot * Math.max(0f, Math.min(100f, set.getBarSpacePercent())) / 100f;
            float barHeight = (slot - space) / sets.size();
            List<BarEntry> entries = set.getEntries();
            for (int pos = 0; pos < entries.size(); pos++) {
                BarEntry e = entries.get(pos);
                if (e.getXIndex() < 0) {
                    continue;
                }
                // Row 0 is placed at the top here; in the library's horizontal bar chart, x index
                // 0 sits at the bottom and the rows go upward.
                float top = bars.top + slot * e.getXIndex() + space / 2f + barHeight * k;
                float end = bars.left + Math.max(0f, e.getVal()) / max * bars.width() * phase;
                if (drawBarShadow) {
                    paint.setColor(0x28000000);
                    canvas.drawRect(bars.left, top, bars.right, top + barHeight, paint);
                }
                paint.setColor(set.getColor(pos));
                canvas.drawRect(bars.left, top, end, top + barHeight, paint);
                if (drawValues && set.isDrawValuesEnabled()) {
                    // Written after the bar's end, or just inside it.
                    paint.setColor(data.getValueTextColor());
                    paint.setTextAlign(drawValueAboveBar ? Paint.Align.LEFT : Paint.Align.RIGHT);
                    canvas.drawText(data.formatValue(e.getVal()),
                            drawValueAboveBar ? end + 3f * density : end - 3f * density,
                            top + barHeight / 2f + textOffset(), paint);
                }
            }
        }
    }

    // X axis: line left of the bars, grid lines between rows. Left axis: line on top, grid lines
    // at each quarter of the length. Right axis: line at the bottom.
    private void drawAxes(Canvas canvas, int rows, float slot, RectF r) {
        paint.setColor(0xFF999999);
        paint.setStrokeWidth(xAxis.getGridLineWidth() * density);
        for (int i = 1; xAxis.isDrawGridLinesEnabled() && i < rows; i++) {
            canvas.drawLine(r.left, r.top + slot * i, r.right, r.top + slot * i, paint);
        }
        paint.setStrokeWidth(axisLeft.getGridLineWidth() * density);
        for (int i = 1; axisLeft.isDrawGridLinesEnabled() && i <= 4; i++) {
            float x = r.left + r.width() * i / 4f;
            canvas.drawLine(x, r.top, x, r.bottom, paint);
        }
        paint.setStrokeWidth(density);
        if (xAxis.isDrawAxisLineEnabled()) {
            canvas.drawLine(r.left, r.top, r.left, r.bottom, paint);
        }
        if (axisLeft.isDrawAxisLineEnabled()) {
            canvas.drawLine(r.left, r.top, r.right, r.top, paint);
        }
        if (axisRight.isDrawAxisLineEnabled()) {
            canvas.drawLine(r.left, r.bottom, r.right, r.bottom, paint);
        }
        paint.setStrokeWidth(0f);
    }
}
