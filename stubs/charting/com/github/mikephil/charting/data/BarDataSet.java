// Stand-in for the chart library com.github.mikephil.charting (not served by any registry here): only the members the app calls.
package com.github.mikephil.charting.data;

import java.util.List;

/** Bars of one series. */
public class BarDataSet extends DataSet<BarEntry> {

    private float barSpacePercent = 15f;
    private int highLightAlpha = 120;

    public BarDataSet(List<BarEntry> entries, String label) {
        super(entries, label);
    }

    /** Share of each bar's slot, in percent, left empty around the bar. */
    public void setBarSpacePercent(float percent) {
        barSpacePercent = percent;
    }

    public void setHighLightAlpha(int alpha) {
        highLightAlpha = alpha;
    }

    public float getBarSpacePercent() {
        return barSpacePercent;
    }
}
