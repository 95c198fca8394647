// Stand-in for the chart library com.github.mikephil.charting (not served by any registry here): only the members the app calls.
package com.github.mikephil.charting.data;

import java.util.Collections;
import java.util.List;

/** Data for a pie chart: one data set, with label i naming slice i. */
public class PieData extends ChartData<PieDataSet> {

    public PieData(List<String> xVals, PieDataSet dataSet) {
        super(xVals, Collections.singletonList(dataSet));
    }

    /** The single data set, or null. */
    public PieDataSet getDataSet() {
        return getDataSets().isEmpty() ? null : getDataSets().get(0);
    }
}
