// Stand-in for the chart library com.github.mikephil.charting (not served by any registry here): only the members the app calls.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;

import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieDataSet;
import com.github.mikephil.charting.highlight.Highlight;

import java.util.List;

/**
 * Slice i shows entry i of the data set, with label i of the data, from the top and clockwise.
 * Radii of the hole and of the transparent circle are percentages of the pie's radius.
 */
public class PieChart extends ChartView {

    private final RectF oval = new RectF();
    private PieData data;
    private boolean usePercentValues = false;
    private boolean drawSliceText = true;
    private boolean drawHole = true;
    private boolean holeTransparent = false;
    private float holeRadius = 50f;
    private float transparentCircleRadius = 55f;
    private int transparentCircleColor = 0xFFFFFFFF;
    private int transparentCircleAlpha = 100;

    public PieChart(Context context) {
        this(context, null);
    }

    public PieChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void clear() {
        data = null;
        invalidate();
    }

    /** Writes each slice's share of the total, in percent, instead of its value. */
    public void setUsePercentValues(boolean enabled) {
        usePercentValues = enabled;
    }

    public void setHoleRadius(float percent) {
        holeRadius = percent;
    }

    public void setTransparentCircleRadius(float percent) {
        transparentCircleRadius = percent;
    }

    public void setData(PieData data) {
        this.data = data;
        invalidate();
    }

    public PieData getData() {
        return data;
    }

    public void setDrawSliceText(boolean enabled) {
        drawSliceText = enabled;
    }

    public void setDrawHoleEnabled(boolean enabled) {
        drawHole = enabled;
    }

    public void setHoleColorTransparent(boolean transparent) {
        holeTransparent = transparent;
    }

    public void setTransparentCircleColor(int color) {
        transparentCircleColor = color;
    }

    public void setTransparentCircleAlpha(int alpha) {
        transparentCircleAlpha = alpha;
    }

    /** Highlighting is not drawn here; the app only clears it with null. */
    public void highlightValues(Highlight[] highs) {
    }

    @Override
    protected boolean collectLegend(List<Integer> colors, List<String> labels) {
        PieDataSet set = data == null ? null : data.getDataSet();
        if (set == null) {
            return false;
        }
        List<String> xVals = data.getXVals();
        for (int pos = 0; pos < set.getEntries().size(); pos++) {
            colors.add(set.getColor(pos));
            labels.add(pos < xVals.size() && xVals.get(pos) != null ? xVals.get(pos) : "");
        }
        return true;
    }

    @Override
    protected void drawChart(Canvas canvas, RectF area) {
        PieDataSet set = data.getDataSet();
        List<Entry> entries = set.getEntries();
        List<String> xVals = data.getXVals();
        float total = 0f;
        int shown = 0;
        for (Entry e : entries) {
            total += Math.max(0f, e.getVal());
            shown += e.getVal() > 0f ? 1 : 0;
        }
        float radius = Math.min(area.width(), area.height()) / 2f
                - Math.max(0f, set.getSelectionShift()) * density;
        if (radius <= 0f || total <= 0f) {
            return;
        }
        float cx = area.centerX();
        float cy = area.centerY();
        float inner = drawHole ? radius * Math.max(0f, Math.min(100f, holeRadius)) / 100f : 0f;

        // Slices always start at 270 degrees here, and there is no touch handling, so a drag never
        // rotates the pie and a tap never highlights or shifts a slice; in the library, 270 is
        // only the default rotation angle and touch can change it.
        float angle = 270f;
        paint.setTextSize(data.getValueTextSize() * density);
        paint.setTextAlign(Paint.Align.CENTER);
        for (int pos = 0; pos < entries.size(); pos++) {
            float v = Math.max(0f, entries.get(pos).getVal());
            float sweep = v / total * 360f;
            if (sweep <= 0f) {
                continue;
            }
            float gap = shown > 1 ? Math.min(Math.max(0f, set.getSliceSpace()), sweep / 4f) : 0f;
            paint.setColor(set.getColor(pos));
            drawRing(canvas, cx, cy, inner, radius, angle + gap / 2f, sweep - gap);

            // Value, then label, in the middle of the slice.
            double mid = Math.toRadians(angle + sweep / 2f);
            float textRadius = inner > 0f ? (inner + radius) / 2f : radius * 0.65f;
            float tx = cx + (float) Math.cos(mid) * textRadius;
            float ty = cy + (float) Math.sin(mid) * textRadius + textOffset();
            paint.setColor(data.getValueTextColor());
            if (set.isDrawValuesEnabled()) {
                float value = usePercentValues ? v / total * 100f : v;
                canvas.drawText(data.formatValue(value), tx, ty, paint);
                ty += paint.descent() - paint.ascent();
            }
            String label = pos < xVals.size() ? xVals.get(pos) : null;
            if (drawSliceText && label != null && label.length() > 0) {
                canvas.drawText(label, tx, ty, paint);
            }
            angle += sweep;
        }

        if (inner > 0f && !holeTransparent) {
            paint.setColor(0xFFFFFFFF);
            canvas.drawCircle(cx, cy, inner, paint);
        }
        float outer = radius * Math.min(100f, transparentCircleRadius) / 100f;
        if (drawHole && outer > inner) {
            paint.setColor(transparentCircleColor);
            paint.setAlpha(Math.max(0, Math.min(255, transparentCircleAlpha)));
            drawRing(canvas, cx, cy, inner, outer, 0f, 360f);
        }
    }

    /** Fills the part of a ring, or with no inner radius of a disc, between two angles. */
    private void drawRing(Canvas canvas, float cx, float cy, float inner, float outer, float start,
                          float sweep) {
        if (inner <= 0f) {
            oval.set(cx - outer, cy - outer, cx + outer, cy + outer);
            canvas.drawArc(oval, start, sweep, true, paint);
            return;
        }
        float mid = (inner + outer) / 2f;
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(outer - inner);
        oval.set(cx - mid, cy - mid, cx + mid, cy + mid);
        canvas.drawArc(oval, start, sweep, false, paint);
        paint.setStyle(Paint.Style.FILL);
        paint.setStrokeWidth(0f);
    }
}
