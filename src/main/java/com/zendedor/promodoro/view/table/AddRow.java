package com.zendedor.promodoro.view.table;

import android.content.Context;
import android.view.View;
import android.widget.TableLayout;
import android.widget.TableRow;

/**
 * Builds one TableRow of a table. Subclasses fill the row.
 */
public abstract class AddRow {

    private int divisionColor = 0xff0000ff;
    private int divisionWidth = 1;

    protected Context context;
    // Layout of the whole row inside its TableLayout.
    protected TableLayout.LayoutParams params;

    public AddRow(Context context) {
        this.context = context;
        params = new TableLayout.LayoutParams(TableLayout.LayoutParams.MATCH_PARENT, TableLayout.LayoutParams.WRAP_CONTENT);
    }

    /**
     * A thin coloured cell that separates two cells of a row.
     */
    public View addDivision() {
        View division = new View(context);
        division.setBackgroundColor(divisionColor);
        division.setLayoutParams(new TableRow.LayoutParams(divisionWidth, TableRow.LayoutParams.MATCH_PARENT));
        return division;
    }

    public abstract TableRow addTableRow();
}
