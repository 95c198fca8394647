// Stand-in for the chart library com.github.mikephil.charting (not served by any registry here): only the members the app calls.
package com.github.mikephil.charting.data;

import java.util.Collections;
import java.util.List;

/** Data for a bar chart. */
public class BarData extends ChartData<BarDataSet> {

    public BarData(List<String> xVals, List<BarDataSet> dataSets) {
        super(xVals, dataSets);
    }

    public BarData(List<String> xVals, BarDataSet dataSet) {
        super(xVals, dataSet == null ? Collections.<BarDataSet>emptyList()
                : Collections.singletonList(dataSet));
    }
}
