package com.zendedor.promodoro.view.table;

import android.content.Context;
import android.widget.TableRow;

/**
 * Builds an empty row drawn as a thin coloured line across the table.
 */
public class AddDivisionRow extends AddRow {

    private int divisionColor = 0xff0000ff;
    private int divisionHeight = 1;

    public AddDivisionRow(Context context) {
        super(context);
    }

    @Override
    public TableRow addTableRow() {
        TableRow tableRow = new TableRow(context);
        tableRow.setLayoutParams(params);
        tableRow.setBackgroundColor(divisionColor);
        tableRow.setMinimumHeight(divisionHeight);
        return tableRow;
    }
}
