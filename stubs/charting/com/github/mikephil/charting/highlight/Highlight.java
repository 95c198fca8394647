// Stand-in for the chart library com.github.mikephil.charting (not served by any registry here): only the members the app calls.
package com.github.mikephil.charting.highlight;

/** A highlighted entry; the app only passes null, so it carries nothing here. */
public class Highlight {
}
