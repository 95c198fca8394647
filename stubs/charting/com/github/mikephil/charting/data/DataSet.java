// Stand-in for the chart library com.github.mikephil.charting (not served by any registry here): only the members the app calls.
package com.github.mikephil.charting.data;

import java.util.ArrayList;
import java.util.List;

/** Entries with a label and colours. Colours repeat when there are more entries than colours. */
public abstract class DataSet<T extends Entry> {

    private final List<T> entries;
    private final String label;
    private final List<Integer> colors = new ArrayList<Integer>();
    private boolean drawValues = true;

    protected DataSet(List<T> entries, String label) {
        this.entries = entries == null ? new ArrayList<T>() : entries;
        this.label = label;
        colors.add(0xFF8CEAFF);
    }

    public void setColors(List<Integer> newColors) {
        colors.clear();
        if (newColors != null) {
            colors.addAll(newColors);
        }
    }

    public void setColors(int[] newColors) {
        colors.clear();
        if (newColors != null) {
            for (int c : newColors) {
                colors.add(c);
            }
        }
    }

    public void setColor(int color) {
        colors.clear();
        colors.add(color);
    }

    public void setDrawValues(boolean enabled) {
        drawValues = enabled;
    }

    public List<T> getEntries() {
        return entries;
    }

    public String getLabel() {
        return label;
    }

    /** The colour for entry position index; black when no colours are set. */
    public int getColor(int index) {
        if (colors.isEmpty()) {
            return 0xFF000000;
        }
        return colors.get(Math.abs(index) % colors.size());
    }

    public boolean isDrawValuesEnabled() {
        return drawValues;
    }
}
