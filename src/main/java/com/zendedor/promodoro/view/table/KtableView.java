package com.zendedor.promodoro.view.table;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.widget.TableLayout;

/**
 * A table of text cells: one header row, then the rows added with addNewRow. Sizes and colours
 * apply to the rows added after they are set.
 */
public class KtableView extends TableLayout {

    private int headColor = 0xff0000ff;
    private int headTextColor = Color.WHITE;
    private int headTextSize = 15;
    private int headMaxEms = 10;

    private int cellBackgroundColor = Color.WHITE;
    private int cellTextColor = Color.BLACK;
    private int cellTextSize = 15;
    private int cellMaxEms = 10;

    // An entry of -1 matches no column, so every header cell is text.
    private static final int[] NO_IMAGE_COLUMNS = {-1};

    public KtableView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Removes every row, the header included.
     */
    public void clearTable() {
        removeAllViews();
    }

    public void setTableHeadTextSize(int size) {
        headTextSize = size;
    }

    public void setTableCellTextSize(int size) {
        cellTextSize = size;
    }

    public void setTableCellMaxEms(int ems) {
        cellMaxEms = ems;
    }

    public void setTableCellBackgroundColor(int color) {
        cellBackgroundColor = color;
    }

    public void setTableCellTextColor(int color) {
        cellTextColor = color;
    }

    /**
     * Adds the header row, built from the given titles.
     */
    public void setTableHeaders(String[] headers) {
        AddContentsRow headRow = new AddContentsRow(getContext(), headers, NO_IMAGE_COLUMNS);
        headRow.setBackColor(headColor);
        headRow.setTextColor(headTextColor);
        headRow.setTextSize(headTextSize);
        headRow.setTextMaxEms(headMaxEms);
        addView(headRow.addTableRow());
    }

    /**
     * Adds a row of cells. imageColumns lists the cells to draw as images; {-1} means none.
     */
    public void addNewRow(String[] row, int[] imageColumns) {
        AddContentsRow contentsRow = new AddContentsRow(getContext(), row, imageColumns);
        contentsRow.setBackColor(cellBackgroundColor);
        contentsRow.setTextColor(cellTextColor);
        contentsRow.setTextSize(cellTextSize);
        contentsRow.setTextMaxEms(cellMaxEms);
        addView(contentsRow.addTableRow());
    }
}
