// Stand-in for the chart library com.github.mikephil.charting (not served by any registry here): only the members the app calls.
package com.github.mikephil.charting.data;

import java.util.List;

/** Points of one line. Only kept; no view here draws lines. */
public class LineDataSet extends DataSet<Entry> {

    private float lineWidth = 1f;
    private float circleSize = 4f;
    private int highLightColor = 0xFFFFBB73;
    private int circleColor = 0xFF8CEAFF;

    public LineDataSet(List<Entry> entries, String label) {
        super(entries, label);
    }

    public void setLineWidth(float width) {
        lineWidth = width;
    }

    public void setCircleSize(float size) {
        circleSize = size;
    }

    public void setHighLightColor(int color) {
        highLightColor = color;
    }

    public void setCircleColor(int color) {
        circleColor = color;
    }
}
