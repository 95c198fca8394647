// Stand-in for the chart library com.github.mikephil.charting (not served by any registry here): only the members the app calls.
package com.github.mikephil.charting.data;

/** One bar: a value and the index of its x label. */
public class BarEntry extends Entry {

    public BarEntry(float val, int xIndex) {
        super(val, xIndex);
    }
}
