// Stand-in for the chart library com.github.mikephil.charting (not served by any registry here): only the members the app calls.
package com.github.mikephil.charting.components;

import android.graphics.Canvas;
import android.graphics.Paint;

import java.util.ArrayList;
import java.util.List;

/**
 * A row of colour squares with labels, centred below the chart. Custom entries, when set,
 * replace the entries the chart computes; extra entries are added after computed ones.
 */
public class Legend {

    public enum LegendPosition {
        BELOW_CHART_CENTER
    }

    private LegendPosition position = LegendPosition.BELOW_CHART_CENTER;
    private float formSize = 8f;
    private float xEntrySpace = 6f;
    private float yEntrySpace = 0f;
    private boolean wordWrap = false;
    private int[] extraColors;
    private String[] extraLabels;
    private int[] customColors;
    private String[] customLabels;

    public void setPosition(LegendPosition position) {
        this.position = position;
    }

    /** Size of the colour square in dp. */
    public void setFormSize(float size) {
        formSize = size;
    }

    public void setXEntrySpace(float space) {
        xEntrySpace = space;
    }

    public void setYEntrySpace(float space) {
        yEntrySpace = space;
    }

    public void setWordWrapEnabled(boolean enabled) {
        wordWrap = enabled;
    }

    public void setExtra(int[] colors, String[] labels) {
        extraColors = colors;
        extraLabels = labels;
    }

    public void setCustom(int[] colors, String[] labels) {
        customColors = colors;
        customLabels = labels;
    }

    /**
     * Draws the legend, with a FILL paint, so that its last line ends at bottom and returns the
     * y of its top. colors and labels are the entries computed by the chart: the same size, with
     * no null label.
     */
    public float draw(Canvas canvas, Paint paint, float density, float left, float right,
                      float bottom, List<Integer> colors, List<String> labels) {
        boolean custom = customColors != null && customLabels != null;
        List<Integer> cs = new ArrayList<Integer>(custom ? new ArrayList<Integer>() : colors);
        List<String> ls = new ArrayList<String>(custom ? new ArrayList<String>() : labels);
        int[] moreColors = custom ? customColors : extraColors;
        String[] moreLabels = custom ? customLabels : extraLabels;
        for (int i = 0; moreColors != null && moreLabels != null && i < moreColors.length
                && i < moreLabels.length; i++) {
            cs.add(moreColors[i]);
            ls.add(moreLabels[i] == null ? "" : moreLabels[i]);
        }
        if (cs.isEmpty()) {
            return bottom;
        }

        float form = formSize * density;
        float gap = xEntrySpace * density;
        float textGap = 4f * density;
        float textOffset = -(paint.ascent() + paint.descent()) / 2f;
        float lineHeight = Math.max(form, paint.getTextSize()) + yEntrySpace * density;
        float width = right - left;

        // Split the entries into lines; without word wrap everything stays on one line.
        List<Integer> lineStarts = new ArrayList<Integer>();
        List<Float> lineWidths = new ArrayList<Float>();
        lineStarts.add(0);
        float lineWidth = 0f;
        for (int i = 0; i < cs.size(); i++) {
            float w = form + textGap + paint.measureText(ls.get(i));
            float next = lineWidth == 0f ? w : lineWidth + gap + w;
            if (wordWrap && lineWidth > 0f && next > width) {
                lineWidths.add(lineWidth);
                lineStarts.add(i);
                lineWidth = w;
            } else {
                lineWidth = next;
            }
        }
        lineWidths.add(lineWidth);

        float top = bottom - lineHeight * lineStarts.size();
        int oldColor = paint.getColor();
        for (int line = 0; line < lineStarts.size(); line++) {
            int end = line + 1 < lineStarts.size() ? lineStarts.get(line + 1) : cs.size();
            float x = left + (width - lineWidths.get(line)) / 2f;
            float centerY = top + lineHeight * line + lineHeight / 2f;
            for (int i = lineStarts.get(line); i < end; i++) {
                paint.setColor(cs.get(i));
                canvas.drawRect(x, centerY - form / 2f, x + form, centerY + form / 2f, paint);
                x += form + textGap;
                paint.setColor(oldColor);
                canvas.drawText(ls.get(i), x, centerY + textOffset, paint);
                x += paint.measureText(ls.get(i)) + gap;
            }
        }
        paint.setColor(oldColor);
        return top;
    }
}
