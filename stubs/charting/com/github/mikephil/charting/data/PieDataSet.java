// Stand-in for the chart library com.github.mikephil.charting (not served by any registry here): only the members the app calls.
package com.github.mikephil.charting.data;

import java.util.List;

/** Slices of a pie. */
public class PieDataSet extends DataSet<Entry> {

    private float selectionShift = 12f;
    private float sliceSpace = 0f;

    public PieDataSet(List<Entry> entries, String label) {
        super(entries, label);
    }

    /** How far, in dp, a highlighted slice sticks out. */
    public void setSelectionShift(float shift) {
        selectionShift = shift;
    }

    /** Gap between slices, in degrees. */
    public void setSliceSpace(float degrees) {
        sliceSpace = degrees;
    }

    public float getSelectionShift() {
        return selectionShift;
    }

    public float getSliceSpace() {
        return sliceSpace;
    }
}
