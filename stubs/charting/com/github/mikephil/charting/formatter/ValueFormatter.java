// Stand-in for the chart library com.github.mikephil.charting (not served by any registry here): only the members the app calls.
package com.github.mikephil.charting.formatter;

/** Turns a value drawn on a chart into text. */
public interface ValueFormatter {

    String getFormattedValue(float value);
}
